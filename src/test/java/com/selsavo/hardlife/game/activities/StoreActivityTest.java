/*
 * Checks the store's basket. Each row tap opens an amount dialog that adds the item to a basket,
 * and the buy button sends the whole basket to the test server. The server charges item by item
 * and answers with a receipt, skipping any item the remaining cash cannot cover and naming it in
 * the receipt.
 */
package com.selsavo.hardlife.game.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;

public class StoreActivityTest extends GameHarness {

    private static void addToBasket(StoreActivity store, int row, String amount) {
        clickRow(store, R.id.lvItems, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close keeps the next row tap from reading the old dialog as
        // the latest one.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void basketIsBoughtWithAReceipt() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "50");
        StoreActivity store = openFromHub(logIn(player), R.id.tvStore, StoreActivity.class);
        addToBasket(store, 0, "3");
        assertEquals("3x Toit on lisatud ostukorvi", toastText());
        addToBasket(store, 1, "1");

        click(store, R.id.bBuy);
        waitFor(() -> player.get("food") == 3);
        // Three food at 10 each take 30 of the 50 cash. The 20 left cannot pay the 100-cost
        // protein item, so it is not bought.
        assertEquals(20, player.get("cash"));
        assertEquals(0, player.get("protein"));
        assertEquals("Ostutšekk\n\tToit (3x) = 30.-\n\tProteiinijook (1x) jaoks polnud raha\n\nTasutud summa: 30", dialogMessage());
    }

    @Test
    public void aNegativeAmountLeavesTheItemOut() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "500");
        StoreActivity store = openFromHub(logIn(player), R.id.tvStore, StoreActivity.class);
        addToBasket(store, 0, "-3");
        addToBasket(store, 1, "3");
        click(store, R.id.bBuy);
        waitFor(() -> player.get("protein") == 3);
        // Only the three protein items are paid for, 300 of 500, which puts each at 100.
        assertEquals(200, player.get("cash"));
        assertEquals(0, player.get("food"));
    }
}
