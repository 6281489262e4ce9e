/*
 * A stored item with an id, a name, a price, an occupied volume and whether a buyer has been
 * found. Only the selection flag is mutable; it starts false and WarehouseAdapter sets it from a
 * row checkbox.
 */
package com.selsavo.hardlife.game.objects;

public class WarehouseItem {
    private final int id;
    private final String name;
    private final int price;
    private final float space;
    private final boolean buyerFound;
    private boolean isSelected;

    public WarehouseItem(int id, String name, int price, float space, boolean buyerFound){
        this.id = id;
        this.name = name;
        this.price = price;
        this.space = space;
        this.buyerFound = buyerFound;
    }

    /**
     * A tenth of the price, rounded up: price 95 gives 9.5 → 10, price 100 gives 10, and price 0
     * gives 0.
     */
    public int getExperience(){
        return (int)Math.ceil((float)price / 10);
    }
    public int getId(){ return id; }
    public String getName(){ return name; }
    public int getPrice(){ return price; }
    public float getSpace(){ return space; }
    public void setSelected(boolean selected){ this.isSelected = selected; }
    public boolean isSelected(){ return this.isSelected; }
    public boolean isBuyerFound(){ return buyerFound; }
}
