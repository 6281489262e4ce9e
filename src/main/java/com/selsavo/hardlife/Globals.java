/*
 * Holds the game's shared tuning values and its catalogues of jobs, properties and businesses in
 * one instance that is built once. The constructor allocates every Constant, then check passes
 * each one its number through verify. After that, the catalogues are built from string-array
 * resources, and each Property and Business receives the Constant objects at its own index.
 * getInstance(Activity) must run before the no-argument getInstance is used, as
 * BaseActivity.onCreate does; until then that method returns null. The instance is never rebuilt,
 * so its resources come from the first activity only.
 */
package com.selsavo.hardlife;

import android.app.Activity;
import android.content.res.Resources;

import com.selsavo.hardlife.game.objects.Business;
import com.selsavo.hardlife.game.objects.Job;
import com.selsavo.hardlife.game.objects.Property;
import com.selsavo.hardlife.utilities.models.Constant;

import java.util.ArrayList;
import java.util.List;

public class Globals {

    /**
     * Assigned only by getInstance(Activity), and only while still null.
     */
    private static Globals instance;

    /**
     * Each array length must match the value arrays in check and the indices used below: 4
     * smuggling risks, 2 store prices, 3 black market prices, 3 warehouse levels, 7 property
     * entries and 4 business entries.
     */
    public final Constant[] SMUGGLING_RISKS;
    public final Constant[] STORE_PRICES;
    public final Constant[] BLACK_MARKET_PRICES;
    public final Constant[] WAREHOUSE_MAX_LEVELS;
    public final Constant[] PROPERTY_BUY_PRICES;
    public final Constant[] PROPERTY_SELL_PRICES;
    public final Constant[] BUSINESS_BUY_PRICES;
    public final Constant[] BUSINESS_PRICE_FACTORS;

    public final Constant DEPOSIT_MIN;
    public final Constant DEPOSIT_MAX;
    public final Constant DEPOSIT_MIN_PERIOD;
    public final Constant DEPOSIT_MAX_PERIOD;
    public final Constant DEPOSIT_LIMIT;

    public final Constant CREDIT_TO_CASH;
    public final Constant GYM_TICKET_COST;
    public final Constant MIN_EDUCATION_BONUS;
    public final Constant DOUBLE_EDUCATION_ENERGY_COST;

    public final Constant FACTION_COST;

    public final Constant BUSINESSES_MAX_LEVEL;
    public final Constant WAREHOUSE_COST;

    /**
     * These are plain values rather than Constants, so check does not pass them through verify.
     */
    public final float INTEREST_RATE;
    public final int WAREHOUSE_IMPORT_COST;

    public final List<Job> jobs;

    public final List<Property> properties;

    public final List<Business> businesses;

    public Globals(Activity activity) {
        SMUGGLING_RISKS = createConstants(4);
        STORE_PRICES = createConstants(2);
        BLACK_MARKET_PRICES = createConstants(3);
        WAREHOUSE_MAX_LEVELS = createConstants(3);
        PROPERTY_BUY_PRICES = createConstants(7);
        PROPERTY_SELL_PRICES = createConstants(7);
        BUSINESS_BUY_PRICES = createConstants(4);
        BUSINESS_PRICE_FACTORS = createConstants(4);

        DEPOSIT_MIN = new Constant();
        DEPOSIT_MAX = new Constant();
        DEPOSIT_MIN_PERIOD = new Constant();
        DEPOSIT_MAX_PERIOD = new Constant();
        DEPOSIT_LIMIT = new Constant();

        CREDIT_TO_CASH = new Constant();
        GYM_TICKET_COST = new Constant();
        MIN_EDUCATION_BONUS = new Constant();
        DOUBLE_EDUCATION_ENERGY_COST = new Constant();

        FACTION_COST = new Constant();
        BUSINESSES_MAX_LEVEL = new Constant();
        WAREHOUSE_COST = new Constant();

        INTEREST_RATE = 0.002f;
        WAREHOUSE_IMPORT_COST = 50;

        jobs = new ArrayList<>();
        properties = new ArrayList<>();
        businesses = new ArrayList<>();

        jobs.clear();
        properties.clear();
        businesses.clear();

        {
            // Runs before the catalogues are built, so the price Constants handed to Property and
            // Business have already gone through verify.
            check();

            Resources res = activity.getResources();

            // Each title array must hold at least as many entries as the catalogue indexes below:
            // 7 properties and 4 businesses.
            final String[] propertyTitles = res.getStringArray(R.array.properties);
            final String[] businessTitles = res.getStringArray(R.array.businesses);
            final String[] jobTitles = res.getStringArray(R.array.jobs);

            // Job i earns jobSalaries[i] and needs jobEducations[i]. Both arrays hold 35 entries,
            // so the jobs resource may list at most 35 titles, or the loop runs out of bounds.
            final int[] jobSalaries = new int[]{
                    20, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160, 180, 200, 220, 240, 260, 280,
                    300, 320, 340, 360, 400, 440, 480, 520, 560, 600, 700, 800, 900, 1000, 1100,
                    1300, 1500
            };
            final int[] jobEducations = new int[]{
                    0, 200, 500, 1000, 1600, 2100, 2600, 3900, 5300, 6800, 8500, 10000,
                    12000, 15000, 18000, 22500, 29000, 36000, 44000, 50000, 75000, 90000,
                    120000, 150000, 190000, 220000, 235000, 260000, 280000, 315000, 350000,
                    420000, 560000, 750000, 1250000
            };

            for (int i = 0; i < jobTitles.length; i++) {
                // jobs.size() equals i here, because the list started empty and gains one job per
                // pass.
                jobs.add(new Job(jobTitles[jobs.size()], jobEducations[i], jobSalaries[i]));
            }

            // The drawable, title and both price Constants share one index. For example, index 2
            // pairs the house drawable with the Constants given 28000 and 20000 in check.
            properties.add(new Property(R.drawable.property_slum, propertyTitles[0], PROPERTY_BUY_PRICES[0], PROPERTY_SELL_PRICES[0]));
            properties.add(new Property(R.drawable.property_apartment, propertyTitles[1], PROPERTY_BUY_PRICES[1], PROPERTY_SELL_PRICES[1]));
            properties.add(new Property(R.drawable.property_house, propertyTitles[2], PROPERTY_BUY_PRICES[2], PROPERTY_SELL_PRICES[2]));
            properties.add(new Property(R.drawable.property_house_with_garage, propertyTitles[3], PROPERTY_BUY_PRICES[3], PROPERTY_SELL_PRICES[3]));
            properties.add(new Property(R.drawable.property_farm, propertyTitles[4], PROPERTY_BUY_PRICES[4], PROPERTY_SELL_PRICES[4]));
            properties.add(new Property(R.drawable.property_manor, propertyTitles[5], PROPERTY_BUY_PRICES[5], PROPERTY_SELL_PRICES[5]));
            properties.add(new Property(R.drawable.property_mansion, propertyTitles[6], PROPERTY_BUY_PRICES[6], PROPERTY_SELL_PRICES[6]));

            // Each business takes the buy price and price factor Constants at the same index as
            // its title.
            businesses.add(new Business(R.drawable.business_clean, businessTitles[0], BUSINESS_BUY_PRICES[0], BUSINESS_PRICE_FACTORS[0]));
            businesses.add(new Business(R.drawable.business_cafe, businessTitles[1], BUSINESS_BUY_PRICES[1], BUSINESS_PRICE_FACTORS[1]));
            businesses.add(new Business(R.drawable.business_taxi, businessTitles[2], BUSINESS_BUY_PRICES[2], BUSINESS_PRICE_FACTORS[2]));
            businesses.add(new Business(R.drawable.business_golf, businessTitles[3], BUSINESS_BUY_PRICES[3], BUSINESS_PRICE_FACTORS[3]));
        }
    }

    /**
     * Gives each Constant its number through verify. Arrays are filled by index, so position i of
     * each literal array belongs to catalogue entry i.
     */
    private void check() {
        DEPOSIT_MIN.verify(5000f);
        DEPOSIT_MAX.verify(1000000f);
        DEPOSIT_MIN_PERIOD.verify(1f);
        DEPOSIT_MAX_PERIOD.verify(24f);
        DEPOSIT_LIMIT.verify(5f);

        CREDIT_TO_CASH.verify(25000f);
        GYM_TICKET_COST.verify(25f);
        MIN_EDUCATION_BONUS.verify(10f);
        DOUBLE_EDUCATION_ENERGY_COST.verify(60f);

        FACTION_COST.verify(500000f);
        BUSINESSES_MAX_LEVEL.verify(100f);
        WAREHOUSE_COST.verify(10000f);

        STORE_PRICES[0].verify(10f);
        STORE_PRICES[1].verify(100f);

        WAREHOUSE_MAX_LEVELS[0].verify(30f);
        WAREHOUSE_MAX_LEVELS[1].verify(10f);
        WAREHOUSE_MAX_LEVELS[2].verify(0f);

        SMUGGLING_RISKS[0].verify(0.0075f);
        SMUGGLING_RISKS[1].verify(0.15f);
        SMUGGLING_RISKS[2].verify(0.25f);
        SMUGGLING_RISKS[3].verify(0.125f);

        BLACK_MARKET_PRICES[0].verify(750f);
        BLACK_MARKET_PRICES[1].verify(1600f);
        BLACK_MARKET_PRICES[2].verify(25f);

        storeInConstantArray(PROPERTY_BUY_PRICES, new int[]{200, 8000, 28000, 45000, 180000, 750000, 3200000});
        storeInConstantArray(PROPERTY_SELL_PRICES, new int[]{100, 6000, 20000, 36000, 158000, 640000, 2500000});

        storeInConstantArray(BUSINESS_BUY_PRICES, new int[]{7500, 35000, 260000, 1800000});
        storeInConstantArray(BUSINESS_PRICE_FACTORS, new float[]{0.1f, 0.2f, 0.3f, 0.5f});
    }

    /**
     * The loop walks constants.length, so ints must have at least that many entries or an
     * ArrayIndexOutOfBoundsException is thrown; any extra values are ignored.
     */
    private void storeInConstantArray(Constant[] constants, int[] ints) {
        for (int i = 0; i < constants.length; i++) {
            constants[i].verify(ints[i]);
        }
    }

    /**
     * Same as the int version, but for fractional values such as the business price factors.
     */
    private void storeInConstantArray(Constant[] constants, float[] floats) {
        for (int i = 0; i < constants.length; i++) {
            constants[i].verify(floats[i]);
        }
    }

    /**
     * Fills every slot with a fresh Constant, so check can call verify on each entry without null
     * checks.
     */
    private static Constant[] createConstants(int amount) {
        Constant[] result = new Constant[amount];

        for (int i = 0; i < result.length; i++) {
            result[i] = new Constant();
        }

        return result;
    }

    /**
     * Returns null until getInstance(Activity) has run; the Calculations methods that read Globals
     * depend on it already being set.
     */
    public static Globals getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two callers cannot both see null and build two instances. The activity is
     * only used on the call that builds the instance.
     */
    protected synchronized static Globals getInstance(Activity activity) {
        if (instance == null) {
            instance = new Globals(activity);
        }
        return instance;
    }
}
