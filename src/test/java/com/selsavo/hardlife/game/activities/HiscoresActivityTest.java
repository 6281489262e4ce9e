/*
 * Tests the hiscores screen: ranking pages and categories, the profile popup shown when a row is
 * tapped, and robbing from that popup. open waits for the first page to fill. profile finds a row
 * by the name after its rank prefix, taps it, and takes the newest window from the window manager
 * as the popup. Scores are steered through the business4 variable so the test players rank at the
 * top, and the robbery test swaps the server's random generator for one that always returns 0.
 */
package com.selsavo.hardlife.game.activities;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Random;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HiscoresActivityTest extends GameHarness {

    private HiscoresActivity open(GameServer.Account player) {
        HiscoresActivity hiscores = openFromHub(logIn(player), R.id.ibHiscores, HiscoresActivity.class);
        RecyclerView list = hiscores.findViewById(R.id.lvUsers);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return hiscores;
    }

    /** Taps the row of the named player on the shown page and returns the profile popup. */
    private static View profile(Activity activity, String username) {
        RecyclerView list = activity.findViewById(R.id.lvUsers);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows read "rank. name", so matching the suffix finds the player whatever their rank.
            if (text(row(list, i), R.id.tvUsername).endsWith(". " + username)) {
                row(list, i).performClick();
                // The popup is not a dialog, so it is taken as the last view added to the window
                // manager.
                List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
                return windows.get(windows.size() - 1);
            }
        }
        // Fails when the player is not on the page currently shown.
        throw new AssertionError(username + " is not on the page");
    }

    @Test
    public void rankingPagesAndCategories() {
        GameServer.Account top = newPlayer(), second = newPlayer(), player = newPlayer();
        // 260,000 in business4 is displayed as a score of 2,080,000,000, i.e. × 8,000.
        top.variables.put("business4", "260000");
        top.online = System.currentTimeMillis() / 1000 - 30 * 60;
        second.variables.put("business4", "259999");
        // Online two hours ago shows a blank in the online column, while 30 minutes ago shows
        // "30m".
        second.online = System.currentTimeMillis() / 1000 - 2 * 3600;
        // Over 20 accounts guarantees a second page, which starts at rank 21.
        while (server.accounts.size() <= 20) {
            newPlayer();
        }
        HiscoresActivity hiscores = open(player);
        RecyclerView list = hiscores.findViewById(R.id.lvUsers);
        assertEquals("1. " + top.username, text(row(list, 0), R.id.tvUsername));
        assertEquals("2,080,000,000", text(row(list, 0), R.id.tvScore));
        assertEquals("30m", text(row(list, 0), R.id.tvOnline));
        assertEquals("", text(row(list, 1), R.id.tvOnline));

        TabLayout categories = hiscores.findViewById(R.id.categoryTabs);
        categories.getTabAt(1).select();
        // The second category shows no score column, and its top row was online under a minute
        // ago.
        waitFor(() -> text(row(list, 0), R.id.tvScore).isEmpty());
        assertEquals("<1m", text(row(list, 0), R.id.tvOnline));

        TabLayout pages = hiscores.findViewById(R.id.pageTabs);
        pages.getTabAt(1).select();
        waitFor(() -> text(row(list, 0), R.id.tvUsername).startsWith("21. "));
    }

    @Test
    public void robAnotherPlayer() {
        GameServer.Account player = newPlayer(), target = newPlayer();
        target.variables.put("business4", "250000");
        target.variables.put("cash", "1000");
        player.variables.put("strength", "30");
        HiscoresActivity hiscores = open(player);
        Random random = server.random;
        // nextInt always returns 0, so the robbery's random outcome is fixed; the finally block
        // restores the original generator for later tests.
        server.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        try {
            View profile = profile(hiscores, target.username);
            assertEquals("https://www.hardlife-server.example/hl/hiscores.php?id=" + target.id,
                    shadowOf((WebView) profile.findViewById(R.id.wvProfile)).getLastLoadedUrl());
            profile.findViewById(R.id.bRob).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.random = random;
        }
        assertEquals(1, player.robCount);
        assertEquals("Röövimine õnnestus, said 100 raha", dialogMessage());
        // The target's 1,000 cash loses 100, and the robber, starting from 0, gains it.
        assertEquals(900, target.get("cash"));
        assertEquals(100, player.get("cash"));
        assertEquals(player.username + " röövis sinult 100 raha", target.logs.get(0).content);

        profile(hiscores, target.username).findViewById(R.id.bInfo).performClick();
        // The info dialog counts one success out of one attempt and the 100 taken.
        waitFor(() -> dialogMessage().endsWith("Õnnestumisi 1 / 1\nRöövitud raha: 100"));
    }

    @Test
    public void robIsDisabledForSelfAndOwnFaction() {
        GameServer.Account player = newPlayer(), mate = newPlayer(), other = newPlayer();
        // The player and mate share a faction id; the other player does not.
        player.variables.put("faction", "700001");
        mate.variables.put("faction", "700001");
        other.variables.put("faction", "700002");
        // Descending business4 values put the three at the top of the first page.
        player.variables.put("business4", "240000");
        mate.variables.put("business4", "239999");
        other.variables.put("business4", "239998");
        HiscoresActivity hiscores = open(player);
        // Robbing is disabled for yourself and for a member of your own faction.
        assertFalse(profile(hiscores, player.username).findViewById(R.id.bRob).isEnabled());
        assertFalse(profile(hiscores, mate.username).findViewById(R.id.bRob).isEnabled());
        assertTrue(profile(hiscores, other.username).findViewById(R.id.bRob).isEnabled());
    }

    @Test
    public void failedRobberyLeavesTheScreenWorking() {
        GameServer.Account player = newPlayer(), target = newPlayer();
        target.variables.put("business4", "250000");
        HiscoresActivity hiscores = open(player);
        View profile = profile(hiscores, target.username);
        // The rob request alone is made to fail with status 503.
        server.failing.put("/hl/app/robbing.php?rob", 503);
        assertEquals(hiscores.getString(R.string.something_went_wrong), dialogAfter(() -> profile.findViewById(R.id.bRob).performClick()));
        // The info button still works after the failure, and no robbery was counted.
        assertTrue(dialogAfter(() -> profile.findViewById(R.id.bInfo).performClick()).startsWith("Kaitsepunktid"));
        assertEquals(0, player.robCount);
    }
}
