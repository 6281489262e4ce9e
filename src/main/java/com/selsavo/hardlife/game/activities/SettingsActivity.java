/*
 * Shows a settings screen that saves a password change to the game server and turns sound effects
 * on or off on the device. Save posts the account id, the key, the current password and the new
 * password through a Volley queue, which is created in onCreate and stopped in onDestroy. The
 * boolean "success" in the JSON reply picks which dialog is shown. The sound switch reads and
 * writes the "soundEnabled" preference, which defaults to true, and then calls Sounds.update.
 */
package com.selsavo.hardlife.game.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.utilities.Sounds;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

    /**
     * Created in onCreate and stopped in onDestroy, so requests are dispatched only while the
     * screen exists.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        queue = Volley.newRequestQueue(this);
        final SharedPreferences preferences = getSharedPreferences("com.selsavo.hardlife.settings", Context.MODE_PRIVATE);

        final Button bSave = findViewById(R.id.bSave);
        final EditText etPassword = findViewById(R.id.etPassword);
        final EditText etNewPassword1 = findViewById(R.id.etNewPassword1);
        final EditText etNewPassword2 = findViewById(R.id.etNewPassword2);
        final Switch sSound = findViewById(R.id.sSound);
        // The saved state is set before the listener below is attached, so loading it neither
        // rewrites the preference nor shows the toast.
        sSound.setChecked(preferences.getBoolean("soundEnabled", true));

        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is read at click time, not in onCreate.
                final Account account = UserActivity.account;

                final String newPassword1 = etNewPassword1.getText().toString();
                final String newPassword2 = etNewPassword2.getText().toString();
                final String currentPassword = etPassword.getText().toString();

                // Both new fields empty also passes, and then the request is sent with an empty
                // newPassword. Only a real mismatch, for example "abc" against "abd", is stopped
                // here.
                if ((newPassword1.isEmpty() && newPassword2.isEmpty()) || (newPassword1.equals(newPassword2))) {
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                // getBoolean throws when "success" is missing or is not a boolean,
                                // and that lands in the catch with the generic error.
                                boolean success = jsonResponse.getBoolean("success");

                                if (success) {
                                    showDialog(getString(R.string.changes_saved));
                                    // The new-password fields are cleared only on success; the
                                    // current password is cleared on every click below.
                                    ActivityUtils.clear(etNewPassword1, etNewPassword2);
                                } else {
                                    showDialog(getString(R.string.something_went_wrong));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showDialog(getString(R.string.something_went_wrong));
                            }
                        }
                    };

                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(account.getID()));
                    params.put("key", String.valueOf(account.getKey()));
                    params.put("currentPassword", currentPassword);
                    params.put("newPassword", newPassword1);

                    SaveSettingsRequest saveSettingsRequest = new SaveSettingsRequest(responseListener, params);
                    queue.add(saveSettingsRequest);
                } else {
                    showDialog("Paroolid ei kattu");
                }
                // Runs on both branches, straight away, before any response comes back.
                etPassword.setText("");
            }
        });
        sSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor preferences_editor = preferences.edit();
                preferences_editor.putBoolean("soundEnabled", b);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                preferences_editor.apply();

                // Runs after the edit, so a read of soundEnabled at this point already sees the
                // new value.
                Sounds.update(SettingsActivity.this);
                showToast("Heliefektid on " + (b ? "sisse" : "välja") + " lülitatud");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * A POST whose url-encoded form body comes from getParams. It passes null as the error
     * listener, so only successful responses reach this screen.
     */
    private class SaveSettingsRequest extends StringRequest {
        private static final String SAVE_SETTINGS_REQUEST_URL = "https://www.gameserver.example/hl/app/save_settings.php";
        private final Map<String, String> params;

        public SaveSettingsRequest(Response.Listener<String> listener, Map<String, String> params) {
            super(Request.Method.POST, SAVE_SETTINGS_REQUEST_URL, listener, null);
            this.params = params;
        }

        @Override
        public Map<String, String> getParams() {
            // Volley asks for this map when it builds the POST body.
            return params;
        }
    }
}
