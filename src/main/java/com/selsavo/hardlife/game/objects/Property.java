/*
 * Pairs an icon resource and a name with buy and sell prices. Each getter calls getInt on its
 * Constant, so the returned prices follow whatever that Constant currently yields.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.utilities.models.Constant;

public class Property {
    private final int icon;
    private final String name;
    private final Constant buyPrice;
    private final Constant sellPrice;

    public Property(int icon, String name, Constant buyPrice, Constant sellPrice)
    {
        this.icon = icon;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getName(){
        return this.name;
    }

    public int getBuyPrice(){ return buyPrice.getInt(); }
    public int getSellPrice(){ return sellPrice.getInt(); }
}
