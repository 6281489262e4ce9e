/*
 * Covers the hub screen shown after logging in. It displays the account the test server loaded,
 * opens other screens and a profile popup, and serves menu entries that open web pages. It shows
 * the admin entry only to admins, logs out back to the login screen, and cancels its update task
 * when destroyed.
 */
package com.selsavo.hardlife.game.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends GameHarness {

    private static final String PAGES = "https://www.game-server.example/";

    /**
     * Reads the admin entry's visibility from the toolbar menu, which the hub sets according to
     * the account.
     */
    private static boolean adminShown(UserActivity hub) {
        return ((Toolbar) hub.findViewById(R.id.action_bar)).getMenu().findItem(R.id.id_admin).isVisible();
    }

    @Test
    public void hubShowsTheLoadedAccountAndOpensItsScreens() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "12345");
        player.variables.put("bank", "678");
        player.variables.put("education", "90");
        player.variables.put("job", "1");
        player.variables.put("property", "2");
        UserActivity hub = logIn(player);

        assertEquals(hub.getString(R.string.welcome_message, player.username), toastText());
        // Cash is shown with a thousands separator, and the job and property lines are names
        // looked up by index in the loaded game data.
        assertEquals("12,345\n678\n90\n" + hub.globals.jobs.get(1).getTitle() + "\n" + hub.globals.properties.get(2).getName(),
                text(hub, R.id.tvData));
        // Only the prefix is compared; the countdown after it is not.
        assertTrue(text(hub, R.id.tvPayday).startsWith("Palgapäevani... "));
        openFromHub(hub, R.id.tvBank, BankActivity.class);
    }

    @Test
    public void tappingTheNameShowsTheProfile() {
        GameServer.Account player = newPlayer();
        player.variables.put("health", "80");
        player.variables.put("energy", "0");
        player.variables.put("food", "1500");
        player.variables.put("property", "1");
        player.variables.put("education", "50");
        UserActivity hub = logIn(player);
        click(hub, R.id.tvUsername);

        View profile = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Tervis 80%", text(profile, R.id.tvHealth));
        assertEquals("Energia 0%", text(profile, R.id.tvEnergy));
        assertEquals("Toitu 1,500", text(profile, R.id.tvFood));
        // 100 * (property + 1)^2 + education / 5
        assertEquals("Punktid 410", text(profile, R.id.tvScore));
    }

    @Test
    public void menuOpensPagesShowsAdminOnlyToAdminsAndLogsOut() {
        UserActivity hub = logIn(newPlayer());
        tapMenu(hub, R.id.id_help);
        assertEquals(PAGES + "hl/help.php", openedPage(hub));
        tapMenu(hub, R.id.id_news);
        assertEquals(PAGES + "hl/news.php", openedPage(hub));
        tapMenu(hub, R.id.id_terms);
        assertEquals(PAGES + "hl/terms.php", openedPage(hub));
        tapMenu(hub, R.id.id_privacy);
        assertEquals(PAGES + "hardlife/privacypolicy.html", openedPage(hub));
        // An account without the admin flag gets no admin entry.
        assertFalse(adminShown(hub));

        tapMenu(hub, R.id.id_logout);
        // Logging out clears the static account held by UserActivity.
        assertNull(UserActivity.account);
        assertTrue(hub.isFinishing());
        assertEquals(hub.getString(R.string.logged_out), toastText());
        // Logout starts the login screen, which this call expects to find.
        open(hub, LoginActivity.class);

        GameServer.Account admin = newPlayer();
        admin.admin = 1;
        UserActivity adminHub = logIn(admin);
        assertTrue(adminShown(adminHub));
        tapMenu(adminHub, R.id.id_admin);
        // The admin page is opened with this account's id in its query.
        assertEquals(PAGES + "hl/admin.php?id=" + admin.id, openedPage(adminHub));
    }

    @Test
    public void aDestroyedHubStopsItsUpdates() throws ReflectiveOperationException {
        UserActivity hub = logIn(newPlayer());
        // The update task is a private field, so it is read by reflection.
        java.lang.reflect.Field task = UserActivity.class.getDeclaredField("task");
        task.setAccessible(true);
        // The activity is moved through pause, stop and destroy in the order the system uses, and
        // the task must be cancelled by the end.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(hub);
        system.callActivityOnStop(hub);
        system.callActivityOnDestroy(hub);
        assertTrue(((com.selsavo.hardlife.utilities.other.CustomAsyncTask) task.get(hub)).isCancelled());
    }
}
