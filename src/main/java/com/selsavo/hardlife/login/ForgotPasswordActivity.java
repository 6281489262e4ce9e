/*
 * Lets a user ask the server for a password reset by email. Tapping Send first checks for a
 * network connection, then rejects an empty address with a dialog, and otherwise posts the address
 * through the Volley queue created in onCreate. The JSON reply carries a message and a success
 * flag. On success the message is shown as a toast, this screen closes and the login screen opens.
 * On failure the message is shown in a dialog.
 */
package com.selsavo.hardlife.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * A form POST with a single field named email. Volley sends the map that getParams returns as
     * the request body.
     */
    private class ForgotPasswordRequest extends StringRequest {
        private static final String FORGOT_PASSWORD_REQUEST_URL = "https://www.studio.example/hl/app/forgot_password.php";
        private Map<String, String> params;
        ForgotPasswordRequest(String email, Response.Listener<String> listener) {
            super(Method.POST, FORGOT_PASSWORD_REQUEST_URL, listener, null);
            params = new HashMap<>();
            params.put("email", email);
        }
        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }

    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // One queue serves each instance of this screen, and every tap on Send adds a request to
        // it, so repeated taps send repeated requests.
        queue = Volley.newRequestQueue(this);
        final EditText etEmail = findViewById(R.id.etEmail);

        // Send button
        findViewById(R.id.bSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is built and sent only when isConnection reports a connection;
                // otherwise checkConnectivity is called and nothing is sent.
                if (!NetworkUtils.isConnection(ForgotPasswordActivity.this)) {
                    NetworkUtils.checkConnectivity(ForgotPasswordActivity.this);
                } else {
                    // The address is sent exactly as typed. Only the empty string is rejected
                    // below, so input made only of spaces is posted.
                    final String email = etEmail.getText().toString();

                    // Respond to server
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A reply that is not JSON, or that lacks message or success,
                                // throws JSONException and is only logged, so no toast, dialog or
                                // navigation follows.
                                JSONObject jsonResponse = new JSONObject(response);
                                String message = jsonResponse.getString("message");
                                if (jsonResponse.getBoolean("success")) {
                                    ActivityUtils.showToast(message, ForgotPasswordActivity.this);
                                    // Finishing before starting LoginActivity keeps this screen
                                    // off the back stack beneath the login screen.
                                    ForgotPasswordActivity.this.finish();
                                    ForgotPasswordActivity.this.startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                                } else {
                                    ActivityUtils.showDialog(message, ForgotPasswordActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    // The listener above is created on every tap, but it is used only when the
                    // address is non-empty.
                    if (email.isEmpty()) {
                        ActivityUtils.showDialog(getString(R.string.error_email_empty), ForgotPasswordActivity.this);
                    } else {
                        // Send request
                        queue.add(new ForgotPasswordRequest(email, responseListener));
                    }
                }
            }
        });
    }
}
