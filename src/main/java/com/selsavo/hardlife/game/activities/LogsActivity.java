/*
 * Lists the player's logs, loaded by a POST of the account id and key to the logs script. update()
 * sends one request per call, at creation and on each pull-to-refresh. Its listener parses the
 * JSON array into Log objects and sets a fresh LogsAdapter. The request queue belongs to this
 * activity and is stopped when it is destroyed.
 */
package com.selsavo.hardlife.game.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.adapters.LogsAdapter;
import com.selsavo.hardlife.game.objects.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LogsActivity extends BaseActivity {
    
    
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue queue;
    private RecyclerView lvLogs;
    private SwipeRefreshLayout refresh;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        
        queue = Volley.newRequestQueue(this);
        
        // initialize list view
        refresh = findViewById(R.id.refresh);
        lvLogs = refresh.findViewById(R.id.lvLogs);
        lvLogs.setLayoutManager(new LinearLayoutManager(this));
        
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        
        update();
    }
    
    
    private void update() {
        // query logs
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray logsArray = new JSONArray(response);
                    // An empty array shows a toast and leaves any list already shown in place.
                    if (logsArray.length() == 0) {
                        showToast("Logid puuduvad");
                    }
                    else {
                        // get logs array
                        List<Log> logs = new ArrayList<>();
                        for (int i = 0; i < logsArray.length(); i++) {
                            // Each response builds a new list and a new adapter, replacing the
                            // previous ones rather than adding to them.
                            logs.add(new Log(logsArray.getJSONObject(i)));
                        }
                        
                        // display logs
                        lvLogs.setAdapter(new LogsAdapter(logs));
                    }
                }
                catch (JSONException e) {
                    // A parse error shows a toast; the loading icon is still stopped below.
                    e.printStackTrace();
                    showToast(getString(R.string.something_went_wrong));
                }
                
                // stop loading icon
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        };
        // The account is read from UserActivity.account on each call.
        queue.add(new LogsRequest(UserActivity.account, listener));
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        queue.stop();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display money
        showOrUpdateMoneyPopup();
        
        return true;
    }
    
    
    private class LogsRequest extends StringRequest {
        
        private static final String REQUEST_URL = "https://www.hardlife-server.example/hl/app/logs.php";
    
        // stores parameters for the post request
        private Map<String, String> params;
    
        LogsRequest(Account account, Response.Listener<String> listener) {
            // A failed request stops the loading icon and says so
            super(StringRequest.Method.POST, REQUEST_URL, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(getString(R.string.something_went_wrong));
                    refresh.setRefreshing(false);
                }
            });
        
            params = new HashMap<>();
            // The account key is sent under "token", next to the id under "ID".
            params.put("ID", String.valueOf(account.getID()));
            params.put("token", account.getKey());
        }
    
        // returns the parameters
        @Override
        protected Map<String, String> getParams() {
            return params;
        }
    }
}
