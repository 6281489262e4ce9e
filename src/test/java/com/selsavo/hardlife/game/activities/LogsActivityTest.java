/*
 * Checks the log screen against the test server. Logs are listed newest first, and a marker flags
 * entries not shown before. A pull-to-refresh reloads the list, while an empty or failing load is
 * reported with a toast.
 */
package com.selsavo.hardlife.game.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;

public class LogsActivityTest extends GameHarness {

    @Test
    public void logsShowNewMarkerAndRefresh() {
        GameServer.Account player = newPlayer();
        player.log("Vana teade");
        UserActivity hub = logIn(player);
        LogsActivity logs = openFromHub(hub, R.id.ibLogs, LogsActivity.class);
        RecyclerView list = logs.findViewById(R.id.lvLogs);
        // The adapter is set only once the logs have arrived, so rows are read after this wait.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Vana teade", text(row(list, 0), R.id.tvContent));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvNew).getVisibility());

        player.log("Uus teade");
        // The second log is added on the server after the screen has loaded, so it can only appear
        // through the refresh.
        pullToRefresh(logs, R.id.refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Uus teade", text(row(list, 0), R.id.tvContent));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvNew).getVisibility());
        // The older entry has already been shown once, so after the refresh only the new one keeps
        // its marker.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tvNew).getVisibility());
    }

    @Test
    public void noLogsShowsToastAndAFailedRefreshSaysSo() {
        UserActivity hub = logIn(newPlayer());
        LogsActivity logs = openFromHub(hub, R.id.ibLogs, LogsActivity.class);
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && toastText().equals("Logid puuduvad"));

        // Every request to the logs endpoint now answers 503, so the refresh fails.
        server.failing.put("/hl/app/logs.php", 503);
        pullToRefresh(logs, R.id.refresh);
        // The spinner stops only after the failed request ends, and the error toast is read after
        // that.
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) logs.findViewById(R.id.refresh)).isRefreshing());
        assertEquals(logs.getString(R.string.something_went_wrong), toastText());
    }
}
