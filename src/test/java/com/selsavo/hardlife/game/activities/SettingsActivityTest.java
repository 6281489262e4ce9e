/*
 * Covers the settings screen reached from the hub menu. A password change is first checked on the
 * screen for matching new passwords, then on the server against the current password. The sound
 * switch writes both a shared preference and a static flag in Sounds.
 */
package com.selsavo.hardlife.game.activities;

import android.content.Context;
import android.widget.Switch;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.utilities.Sounds;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends GameHarness {

    @Test
    public void settingsChangeThePasswordAndTheSound() {
        GameServer.Account player = newPlayer();
        UserActivity hub = logIn(player);
        tapMenu(hub, R.id.id_settings);
        SettingsActivity settings = open(hub, SettingsActivity.class);

        type(settings, R.id.etPassword, "parool");
        type(settings, R.id.etNewPassword1, "uus");
        type(settings, R.id.etNewPassword2, "muu");
        click(settings, R.id.bSave);
        // The mismatch dialog is read without waiting, so this check runs on the screen before any
        // request is sent.
        assertEquals("Paroolid ei kattu", dialogMessage());

        type(settings, R.id.etPassword, "vale");
        // The first new password field still holds its earlier text, so only the second needs
        // retyping for the two to match.
        type(settings, R.id.etNewPassword2, "uus");
        click(settings, R.id.bSave);
        String wrong = settings.getString(R.string.something_went_wrong);
        waitFor(() -> wrong.equals(dialogMessage()));
        // A wrong current password leaves the stored password as it was.
        assertEquals("parool", player.password);

        type(settings, R.id.etPassword, "parool");
        click(settings, R.id.bSave);
        String saved = settings.getString(R.string.changes_saved);
        waitFor(() -> saved.equals(dialogMessage()));
        assertEquals("uus", player.password);
        // After a successful save, the new password fields are emptied.
        assertEquals("", text(settings, R.id.etNewPassword1));

        Switch sound = settings.findViewById(R.id.sSound);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        assertEquals("Heliefektid on välja lülitatud", toastText());
        // The default of true passed here makes the check fail if the key was never written.
        assertFalse(settings.getSharedPreferences("com.selsavo.hardlife.settings", Context.MODE_PRIVATE).getBoolean("soundEnabled", true));
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(Sounds.class, "isEnabled"));
    }
}
