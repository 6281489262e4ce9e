/*
 * Drives the workout screen, reached from the hub through the energy screen. Two sliders split
 * energy between hands and legs, and check boxes add gym, protein and steroids. The workout button
 * starts the session and, while it runs, stops it. The test server applies the gains, the energy
 * spent and the cost of each extra, and the screen returns to its plan state when the session is
 * done.
 */
package com.selsavo.hardlife.game.activities;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkoutActivityTest extends GameHarness {

    /** The workout screen as the app reaches it: the hub, extra work, then its gym link. */
    private WorkoutActivity openWorkout(GameServer.Account player) {
        EnergyActivity energy = openFromHub(logIn(player), R.id.tvEnergy, EnergyActivity.class);
        click(energy, R.id.tvGym);
        return open(energy, WorkoutActivity.class);
    }

    /**
     * Sets both sliders; the legs slider's maximum follows whatever the hands slider leaves.
     */
    private static void plan(WorkoutActivity workout, int hands, int legs) {
        ((SeekBar) workout.findViewById(R.id.sbHandsEnergy)).setProgress(hands);
        ((SeekBar) workout.findViewById(R.id.sbLegsEnergy)).setProgress(legs);
    }

    @Test
    public void workoutWithGymProteinAndSteroidsSavesItsGains() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "100");
        player.variables.put("protein", "2");
        player.variables.put("steroids", "3");
        WorkoutActivity workout = openWorkout(player);
        assertEquals("TREENINGU PLAAN", text(workout, R.id.tvTitle));
        plan(workout, 2, 98);
        assertEquals("Käte treenimine 2%", text(workout, R.id.tvHandsEnergy));
        // With 2 given to hands, legs can take at most 98 of the 100 energy.
        assertEquals(98, ((SeekBar) workout.findViewById(R.id.sbLegsEnergy)).getMax());
        // Legs are set back to 0 so that only hands train.
        plan(workout, 2, 0);
        click(workout, R.id.cbGym);
        click(workout, R.id.cbProtein);
        click(workout, R.id.cbSteroids);
        click(workout, R.id.bWorkout);
        // The title switches from the plan heading to the running heading once the session starts.
        waitFor(() -> text(workout, R.id.tvTitle).equals("TREENIMINE"));
        assertEquals("Lõpeta", text(workout, R.id.bWorkout));

        waitFor(() -> player.get("strength") > 0);
        // Hands only: with all three extras each point gives 1 to 7 strength and 0 to 6 stamina.
        int strength = player.get("strength"), stamina = player.get("stamina");
        assertTrue(strength + "/" + stamina, strength >= 2 && strength <= 14 && stamina <= 12);
        assertEquals(0, player.get("speed"));
        // Two energy points are spent, taking 100 down to 98.
        assertEquals(98, player.get("energy"));
        // The gym takes 25 of the 100 cash, and protein and steroids each lose one.
        assertEquals(75, player.get("cash"));
        assertEquals(1, player.get("protein"));
        assertEquals(2, player.get("steroids"));
        waitFor(() -> text(workout, R.id.tvTitle).equals("TREENINGU PLAAN"));
        assertEquals("Treening lõpetatud", toastText());
        // The data text lists strength, speed and stamina first, with speed 0 here.
        assertTrue(text(workout, R.id.tvData), text(workout, R.id.tvData).startsWith(strength + "\n0\n" + stamina + "\n\n"));
    }

    @Test
    public void stoppingSavesWhatWasDone() {
        GameServer.Account player = newPlayer();
        WorkoutActivity workout = openWorkout(player);
        plan(workout, 0, 60);
        click(workout, R.id.bWorkout);
        // The first gain marker in the data shows that training has begun before it is stopped.
        waitFor(() -> text(workout, R.id.tvData).contains("0 +1\n"));
        click(workout, R.id.bWorkout);
        waitFor(() -> player.get("speed") > 0);

        // Without extras each legs point gives exactly 1 speed, no strength, for 1 energy.
        int speed = player.get("speed");
        // Stopping early gives less than the 60 planned.
        assertTrue("speed " + speed, speed < 60);
        assertEquals(0, player.get("strength"));
        // Energy falls by exactly the speed gained.
        assertEquals(100 - speed, player.get("energy"));
        waitFor(() -> text(workout, R.id.tvTitle).equals("TREENINGU PLAAN"));
    }

    @Test
    public void checksRefuseWithoutTakingAnything() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "10");
        player.variables.put("protein", "1");
        player.variables.put("steroids", "1");
        WorkoutActivity workout = openWorkout(player);
        plan(workout, 5, 5);
        click(workout, R.id.cbGym);
        click(workout, R.id.cbProtein);
        click(workout, R.id.cbSteroids);

        // The stored values are changed after the screen has opened, so each refusal reflects the
        // values at the time of the tap.
        player.variables.put("steroids", "0");
        click(workout, R.id.bWorkout);
        closeDialog("Sul pole ühtegi steroidi");
        player.variables.put("steroids", "1");
        player.variables.put("protein", "0");
        click(workout, R.id.bWorkout);
        closeDialog("Sul pole ühtegi proteiinijooki");
        player.variables.put("protein", "1");
        click(workout, R.id.bWorkout);
        // The 10 cash cannot pay the 25 the gym took above once the steroid and protein checks
        // pass, which shows those two checks come first.
        closeDialog("Sul pole piisavalt sularaha");
        player.variables.put("energy", "9");
        click(workout, R.id.bWorkout);
        // 9 energy is short of the 10 planned. This refusal appears while cash is still 10, so
        // energy is checked before cash.
        closeDialog("Sul pole piisavalt energiat");

        assertEquals("TREENINGU PLAAN", text(workout, R.id.tvTitle));
        assertEquals(10, player.get("cash"));
        assertEquals(1, player.get("protein"));
        // None of the refusals took cash, protein or steroids.
        assertEquals(1, player.get("steroids"));
    }
}
