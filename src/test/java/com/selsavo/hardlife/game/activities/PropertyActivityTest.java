/*
 * Walks the property screen through buying and selling with the test server's account. A row tap
 * asks to confirm a price, and a confirmed buy or sell changes the server's cash and property
 * values. The info text and the sell button follow whichever property is owned. The second test
 * shows the server refusing a buy without enough cash or while a property is already owned,
 * leaving both values unchanged.
 */
package com.selsavo.hardlife.game.activities;

import android.view.View;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;

public class PropertyActivityTest extends GameHarness {

    @Test
    public void buyAndSellAProperty() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "10000");
        PropertyActivity property = openFromHub(logIn(player), R.id.tvProperty, PropertyActivity.class);
        assertEquals("Kinnisvara puudub", text(property, R.id.tvInfo));
        // With no property, the sell button is hidden rather than disabled.
        assertEquals(View.INVISIBLE, property.findViewById(R.id.bSell).getVisibility());

        clickRow(property, R.id.lvProperty, 1);
        assertEquals("Kas soovite osta selle kinnisvara 8,000 raha eest?", dialogMessage());
        confirm();
        waitFor(() -> player.get("property") == 1);
        // 10,000 cash less the 8,000 price asked for row 1 leaves 2,000.
        assertEquals(2000, player.get("cash"));
        assertEquals("Olemasolev kinnisvara\nKorter", text(property, R.id.tvInfo));
        assertEquals("Kinnisvara on ostetud", toastText());

        click(property, R.id.bSell);
        assertEquals("Kas soovite müüa oma kinnisvara 6,000 raha eest?", dialogMessage());
        confirm();
        waitFor(() -> player.get("property") == -1);
        // Selling returns 6,000, so 2,000 becomes 8,000, with the sale price 2,000 under the
        // buying price.
        assertEquals(8000, player.get("cash"));
        assertEquals("Kinnisvara puudub", text(property, R.id.tvInfo));
        assertEquals(View.INVISIBLE, property.findViewById(R.id.bSell).getVisibility());
    }

    @Test
    public void refusesWithoutCashAndWhenOneIsOwned() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "199");
        PropertyActivity property = openFromHub(logIn(player), R.id.tvProperty, PropertyActivity.class);
        clickRow(property, R.id.lvProperty, 0);
        confirm();
        closeDialog("Sul pole piisavalt sularaha");

        // Ownership of property 0 is written on the server while the screen is open, so this
        // refusal comes from the value stored at the time of the buy, not from what the screen
        // loaded.
        player.variables.put("property", "0");
        player.variables.put("cash", "100000");
        clickRow(property, R.id.lvProperty, 2);
        confirm();
        closeDialog("Sa omad juba kinnisvara\nUue ostmiseks peab olemasoleva müüma");
        assertEquals(0, player.get("property"));
        assertEquals(100000, player.get("cash"));
    }
}
