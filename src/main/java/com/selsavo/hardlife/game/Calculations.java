/*
 * Static game formulas for score, combat points, reading, deposits and extra work, taking their
 * inputs from an Account and from Globals. init must be called first, because the random generator
 * and the three Level curves stay null until then. Several methods also need Globals.getInstance()
 * to have been set by an activity. The results feed each other: calculateScore drives
 * depositLimit, and the education level sets reading time, maximum reading and bonus chance.
 */
package com.selsavo.hardlife.game;

import com.selsavo.hardlife.Globals;
import com.selsavo.hardlife.game.account.Account;
import com.selsavo.hardlife.utilities.NumberUtils;
import com.selsavo.hardlife.utilities.mathematics.Level;
import com.selsavo.hardlife.utilities.mathematics.Maths;

import java.util.Random;

public class Calculations {

    private static Random random;

    public static Level educationLevel;
    public static Level merchantLevel;
    public static Level smugglerLevel;

    /**
     * Each field is created only if it is null, so repeated calls keep the same generator and
     * curves.
     */
    public static void init() {
        if (random == null) {
            random = new Random();
        }

        if (educationLevel == null) {
            educationLevel = new Level(0.5f, 0.4f);
        }

        if (merchantLevel == null) {

            merchantLevel = new Level(0.5f, 0.1f);
        }

        if (smugglerLevel == null) {
            smugglerLevel = new Level(0.425f, 0.2f);
        }
    }

    public static int calculateScore(Account account) {
        // Adds 100 times (property + 1) squared, a fifth of education rounded up, weighted
        // business counts, and warehouse levels raised to fixed powers. For example, property 2
        // and education 12 with nothing else gives 900 + 3 = 903.
        return (int) (Math.round(100 * Math.pow(account.getProperty() + 1, 2) + Math.ceil(account.getEducation() / 5f)) +
                (account.getBusinesses()[0] * 500 + account.getBusinesses()[1] * 1250 + account.getBusinesses()[2] * 3000 + account.getBusinesses()[3] * 8000) +
                Math.pow(account.getWarehouseLevel(1), 1.5) * 100 + Math.pow(account.getWarehouseLevel(2), 2) * 50 + Math.pow(account.getWarehouseLevel(3), 1.25) * 50);
    }

    public static int calculatePersonalOffensivePoints(Account account) {
        // For example, strength 30, stamina 16 and speed 24 give 10 + 2 + 2 = 14.
        return Math.round(account.getStrength() / 3f + account.getStamina() / 8f + account.getSpeed() / 12f);
    }

    public static int calculatePersonalDefensivePoints(Account account) {
        // The property terms dominate: at property 0 they give 100 + 20 + 50 = 170 before any
        // stats are added.
        return Math.round(
                (int) Math.round(100 * Math.pow(account.getProperty() + 1, 1.5))
                        + 20
                        + 50 * (account.getProperty() + 1)
                        + account.getStrength() / 30f + account.getStamina() / 20f + account.getSpeed() / 15f);
    }

    public static int calculatePersonalOffensivePoints(Account account, int  strength, int  stamina, int  speed) {
        return Math.round((account.getStrength() + strength) / 3f +
                (account.getStamina() + stamina) / 8f +
                (account.getSpeed() + speed) / 12f);
    }

    public static int calculatePersonalDefensivePoints(Account account, int  strength, int  stamina, int  speed) {
        return Math.round(
                (int) Math.round(100 * Math.pow(account.getProperty() + 1, 1.5))
                        + 20
                        + 50 * (account.getProperty() + 1)
                        + (account.getStrength() + strength) / 30f +
                        (account.getStamina() + stamina) / 20f +
                        (account.getSpeed() + speed) / 15f);
    }

    public static int educationAcquired(long timeNow, Account account) {
        // Counts whole reading intervals since the reading start. For example, 125 elapsed with a
        // reading time of 60 gives 2, which doubles to 4 when reading is doubled. A negative
        // elapsed time clamps to 0, and the result is capped at getMaxEducation.
        long aquired = (timeNow - account.getReadingTime()) / getReadingTime(account);
        aquired *= (account.isReadingDoubled() ? 2 : 1);
        return (int) Maths.clamp(aquired, 0, getMaxEducation(account));
    }

    public static int educationPrediction(int educationAcquired, double educationBonusPoss) {
        // For example, 50 acquired at a 20 percent bonus chance adds floor(10) = 10, for a total
        // of 60.
        int addition = (int) Math.floor((educationAcquired * educationBonusPoss) / 100.0);
        return (educationAcquired + addition);
    }

    /**
     * Level 30 gives 60 - 15 = 45, and level 100 or above hits the floor of 10.
     */
    public static int getReadingTime(Account account) {
        // 10 to 60
        return Maths.clamp(60 - educationLevel.getLevel(account.getEducation()) / 2, 10, 60);
    }

    public static int getMaxEducation(Account account) {
        int result = 10 + educationLevel.getLevel(account.getEducation());
        result *= (account.isReadingDoubled() ? 2 : 1);
        return result;
    }

    /**
     * For example, level 1000 gives floor(1000^0.35) = 11, so the result is 12; results range from
     * 1 to 150.
     */
    public static int extraWorkMaxSalary(int educationLevel) {
        // 150 total levels to climb
        return Maths.clamp((int) Math.floor(Math.pow(educationLevel, 0.35)), 0, 149) + 1;
    }

    public static int getIncomeFromBusinesses(Account account) {
        Globals globals = Globals.getInstance();

        int businessIncome = 0;

        // Business i in Globals is paired with count i in the account's array, so both must list
        // the businesses in the same order.
        for (int i = 0; i < globals.businesses.size(); i++) {
            businessIncome += globals.businesses.get(i).getIncome(account.getBusinesses()[i]);
        }

        return businessIncome;
    }

    /**
     * A fifth of the education level is added to MIN_EDUCATION_BONUS, then the result is bounded
     * below by that minimum and above by 100.
     */
    public static double getEducationBonusPossibility(Account account) {
        Globals globals = Globals.getInstance();

        // Min should be 10% , max should be 100%
        return Math.min(Math.max(globals.MIN_EDUCATION_BONUS.getInt() + (educationLevel.getLevel(account.getEducation()) / 5.0), globals.MIN_EDUCATION_BONUS.getInt()), 100);
    }

    public static int depositLimit(Account account) {
        Globals globals = Globals.getInstance();

        return globals.DEPOSIT_MAX.getInt() + calculateScore(account) * 3;
    }

    public static float depositInterestRate(int depositHours) {
        Globals globals = Globals.getInstance();

        // The base rate 0.002 rises by one hundredth of itself per hour, so 24 hours gives 0.002 +
        // 0.00048 = 0.00248 before NumberUtils.round with 5.
        return NumberUtils.round((globals.INTEREST_RATE + (depositHours * (globals.INTEREST_RATE / 100f))), 5);
    }

    public static int depositProfit(int deposit, float interestRate, int depositHours) {
        // For example, 10000 at 0.00248 for 24 hours gives 595.2, which is floored to 595.
        return (int) Math.floor(deposit * interestRate * depositHours);
    }

    public static int bonusEducation(int educationAquired, double educationBonusPoss) {
        int bonus = 0;

        // Each acquired point independently has an educationBonusPoss percent chance to add one
        // bonus point.
        for (int i = 0; i < educationAquired; i++) {
            if (100.0f * random.nextFloat() <= educationBonusPoss) {
                bonus++;
            }
        }

        return bonus;
    }

    public static int extraWorkSalary(int maxSalaryLevel, int energy) {
        int income = 0;
        // nextInt excludes its bound, so the +1 lets each energy unit earn from 0 up to
        // extraWorkMaxSalary inclusive.
        int maxSalary = extraWorkMaxSalary(maxSalaryLevel) + 1;

        for (int i = 0; i < energy; i++) {
            income += random.nextInt(maxSalary);
        }

        return income;
    }
}
