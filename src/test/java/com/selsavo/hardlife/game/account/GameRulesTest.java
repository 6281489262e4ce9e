/*
 * Checks the rules that the bank, deposit, job and education screens use, on accounts loaded from
 * JSON strings instead of a server. The account helper wraps the given variables in a successful
 * sync reply and passes them to finishLoading. Tests then read Calculations, Deposit and Job
 * results, or the account's changed-data map.
 */
package com.selsavo.hardlife.game.account;

import android.content.Intent;

import com.selsavo.hardlife.BaseActivity;
import com.selsavo.hardlife.Globals;
import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.game.objects.Deposit;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.utilities.TimeUtils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.selsavo.hardlife.game.Calculations.educationLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the bank, deposit, job and education screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * Before each test, a BaseActivity is created through Robolectric and Calculations is
     * initialised; the job test reads Globals.getInstance().jobs.
     */
    @Before
    public void buildGlobals() {
        Robolectric.buildActivity(BaseActivity.class).create();
        Calculations.init();
    }

    /** An account as a sync load of these variables leaves it. */
    private static Account account(String variables) throws JSONException {
        Account account = new Account(new Intent().putExtra("userid", 1).putExtra("username", "mängija"));
        // The variables arrive inside a reply whose success is true, the same shape a sync load
        // receives.
        account.finishLoading("{\"success\":true," + variables + "}");
        return account;
    }

    @Test
    public void scoreCountsPropertyEducationBusinessesAndWarehouses() throws JSONException {
        Account account = account("\"property\":2,\"education\":12,\"business1\":1,\"business2\":1,\"business3\":1,\"business4\":1,"
                + "\"warehouse_level1\":4,\"warehouse_level2\":3,\"warehouse_level3\":16");
        // Score parts for property 2, education 12, four businesses at level 1 and the three
        // warehouse levels; their sum is 16503.
        assertEquals(903 + 12750 + 800 + 450 + 1600, Calculations.calculateScore(account));
        // The deposit limit is a million plus three times the score: 1000000 + 3 × 16503 =
        // 1049509.
        assertEquals(1000000 + 3 * 16503, Calculations.depositLimit(account));
    }

    @Test
    public void educationLevelsAreReachedAtTheirThresholds() {
        assertEquals(1, educationLevel.getLevel(0));
        // Level 5 lasts up to 156 points and level 6 starts at 157, so getNextLevelAt(6) is 157.
        assertEquals(5, educationLevel.getLevel(156));
        assertEquals(6, educationLevel.getLevel(157));
        assertEquals(157, educationLevel.getNextLevelAt(6));
        // From 100 points, 157 − 100 = 57 more are needed, which also equals the width of level 5.
        // Adding 57 reaches the level; adding 56 does not.
        assertEquals(57, educationLevel.getNeededForLevel(100));
        assertEquals(57, educationLevel.getDelta(5));
        assertTrue(educationLevel.isLevelUp(100, 57));
        assertFalse(educationLevel.isLevelUp(100, 56));
    }

    @Test
    public void readingAcquiresWholePointsDoubledUpToTheMaximum() throws JSONException {
        Account single = account("\"education\":0,\"readingTime\":1000,\"readingDouble\":0");
        // An account with no education and no doubling reads at 60 per point, and at most 11
        // points can be gained.
        assertEquals(60, Calculations.getReadingTime(single));
        assertEquals(11, Calculations.getMaxEducation(single));
        // 179 seconds after readingTime 1000, at 60 per point, gives 179 / 60 = 2 whole points. A
        // time before the start gives 0.
        assertEquals(2, Calculations.educationAcquired(1000 + 179, single));
        assertEquals(0, Calculations.educationAcquired(500, single));
        assertEquals(10.2, Calculations.getEducationBonusPossibility(single), 1e-9);

        Account doubled = account("\"education\":1300000,\"readingTime\":1000,\"readingDouble\":1");
        // An account with doubling reads at 10 per point, and its cap of 467 is doubled to 934.
        assertEquals(10, Calculations.getReadingTime(doubled));
        assertEquals(2 * 467, Calculations.getMaxEducation(doubled));
        // 25 seconds at 10 per point gives 2 whole points, doubled to 4. A very long time is
        // capped at 934.
        assertEquals(4, Calculations.educationAcquired(1000 + 25, doubled));
        assertEquals(934, Calculations.educationAcquired(1000000, doubled));
        assertEquals(100, Calculations.getEducationBonusPossibility(doubled), 1e-9);
        assertEquals(65, Calculations.educationPrediction(50, 30));
    }

    @Test
    public void depositProfitGrowsWithTimeAndStopsAtExpiry() {
        assertEquals(0.00202f, Calculations.depositInterestRate(1), 0);
        assertEquals(0.00248f, Calculations.depositInterestRate(24), 0);
        // 10000 × 0.00248 × 24 = 595.2, which is truncated to 595.
        assertEquals(595, Calculations.depositProfit(10000, 0.00248f, 24));

        long now = TimeUtils.currentTimeSeconds();
        Deposit running = new Deposit(1, 10000, now - 3600, 7200);
        // The deposit started 3600 seconds ago with 7200 as its span, so it has earned half of its
        // final 40.
        assertEquals(20, running.getProfit());
        assertEquals(40, running.getFinalProfit());
        assertFalse(running.isExpired());
        Deposit expired = new Deposit(2, 10000, now - 7300, 7200);
        // 7300 seconds exceeds the 7200 span, so the profit stops at the final 40 and the deposit
        // counts as expired.
        assertEquals(40, expired.getProfit());
        assertTrue(expired.isExpired());
    }

    @Test
    public void jobLevelComesFromExperienceOnlyWithItsEducation() throws JSONException {
        // UserActivity.account is static. The Job objects read it whenever they are called, which
        // is why replacing it below changes the level of the same job.
        UserActivity.account = account("\"education\":300,\"work_exp\":\"0,20,0\"");
        Globals globals = Globals.getInstance();
        Job job = globals.jobs.get(1);
        // Job 1 has 20 experience, giving level 4. The salary is 30 plus 3 for each level above
        // the first: 30 + 3 × 3 = 39.
        assertEquals(4, job.calculateLevel());
        assertEquals(30 + 3 * 3, job.getFinalSalary());
        assertEquals(24, job.neededForNextLevel());
        assertEquals(1, globals.jobs.get(0).calculateLevel());
        // Job 2 stays at level 0 with this education, yet reports its salary as 40.
        assertEquals(0, globals.jobs.get(2).calculateLevel());
        assertEquals(40, globals.jobs.get(2).getFinalSalary());

        UserActivity.account = account("\"education\":300,\"work_exp\":\"0,1000\"");
        // 1000 experience reaches level 10, paying 30 + 9 × 3 = 57. Because there is no further
        // level, neededForNextLevel returns −1.
        assertEquals(10, job.calculateLevel());
        assertEquals(30 + 9 * 3, job.getFinalSalary());
        assertEquals(-1, job.neededForNextLevel());
    }

    @Test
    public void businessesPayEachByItsOwnLevel() throws JSONException {
        // Business 1 at level 10 earns 77 and business 4 at level 2 earns 717, and the two are
        // summed.
        assertEquals(77 + 717, Calculations.getIncomeFromBusinesses(account("\"business1\":10,\"business4\":2")));
    }

    @Test
    public void onlyChangedValuesAndStocksAreSaved() throws JSONException {
        Account account = account("\"cash\":100,\"bank\":50,\"energy\":100,\"stocks\":{\"1\":5,\"2\":0}");
        assertTrue(account.getChangedData().isEmpty());

        account.addCash(-10);
        account.addBank(10);
        // Setting energy to the value it already has is not counted as a change, so only cash,
        // bank and stocks appear.
        account.setEnergy(100);
        account.addStocks(2, 3);
        Map<String, String> changed = account.getChangedData();
        assertEquals(3, changed.size());
        assertEquals("90", changed.get("cash"));
        assertEquals("60", changed.get("bank"));
        // Stocks are saved as the whole map's toString, including the untouched stock 1.
        assertEquals("{1=5, 2=3}", changed.get("stocks"));

        // A later load with the same values clears the change tracking.
        account.finishLoading("{\"success\":true,\"cash\":90,\"bank\":60,\"stocks\":{\"1\":5,\"2\":3}}");
        assertTrue(account.getChangedData().isEmpty());
    }

    @Test
    public void sharesOfAStockNotYetHeldAreAdded() throws JSONException {
        Account account = account("\"stocks\":{\"1\":2}");
        // Adding shares of stock 2, which was absent, creates its entry with the added count.
        account.addStocks(2, 5);
        assertEquals(Integer.valueOf(5), account.getStocks().get(2));
    }
}
