/*
 * Drives the crime screen's black market and its four-step smuggling run after login. trade picks
 * a good, types an amount, presses buy or sell and returns the dialog that follows; smuggle waits
 * for the step button to be enabled. The server's suspicious value is set so that a run either
 * cannot be caught or is caught on the first roll.
 */
package com.selsavo.hardlife.game.activities;

import android.animation.ValueAnimator;
import android.widget.RadioButton;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrimeActivityTest extends GameHarness {

    /**
     * The three tradable goods, in the order used by the prices checked below.
     */
    private static final int[] GOODS = {R.id.rbSteroids, R.id.rbWeapons, R.id.rbAmmo};

    private static String trade(CrimeActivity crime, int good, String amount, int button) {
        // A good of 0 leaves every radio button unchecked, to test the must-choose dialog.
        if (good != 0) {
            ((RadioButton) crime.findViewById(good)).setChecked(true);
        }
        type(crime, R.id.etAmount, amount);
        return dialogAfter(() -> click(crime, button));
    }

    /** Taps the smuggling button once it is enabled; the looper's clock then runs the step's animation. */
    private static void smuggle(CrimeActivity crime) {
        waitFor(() -> crime.findViewById(R.id.bSmuggle).isEnabled());
        click(crime, R.id.bSmuggle);
    }

    @Test
    public void blackMarketBuysAndSellsEachGood() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "10000");
        CrimeActivity crime = openFromHub(logIn(player), R.id.tvCrime, CrimeActivity.class);
        // Each dialog shows before its save is sent: the stand-in holds each trade before the next one loads.
        assertEquals("Ostsid 2 steroidi 1,500 raha eest", trade(crime, GOODS[0], "2", R.id.bBuy));
        waitFor(() -> player.get("steroids") == 2);
        assertEquals("Ostsid 1 relva 1,600 raha eest", trade(crime, GOODS[1], "1", R.id.bBuy));
        waitFor(() -> player.get("weapons") == 1);
        assertEquals("Ostsid 4 laskemoona 100 raha eest", trade(crime, GOODS[2], "4", R.id.bBuy));
        waitFor(() -> player.get("ammo") == 4 && player.get("cash") == 6800);
        assertEquals(2, player.get("steroids"));
        assertEquals(1, player.get("weapons"));

        // Selling pays the same unit prices: 6800 + 750 + 1600 + 75 = 9225.
        assertEquals("Müüsid 1 steroidi 750 raha eest", trade(crime, GOODS[0], "1", R.id.bSell));
        waitFor(() -> player.get("steroids") == 1);
        assertEquals("Müüsid 1 relva 1,600 raha eest", trade(crime, GOODS[1], "1", R.id.bSell));
        waitFor(() -> player.get("weapons") == 0);
        assertEquals("Müüsid 3 laskemoona 75 raha eest", trade(crime, GOODS[2], "3", R.id.bSell));
        waitFor(() -> player.get("ammo") == 1 && player.get("cash") == 9225);
        assertEquals(1, player.get("steroids"));
        assertEquals(0, player.get("weapons"));
        waitFor(() -> text(crime, R.id.rbAmmo).equals("Laskemoon. Tükihind 25.\nOlemas 1"));
    }

    @Test
    public void blackMarketDialogs() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "1000");
        CrimeActivity crime = openFromHub(logIn(player), R.id.tvCrime, CrimeActivity.class);
        // An empty amount is refused as an invalid number even before a good is checked.
        assertEquals(crime.getString(R.string.invalid_number), trade(crime, 0, "", R.id.bBuy));
        assertEquals(crime.getString(R.string.must_choose), trade(crime, 0, "1", R.id.bBuy));
        assertEquals(crime.getString(R.string.must_choose), trade(crime, 0, "1", R.id.bSell));
        // Two steroids cost 1500, which is more than the 1000 cash. Selling any good that is not
        // held is refused by its own dialog.
        assertEquals(crime.getString(R.string.not_enough_cash), trade(crime, GOODS[0], "2", R.id.bBuy));
        assertEquals("Sul pole piisavalt steroide", trade(crime, GOODS[0], "1", R.id.bSell));
        assertEquals("Sul pole piisavalt relvi", trade(crime, GOODS[1], "1", R.id.bSell));
        assertEquals("Sul pole piisavalt laskemoona", trade(crime, GOODS[2], "1", R.id.bSell));
        assertEquals(1000, player.get("cash"));
    }

    @Test
    public void smugglingRunSucceeds() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "20000");
        // Above smugglerLevel + 100 the risk of each roll is negative: no step can be caught.
        player.variables.put("suspicious", "200");
        CrimeActivity crime = openFromHub(logIn(player), R.id.tvCrime, CrimeActivity.class);
        smuggle(crime);
        // The first step takes 10000 from the cash, and the cost label reads 200.
        waitFor(() -> player.get("cash") == 10000 && text(crime, R.id.tvCost).equals("Kulud 200"));
        // A black-market trade between the steps leaves the run to go on
        trade(crime, GOODS[2], "1", R.id.bBuy);
        waitFor(() -> player.get("ammo") == 1);
        assertTrue(crime.findViewById(R.id.bSmuggle).isEnabled());
        for (int step = 1; step < 4; step++) {
            smuggle(crime);
        }
        waitFor(() -> player.get("smuggler_exp") > 0);
        // ammo is what the run left beyond the ammo bought. The expected spend is that ammo's 25,
        // plus 400, plus a third (integer division) of the goods' value at 750, 1600 and 25 per
        // ammo unit.
        int ammo = player.get("ammo") - 1, cost = 25 + 400 + (750 + 1600 + 25 * ammo) / 3;
        assertEquals(1, player.get("steroids"));
        assertEquals(1, player.get("weapons"));
        assertTrue(ammo <= 1);
        assertEquals(20000 - cost, player.get("cash"));
        assertTrue(player.get("smuggler_exp") == 12 || player.get("smuggler_exp") == 15);
        // A successful run gives 12 or 15 smuggler experience and leaves suspicious unchanged.
        assertEquals(200, player.get("suspicious"));
        assertTrue(text(crime, R.id.tvProgressInfo).contains("Smugeldamine oli edukas"));
        assertEquals("Alusta uuesti", text(crime, R.id.bSmuggle));
    }

    @Test
    public void smugglingRunCaughtAndAnimationsOff() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "20000");
        // At smugglerLevel + 100 the risk is divided by zero: the first roll is caught.
        player.variables.put("suspicious", "101");
        CrimeActivity crime = openFromHub(logIn(player), R.id.tvCrime, CrimeActivity.class);
        smuggle(crime);
        waitFor(() -> text(crime, R.id.bSmuggle).equals("Alusta uuesti") && player.get("cash") > 10000);
        // The fine is what the cash lost, between 37 and 85. It must also appear in the progress
        // text.
        int fine = 20000 - player.get("cash");
        assertTrue(fine >= 37 && fine <= 85);
        assertTrue(text(crime, R.id.tvProgressInfo).contains("Smugeldamine ebaõnnestus\n\nJäid smugeldamisega vahele. Trahv " + fine));
        assertEquals(0, player.get("steroids") + player.get("smuggler_exp"));
        assertEquals(101, player.get("suspicious"));

        player.variables.put("suspicious", "200");
        // Duration scale 0 turns animations off, and the next smuggling step then shows the dialog
        // asking the user to check animations.
        ValueAnimator.setDurationScale(0);
        assertEquals(crime.getString(R.string.check_if_animations_are_enabled), dialogAfter(() -> smuggle(crime)));
    }
}
