/*
 * Checks TimeStamp.getTimeAgo on times built from the current clock minus a known gap.
 */
package com.pelnetro.hartpick.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The "time ago" labels of posts and messages: seconds taken for milliseconds, times that are not
 * in the past, and each bound between two labels.
 */
public class TimeStampTest {

    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE;

    private static String ago(long millis) {
        // The gap is subtracted at call time, so each case lands a second or two inside its label
        // and the time the call itself takes cannot carry it over a bound.
        return TimeStamp.getTimeAgo(System.currentTimeMillis() - millis, null);
    }

    @Test
    public void secondsAreTakenForMillisecondsAndOnlyPastTimesGetALabel() {
        // Dividing by 1000 turns the time into seconds, yet the label is still "3 min ago".
        assertEquals("3 min ago", TimeStamp.getTimeAgo((System.currentTimeMillis() - 3 * MINUTE - 5 * SECOND) / 1000, null));
        assertNull(TimeStamp.getTimeAgo(System.currentTimeMillis() + HOUR, null));
        // Zero gets no label, as a future time does.
        assertNull(TimeStamp.getTimeAgo(0, null));
    }

    @Test
    public void eachBoundStartsTheNextLabel() {
        assertEquals("just now", ago(59 * SECOND));
        assertEquals("minute ago", ago(MINUTE + SECOND));
        assertEquals("2 min ago", ago(2 * MINUTE + SECOND));
        assertEquals("49 min ago", ago(50 * MINUTE - 2 * SECOND));
        assertEquals("hour ago", ago(50 * MINUTE + SECOND));
        assertEquals("1 hrs ago", ago(90 * MINUTE + SECOND));
        assertEquals("23 hrs ago", ago(24 * HOUR - 2 * SECOND));
        assertEquals("yesterday", ago(24 * HOUR + SECOND));
        assertEquals("2 days ago", ago(48 * HOUR + SECOND));
    }
}
