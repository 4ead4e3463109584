/*
 * Turns a timestamp into a short English "time ago" phrase, measured against the device clock.
 */
package com.pelnetro.hartpick.Models;

import android.content.Context;

public class TimeStamp {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time, Context context){
        // Values below 10^12 are read as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Times in the future, and zero or negative times, give null.
        if (time > now || time <= 0) {
            return null;
        }

        String timeAgo;

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            timeAgo =  "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            timeAgo = "minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates, so 7 min 59 s reads "7 min ago". From 50 to 90 minutes
            // the result is "hour ago".
            timeAgo = diff / MINUTE_MILLIS + " min ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            timeAgo = "hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // From 90 minutes up to 24 hours; for example, 150 minutes gives 2 hrs ago.
            timeAgo = diff / HOUR_MILLIS + " hrs ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            timeAgo = "yesterday";
        } else {
            // From 48 hours on; for example, 3.5 days reads "3 days ago".
            timeAgo = diff / DAY_MILLIS + " days ago";
        }

        return timeAgo;
    }
}
