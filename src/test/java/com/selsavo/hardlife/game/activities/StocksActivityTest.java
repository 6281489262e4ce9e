/*
 * Exercises the stock screen against the test server's five stocks. A row tap opens a trade dialog
 * whose amount field drives a live preview; the positive button buys and the negative one sells.
 * The server's cash and holdings are checked after each trade. Prices come from the first entry of
 * each stock's price array on the server, and tests that change them put them back in finally
 * blocks. The last test shows that the cost uses the price at the moment of the trade, not the one
 * shown when the dialog opened.
 */
package com.selsavo.hardlife.game.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StocksActivityTest extends GameHarness {

    /**
     * Waits for all five rows, so the tests can tap row 0 and read the adapter only after the list
     * has loaded.
     */
    private StocksActivity open(GameServer.Account player) {
        StocksActivity stocks = openFromHub(logIn(player), R.id.tvStocks, StocksActivity.class);
        ListView list = stocks.findViewById(R.id.lvStocks);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        return stocks;
    }

    /** Taps the first stock, types the amount and returns the trade dialog. */
    private static AlertDialog trade(StocksActivity stocks, String amount) {
        clickRow(stocks, R.id.lvStocks, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        return dialog;
    }

    private static String preview(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvInfo2)).getText().toString();
    }

    @Test
    public void buysSellsAndRefreshes() throws Exception {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "1000");
        float price = server.stocks.get(0).prices[0];
        // Totals are rounded to whole money; for example, a price of 12.4 gives 37 for three
        // shares and 25 for two.
        int three = Math.round(3 * price), two = Math.round(2 * price);
        StocksActivity stocks = open(player);
        assertEquals("Sul on kokku 0 aktsiat\nNende väärtus kokku on 0", text(stocks, R.id.tvInfo));

        pullToRefresh(stocks, R.id.refresh);
        waitFor(() -> ShadowToast.getLatestToast() != null && toastText().equals("Aktsiad värskendatud"));

        AlertDialog dialog = trade(stocks, "3");
        // The preview shows how many whole shares the cash buys, floor(1000 / price), followed by
        // the rounded cost of the typed amount.
        assertEquals("1,000 raha eest saab " + (int) Math.floor(1000 / price) + " tk\nMaksumus " + three, preview(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first stock in the list is held under key 1 in the account's stock map.
        waitFor(() -> player.stocks.get(1) == 3 && player.get("cash") == 1000 - three);
        waitFor(() -> text(stocks, R.id.tvInfo).equals("Sul on kokku 3 aktsiat\nNende väärtus kokku on " + three));

        trade(stocks, "2").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Selling 2 of the 3 shares leaves 1 and adds the rounded price of two back to the cash.
        waitFor(() -> player.stocks.get(1) == 1 && player.get("cash") == 1000 - three + two);
        waitFor(() -> toastText().equals("Müüsid 2 aktsiat " + two + " raha eest"));
    }

    @Test
    public void previewAndChecks() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "100");
        float price = server.stocks.get(0).prices[0];
        String canBuy = "100 raha eest saab " + (int) Math.floor(100 / price) + " tk";
        StocksActivity stocks = open(player);

        AlertDialog dialog = trade(stocks, "0");
        // Zero counts as no amount, and the preview asks for one.
        assertEquals("Sisestage aktsiate kogus", preview(dialog));
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("20000");
        // 20,000 is more than the preview accepts, so it reports that so many are not available.
        assertEquals("Nii palju aktsiaid pole saadaval", preview(dialog));
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("5");
        assertEquals(canBuy + "\nMaksumus " + Math.round(5 * price), preview(dialog));
        assertEquals(stocks.getString(R.string.not_enough_cash),
                dialogAfter(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals(stocks.getString(R.string.invalid_number),
                dialogAfter(() -> trade(stocks, "").getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals(stocks.getString(R.string.not_enough_stocks),
                dialogAfter(() -> trade(stocks, "1").getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        player.variables.put("cash", "100000000");
        assertEquals("Hetkel pole piisavalt aktsiaid müügis",
                dialogAfter(() -> trade(stocks, "10001").getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals(0, (int) player.stocks.get(1));
        // None of the refused trades changed the holdings or the cash.
        assertEquals(100000000, player.get("cash"));
    }

    @Test
    public void rowsShowPriceChange() {
        float[] was = new float[5];
        for (int i = 0; i < 5; i++) {
            was[i] = server.stocks.get(i).prices[0];
        }
        // Row 0 rises by 0.25, row 1 is unchanged, and row 2 falls by 1.5 against the previous
        // price held in index 1.
        server.stocks.get(0).prices[0] = server.stocks.get(0).prices[1] + 0.25f;
        server.stocks.get(1).prices[0] = server.stocks.get(1).prices[1];
        server.stocks.get(2).prices[0] = server.stocks.get(2).prices[1] - 1.5f;
        try {
            StocksActivity stocks = open(newPlayer());
            ListView list = stocks.findViewById(R.id.lvStocks);
            int[] icons = {R.drawable.increase, R.drawable.equal, R.drawable.decrease};
            // A fall is shown as its size without a sign, so -1.5 reads as 1.5 beside the decrease
            // icon.
            String[] changes = {"0.25", "0.0", "1.5"};
            for (int i = 0; i < 3; i++) {
                // Rows are built straight from the adapter, so no scrolling or layout is needed.
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivChange)).getDrawable()).getCreatedFromResId());
                assertEquals(changes[i], text(row, R.id.tvChange));
            }
        } finally {
            // The saved prices go back whether or not the assertions pass.
            for (int i = 0; i < 5; i++) {
                server.stocks.get(i).prices[0] = was[i];
            }
        }
    }

    @Test
    public void aTradeTakesThePriceFetchedWhenItIsMade() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "1000");
        float was = server.stocks.get(0).prices[0];
        StocksActivity stocks = open(player);
        AlertDialog dialog = trade(stocks, "2");
        // The price changes after the dialog has opened but before the buy is confirmed.
        server.stocks.get(0).prices[0] = 7;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> player.stocks.get(1) == 2);
            // Two shares at the new price of 7 cost 14, so 1000 becomes 986.
            assertEquals(986, player.get("cash"));
        } finally {
            server.stocks.get(0).prices[0] = was;
        }
    }
}
