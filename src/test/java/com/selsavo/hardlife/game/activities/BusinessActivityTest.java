/*
 * Drives the business list after login: tapping a row asks for confirmation, then buys or upgrades
 * that business. Each result is checked on the server's variables, in the toast and in the income
 * line. The second test covers a row at the top level and a purchase the cash cannot cover.
 */
package com.selsavo.hardlife.game.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BusinessActivityTest extends GameHarness {

    @Test
    public void buyThenUpgradeABusiness() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "10000");
        BusinessActivity business = openFromHub(logIn(player), R.id.tvBusiness, BusinessActivity.class);
        assertEquals("Sissetulek firmadest puudub", text(business, R.id.tvInfo));

        // With 10000 cash, buying business 1 costs 7500 and leaves 2500. Level 1 then earns 7/h.
        clickRow(business, R.id.lvBusiness, 0);
        assertEquals("Kas soovite osta selle firma 7,500 raha eest?", dialogMessage());
        confirm();
        waitFor(() -> player.get("business1") == 1);
        assertEquals(2500, player.get("cash"));
        assertEquals("Firma on ostetud", toastText());
        assertEquals("Sissetulek firmadest 7 / h", text(business, R.id.tvInfo));

        clickRow(business, R.id.lvBusiness, 0);
        assertEquals("Kas soovite uuendada firma taset?", dialogMessage());
        confirm();
        waitFor(() -> player.get("business1") == 2);
        // The upgrade to level 2 costs 2500 − 1750 = 750 and raises the income to 15/h.
        assertEquals(1750, player.get("cash"));
        assertEquals("Firma tase on tõstetud", toastText());
        assertEquals("Sissetulek firmadest 15 / h", text(business, R.id.tvInfo));
    }

    @Test
    public void maxLevelOffersNothingAndCashIsChecked() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "34999");
        player.variables.put("business1", "100");
        BusinessActivity business = openFromHub(logIn(player), R.id.tvBusiness, BusinessActivity.class);
        ListView list = business.findViewById(R.id.lvBusiness);
        // The row for a business at level 100 shows the max-level text in place of a price.
        TextView price = list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrice);
        assertEquals("Maksimaalne tase", price.getText().toString());
        clickRow(business, R.id.lvBusiness, 0);
        // No dialog has been shown earlier in this test, so a null result here means tapping the
        // max-level row opened nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Business 2 costs more than 34999. The confirmation is accepted, the not-enough-cash
        // dialog follows, and neither the business nor the cash changes.
        clickRow(business, R.id.lvBusiness, 1);
        confirm();
        closeDialog("Sul pole piisavalt sularaha");
        assertEquals(0, player.get("business2"));
        assertEquals(34999, player.get("cash"));
    }
}
