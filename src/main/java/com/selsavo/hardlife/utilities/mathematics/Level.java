/*
 * Converts points to a level with floor(points^exponential × multiplier) + 1, and back.
 * getNextLevelAt inverts that formula to give the fewest points for a level, and the other methods
 * are differences of its results.
 */
package com.selsavo.hardlife.utilities.mathematics;

public class Level {
    private float exponential;
    private float multiplier;
    public Level(float exponential, float multiplier)
    {
        this.exponential = exponential;
        this.multiplier = multiplier;
    }

    public int getLevel(int points)
    {
        return (int) Math.floor(Math.pow(points, exponential) * multiplier) + 1;
    }

    public int getNextLevelAt(int level)
    {
        // Example with exponential 0.5 and multiplier 0.1: level 3 needs ceil((2 / 0.1)^2) = 400
        // points, and getLevel(400) = floor(20 × 0.1) + 1 = 3.
        return (int) Math.ceil(Math.pow((level-1)/multiplier, Math.pow(exponential, -1)));
    }
    public int getNeededForLevel(int points)
    {
        return getNextLevelAt(getLevel(points)+1) - points;
    }
    public int getDelta(int level)
    {
        return getNextLevelAt(level+1) - getNextLevelAt(level);
    }
    public boolean isLevelUp(int points, int pointsAquired)
    {
        return getNeededForLevel(points) <= pointsAquired;
    }
}
