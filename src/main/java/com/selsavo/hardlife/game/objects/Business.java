/*
 * Describes a purchasable business whose base cost and price factor come from Constant values. It
 * derives the income for a given level and the price of buying a further unit.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.utilities.models.Constant;

public class Business {
    private final int icon;
    private final String title;
    private final Constant cost;
    private final Constant priceFactor;

    public Business(int icon, String title, Constant cost, Constant priceFactor){
        this.icon = icon;
        this.title = title;
        this.cost = cost;
        this.priceFactor = priceFactor;
    }

    /**
     * cost / cost^0.3 equals cost^0.7, so income grows with cost to the power 0.7 and linearly
     * with level. Example: cost 1000 and level 10 give 1000 × 1 × 0.15 / 7.94 ≈ 18.9, floored to
     * 18.
     */
    public int getIncome(int level){
        return (int)Math.floor(cost.getInt() * (level / 10.0F) * 0.15F / Math.pow(cost.getInt(), 0.3F));
    }

    public int getPrice(int amount){
        // amount 0 returns the base cost; otherwise the result is cost × factor × amount^1.35,
        // rounded. Cost 1000, factor 1.0 and amount 2 give 1000 × 2.549 = 2549.
        return amount == 0 ? cost.getInt() : (int)Math.round(cost.getInt() * priceFactor.getFloat() * Math.pow(amount, 1.35F));
    }

    public int getIcon(){ return icon; }
    public String getTitle(){ return title; }
}
