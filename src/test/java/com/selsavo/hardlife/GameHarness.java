package com.selsavo.hardlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests that go through the app against the game-server stand-in: the host's part
 * (media info for MediaPlayer, idling the main looper while Volley answers) and the app's own way
 * from the login screen to the hub and its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

    private static final AtomicInteger players = new AtomicInteger();

    protected GameServer server;

    @Before
    public void startHost() {
        server = GameServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Idles the main looper until the condition holds, so that Volley's answers are delivered. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting");
    }

    /** A new player in the stand-in, with a unique name and the password "parool". */
    protected GameServer.Account newPlayer() {
        int n = players.incrementAndGet();
        return server.createAccount("mängija" + n, "mangija" + n + "@example.org", "parool");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs the player in through the login screen and returns the loaded hub. */
    protected UserActivity logIn(GameServer.Account player) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, player.username);
        type(login, R.id.etPassword, player.password);
        click(login, R.id.bLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        UserActivity hub = open(login, UserActivity.class);
        waitFor(() -> hub.findViewById(R.id.tvData) != null);
        return hub;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("Nothing was started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("Started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a hub entry and returns the screen it opens. */
    protected static <T extends Activity> T openFromHub(UserActivity hub, int entry, Class<T> type) {
        click(hub, entry);
        return open(hub, type);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("No dialog", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String toastText() {
        assertNotNull("No toast", ShadowToast.getLatestToast());
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Does the action, waits for the next dialog it shows and returns that dialog's message. */
    protected static String dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return dialogMessage();
    }
}
