/*
 * Creates an account. After the connection check, the terms box and non-empty username, email and
 * password, one POST carries the three fields to the register endpoint. A JSON answer with success
 * true shows a toast, closes this screen and opens LoginActivity. Success false shows the server's
 * message, and an unreadable answer shows the generic error, both inside the register_error
 * format. The terms and privacy texts are bound to web pages in onCreate.
 */
package com.selsavo.hardlife.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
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

public class RegisterActivity extends AppCompatActivity {

    /**
     * Sends the three fields as form parameters, which Volley reads through getParams; the map is
     * filled once in the constructor.
     */
    private class RegisterRequest extends StringRequest {
        private static final String REGISTER_REQUEST_URL = "https://www.studio.example/hl/app/register.php";
        private Map<String, String> params;
        RegisterRequest(String username, String email, String password,
                        Response.Listener<String> listener) {
            super(Method.POST, REGISTER_REQUEST_URL, listener, null);
            params = new HashMap<>();
            params.put("username", username);
            params.put("email", email);
            params.put("password", password);
        }
        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * Created in onCreate and used only by the register button.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        queue = Volley.newRequestQueue(this);
        final EditText rUsername = findViewById(R.id.etUsername);
        final EditText rEmail = findViewById(R.id.etEmail);
        final EditText rPassword = findViewById(R.id.etPassword);

        // Binds the terms and privacy texts to their pages so they can be read before the box is
        // ticked.
        ActivityUtils.viewGoToWeb(R.id.tvTerms, "hl/terms.php", this);
        ActivityUtils.viewGoToWeb(R.id.tvPrivacyPolicy, "hardlife/privacypolicy.html", this);

        // Terms must be accepted
        final CheckBox cbAcceptTerms = findViewById(R.id.cbAcceptTerms);

        // Register button
        findViewById(R.id.bRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isConnection(RegisterActivity.this)) {

                    NetworkUtils.checkConnectivity(RegisterActivity.this);

                } else {

                    // The terms check comes before the fields are read, so with the box unticked
                    // no field is validated.
                    if (!cbAcceptTerms.isChecked()) {
                        ActivityUtils.showDialog(getString(R.string.register_error_terms), RegisterActivity.this);
                    } else {

                        // Captured once per click; the request sends exactly these values.
                        final String username = rUsername.getText().toString();
                        final String email = rEmail.getText().toString();
                        final String password = rPassword.getText().toString();

                        // Respond to server
                        Response.Listener<String> responseListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // A missing success key throws JSONException and ends in the
                                    // generic error dialog below.
                                    boolean success = jsonResponse.getBoolean("success");
                                    if (success) {
                                        ActivityUtils.showToast(getString(R.string.register_success), RegisterActivity.this);
                                        // Because this screen finishes, back from the login screen
                                        // does not return to the filled-in form.
                                        RegisterActivity.this.finish();
                                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                    } else {
                                        String message = jsonResponse.getString("message");
                                        // The server's message fills the placeholder in
                                        // register_error.
                                        ActivityUtils.showDialog(String.format(getString(R.string.register_error), message), RegisterActivity.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An unreadable answer uses the same register_error format
                                    // with the generic text.
                                    ActivityUtils.showDialog(String.format(getString(R.string.register_error), getString(R.string.something_went_wrong)), RegisterActivity.this);
                                }
                            }
                        };

                        // Fields are checked in screen order and only the first empty one is
                        // reported; nothing is sent until all three are filled.
                        if (username.isEmpty()) {
                            ActivityUtils.showDialog(getString(R.string.error_username_empty), RegisterActivity.this);
                        } else if (email.isEmpty()) {
                            ActivityUtils.showDialog(getString(R.string.error_email_empty), RegisterActivity.this);
                        } else if (password.isEmpty()) {
                            ActivityUtils.showDialog(getString(R.string.error_password_empty), RegisterActivity.this);
                        } else {
                            // Send request
                            RegisterRequest registerRequest = new RegisterRequest(username, email, password, responseListener);
                            // Volley runs the request off the main thread and delivers the answer
                            // to the listener above on the main thread.
                            queue.add(registerRequest);
                        }
                    }
                }
            }
        });
    }
}
