/*
 * Formats a millisecond duration as colon-separated clock text whose leading field grows from
 * minutes to hours to days as needed.
 */
package com.mirivia.solitaire.util;

// Used to format long durations as strings
public class TimeFormatter {
    public static String formatDuration(long milliseconds) {
        String duration = null;
        // Values below one second, including negative ones, give 0:00.
        if (milliseconds < 1000) {
            // Durations smaller than 1 second are shown as 0:00
            duration = "0:00";
        } else {
            long seconds = (milliseconds / 1000) % 60;
            long minutes = (milliseconds / 1000) / 60;
            long hours = minutes / 60;
            if (hours == 0) {
                // The leading field is not padded, so 65000 ms gives 1:05.
                duration = minutes % 60 + ":" + padTwoDigits(seconds);
            } else {
                long days = hours / 24;
                if (days == 0) {
                    duration = hours + ":" + padTwoDigits(minutes % 60) + ":" + padTwoDigits(seconds);
                } else {
                    // For example, 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, written
                    // 1:01:01:01.
                    duration = days + ":" + padTwoDigits(hours % 24) + ":" + padTwoDigits(minutes % 60) + ":" + padTwoDigits(seconds);
                }
            }
        }
        return duration;
    }

    private static String padTwoDigits(long i) {
        return i < 10 ? "0" + i : "" + i;
    }
}
