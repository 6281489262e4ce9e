/*
 * Runs a timed training session that turns the player's energy into strength, stamina and speed.
 * The two seek bars and three checkboxes build a plan, and the button checks the account and pays
 * for the extras. It then starts a repeating task whose ticks call doWorkout, each spending one
 * point from a bar and adding random gains to the session totals. Clearing started, whether by the
 * button, onPause or both bars reaching zero, makes the next tick call save, which applies the
 * totals to the account.
 */
package com.selsavo.hardlife.game.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.game.account.Sync;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;
import com.selsavo.hardlife.utilities.other.CustomAsyncTask;
import com.selsavo.hardlife.utilities.other.NetworkUtils;

import java.util.Random;

/**
 * The started flag is shared by the UI thread and the task callback and drives both the running
 * loop and the enabled state of the controls.
 */
public class WorkoutActivity extends BaseActivity {

    private Account account;
    private Button bWorkout;
    private CheckBox cbGym;
    private CheckBox cbProtein;
    private CheckBox cbSteroids;
    /**
     * Baseline point values from update(), subtracted in updateWorkoutInfo so the workout fields
     * hold only the session's gain.
     */
    private int defensivePoints;
    private int offensivePoints;
    private Random random;
    private SeekBar sbHandsEnergy;
    private SeekBar sbLegsEnergy;
    private int speed;
    private int stamina;
    private boolean started;
    private int strength;
    private CustomAsyncTask task;
    private TextView tvData;
    private TextView tvHandsEnergy;
    private TextView tvInfo;
    private TextView tvLegsEnergy;
    private TextView tvTitle;
    private int workoutDefensivePoints;
    /**
     * Session totals built up tick by tick and applied to the account only in save(); cleanUp()
     * zeroes them before each new session.
     */
    private int workoutEnergy = 0;
    private int workoutOffensivePoints;
    private int workoutSpeed = 0;
    private int workoutStamina = 0;
    private int workoutStrength = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);

        this.account = UserActivity.account;
        this.random = new Random();
        this.started = false;

        this.tvTitle = findViewById(R.id.tvTitle);
        this.tvHandsEnergy = findViewById(R.id.tvHandsEnergy);
        this.sbHandsEnergy = findViewById(R.id.sbHandsEnergy);
        this.tvLegsEnergy = findViewById(R.id.tvLegsEnergy);
        this.sbLegsEnergy = findViewById(R.id.sbLegsEnergy);
        this.tvInfo = findViewById(R.id.tvInfo);
        this.tvData = findViewById(R.id.tvData);
        this.cbSteroids = findViewById(R.id.cbSteroids);
        this.cbGym = findViewById(R.id.cbGym);
        this.cbProtein = findViewById(R.id.cbProtein);
        this.bWorkout = findViewById(R.id.bWorkout);

        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateWorkoutPlan();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        this.sbHandsEnergy.setOnSeekBarChangeListener(onSeekBarChangeListener);
        this.sbLegsEnergy.setOnSeekBarChangeListener(onSeekBarChangeListener);
        this.bWorkout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The planned energy is the sum of both bars, which updateWorkoutPlan keeps at or
                // below the account's energy.
                final int energyUsage = sbHandsEnergy.getProgress() + sbLegsEnergy.getProgress();
                // Enabled here means "stop a running workout" or "nothing planned"; otherwise start a new one
                bWorkout.setEnabled(started || (energyUsage == 0));
                if (bWorkout.isEnabled()) {
                    // While running, the button is disabled and started is cleared; the next task
                    // tick then saves and re-enables it. With nothing planned, the button stays
                    // enabled and nothing happens.
                    bWorkout.setEnabled(!started);
                    started = false;
                    return;
                }
                // The button stays disabled until process() runs, so a second tap cannot start
                // another session. The comma-separated names match the account values that
                // process() reads and changes.
                new Sync() {
                    @Override
                    protected void process() {
                        bWorkout.setEnabled(true);
                        // Checks go in order and stop at the first failure, so nothing is charged
                        // unless every selected extra can be paid for.
                        if (account.getEnergy() < energyUsage) {
                            showDialog(getString(R.string.not_enough_energy));
                        } else if (cbSteroids.isChecked() && account.getSteroids() < 1) {
                            showDialog("Sul pole \u00fchtegi steroidi");
                        } else if (cbProtein.isChecked() && account.getProtein() < 1) {
                            showDialog("Sul pole \u00fchtegi proteiinijooki");
                        } else if (cbGym.isChecked() && account.getCash() < globals.GYM_TICKET_COST.getInt()) {
                            showDialog(getString(R.string.not_enough_cash));
                        } else {
                            if (cbSteroids.isChecked()) {
                                account.addSteroids(-1);
                            }
                            if (cbProtein.isChecked()) {
                                account.addProtein(-1);
                            }
                            if (cbGym.isChecked()) {
                                account.addCash(-globals.GYM_TICKET_COST.getInt());
                            }
                            // Totals are reset before started is set, so the first tick never adds
                            // to a previous session's gains.
                            cleanUp();
                            started = true;
                            setupTask();
                            update();
                            showOrUpdateMoneyPopup();
                        }
                    }
                }.start("energy,protein,steroids");
            }
        });
        update();
    }

    private void setupTask() {
        // Each update does nothing while there is no network connection, so a session neither
        // advances nor saves while offline.
        this.task = new CustomAsyncTask(1000) {
            protected void onUpdate() {
                if (NetworkUtils.isConnection(WorkoutActivity.this)) {
                    // While started is true, each tick performs one workout step. Once it is
                    // false, the tick saves the totals, re-enables the button and cancels the
                    // task, so the totals are applied only once.
                    if (started || task == null) {
                        doWorkout();
                        return;
                    }
                    save();
                    if (!bWorkout.isEnabled()) {
                        bWorkout.setEnabled(true);
                    }
                    showToast("Treening l\u00f5petatud");
                    task.cancel(false);
                }
            }
        };
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void doWorkout() {
        int handsEnergyLeft = this.sbHandsEnergy.getProgress();
        int legsEnergyLeft = this.sbLegsEnergy.getProgress();
        // The roll range grows with the extras: for example, gym plus protein with steroids gives
        // (1+1)*3+1 = 7, so rolls of 0 to 6. With no extras it is 1, so a hands step always gives
        // exactly 1 strength and 0 stamina.
        int randomMax = ((this.cbGym.isChecked() ? 1 : 0) + (this.cbProtein.isChecked() ? 1 : 0)) * (this.cbSteroids.isChecked() ? 3 : 1) + 1;
        String workoutInfo = "";
        int currentStrength = 0;
        int currentStamina = 0;
        int currentSpeed = 0;
        // Hands energy is spent before legs. Hands steps always give at least 1 strength. Legs
        // steps always give at least 1 speed, with stamina able to roll one higher.
        if (handsEnergyLeft > 0) {
            this.sbHandsEnergy.setProgress(handsEnergyLeft - 1);
            currentStrength = this.random.nextInt(randomMax) + 1;
            currentStamina = this.random.nextInt(randomMax);
        } else if (legsEnergyLeft > 0) {
            this.sbLegsEnergy.setProgress(legsEnergyLeft - 1);
            currentStrength = this.random.nextInt(randomMax);
            currentStamina = this.random.nextInt(randomMax + 1);
            currentSpeed = this.random.nextInt(randomMax) + 1;
        } else {
            // Nothing left to spend: this tick uses no energy.
            this.started = false;
            return;
        }
        // Strength is placed first, then speed, then stamina. A comma follows a part only if
        // something nonzero comes after it, so the text never ends in a separator.
        int total = (currentStrength + currentStamina) + currentSpeed;
        if (currentStrength > 0) {
            workoutInfo = workoutInfo + "+" + currentStrength + " j\u00f5ud";
            if (total - currentStrength > 0) {
                workoutInfo = workoutInfo + ", ";
            }
        }
        if (currentSpeed > 0) {
            workoutInfo = workoutInfo + "+" + currentSpeed + " kiirus";
            if (currentStamina > 0) {
                workoutInfo = workoutInfo + ", ";
            }
        }
        if (currentStamina > 0) {
            workoutInfo = workoutInfo + "+" + currentStamina + " v\u00f5hm";
        }
        // Every spent step counts as one energy, even when all rolls are zero, because save()
        // takes exactly this many points.
        this.workoutEnergy++;
        if (total > 0) {
            this.workoutStrength += currentStrength;
            this.workoutStamina += currentStamina;
            this.workoutSpeed += currentSpeed;
            updateWorkoutInfo();
            showToast(workoutInfo);
        }
    }

    private void save() {
        new Sync() {
            @Override
            protected void process() {
                // The totals are written in one sync and update() then reloads the baseline stats,
                // so the screen shows the new account values without the plus figures.
                account.takeEnergy(workoutEnergy);
                account.addStrength(workoutStrength);
                account.addStamina(workoutStamina);
                account.addSpeed(workoutSpeed);
                update();
            }
        }.start("strength,stamina,speed,energy");
    }

    private void cleanUp() {
        this.workoutEnergy = 0;
        this.workoutStrength = 0;
        this.workoutStamina = 0;
        this.workoutSpeed = 0;
        this.workoutDefensivePoints = 0;
        this.workoutOffensivePoints = 0;
    }

    /**
     * Reloads the stats from the account and rebuilds every label. While a session runs, it locks
     * the bars and checkboxes so the plan cannot change mid-session.
     */
    private void update() {
        this.strength = this.account.getStrength();
        this.stamina = this.account.getStamina();
        this.speed = this.account.getSpeed();
        this.defensivePoints = Calculations.calculatePersonalDefensivePoints(this.account);
        this.offensivePoints = Calculations.calculatePersonalOffensivePoints(this.account);
        // A finished task is dropped so that a later start creates a fresh one.
        if (this.task != null && !this.started) {
            this.task = null;
        }
        this.tvTitle.setText(this.started ? "TREENIMINE" : "TREENINGU PLAAN");
        this.tvInfo.setText("J\u00f5ud\nKiirus\nV\u00f5hm\n\nIsiklikud kaitsepunktid\nIsiklikud r\u00fcndepunktid");
        this.tvData.setText(String.format("%s\n%s\n%s\n\n%s\n%s", NumberUtils.format(this.strength), NumberUtils.format(this.speed), NumberUtils.format(this.stamina), NumberUtils.format(this.defensivePoints), NumberUtils.format(this.offensivePoints)));
        this.cbGym.setText("J\u00f5usaali kasutamine\nPileti hind: " + this.globals.GYM_TICKET_COST);
        this.cbProtein.setText("Proteiinijoogi kasutamine\n" + NumberUtils.format(this.account.getProtein()) + " olemas");
        // Protein and steroid boxes are disabled when none are owned, so the checks on the button
        // only matter if stock drops after the screen was built.
        this.cbProtein.setEnabled(this.account.getProtein() > 0);
        this.cbSteroids.setText("Steroidide kasutamine\n" + NumberUtils.format(this.account.getSteroids()) + " olemas");
        this.cbSteroids.setEnabled(this.account.getSteroids() > 0);
        this.bWorkout.setText(this.started ? "L\u00f5peta" : "Alusta");
        ActivityUtils.setEnabledAll(!this.started, this.sbHandsEnergy, this.sbLegsEnergy, this.cbGym, this.cbProtein, this.cbSteroids);
        updateWorkoutPlan();
    }

    private void updateWorkoutPlan() {
        this.tvHandsEnergy.setText("K\u00e4te treenimine " + this.sbHandsEnergy.getProgress() + "%");
        this.tvLegsEnergy.setText("Jalgade treenimine " + this.sbLegsEnergy.getProgress() + "%");
        if (!this.started) {
            // Each bar's maximum is the energy minus the other bar's value. For example, with 100
            // energy and legs at 30, hands can go up to 70, so the two together never exceed the
            // energy. The limits are frozen while running, because the bars then count down.
            this.sbHandsEnergy.setMax(this.account.getEnergy() - this.sbLegsEnergy.getProgress());
            this.sbLegsEnergy.setMax(this.account.getEnergy() - this.sbHandsEnergy.getProgress());
        }
    }

    private void updateWorkoutInfo() {
        // The points are computed as if the session totals were added to the account, then the
        // baseline is subtracted, so the labels show only the gain from this session.
        this.workoutDefensivePoints = Calculations.calculatePersonalDefensivePoints(this.account, this.workoutStrength, this.workoutStamina, this.workoutSpeed) - this.defensivePoints;
        this.workoutOffensivePoints = Calculations.calculatePersonalOffensivePoints(this.account, this.workoutStrength, this.workoutStamina, this.workoutSpeed) - this.offensivePoints;
        this.tvData.setText(String.format("%s +%s\n%s +%s\n%s +%s\n\n%s +%s\n%s +%s", NumberUtils.format(this.strength), this.workoutStrength, NumberUtils.format(this.speed), this.workoutSpeed, NumberUtils.format(this.stamina), this.workoutStamina, NumberUtils.format(this.defensivePoints), this.workoutDefensivePoints, NumberUtils.format(this.offensivePoints), this.workoutOffensivePoints));
    }

    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the session; the next connected tick saves whatever was gained
        // so far.
        this.started = false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the options menu; creating it also refreshes the money popup.
        showOrUpdateMoneyPopup();
        return true;
    }
}
