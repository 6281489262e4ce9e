/*
 * Drives the job screen against the test game server. An account with 300 education is refused the
 * job in list row 2, takes the job in row 1, and then quits it. The server-side job value and the
 * info text are checked after each step.
 */
package com.selsavo.hardlife.game.activities;

import android.support.v7.widget.RecyclerView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;

public class JobActivityTest extends GameHarness {

    @Test
    public void aJobNeedsItsEducationAndCanBeTakenAndQuit() {
        GameServer.Account player = newPlayer();
        player.variables.put("education", "300");
        player.variables.put("work_exp", "0,20");
        JobActivity jobs = openFromHub(logIn(player), R.id.tvJob, JobActivity.class);
        RecyclerView list = jobs.findViewById(R.id.lvJobs);

        // Row 2 asks for more education than 300, so the tap ends in the refusal dialog and the
        // job value is left unchanged.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        closeDialog(jobs.getString(R.string.not_enough_education));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> player.get("job") == 1);
        waitFor(() -> text(jobs, R.id.tvInfo).contains("amet"));
        // The 20 hours come from the second value of work_exp, which lines up with job index 1.
        assertEquals("Sul on 300 haridust\nSinu praegune amet on koristaja (20 / 24 h)\nPalk on 39 / h", text(jobs, R.id.tvInfo));

        click(jobs, R.id.bQuitJob);
        // Quitting stores -1 on the server, the value used for having no job.
        waitFor(() -> player.get("job") == -1);
        waitFor(() -> !jobs.findViewById(R.id.bQuitJob).isEnabled());
        assertEquals("Sul on 300 haridust\nAmet puudub\n", text(jobs, R.id.tvInfo));
    }
}
