/*
 * Holds a fixed-term investment created at a timestamp in seconds, with a period in seconds.
 * Accrued and final profit both use an hourly rate that Calculations.depositInterestRate returns
 * for the period's whole-hour length.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.game.Calculations;
import com.selsavo.hardlife.utilities.TimeUtils;

public class Deposit {
    private final int id;
    private final int investment;
    private final long created;
    private final long period;

    public Deposit(int id, int investment, long created, long period){
        this.id = id;
        this.investment = investment;
        this.created = created;
        this.period = period;
    }

    public boolean isExpired(){
        return TimeUtils.currentTimeSeconds() >= created + period;
    }

    public int getID(){ return id; }
    public int getInvestment(){ return investment; }
    public long getPeriod(){ return period; }
    public int getProfit(){
        // Elapsed time is clamped to 0..period, so profit stops growing after expiry and is never
        // negative. Example: investment 1000, rate 0.01 and 12 hours elapsed give 120.
        float hours = Math.max(Math.min(TimeUtils.currentTimeSeconds() - created, period), 0)/3600.0f;
        // period/3600L is integer division, so partial hours of the period are dropped before the
        // rate is looked up.
        float r = Calculations.depositInterestRate(Math.round(period/3600L));
        return (int)Math.floor(investment * r * hours);
    }
    public int getFinalProfit(){
        // Uses whole hours only, whereas getProfit counts fractional elapsed hours. Both use the
        // same rate.
        int hours = Math.round(period/3600);
        return (int)Math.floor(investment * Calculations.depositInterestRate(hours) * hours);
    }
    /**
     * Goes negative once the deposit has expired.
     */
    public long secondsLeft(){
        return created + period - TimeUtils.currentTimeSeconds();
    }
}
