/*
 * Returns the default zone's UTC offset in hours at local midnight; the month passed in is
 * one-based.
 */
package com.solletor.dev.compass.util.datetime;

import java.util.TimeZone;

public class TZ {
    public static float getUtcOffset(int year, int month, int day) {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getOffset(1, year, month - 1, day, 1, 0) / 1000f / 3600;
    }
}
