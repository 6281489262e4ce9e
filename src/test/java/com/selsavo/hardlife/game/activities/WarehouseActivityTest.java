/*
 * Checks the warehouse screen with the test server. Buying the building reveals tabs with three
 * upgrade buttons, each paid from cash up to a cap, and the import bar is limited by the import
 * upgrade. The item list supports selling and destroying checked items, while a summary and the
 * merchant level update. Upgrades and item lists are redrawn after each server answer, so the
 * tests wait for changed text rather than reading it at once.
 */
package com.selsavo.hardlife.game.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WarehouseActivityTest extends GameHarness {

    /**
     * Waits for the view holder, as rows are bound only after the item list has loaded.
     */
    private static View row(WarehouseActivity warehouse, int position) {
        RecyclerView list = warehouse.findViewById(R.id.lvItems);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void buysBuildingUpgradesAndSetsImport() {
        GameServer.Account player = newPlayer();
        // 26,250 is exactly the building's 10,000 plus one each of the three upgrades at 1,250,
        // 10,000 and 5,000, so cash ends at 0.
        player.variables.put("cash", "26250");
        WarehouseActivity warehouse = openFromHub(logIn(player), R.id.tvWarehouse, WarehouseActivity.class);
        assertEquals("Osta laohoone\nMaksab 10,000", text(warehouse, R.id.bBuy));
        assertEquals("Sul pole laohoonet, mida saaks kasutada.", text(warehouse, R.id.tvInfo));

        click(warehouse, R.id.bBuy);
        waitFor(() -> player.get("warehouse_level1") == 1 && warehouse.findViewById(R.id.tabHost).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, warehouse.findViewById(R.id.bBuy).getVisibility());
        // The capacity upgrade already reads 1 of 30 because buying the building sets
        // warehouse_level1 to 1.
        assertEquals("Laohoone mahutuvus (+1 m³)\nMaksab 1,250, 1 / 30", text(warehouse, R.id.bLevel1));
        assertEquals("Kiirem import (+1 ese / h)\nMaksab 10,000, 0 / 10", text(warehouse, R.id.bLevel2));
        assertEquals("Parem turundus (+2% hinnad)\nMaksab 5,000, 0 / 1", text(warehouse, R.id.bLevel3));
        // Each upgrade is waited for until its save has redrawn its button, as that redraw also
        // resets the import bar.
        for (int button : new int[]{R.id.bLevel1, R.id.bLevel2, R.id.bLevel3}) {
            String before = text(warehouse, button);
            click(warehouse, button);
            waitFor(() -> !text(warehouse, button).equals(before));
        }
        assertEquals(warehouse.getString(R.string.max_level), text(warehouse, R.id.bLevel3));
        assertEquals(0, player.get("cash"));
        assertEquals(2, player.get("warehouse_level1"));
        assertEquals(1, player.get("warehouse_level2"));
        SeekBar importBar = warehouse.findViewById(R.id.sbImport);
        // After one import upgrade, the bar goes up to 2.
        assertEquals(2, importBar.getMax());
        importBar.setProgress(2);
        // The bar's position is the number of items imported per hour.
        assertEquals("Importimine maksab 100 / h\nImporditakse 2 eset tunnis", text(warehouse, R.id.tvImport));
        click(warehouse, R.id.bImport);
        waitFor(() -> toastText().equals(warehouse.getString(R.string.changes_saved)));
        assertEquals(2, player.get("warehouse_import"));

        // The marketing upgrade is at its cap, so another tap only shows the max level dialog.
        assertEquals(warehouse.getString(R.string.max_level), dialogAfter(() -> click(warehouse, R.id.bLevel3)));
        // With no cash left the capacity upgrade is refused, and neither level changes.
        assertEquals(warehouse.getString(R.string.not_enough_cash), dialogAfter(() -> click(warehouse, R.id.bLevel1)));
        assertEquals(1, player.get("warehouse_level3"));
        assertEquals(2, player.get("warehouse_level1"));
    }

    @Test
    public void listsSellsSelectsAllAndDestroys() {
        GameServer.Account player = newPlayer();
        player.variables.put("warehouse_level1", "2");
        player.variables.put("merchant_exp", "150");
        // Only the first item is built with true as its last argument; below, with both items
        // checked, only that one is sold.
        player.items.add(new GameServer.Item(901, "Teler", 0.5f, 295, true));
        player.items.add(new GameServer.Item(902, "Kapp", 0.3f, 120, false));
        WarehouseActivity warehouse = openFromHub(logIn(player), R.id.tvWarehouse, WarehouseActivity.class);
        assertEquals("KAUPMEHE TASE 2\n150 KOGEMUST", text(warehouse, R.id.tvMerchantLevel));
        assertEquals("JÄRGMINE TASE\nKOGEMUST VAJA 250", text(warehouse, R.id.tvMerchantNextLevel));
        // With merchant level 2 the marketing cap reads 2, against 1 in the test above, where
        // merchant experience is not set.
        assertTrue(text(warehouse, R.id.bLevel3).endsWith("0 / 2"));
        View first = row(warehouse, 0), second = row(warehouse, 1);
        assertEquals("+30 KOGEMUST", text(first, R.id.tvExp));
        // 0.5 + 0.3 gives the 0.8 m³ used of a 2 m³ capacity, leaving 1.2 free. 295 + 120 gives
        // the 415, and 415 less 100 is the 315 shown last.
        assertEquals("1.2 m³\n0.8 m³\n2\n415\n100\n315", text(warehouse, R.id.tvData));

        click(warehouse, R.id.bSell);
        // The first sell tap only checks every row and sells nothing.
        assertTrue(((CheckBox) row(warehouse, 0).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) row(warehouse, 1).findViewById(R.id.checkBox)).isChecked());
        assertEquals(2, player.items.size());

        assertEquals("Müüsid 1 eset 295 raha eest", dialogAfter(() -> click(warehouse, R.id.bSell)));
        assertEquals(295, player.get("cash"));
        // The sale adds the 30 experience shown on the row, taking 150 to 180.
        waitFor(() -> text(warehouse, R.id.tvMerchantLevel).equals("KAUPMEHE TASE 2\n180 KOGEMUST"));
        assertEquals(902, player.items.get(0).id);

        // With 0.5 m³ freed, the summary shows 1.7 free, 0.3 used and one item.
        waitFor(() -> text(warehouse, R.id.tvData).startsWith("1.7 m³\n0.3 m³\n1\n"));
        row(warehouse, 0).findViewById(R.id.checkBox).performClick();
        assertEquals("Hävitasid 1 eset", dialogAfter(() -> click(warehouse, R.id.bDestroy)));
        assertEquals(0, player.items.size());
        // With no items left, the sell button is hidden.
        waitFor(() -> warehouse.findViewById(R.id.bSell).getVisibility() == View.INVISIBLE);
    }
}
