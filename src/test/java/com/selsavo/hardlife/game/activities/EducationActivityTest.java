/*
 * Checks the reading screen reached from the hub: starting to read, optionally doubled for an
 * energy cost, and stopping, which turns elapsed time into education. Time is made to pass by
 * moving the account's readingTime back rather than by waiting. Results are read from the account
 * variables, the toast and the read button's text.
 */
package com.selsavo.hardlife.game.activities;

import android.widget.CheckBox;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EducationActivityTest extends GameHarness {

    /**
     * The checkbox is set before the click so the doubled choice goes with the start request.
     */
    private static void read(EducationActivity education, boolean doubled) {
        ((CheckBox) education.findViewById(R.id.cbDouble)).setChecked(doubled);
        click(education, R.id.bRead);
    }

    @Test
    public void doubledReadingCostsEnergyAndStoppingAddsEducationWithBonus() {
        GameServer.Account player = newPlayer();
        // Level 457: every acquired point rolls a sure bonus, and a point takes 10 s
        player.variables.put("education", "1300000");
        EducationActivity education = openFromHub(logIn(player), R.id.tvEducation, EducationActivity.class);
        assertEquals("TASE 457", text(education, R.id.tvLevel));

        long start = System.currentTimeMillis() / 1000;
        read(education, true);
        // Doubled reading costs 60 energy, taking a new player's 100 down to 40.
        waitFor(() -> player.get("energy") == 40);
        assertEquals(1, player.get("readingDouble"));
        // The stored start time must be within five seconds of the test's own clock.
        assertTrue(Math.abs(player.get("readingTime") - start) < 5);
        waitFor(() -> text(education, R.id.bRead).equals(education.getString(R.string.stop_reading)));
        assertTrue(text(education, R.id.tvInfo), text(education, R.id.tvInfo).contains(" / 934 haridust"));

        // Backdating by 100,000 s makes the stop count as a long session; the gain is the 934
        // shown while reading, not 100,000 / 10 = 10,000 points.
        player.variables.put("readingTime", String.valueOf(start - 100000));
        click(education, R.id.bRead);
        waitFor(() -> player.get("readingTime") == 0);
        assertEquals(1300000 + 934 + 934, player.get("education"));
        // A full stop gives no energy back.
        assertEquals(40, player.get("energy"));
        assertEquals("Omandasid 1868 haridust (934 boonus)", toastText());
        assertEquals(education.getString(R.string.start_reading), text(education, R.id.bRead));
    }

    @Test
    public void doubledReadingNeedsEnergyAndAnEarlyStopRefundsIt() {
        GameServer.Account player = newPlayer();
        EducationActivity education = openFromHub(logIn(player), R.id.tvEducation, EducationActivity.class);

        // One short of the 60 that doubled reading costs.
        player.variables.put("energy", "59");
        read(education, true);
        closeDialog(education.getString(R.string.not_enough_energy));
        // The refusal also unchecks the box and leaves reading unstarted.
        assertFalse(((CheckBox) education.findViewById(R.id.cbDouble)).isChecked());
        assertEquals(0, player.get("readingTime"));

        player.variables.put("energy", "100");
        read(education, true);
        waitFor(() -> player.get("energy") == 40);
        // A point takes 60 s at level 1, so stopping now has acquired none
        click(education, R.id.bRead);
        // Stopping with nothing gained refunds 59 of the 60, bringing 40 back to 99.
        closeDialog("59 energiat jäi kasutamata");
        waitFor(() -> player.get("energy") == 99);
        assertEquals(0, player.get("education"));
        assertEquals(0, player.get("readingDouble"));
    }
}
