/*
 * Runs load, process and save round trips with the game server over a single static Volley queue
 * and account shared by every instance. init must be called before any request, because it stores
 * the account, creates the queue and builds the sync URL. start posts a load; its response updates
 * the account, runs process(), then posts a save of the account's changed data and runs afterSave
 * when that save answers. onlyLoad does the load and then afterLoad without saving. Subclasses
 * override these empty hooks to act on fresh server data.
 */
package com.selsavo.hardlife.game.account;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Sync {

    private static Account account;
    private static RequestQueue queue;
    private static String appVersion;
    private static String url;
    /**
     * Each request waits 5000 ms per attempt and is retried up to 2 more times, with Volley's
     * default backoff multiplier.
     */
    private final int TIMEOUT_MS = 5000; // Milliseconds
    private final int RETRY = 2;

    public static void init(Account userAccount, Activity activity) {
        account = userAccount;
        queue = Volley.newRequestQueue(activity);
        appVersion = activity.getString(R.string.app_version);
        url = activity.getString(R.string.rootUrl) + "/app/sync.php";
    }

    public static void cancelAllRequests() {
        // The filter accepts every request, so everything still queued or in flight on the shared
        // queue is cancelled.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void start() {
        start(null);
    }

    /**
     * A non-null toLoad is sent as to_load; null leaves that parameter out.
     */
    public void start(String toLoad) {
        queue.add(new LoadRequest(account, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // process and save still run when the response's success is false; only a
                    // JSONException skips them.
                    account.finishLoading(response);

                    process();
                    save();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, toLoad).setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    private void save() {
        // The SaveRequest is built here, after process, so its parameters include the edits
        // process made.
        queue.add(new SaveRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                afterSave();
            }
        }).setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    protected void process() {
    }

    protected void afterSave() {
    }

    public void onlyLoad() {
        onlyLoad(null);
    }

    public void onlyLoad(String toLoad) {
        queue.add(new LoadRequest(account, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    account.finishLoading(response);

                    afterLoad();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, toLoad).setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    protected void afterLoad() {
    }

    private class LoadRequest extends StringRequest {

        private final Map<String, String> params = new HashMap<>();

        LoadRequest(Account account, Response.Listener<String> listener, String toLoad) {
            // No error listener is given, so a load that fails after all retries runs none of the
            // hooks.
            super(Method.POST, url + "?load", listener, null);

            params.put("username", account.getUsername());
            params.put("key", account.getKey());

            if (toLoad != null) {
                params.put("to_load", toLoad);
            }
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }

    private class SaveRequest extends StringRequest {

        private final Map<String, String> params = new HashMap<>();

        SaveRequest(Response.Listener<String> listener) {
            super(Method.POST, url + "?save", listener, null);

            params.put("id", String.valueOf(account.getID()));
            params.put("key", account.getKey());
            params.put("app_version", appVersion);
            // Only keys that differ from the last loaded baseline are added, next to the id, key
            // and app version.
            params.putAll(account.getChangedData());
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }
}
