/*
 * Covers the energy screen, where the player spends an amount of energy on an action picked with a
 * radio button. One test takes the extra work path and checks that energy drops and cash lands
 * inside the advertised range. The other checks the refusals and the link to the gym screen.
 */
package com.selsavo.hardlife.game.activities;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EnergyActivityTest extends GameHarness {

    @Test
    public void extraWorkTurnsEnergyIntoBoundedCash() {
        GameServer.Account player = newPlayer();
        player.variables.put("education", "1000");
        EnergyActivity energy = openFromHub(logIn(player), R.id.tvEnergy, EnergyActivity.class);
        assertEquals("Sul on 100 energiat", text(energy, R.id.tvEnergy));
        // With 1,000 education the screen advertises 0 to 12 cash per energy.
        assertEquals("Lisatöö\n0 - 12 sularaha / energia", text(energy, R.id.rbExtraWork));

        click(energy, R.id.rbExtraWork);
        type(energy, R.id.etEnergy, "40");
        click(energy, R.id.bSubmit);
        waitFor(() -> player.get("energy") == 60);

        int cash = player.get("cash");
        // The pay is random, so only its bounds are checked: 40 energy × 12 = 480 at most.
        assertTrue("cash " + cash, cash >= 0 && cash <= 40 * 12);
        assertEquals("Tegid 40 energia eest lisatööd ja said " + cash + " sularaha", dialogMessage());
        assertEquals("Sul on 60 energiat", text(energy, R.id.tvEnergy));
        // The amount field is refilled with the energy left, 100 − 40.
        assertEquals("60", text(energy, R.id.etEnergy));
    }

    @Test
    public void refusesInvalidAmountsAndNoChoiceAndLinksToTheGym() {
        GameServer.Account player = newPlayer();
        EnergyActivity energy = openFromHub(logIn(player), R.id.tvEnergy, EnergyActivity.class);
        type(energy, R.id.etEnergy, "10");
        click(energy, R.id.bSubmit);
        // No radio button is chosen, so the amount is never checked.
        closeDialog("Midagi peab valima ka");
        // With 100 energy, both 0 and 101 count as invalid.
        for (String amount : new String[]{"0", "101"}) {
            click(energy, R.id.rbExtraWork);
            type(energy, R.id.etEnergy, amount);
            click(energy, R.id.bSubmit);
            closeDialog("Vigane arv");
        }
        // The refused attempts changed neither energy nor cash.
        assertEquals(100, player.get("energy"));
        assertEquals(0, player.get("cash"));

        click(energy, R.id.tvGym);
        open(energy, WorkoutActivity.class);
    }
}
