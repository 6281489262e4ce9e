package com.selsavo.hardlife.utilities;

/**
 * Common time utilities.
 */

public class TimeUtils {

    // Get current time in seconds
    public static long currentTimeSeconds() {
        return (int) Math.ceil(System.currentTimeMillis() / 1000);
    }

    // Seconds to hour
    public static int secondsToHour() {
        return 3600 - (int)(currentTimeSeconds() % 3600);
    }

    // Format time as [hours, minutes, seconds]
    public static String format(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int remainder = timeInSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        return  (hours > 0 ? hours + "h " : "") +
                (minutes > 0 ? minutes + "m " : "") +
                seconds + "s";
    }

    // Format time as [hours, minutes]
    public static String formatOnlyHoursMinutes(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int remainder = timeInSeconds % 3600;
        int minutes = remainder / 60;
        return (hours == 0 && minutes == 0) ? "<1m" :
                ((hours > 0 ? hours + "h " : "") +
                        (minutes + "m"));
    }
}
