/*
 * Holds a stock's name, an array of prices and the number available; the stock counts as available
 * only when that number is above 0. The current price is read from index 0, and getPrices returns
 * the stored array itself.
 */
package com.selsavo.hardlife.game.objects;

public class Stock {
    private String name;
    private float[] prices;
    private int available;

    public Stock(String name, float[] prices, int available){
        this.name = name;
        this.prices = prices;
        this.available = available;
    }

    public boolean isAvailable(){ return available > 0; }
    public String getName(){ return this.name; }
    public float getCurrentPrice(){ return prices[0]; }
    public float[] getPrices(){ return prices; }
    public int getAvailable(){ return available; }
}
