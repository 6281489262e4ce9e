/*
 * Chat screen: the conversation is a server page shown in a WebView, and new messages are posted
 * through Volley as form fields holding the user's id and the text. A send disables the button
 * until the reply arrives; success reloads the page, clears the input and hides the keyboard, and
 * failure shows a dialog. Start-up and pull-to-refresh also reload the page, and the activity's
 * own request queue is stopped in onDestroy.
 */
package com.selsavo.hardlife.web;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.InputUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {


    private WebView wvChat;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstancesState)
    {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.activity_chat);
        wvChat = findViewById(R.id.wvChat);
        queue = Volley.newRequestQueue(this);
        final EditText etText = findViewById(R.id.etText);
        final Button bSend = findViewById(R.id.bSend);
        final SwipeRefreshLayout refresh = findViewById(R.id.refresh);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadChat();
                // loadUrl returns before the page has loaded, so the spinner is cleared at once
                // rather than when loading ends.
                refresh.setRefreshing(false);
            }
        });
        bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                // Only an empty string is rejected; text made only of spaces is sent as typed.
                if (text.isEmpty())
                    ActivityUtils.showDialog("Tühja teksti pole mõtet kirjutada", ChatActivity.this);
                else {
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Reloads first so the new message appears; the input is cleared only
                            // after a successful send.
                            reloadChat();
                            etText.setText("");
                            InputUtils.hideKeyboard(bSend.getWindowToken(), ChatActivity.this);
                            bSend.setEnabled(true);
                        }
                    };

                    // A failed send gives the button back, with the text kept
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ActivityUtils.showDialog(getString(R.string.something_went_wrong), ChatActivity.this);
                            bSend.setEnabled(true);
                        }
                    };

                    // Disabled before queueing so repeated taps cannot post the same text twice
                    // while the request is in flight; both listeners enable the button again.
                    bSend.setEnabled(false);
                    queue.add(new ChatRequest(UserActivity.account, text, responseListener, errorListener));
                }

            }
        });
        reloadChat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still waiting are not sent after the screen
        // closes.
        queue.stop();
    }

    private void reloadChat()
    {
        wvChat.loadUrl("https://www.game-server.example/hl/app/chat.php");
    }

    /**
     * POST request whose body Volley builds from getParams as form-encoded fields.
     */
    private class ChatRequest extends StringRequest
    {
        private static final String CHAT_REQUEST_URL = "https://www.game-server.example/hl/app/chat.php?say";
        private Map<String, String> params;

        public ChatRequest(Account account, String text, Response.Listener<String> listener, Response.ErrorListener errorListener)
        {
            super(Method.POST, CHAT_REQUEST_URL, listener, errorListener);
            params = new HashMap<>();
            // The sender is the account held in UserActivity, sent as its id in text form.
            params.put("userid", String.valueOf(account.getID()));
            params.put("text", text);
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }
}
