/*
 * Converts a Gregorian date and fractional hour into a Julian Date, using the integer day-number
 * formula with months counted from March.
 */
package com.solletor.dev.compass.util.datetime;

public class JulianDate {
    public static double dateToJD(int year, int month, int day, double hour) {
        // This is 1 for January and February and 0 otherwise, so those two months count as months
        // 10 and 11 of the previous year.
        double floorMonth = Math.floor((14-month) / 12.0);
        double yrm = year + 4800 - floorMonth;
        double js = day - 1;
        js = js + Math.floor(((month + 12*floorMonth - 3)*153+2) / 5.0);
        js = js + (365 * (yrm));
        js = js + Math.floor(yrm/4.0);
        js = js - Math.floor(yrm/100.0);
        js = js + Math.floor(yrm/400.0);
        js = js - 32045;
        // Starting from day - 1 and adding 0.5 moves the noon-based day number back to midnight,
        // so hour 0 gives a value ending in .5.
        js += 0.5;

        return js + hour/24.0;
    }
}
