/*
 * Turns millisecond durations into text, either as a clock that adds an hour field from 60 minutes
 * on, or as words in minutes or hours and minutes.
 */
package com.quasavia.voicerecording.copy;

import java.util.Locale;

public class DurationFormatter {
    /**
     * Example: 3,725,000 ms gives 62 minutes and 5 seconds; since 62 exceeds 59, this becomes 1
     * hour and 2 minutes, giving "01:02:05".
     */
    public static String formatClock(int durationMillis) {
        int seconds = getSecondsPart(durationMillis);
        int minutes = getMinutesPart(durationMillis);
        if (minutes > 59) {
            int hr = minutes / 60;
            minutes = minutes - (hr * 60);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Seconds are dropped. 5,400,000 ms is 90 minutes, giving "01 hour 30 minutes"; counts of 0 or
     * 1 use the singular word.
     */
    public static String formatVerbose(long durationMillis) {
        long minutes = durationMillis / 1000 / 60;
        if (minutes > 59) {
            long hr = minutes / 60;
            minutes = minutes - hr * 60;
            return String.format(Locale.getDefault(),
                    "%02d %s %02d %s",
                    hr,
                    hr <= 1 ? "hour" : "hours",
                    minutes,
                    minutes % 60 <= 1 ? "minute" : "minutes");
        } else {
            return String.format(Locale.getDefault(), "%02d %s", minutes, minutes <= 1 ? "minute" : "minutes");
        }
    }

    public static int getMinutesPart(int millis) {
        return (millis / 1000) / 60;
    }

    /**
     * Example: 125,000 ms is 125 s and 2 whole minutes, leaving 5 seconds.
     */
    public static int getSecondsPart(int millis) {
        int secs = (millis / 1000);
        int mins = secs / 60;
        return secs - (mins * 60);
    }
}
