/*
 * A store entry with a name, a description, a Constant-backed unit price and a chosen amount that
 * starts at 0. getCost multiplies the amount by the unit price read at call time, so amount 3 at
 * price 50 gives 150.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.utilities.models.Constant;

public class StoreItem {
    private final String name;
    private final String description;
    private final Constant price;
    private int amount;

    public StoreItem(String name, String description, Constant price){
        this.name = name;
        this.description = description;
        this.price = price;
        this.amount = 0;
    }

    public void setAmount(int amount){ this.amount = amount; }

    public String getName(){
        return this.name;
    }
    public String getDescription(){ return this.description; }
    public int getPrice(){ return this.price.getInt(); }
    public int getAmount(){ return this.amount; }
    public int getCost(){ return this.amount * getPrice(); }
}
