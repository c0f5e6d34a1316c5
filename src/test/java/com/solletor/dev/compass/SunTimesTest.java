/*
 * Checks SunTimes rise and set results and how Time formats hours. The cases are a Mecca date
 * against almanac minutes, polar dates with no rise or set, and Time's wrapping and rounding.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.solletor.dev.compass.util.datetime.Time;

import org.junit.Test;

public class SunTimesTest {
    /**
     * 90 degrees 50 minutes in decimal degrees (90.8333), the angle passed to every rise and set
     * call.
     */
    private static final double RISE_SET = 90 + 50.0 / 60.0;

    /** Minutes of an "HH:mm" text. */
    static int minutes(String hhmm) {
        // Expects two-digit hours and minutes after the colon, so "06:52" gives 6 × 60 + 52 = 412.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void sunriseAndSunsetAtMeccaMatchTheAlmanac() throws SunTimesException {
        // 2026-12-17 at Mecca (UTC+3): sunrise 06:52, sunset 17:42.
        Time rise = SunTimes.getSunriseTimeUTC(2026, 12, 17, 39.82621, 21.42251, RISE_SET);
        // The arguments are year, month, day, longitude, latitude and angle, and the results are
        // in UTC hours.
        Time set = SunTimes.getSunsetTimeUTC(2026, 12, 17, 39.82621, 21.42251, RISE_SET);
        // Adding 3 shifts UTC to Mecca time before formatting, and the tolerance of 2 minutes
        // allows for rounding.
        assertEquals(6 * 60 + 52, minutes(new Time(rise.getFractionalHours() + 3).toStringNoSec()), 2);
        assertEquals(17 * 60 + 42, minutes(new Time(set.getFractionalHours() + 3).toStringNoSec()), 2);
    }

    @Test
    public void polarNightAndPolarDayHaveNoSunrise() {
        // Tromsø, 69.65° N: the sun stays below the horizon in December and above it in June.
        assertThrows(SunTimesException.class, () -> SunTimes.getSunriseTimeUTC(2026, 12, 17, 18.96, 69.65, RISE_SET));
        assertThrows(SunTimesException.class, () -> SunTimes.getSunsetTimeUTC(2026, 6, 21, 18.96, 69.65, RISE_SET));
    }

    @Test
    public void timeReadsAsATimeOfDayRoundedToTheMinute() {
        assertEquals("23:30", new Time(-0.5).toStringNoSec());
        assertEquals("00:15", new Time(24.25).toStringNoSec());
        assertEquals("06:00", new Time(5.9999).toStringNoSec());
        // 23.9999 rounds to 24:00, which wraps back to 00:00.
        assertEquals("00:00", new Time(23.9999).toStringNoSec());
    }
}
