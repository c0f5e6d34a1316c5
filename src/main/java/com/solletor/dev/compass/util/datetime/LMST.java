/*
 * Computes local mean sidereal time in hours from a Julian or modified Julian date and a longitude
 * in degrees, where east is positive.
 */
package com.solletor.dev.compass.util.datetime;

import com.solletor.dev.compass.util.math.RoundUtil;

public class LMST {
    public static double getLmstFromMJD(double mjd, double longitude) {
        double floorMjd = Math.floor(mjd);
        double frac = mjd - floorMjd;

        // This counts Julian centuries from MJD 51544.5 (J2000), taken at 0h UT of the date
        // because the whole part of the MJD is used.
        double t = (floorMjd - 51544.5) / 36525;

        double stPartOne = (frac * 24) * 1.0027379093 + 6.697374558 + (8640184.812866 + (0.093104 - 6.2e-6 * t) * t) * t / 3600 + longitude / 15.0;

        // Wrapping the value as a fraction of a day keeps negative sums inside 0 to 24.
        double LMST = RoundUtil.pascalFrac(stPartOne / 24.0) * 24;
        return LMST;
    }

    public static double getLmstFromJD(double jd, double longitude) {
        // Subtracting 2400000.5 turns the JD into an MJD.
        double mjd = jd - 2.4000005E6;
        return getLmstFromMJD(mjd, longitude);
    }
}
