/*
 * Drives the bank screen through the app's login and hub against the test game server, checking
 * cash and bank both on the server and on screen. Saves are asynchronous, so each check waits on
 * the server's variables before asserting. The last test reads the income overview popup.
 */
package com.selsavo.hardlife.game.activities;

import android.view.View;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BankActivityTest extends GameHarness {

    @Test
    public void depositAndWithdrawMoveMoneyBetweenCashAndBank() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "5000");
        player.variables.put("bank", "1000");
        BankActivity bank = openFromHub(logIn(player), R.id.tvBank, BankActivity.class);

        type(bank, R.id.etAmount, "2000");
        click(bank, R.id.bInsert);
        waitFor(() -> player.get("bank") == 3000);
        assertEquals(3000, player.get("cash"));
        assertEquals("Panid panka 2,000 raha", toastText());

        type(bank, R.id.etAmount, "500");
        click(bank, R.id.bWithdraw);
        waitFor(() -> player.get("cash") == 3500);
        waitFor(() -> player.get("bank") == 2500);
        // tvData shows cash on the first line and bank on the second, with thousand separators.
        assertEquals("3,500\n2,500", text(bank, R.id.tvData));

        click(bank, R.id.tvInsertAll);
        waitFor(() -> player.get("bank") == 6000);
        assertEquals(0, player.get("cash"));

        click(bank, R.id.tvWithdrawAll);
        waitFor(() -> player.get("cash") == 6000);
        waitFor(() -> player.get("bank") == 0);
        assertEquals("6,000\n0", text(bank, R.id.tvData));
    }

    @Test
    public void moreThanThereIsShowsNotEnoughAndChangesNothing() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "100");
        player.variables.put("bank", "200");
        BankActivity bank = openFromHub(logIn(player), R.id.tvBank, BankActivity.class);

        // 101 is one more than the cash held, and 201 below is one more than the bank. Both
        // attempts are refused with a dialog, and the server values stay unchanged.
        type(bank, R.id.etAmount, "101");
        click(bank, R.id.bInsert);
        closeDialog(bank.getString(R.string.not_enough_cash));

        type(bank, R.id.etAmount, "201");
        click(bank, R.id.bWithdraw);
        closeDialog(bank.getString(R.string.not_enough_bank));
        assertEquals(100, player.get("cash"));
        assertEquals(200, player.get("bank"));
    }

    @Test
    public void overviewShowsSalaryBusinessIncomeAndImportCost() {
        GameServer.Account player = newPlayer();
        player.variables.put("job", "0");
        player.variables.put("business1", "10");
        player.variables.put("warehouse_import", "3");
        BankActivity bank = openFromHub(logIn(player), R.id.tvBank, BankActivity.class);

        click(bank, R.id.tvOverview);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Job 0 pays 20 and business 1 at level 10 pays 77, so incomes total 97/h. Warehouse
        // import 3 costs 150/h, so the overall figure is 97 − 150 = −53/h.
        assertEquals("97 / h\n20\n77", text(popup, R.id.tvIncomes));
        assertEquals("150 / h\n150", text(popup, R.id.tvOutcomes));
        assertEquals("-53 / h", text(popup, R.id.tvOverall));
    }
}
