/*
 * Checks Calculations' pure formulas: the extra-work salary cap and random pay, and the personal
 * offensive and defensive points computed from an account's property and stats. Each test builds
 * its own inputs, and no server is involved.
 */
package com.selsavo.hardlife.game;

import android.content.Intent;

import com.selsavo.hardlife.game.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalculationsTest {

    @Test
    public void extraWorkMaxSalaryRisesWithEducationFromOneToItsCap() {
        // Education 0 still gives a cap of 1. The cap grows slowly (1000 gives 12) and stops at
        // 150, even for Integer.MAX_VALUE.
        assertEquals(1, Calculations.extraWorkMaxSalary(0));
        assertEquals(2, Calculations.extraWorkMaxSalary(1));
        assertEquals(12, Calculations.extraWorkMaxSalary(1000));
        assertEquals(150, Calculations.extraWorkMaxSalary(Integer.MAX_VALUE));
    }

    @Test
    public void extraWorkPaysFromZeroToTheMaximumForEachEnergy() {
        // Calculations.init runs before any salary is drawn; GameRulesTest does the same before
        // each of its tests.
        Calculations.init();
        boolean none = false, most = false;
        for (int i = 0; i < 1000; i++) {
            int salary = Calculations.extraWorkSalary(1, 1);
            // With education 1, the cap is 2 per unit of energy, so one energy pays from 0 to 2.
            // The 1000 draws must hit both ends.
            assertTrue("salary " + salary, salary >= 0 && salary <= 2);
            none |= salary == 0;
            most |= salary == 2;
        }
        assertTrue(none && most);
        assertEquals(0, Calculations.extraWorkSalary(1000, 0));
        // With education 1000, the cap is 12, so 50 energy pays at most 12 × 50 = 600, and 0
        // energy pays nothing.
        int salary = Calculations.extraWorkSalary(1000, 50);
        assertTrue("salary " + salary, salary >= 0 && salary <= 600);
    }

    @Test
    public void personalPointsFollowStatsAndPropertyAndCountPlannedGains() {
        // An Account built from an empty Intent; only the property and stats set below vary.
        Account account = new Account(new Intent());
        account.setProperty(-1);
        assertEquals(0, Calculations.calculatePersonalOffensivePoints(account));
        assertEquals(20, Calculations.calculatePersonalDefensivePoints(account));

        account.setProperty(2);
        account.addStrength(300);
        account.addStamina(80);
        account.addSpeed(120);
        assertEquals(120, Calculations.calculatePersonalOffensivePoints(account));
        assertEquals(712, Calculations.calculatePersonalDefensivePoints(account));
        // The planned gains of 30, 8 and 12 are counted as if already held: offensive points go
        // from 120 to 132, and defensive points from 712 to 714.
        assertEquals(132, Calculations.calculatePersonalOffensivePoints(account, 30, 8, 12));
        assertEquals(714, Calculations.calculatePersonalDefensivePoints(account, 30, 8, 12));
    }
}
