/*
 * Fetches the server's clock. init creates a shared Volley queue, and each requestInfo posts to
 * the server_info endpoint, stores the answer's time field and then calls doAfter. init must run
 * before requestInfo, because the static queue is set only there.
 */
package com.selsavo.hardlife.server;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server related information.
 */

public class ServerInfo {

    private class ContactRequest extends StringRequest {
        ContactRequest(Response.Listener<String> listener) {
            super(Method.POST, URL, listener, null);
        }
    }

    public static RequestQueue queue;

    /**
     * Static and shared, so the latest successful answer overwrites earlier ones; it is 0 until
     * one arrives.
     */
    public static long currentTimeInSeconds;

    private final String URL = "https://www.studio.example/hl/app/server_info.php";

    public ServerInfo() {}

    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public void requestInfo() {
        queue.add(new ContactRequest( new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseData = new JSONObject(response);
                    currentTimeInSeconds = responseData.getLong("time");
                    doAfter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Empty hook for subclasses; it runs only after time was parsed, never when parsing fails.
     */
    public void doAfter() {}
}
