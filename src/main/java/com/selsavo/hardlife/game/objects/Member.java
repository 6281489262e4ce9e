/*
 * Holds a player's name and, for faction members, deposit totals and rank. The one-argument
 * constructor marks the member as outside a faction and leaves deposits and rank at 0. The
 * four-argument constructor sets those values and marks membership.
 */
package com.selsavo.hardlife.game.objects;

public class Member {
    private String username;
    private boolean isInFaction;
    private int depositToday;
    private int depositTotal;
    /**
     * Stays 0 for non-members, so check isInFaction before relying on it.
     */
    private int rankInFaction;

    public Member(String username){
        this.username = username;
        this.isInFaction = false;
    }

    public Member(String username, int depositToday, int depositTotal, int rankInFaction){
        this.username = username;
        this.depositToday = depositToday;
        this.depositTotal = depositTotal;
        this.rankInFaction = rankInFaction;
        this.isInFaction = true;
    }

    public String getUsername(){
        return this.username;
    }
    public int getDepositToday(){
        return this.depositToday;
    }
    public int getDepositTotal(){
        return this.depositTotal;
    }
    public boolean isInFaction(){ return this.isInFaction; }
    public int getRankInFaction(){ return this.rankInFaction; }
}
