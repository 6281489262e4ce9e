/*
 * Exercises the faction screen for outsiders, members, assistants and leaders, against factions
 * built directly in the server object. The faction helper registers a faction and ranks its
 * players, and open goes through the hub and waits for the member list when the player belongs to
 * a faction. tapMember waits until a row with the given name and rank appears before tapping it,
 * so a tap after a rank change lands on a row that already shows the new rank. button fetches
 * dialog buttons from either alert dialog class, and seekBar digs the slider out of the upgrade
 * dialog's view tree.
 */
package com.selsavo.hardlife.game.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.webkit.WebView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.objects.Member;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FactionActivityTest extends GameHarness {

    /**
     * A static counter shared by all tests, so each faction gets an id and name no other faction
     * in the run has.
     */
    private static final AtomicInteger ids = new AtomicInteger(900000);

    /** A faction in the stand-in with the given players, the first its leader. */
    private GameServer.Faction faction(GameServer.Account... players) {
        GameServer.Faction faction = new GameServer.Faction(ids.incrementAndGet(), "Fraktsioon" + ids.get());
        server.factions.add(faction);
        for (GameServer.Account player : players) {
            player.variables.put("faction", String.valueOf(faction.id));
            // Rank 2 marks the leader, 0 a plain member; tests set 1 by hand for assistants.
            player.factionRank = player == players[0] ? 2 : 0;
        }
        return faction;
    }

    private FactionActivity open(GameServer.Account player) {
        FactionActivity screen = openFromHub(logIn(player), R.id.tvFaction, FactionActivity.class);
        // An outsider's screen is returned at once, without waiting on the member list.
        if (player.get("faction") > 0) {
            waitFor(() -> ((ListView) screen.findViewById(R.id.lvMembers)).getAdapter() != null);
        }
        return screen;
    }

    /** Taps the row of the named member or applicant, once the list shows it with the given rank. */
    private static void tapMember(FactionActivity screen, String username, int rank) {
        ListView list = screen.findViewById(R.id.lvMembers);
        // A one element array, because the lambda can only capture effectively final locals.
        int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Member member = (Member) list.getAdapter().getItem(i);
                if (member.getUsername().equals(username) && member.getRankInFaction() == rank) {
                    position[0] = i;
                }
            }
            // Stays −1 until a matching row exists, which keeps waitFor polling; with several
            // matches the last one wins.
            return position[0] >= 0;
        });
        clickRow(screen, R.id.lvMembers, position[0]);
    }

    private static Button button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen shows both framework and support alert dialogs, so the latest dialog's class
        // decides the cast.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        // Depth first search that returns the first SeekBar found; a view that is not a ViewGroup
        // ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void outsiderAppliesCreatesAndSeesRanking() {
        GameServer.Account player = newPlayer(), leader = newPlayer();
        GameServer.Faction other = faction(leader);
        player.variables.put("cash", "400000");
        UserActivity hub = logIn(player);
        FactionActivity screen = openFromHub(hub, R.id.tvFaction, FactionActivity.class);
        // The 500,000 cost is above the 400,000 cash set just before.
        assertEquals("Fraktsiooni loomine maksab 500,000 raha", text(screen, R.id.tvFactionCost));
        ((TabHost) screen.findViewById(R.id.tabHost)).setCurrentTabByTag("tag4");
        // The ranking tab loads its page in a WebView; the check reads the last URL its shadow
        // recorded.
        assertEquals("https://www.game-server.example/hl/factions.php", shadowOf((WebView) screen.findViewById(R.id.wvFactions)).getLastLoadedUrl());
        pullToRefresh(screen, R.id.refresh);
        assertEquals("Fraktsioonid värskendatud", toastText());

        type(screen, R.id.etName, "Olematu" + player.id);
        click(screen, R.id.bJoin);
        // The first dialog in this test, so waiting for any dialog is enough.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sellise nimega fraktsiooni pole", dialogMessage());
        type(screen, R.id.etName, other.name);
        click(screen, R.id.bJoin);
        // Joining by name files an application instead of making the player a member.
        waitFor(() -> other.applicants.contains(player));
        waitFor(() -> toastText().equals("Liitumistaotlus on esitatud fraktsiooni liidrile"));

        type(screen, R.id.etName, "Uued" + player.id);
        click(screen, R.id.bCreate);
        // 400,000 cash is short of the 500,000 cost.
        waitFor(() -> dialogMessage().equals("Sul pole piisavalt sularaha"));
        player.variables.put("cash", "600000");
        click(screen, R.id.bCreate);
        // 600,000 − 500,000 leaves 100,000.
        waitFor(() -> player.get("cash") == 100000);
        waitFor(() -> toastText().equals("Fraktsiooni loomine õnnestus"));
        assertEquals(2, player.factionRank);
        // Creating a faction clears the player's pending application to the other one.
        assertTrue(other.applicants.isEmpty());

        // Reopening from the hub now shows the member view with the new faction's name.
        FactionActivity member = openFromHub(hub, R.id.tvFaction, FactionActivity.class);
        waitFor(() -> text(member, R.id.tvFactionName).equals("Uued" + player.id));
    }

    @Test
    public void memberSeesInfoDepositsAndLeaves() {
        GameServer.Account leader = newPlayer(), player = newPlayer();
        // Listing the leader first gives the leader rank 2 and the player rank 0.
        GameServer.Faction faction = faction(leader, player);
        faction.money = 1000;
        player.variables.put("cash", "5000");
        FactionActivity screen = open(player);
        assertEquals(faction.name, text(screen, R.id.tvFactionName));
        assertEquals("Liikmeid 2 / 5\nMaks 0%", text(screen, R.id.tvInfo));
        assertEquals("1,000", text(screen, R.id.tvMoney));
        ListView members = screen.findViewById(R.id.lvMembers);
        assertEquals(leader.username, ((Member) members.getAdapter().getItem(0)).getUsername());

        type(screen, R.id.etAmount, "6000");
        click(screen, R.id.bDeposit);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // 6,000 is more than the 5,000 cash.
        assertEquals("Sul pole piisavalt sularaha", dialogMessage());
        type(screen, R.id.etAmount, "3000");
        click(screen, R.id.bDeposit);
        // Faction money goes from 1,000 to 4,000 while the player's cash drops from 5,000 to
        // 2,000.
        waitFor(() -> faction.money == 4000);
        assertEquals(2000, player.get("cash"));
        waitFor(() -> text(screen, R.id.tvMoney).equals("4,000"));
        // Row 1 is the player, whose row shows the 3,000 deposited.
        assertEquals("3,000", text(members.getAdapter().getView(1, null, members), R.id.tvInfo2));

        click(screen, R.id.bLeave);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> player.get("faction") == 0);
        // Leaving keeps the faction, unlike the lone leader's delete in
        // actionsFollowRankInFaction.
        assertTrue(server.factions.contains(faction));
    }

    @Test
    public void leaderManagesMembersSettingsAndUpgrades() {
        GameServer.Account leader = newPlayer(), helper = newPlayer(), member = newPlayer(), applicant = newPlayer(), declined = newPlayer();
        GameServer.Faction faction = faction(leader, helper, member);
        helper.factionRank = 1;
        faction.money = 200000;
        faction.applicants.add(applicant);
        faction.applicants.add(declined);
        FactionActivity screen = open(leader);

        // For an applicant, positive accepts and negative declines.
        tapMember(screen, applicant.username, 0);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> applicant.get("faction") == faction.id);
        tapMember(screen, declined.username, 0);
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> faction.applicants.isEmpty());
        assertEquals(0, declined.get("faction"));

        // For members, the buttons depend on rank: negative promotes a rank 0 member to 1, demotes
        // a rank 1 member to 0, and positive removes a rank 0 member.
        tapMember(screen, member.username, 0);
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> member.factionRank == 1);
        tapMember(screen, helper.username, 1);
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> helper.factionRank == 0);
        tapMember(screen, helper.username, 0);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> helper.get("faction") == 0);

        type(screen, R.id.etDescription, "Meie jõuk");
        type(screen, R.id.etTax, "15");
        click(screen, R.id.bSave);
        waitFor(() -> faction.tax == 15);
        assertEquals("Meie jõuk", faction.description);

        ListView upgrades = screen.findViewById(R.id.lvUpgrades);
        // The first upgrade costs 100,000, so buying it takes the faction from 200,000 to 100,000.
        assertEquals("100000", text(upgrades.getAdapter().getView(0, null, upgrades), R.id.tvPrice));
        clickRow(screen, R.id.lvUpgrades, 0);
        waitFor(() -> faction.level == 1);
        waitFor(() -> text(screen, R.id.tvMoney).equals("100,000"));
        clickRow(screen, R.id.lvUpgrades, 1);
        // Five security points cost 5,000, leaving 95,000.
        seekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setProgress(5);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> faction.securityPoints == 5);
        assertEquals(95000, faction.money);
        // A fresh row from the adapter shows the new progress.
        waitFor(() -> text(upgrades.getAdapter().getView(1, null, upgrades), R.id.tvProgress).equals("5"));
    }

    /** Opens the leader's settings tab where there is one and returns the tab shown. */
    private static String leaderTab(FactionActivity screen) {
        TabHost tabs = screen.findViewById(R.id.tabHost);
        // When the tab is absent, the tab already shown stays current: tag2 for a plain member
        // here.
        tabs.setCurrentTabByTag("tag5");
        return tabs.getCurrentTabTag();
    }

    @Test
    public void actionsFollowRankInFaction() {
        GameServer.Account leader = newPlayer(), helper = newPlayer(), other = newPlayer(), member = newPlayer();
        faction(leader, helper, other, member);
        helper.factionRank = 1;
        other.factionRank = 1;
        FactionActivity screen = open(member);
        tapMember(screen, helper.username, 1);
        // A plain member tapping an assistant gets no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("tag2", leaderTab(screen));

        screen = open(helper);
        tapMember(screen, other.username, 1);
        // An assistant gets only a message about another assistant, with the removal button
        // hidden.
        assertEquals("Ainult liider saab abiliidrit fraktsioonist välja visata.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(View.GONE, button(DialogInterface.BUTTON_POSITIVE).getVisibility());
        tapMember(screen, member.username, 0);
        // For a plain member, an assistant sees the removal button but not the promotion one.
        assertEquals(View.VISIBLE, button(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        screen = open(leader);
        assertEquals("tag5", leaderTab(screen));
        // A leader with other members cannot leave.
        assertFalse(screen.findViewById(R.id.bLeave).isEnabled());

        GameServer.Account alone = newPlayer();
        GameServer.Faction deleted = faction(alone);
        screen = open(alone);
        // A leader who is alone gets a delete button instead, and deleting removes the faction.
        assertEquals("Kustuta", text(screen, R.id.bLeave));
        click(screen, R.id.bLeave);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.factions.contains(deleted));
        waitFor(() -> alone.get("faction") == 0);
    }
}
