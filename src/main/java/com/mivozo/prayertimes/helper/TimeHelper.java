/*
 * Converts between "HH:mm:ss" strings and seconds since midnight, and measures the wait until the
 * next time in a list, wrapping past midnight.
 */
package com.mivozo.prayertimes.helper;

import java.util.List;
import java.util.Locale;

/** Clock times as "HH:mm:ss" strings and seconds since midnight. */
public class TimeHelper {
    private static final int DAY = 24 * 60 * 60;

    public static String getTimeWithoutSeconds(String time) {
        // Keeps the "HH:mm" part, as in "05:07:30" to "05:07".
        return time.substring(0, 5);
    }

    public static String convertToTime(int seconds) {
        // For example, 3725 seconds gives "01:02:05".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int toSeconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Seconds from currentSeconds to the first of the times after it; when none is, to the first
     * time on the next day.
     */
    public static int different(int currentSeconds, List<String> times) {
        for (String time : times) {
            if (toSeconds(time) > currentSeconds) {
                return toSeconds(time) - currentSeconds;
            }
        }
        // No time is left today. For example, at 23:00 (82800) with a first time of 04:30 (16200),
        // the result is 16200 + 86400 - 82800 = 19800 seconds, which is 5.5 hours.
        return toSeconds(times.get(0)) + DAY - currentSeconds;
    }
}
