package com.solletor.dev.compass.util.datetime;

import java.util.Locale;

/**
 * A time of day held as fractional hours, e.g. 6.5 for 06:30. Callers add zone offsets to UTC
 * hours, so the value may lie below 0 or at 24 and past; it is read modulo one day.
 */
public class Time {
    private final double fractionalHours;

    public Time(double fractionalHours) {
        this.fractionalHours = fractionalHours;
    }

    public double getFractionalHours() {
        return fractionalHours;
    }

    /**
     * "HH:mm", minutes rounded to the nearest and carried into the hour: 5.9999 gives "06:00",
     * -0.5 gives "23:30" and 24.25 gives "00:15".
     */
    public String toStringNoSec() {
        int minutes = (int) Math.floorMod(Math.round(fractionalHours * 60), 24 * 60L);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
