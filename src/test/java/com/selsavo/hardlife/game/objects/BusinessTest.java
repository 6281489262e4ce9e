/*
 * Checks the price and income formulas of a business built with a base price of 1000 and a factor
 * of 0.5.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.utilities.models.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BusinessTest {

    private final Business business = new Business(0, "Kohvik", new Constant(1000), new Constant(0.5f));

    @Test
    public void buyingCostsThePlainPriceAndUpgradesGrowByTheFactor() {
        assertEquals(1000, business.getPrice(0));
        // From level 1 on, the price is 500 times the level to the power 1.35; at level 2 that is
        // 500 * 2.549 ≈ 1274.6, rounded to 1275.
        assertEquals(500, business.getPrice(1));
        assertEquals(1275, business.getPrice(2));
        assertEquals(Math.round(500 * Math.pow(99, 1.35)), business.getPrice(99));
    }

    @Test
    public void incomeGrowsWithLevelAndIsNoneUnowned() {
        // Level 0 means the business is not owned, so it earns nothing.
        assertEquals(0, business.getIncome(0));
        assertEquals(1, business.getIncome(1));
        assertEquals(9, business.getIncome(5));
        assertEquals(18, business.getIncome(10));
        assertEquals(188, business.getIncome(100));
    }
}
