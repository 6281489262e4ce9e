/*
 * Shows the player's education and current job, lists the jobs and lets the player take or quit
 * one. Taking a job checks education, then checks it again inside a Sync callback started with
 * "education" before calling setJob with the tapped position; quitting calls setJob(-1). Both
 * paths then notify the JobAdapter and call update(), which rebuilds the info text and sets the
 * quit button's state from hasJob().
 */
package com.selsavo.hardlife.game.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.game.adapters.JobAdapter;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.utilities.NumberUtils;

public class JobActivity extends BaseActivity
        implements JobAdapter.OnClickListener {
    
    
    // activity elements
    private TextView tvInfo;
    private Button bQuitJob;
    private RecyclerView jobsList;
    
    // job adapter
    private JobAdapter jobAdapter;
    
    // user account
    private Account account;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        
        // set up account
        account = UserActivity.account;
        
        // set up activity elements
        tvInfo = findViewById(R.id.tvInfo);
        jobAdapter = new JobAdapter(this);
        jobsList = findViewById(R.id.lvJobs);
        jobsList.setLayoutManager(new LinearLayoutManager(this));
        jobsList.setAdapter(jobAdapter);
        
        // listen to quit job button
        bQuitJob = findViewById(R.id.bQuitJob);
        bQuitJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Sync() {
                    @Override
                    protected void process() {
                        // -1 is passed to setJob to leave the job; update() then sets the quit
                        // button from hasJob().
                        account.setJob(-1);
                        jobAdapter.notifyDataSetChanged();
                        update();
                    }
                }.start("");
            }
        });
        
        // scroll to active job
        jobsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                 // The job's id is used as its row position; ids outside the bounds of
                 // globals.jobs are not scrolled to.
                 if (account.hasJob()) {
                     int id = account.getJob().getId();
                     if (id >= 0 && id < globals.jobs.size()) {
                         jobsList.smoothScrollToPosition(id);
                     }
                 }
            }
        });
        
        update();
    }
    
    
    /** update info text and button state */
    private void update() {
        // display education
        tvInfo.setText(String.format("Sul on %s haridust\n",
                NumberUtils.format(account.getEducation())));
        
        // display current job
        if (account.hasJob()) {
            Job job = account.getJob();
            int experience = account.getWorkExp(job);
            // -1 means no next level and leaves that part empty: 120 experience with 200 needed
            // shows "(120 / 200 h)", with -1 "(120 h)".
            int nextLevel = job.neededForNextLevel();
            tvInfo.append(String.format("Sinu praegune amet on %s (%s%s h)\n" + "Palk on %s / h",
                    job.getTitle().toLowerCase(),
                    NumberUtils.format(experience),
                    nextLevel == -1 ? "" : (" / " + nextLevel),
                    job.getFinalSalary()
            ));
        }
        else {
            tvInfo.append("Amet puudub\n");
        }
        
        // disable button if it's needed
        bQuitJob.setEnabled(account.hasJob());
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // display money
        showOrUpdateMoneyPopup();
        
        return true;
    }
    
    
    @Override
    public void onItemClick(final int position) {
        // This first check gives immediate feedback: a job needing more education than the player
        // has shows a dialog and starts no Sync.
        if (globals.jobs.get(position).getEducation() > account.getEducation()) {
            showDialog(getString(R.string.not_enough_education));
        }
        else {
            new Sync() {
                @Override
                protected void process() {
                    // Checked again in process(), so the job is set only if the requirement still
                    // holds there; if not, nothing changes and no dialog is shown.
                    if (globals.jobs.get(position).getEducation() <=
                            account.getEducation()) {
                        // The tapped position is passed as the job index, matching the order of
                        // globals.jobs.
                        account.setJob(position);
                        jobAdapter.notifyDataSetChanged();
                        update();
                    }
                }
            }.start("education");
        }
    }
}
