package com.selsavo.hardlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.login.LoginActivity;
import com.selsavo.hardlife.utilities.other.CustomAsyncTask;
import com.selsavo.hardlife.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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

    /** Screens opened by the tests; their once-a-second tasks are cancelled after each test. */
    private static final List<Activity> opened = new ArrayList<>();

    protected GameServer server;

    @Before
    public void startHost() {
        server = GameServer.start();
        server.failing.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        keystore.AndroidKeyStore.install();
    }

    /**
     * The thread pool that runs the screens' CustomAsyncTasks is bounded, so tasks left running by
     * earlier tests would keep later ones from ticking.
     */
    @After
    public void cancelTasks() throws IllegalAccessException {
        for (Activity activity : opened) {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == CustomAsyncTask.class) {
                    field.setAccessible(true);
                    CustomAsyncTask task = (CustomAsyncTask) field.get(activity);
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            }
        }
        opened.clear();
    }

    /**
     * Idles the main looper until the condition holds, so that Volley's answers are delivered. The
     * condition is read under the stand-in's lock, which it holds while it answers a request, so a
     * save is seen whole or not at all.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (GameServer.start()) {
                if (condition.getAsBoolean()) {
                    return;
                }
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
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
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

    /** Taps an item of the activity's options menu, as built in its action bar. */
    protected static void tapMenu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Opens the WebActivity that the given one asked for and returns the URL its WebView was given. */
    protected static String openedPage(Activity from) {
        WebActivity web = open(from, WebActivity.class);
        return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Waits until a dialog shows the message, then closes it as the user would. */
    protected static void closeDialog(String message) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Taps the positive button of the latest dialog, as a user confirms. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps a row of a list, as a user does. */
    protected static void clickRow(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    /**
     * Pulls the SwipeRefreshLayout as a user does: the spinner runs and its refresh listener is
     * called (Robolectric draws no frames, so the pull's own end would never call it).
     */
    protected static void pullToRefresh(Activity activity, int id) {
        android.support.v4.widget.SwipeRefreshLayout refresh = activity.findViewById(id);
        refresh.setRefreshing(true);
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row that a RecyclerView shows at the given position, laid out as on screen. */
    protected static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Does the action, waits for the next dialog it shows and returns that dialog's message. */
    protected static String dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return dialogMessage();
    }
}
