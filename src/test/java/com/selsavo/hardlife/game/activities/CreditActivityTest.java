/*
 * Drives the credit screen: a radio button picks what to spend credit on and a button uses it,
 * with each result checked on the server. The open helper sets the server's credit before logging
 * in, so the loaded account starts with it. The last test checks that buying does not change
 * credit by itself, and that a payment-status broadcast reloads it.
 */
package com.selsavo.hardlife.game.activities;

import android.content.Intent;
import android.widget.RadioButton;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import mp.MpUtils;

import static org.junit.Assert.assertEquals;

public class CreditActivityTest extends GameHarness {

    /**
     * The credit is set before logIn so that the account loaded at login starts with this value.
     */
    private CreditActivity open(GameServer.Account player, String credit) {
        player.variables.put("credit", credit);
        return openFromHub(logIn(player), R.id.ibCredit, CreditActivity.class);
    }

    /**
     * Picks one option and presses the use button, as a user does.
     */
    private static void use(CreditActivity credit, int item) {
        ((RadioButton) credit.findViewById(item)).setChecked(true);
        click(credit, R.id.bUseCredit);
    }

    @Test
    public void creditRestoresEnergyAndHealthAndBuysBankMoney() {
        GameServer.Account player = newPlayer();
        player.variables.put("energy", "30");
        player.variables.put("health", "40");
        CreditActivity credit = open(player, "5");
        assertEquals("Sul on 5 krediiti", text(credit, R.id.tvInfo));

        // Restoring energy costs one credit (5 to 4), and restoring health costs one more (4 to
        // 3).
        use(credit, R.id.rbItem1);
        waitFor(() -> player.get("energy") == 100);
        assertEquals(4, player.get("credit"));
        assertEquals("Energia on taastatud", toastText());

        use(credit, R.id.rbItem2);
        waitFor(() -> player.get("health") == 100);
        assertEquals(3, player.get("credit"));

        // An amount of 2 uses two credits (3 to 1) and puts 50000 into the bank.
        type(credit, R.id.etAmount, "2");
        use(credit, R.id.rbItem3);
        waitFor(() -> player.get("bank") == 50000);
        assertEquals(1, player.get("credit"));
        assertEquals("Sul on 1 krediiti", text(credit, R.id.tvInfo));
    }

    @Test
    public void notEnoughInvalidAndNothingChosenShowDialogs() {
        GameServer.Account player = newPlayer();
        player.variables.put("energy", "30");
        CreditActivity credit = open(player, "1");

        // Pressing use with no option chosen is refused before the amount or the credit is looked
        // at.
        click(credit, R.id.bUseCredit);
        closeDialog("Sa pead midagi valima");
        type(credit, R.id.etAmount, "0");
        use(credit, R.id.rbItem3);
        closeDialog(credit.getString(R.string.invalid_number));
        type(credit, R.id.etAmount, "2");
        use(credit, R.id.rbItem3);
        closeDialog(credit.getString(R.string.not_enough_credit));
        // With the server's credit set to 0, the same energy restore that costs one credit is
        // refused, and energy stays at 30.
        player.variables.put("credit", "0");
        use(credit, R.id.rbItem1);
        closeDialog(credit.getString(R.string.not_enough_credit));
        assertEquals(30, player.get("energy"));
        assertEquals(0, player.get("bank"));
    }

    @Test
    public void buyingIsUnpaidAndABilledStatusReloadsCredit() {
        GameServer.Account player = newPlayer();
        CreditActivity credit = open(player, "5");

        click(credit, R.id.tvBuyCredit);
        // Always true, so this runs the main looper once to deliver any pending work before the
        // checks.
        waitFor(() -> true);
        assertEquals("Sul on 5 krediiti", text(credit, R.id.tvInfo));
        assertEquals(5, UserActivity.account.getCredit());

        player.variables.put("credit", "15");
        // billing_status 2 comes after the server's credit was raised, so the account reloads and
        // reads 15.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MpUtils.ACTION_PAYMENT_STATUS_CHANGED).putExtra("billing_status", 2));
        waitFor(() -> UserActivity.account.getCredit() == 15);
    }
}
