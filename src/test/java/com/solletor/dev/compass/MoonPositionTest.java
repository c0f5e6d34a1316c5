/*
 * Plain JUnit tests of MoonPosition's moonrise and moonset times, both through its command-line
 * entry point and through direct calls at 51° N, 0° E. For each test, the default zone is set to
 * London and standard output is captured, then both are restored. Times are compared in minutes
 * with three minutes of slack.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

public class MoonPositionTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void londonTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.setOut(out);
    }

    private String[] run(String... args) {
        MoonPosition.main(args);
        // JUnit makes a new instance, and so an empty buffer, for each test. The printout is split
        // into lines.
        return printed.toString().trim().split("\n");
    }

    @Test
    public void commandLinePrintsMoonriseAndMoonset() {
        // At 51° N 0° E on 2026-03-20 the moon rises at 06:17 and sets at 20:34.
        String[] lines = run("2026", "3", "20");
        // The first line starts with the 7-character "rise = " prefix, and the second has a
        // 6-character prefix before its time.
        assertEquals("rise = ", lines[0].substring(0, 7));
        assertEquals(6 * 60 + 17, SunTimesTest.minutes(lines[0].substring(7)), 3);
        assertEquals(20 * 60 + 34, SunTimesTest.minutes(lines[1].substring(6)), 3);
    }

    @Test
    public void riseAndSetInTheLastQuarterHourAreFound() throws Exception {
        // At 51° N 0° E the moon rises at 23:50 on 2026-07-06 and sets at 23:49 on 2026-05-18.
        assertEquals(23 * 60 + 50, SunTimesTest.minutes(MoonPosition.getMoonriseTimeLocal(51, 0, 2026, 7, 6).toStringNoSec()), 3);
        assertEquals(23 * 60 + 49, SunTimesTest.minutes(MoonPosition.getMoonsetTimeLocal(51, 0, 2026, 5, 18).toStringNoSec()), 3);
    }

    @Test
    public void dayWithoutMoonsetPrintsTheTomorrowMessage() {
        // 2026-12-17: the moon rises at 11:55 and sets after midnight.
        String[] lines = run("2026", "12", "17");
        assertEquals(11 * 60 + 55, SunTimesTest.minutes(lines[0].substring(7)), 3);
        // With no moonset that day, the second line holds only the tomorrow word.
        assertEquals("غدا", lines[1]);
    }
}
