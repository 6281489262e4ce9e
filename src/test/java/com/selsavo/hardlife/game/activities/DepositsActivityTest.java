/*
 * Drives the bank's deposit screen for a player whose account lives in the game server object, and
 * checks both the account fields and the views. The open helper goes through the hub and the bank
 * screen, then waits for the add button to become enabled before any test touches it. fill and add
 * drive the add dialog, and row builds a list row straight from the adapter so its text can be
 * read without scrolling. Each test sets account state first, opens the screen, acts through
 * dialogs, then waits for the server side to change before checking screen text.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DepositsActivityTest extends GameHarness {

    private DepositsActivity open(GameServer.Account player) {
        BankActivity bank = openFromHub(logIn(player), R.id.tvBank, BankActivity.class);
        click(bank, R.id.tvDeposit);
        DepositsActivity deposits = open(bank, DepositsActivity.class);
        // Every test starts from the state where the add button has turned enabled, which happens
        // some time after the screen opens.
        waitFor(() -> deposits.findViewById(R.id.bAdd).isEnabled());
        return deposits;
    }

    /** Opens the add dialog and types the amount and the hours into it. */
    private static AlertDialog fill(DepositsActivity deposits, String amount, String hours) {
        click(deposits, R.id.bAdd);
        // The dialog is picked up as the latest one shown, so this must run right after the click,
        // before any other dialog appears.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) dialog.findViewById(R.id.etHours)).setText(hours);
        return dialog;
    }

    /**
     * Presses the positive button without reading the dialog's info line, for tests that only care
     * about the outcome.
     */
    private static void add(DepositsActivity deposits, String amount, String hours) {
        fill(deposits, amount, hours).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View row(DepositsActivity deposits, int position) {
        ListView list = deposits.findViewById(R.id.lvDeposits);
        // Passing null as the recycled view makes the adapter build a fresh row, so its text
        // depends on this position alone.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addedDepositComesFromTheBankAndIsListedWithItsProfit() {
        GameServer.Account player = newPlayer();
        player.variables.put("bank", "20000");
        DepositsActivity deposits = open(player);

        AlertDialog dialog = fill(deposits, "10000", "24");
        // 595 is 10,000 × 0.00248 × 24 = 595.2, shown as 595.
        assertEquals("Intressimäär 0.00248 % / h\nKasum 595", ((TextView) dialog.findViewById(R.id.tvInfo)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> player.deposits.size() == 1);
        // The deposit is taken from the bank, leaving 20,000 − 10,000.
        assertEquals(10000, player.get("bank"));
        // The 24 hours typed into the dialog are stored as seconds: 24 × 3600 = 86,400.
        assertEquals(86400, player.deposits.get(0).period);
        // Waits for the header to switch to the new deposit before asserting its exact text.
        waitFor(() -> text(deposits, R.id.tvInfo).startsWith("10,000 hoiustatud"));
        assertEquals("10,000 hoiustatud\n0 / 595 teenitud", text(deposits, R.id.tvInfo));
        View row = row(deposits, 0);
        assertEquals("10,000 hoiustatud\n24h periood", text(row, R.id.tvInvestment));
        assertEquals("Kasum 0 / 595\nIntressimäär 0.00248% / h", text(row, R.id.tvProfit));
        // A second may pass between adding and rendering, so the remaining time is either the full
        // 24h or just under it.
        assertTrue(text(row, R.id.tvExpires).matches("24h 0s|23h 59m \\d+s"));
    }

    @Test
    public void eachCheckOfTheAddDialogStopsTheDeposit() {
        GameServer.Account player = newPlayer();
        player.variables.put("bank", "3000000");
        DepositsActivity deposits = open(player);

        // 3,000,001 exceeds the 3,000,000 in the bank by one.
        add(deposits, "3000001", "10");
        closeDialog(deposits.getString(R.string.not_enough_bank));
        // One below the 5,000 minimum.
        add(deposits, "4999", "10");
        closeDialog("Miinimum summa, mida saab hoiustada, on 5,000");
        // 25 and, next, 0 hours both fall outside the 1 to 24 hour range.
        add(deposits, "5000", "25");
        closeDialog("Periood peab jääma ajavahemikku 1 tunnist kuni 24 tunnini");
        add(deposits, "5000", "0");
        closeDialog("Periood peab jääma ajavahemikku 1 tunnist kuni 24 tunnini");
        // Covered by the bank and above the minimum, yet still rejected by the limit check.
        add(deposits, "1000001", "10");
        closeDialog("Limiit on ületatud");
        // None of the rejected attempts created a deposit or touched the bank.
        assertEquals(0, player.deposits.size());
        assertEquals(3000000, player.get("bank"));
    }

    @Test
    public void onlyAnExpiredDepositEndsAndPaysBackWithProfit() {
        GameServer.Account player = newPlayer();
        long now = System.currentTimeMillis() / 1000;
        // Started two hours ago with a one hour period, so it has already expired.
        player.deposits.add(new GameServer.Deposit(1001, 10000, now - 7200, 3600));
        // Started now with a two hour period, so it is still running.
        player.deposits.add(new GameServer.Deposit(1002, 20000, now, 7200));
        DepositsActivity deposits = open(player);
        assertEquals("Lõppenud", text(row(deposits, 0), R.id.tvInfo));
        // 20 is 10,000 × 0.00202 × 1 hour = 20.2, shown as 20.
        assertEquals("Kasum 20\nIntressimäär 0.00202% / h", text(row(deposits, 0), R.id.tvProfit));
        ListView list = deposits.findViewById(R.id.lvDeposits);
        // The ended deposit's row, reused by the list for the running one
        assertEquals("", text(list.getAdapter().getView(1, row(deposits, 0), list), R.id.tvInfo));

        // Tapping the running deposit only brings up a refusal dialog.
        clickRow(deposits, R.id.lvDeposits, 1);
        closeDialog("Hoiust ei saa praegu lõpetada");
        clickRow(deposits, R.id.lvDeposits, 0);
        // Tapping the expired one pays back its 10,000 plus the 20 profit.
        waitFor(() -> player.get("bank") == 10020);
        // The running deposit is the one left, now at position 0.
        assertEquals(1002, player.deposits.get(0).id);
        waitFor(() -> ((ListView) deposits.findViewById(R.id.lvDeposits)).getAdapter().getCount() == 1);
    }
}
