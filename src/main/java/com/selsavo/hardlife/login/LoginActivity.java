/*
 * Signs a player in by posting the typed username and password to the login endpoint through a
 * Volley queue. A JSON answer with success true opens UserActivity with the returned user id,
 * name, key and admin value. When the remember box is checked, the username and a
 * keystore-encrypted password are saved to private preferences, which onCreate reads back to fill
 * the fields and show the forget link. passwordCipher serves both directions: encryption lets the
 * cipher choose its IV, and decryption rebuilds the cipher from the stored IV. The button stays
 * disabled while a request is pending and is re-enabled on each failure path.
 */
package com.selsavo.hardlife.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.NetworkUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Form-encoded POST of the two credentials; Volley reads the body through getParams, so the
     * map is filled once in the constructor and returned unchanged.
     */
    private class LoginRequest extends StringRequest {
        private static final String LOGIN_REQUEST_URL = "https://www.studio.example/hl/app/login.php";
        private Map<String, String> params;
        LoginRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, LOGIN_REQUEST_URL, listener, errorListener);
            params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
        }
        @Override
        public Map<String, String> getParams() { return params; }
    }

    private class InfoRequest extends StringRequest {
        InfoRequest(Response.Listener<String> listener) {
            super(Method.POST, "https://www.studio.example/hl/app/gameinfo.php", listener, null);
        }
    }

    /**
     * Created in onCreate before any listener can send, and used for every login request this
     * screen makes.
     */
    private RequestQueue queue;

    /**
     * The remembered password is stored as the IV and the AES-GCM ciphertext, Base64 and split by
     * ':', under a key that only the device's keystore holds. An IV is given only to decrypt.
     */
    private static Cipher passwordCipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
        // The Android keystore must be loaded, here with a null parameter, before its aliases can
        // be queried.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The AES key under alias login is generated on first use only; later calls reuse it, so
        // values sealed earlier stay readable on this device.
        if (!keyStore.containsAlias("login")) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder("login", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            generator.generateKey();
        }
        Key key = keyStore.getKey("login", null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Encryption passes no IV, so the cipher generates its own; the caller reads it back with
        // getIV and stores it beside the ciphertext.
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            // 128 is the GCM tag length in bits; decryption checks the tag, so a changed
            // ciphertext or a wrong IV makes doFinal throw rather than return text.
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        }
        return cipher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        queue = Volley.newRequestQueue(this);

        // ------------------------------------------------------------
        // Remember me
        // ------------------------------------------------------------

        // Get remember me preferences
        final SharedPreferences preferences = getSharedPreferences("com.selsavo.hardlife.login", MODE_PRIVATE);
        // One editor is shared by the forget link and the login callback, and each applies its own
        // changes.
        final SharedPreferences.Editor preferences_editor = preferences.edit();

        // UI elements
        final EditText etUsername = findViewById(R.id.etUsername);
        final EditText etPassword = findViewById(R.id.etPassword);
        final CheckBox cbRemember = findViewById(R.id.cbRemember);
        final TextView tvForget = findViewById(R.id.tvForget);
        final Button bLogin = findViewById(R.id.bLogin);

        // Set login details data if there are some
        if (preferences.contains("username") && preferences.contains("password")) {
            etUsername.setText(preferences.getString("username", ""));
            try {
                // Base64 has no colon, so splitting gives the IV at index 0 and the sealed bytes
                // at index 1; a value without the separator makes index 1 throw, which the
                // RuntimeException branch catches, leaving the password field empty.
                String[] sealed = preferences.getString("password", "").split(":");
                Cipher cipher = passwordCipher(Cipher.DECRYPT_MODE, Base64.decode(sealed[0], Base64.NO_WRAP));
                etPassword.setText(new String(cipher.doFinal(Base64.decode(sealed[1], Base64.NO_WRAP)), StandardCharsets.UTF_8));
            } catch (GeneralSecurityException | IOException | RuntimeException e) {
                // A password that this device's key can't open, such as one restored from a
                // backup, is typed again
                e.printStackTrace();
            }
            // The forget link appears whenever saved details exist, even when the password could
            // not be decrypted.
            tvForget.setVisibility(View.VISIBLE);
        }

        // Forget saved login details
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once, so the contains checks below
                // already see the cleared state.
                preferences_editor.clear().apply();
                if (!preferences.contains("username") && !preferences.contains("password")) {
                    tvForget.setVisibility(View.INVISIBLE);
                    ActivityUtils.clear(etUsername, etPassword);
                }
            }
        });

        // ------------------------------------------------------------
        // Basic functionality
        // ------------------------------------------------------------

        // Remember me show dialog
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The notice shows only when the box is ticked, not when it is cleared.
                if (isChecked) ActivityUtils.showDialog(getString(R.string.notice_remember_me), LoginActivity.this);
            }
        });

        // Register button
        ActivityUtils.viewGoTo(R.id.tvRegister, this, RegisterActivity.class);

        // Forgot password button
        ActivityUtils.viewGoTo(R.id.tvForgotPw, this, ForgotPasswordActivity.class);

        // Login button
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline, nothing is validated or sent; the case is handed to checkConnectivity.
                if (!NetworkUtils.isConnection(LoginActivity.this)) {
                    NetworkUtils.checkConnectivity(LoginActivity.this);
                } else {

                    // Read once per click; the callbacks capture these values, so later edits to
                    // the fields do not change what is saved.
                    final String username = etUsername.getText().toString();
                    final String password = etPassword.getText().toString();

                    // A failed request, or an answer that cannot be read, gives the button back
                    final Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The generic something_went_wrong text fills the placeholder in
                            // logging_in_failed, the same format the server's own message uses
                            // below.
                            ActivityUtils.showDialog(String.format(getString(R.string.logging_in_failed), getString(R.string.something_went_wrong)), LoginActivity.this);
                            bLogin.setEnabled(true);
                            bLogin.setText(getString(R.string.login));
                        }
                    };

                    // Respond to the server request
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseData = new JSONObject(response);
                                // A missing success key throws JSONException, which is routed to
                                // the error listener.
                                boolean success = responseData.getBoolean("success");
                                if (success) {
                                    // After finish the rest of this callback still runs, so the
                                    // preferences are written after UserActivity is started, and
                                    // back from UserActivity does not return to this screen.
                                    LoginActivity.this.finish();
                                    // Go to user
                                    Intent intent = new Intent(LoginActivity.this, UserActivity.class);
                                    // These four values are the session data UserActivity
                                    // receives; admin is read as an int.
                                    intent.putExtra("userid", responseData.getInt("userid"));
                                    intent.putExtra("username", responseData.getString("username"));
                                    intent.putExtra("key", responseData.getString("key"));
                                    intent.putExtra("admin", responseData.getInt("admin"));
                                    LoginActivity.this.startActivity(intent);
                                    // Remember me login details
                                    if (cbRemember.isChecked()) {
                                        preferences_editor.putString("username", username);
                                        try {
                                            // Encryption happens only after a successful login, so
                                            // only a password the server accepted is stored.
                                            Cipher cipher = passwordCipher(Cipher.ENCRYPT_MODE, null);
                                            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
                                            preferences_editor.putString("password", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP));
                                        } catch (GeneralSecurityException | IOException e) {
                                            // On failure only the username is put this time; any
                                            // earlier password entry is left as it was.
                                            e.printStackTrace();
                                        }
                                        // apply changes the in-memory preferences at once and
                                        // writes them to disk in the background.
                                        preferences_editor.apply();
                                    }
                                } else {
                                    // A false success carries the server's message, shown in the
                                    // same failure format.
                                    String message = responseData.getString("message");
                                    ActivityUtils.showDialog(String.format(getString(R.string.logging_in_failed), message), LoginActivity.this);
                                    bLogin.setEnabled(true);
                                    bLogin.setText(getString(R.string.login));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unreadable answer reuses the network-failure path, so the
                                // button is restored the same way.
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        }
                    };

                    // Checks stop at the first empty field; no request is queued and the button
                    // stays enabled.
                    if (username.isEmpty()) {
                        ActivityUtils.showDialog(getString(R.string.error_username_empty), LoginActivity.this);
                    } else if (password.isEmpty()) {
                        ActivityUtils.showDialog(getString(R.string.error_password_empty), LoginActivity.this);
                    } else {
                        // Disabling before queueing keeps a second tap from sending a duplicate
                        // login while the first is pending.
                        bLogin.setEnabled(false);
                        bLogin.setText(getString(R.string.logging_in));
                        // Send request
                        LoginRequest loginRequest = new LoginRequest(username, password, responseListener, errorListener);
                        queue.add(loginRequest);
                    }
                }
            }
        });
    }
}
