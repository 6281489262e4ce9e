/*
 * Clamps an int or a long into the range from min to max. For example, clamp(15, 0, 10) gives
 * min(10, 15) = 10 and then max(0, 10) = 10. If min is greater than max, min is returned.
 */
package com.selsavo.hardlife.utilities.mathematics;

public class Maths {
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
