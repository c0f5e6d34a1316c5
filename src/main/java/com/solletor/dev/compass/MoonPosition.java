package com.solletor.dev.compass;

import com.solletor.dev.compass.util.datetime.JulianDate;
import com.solletor.dev.compass.util.datetime.LMST;
import com.solletor.dev.compass.util.datetime.TZ;
import com.solletor.dev.compass.util.datetime.Time;
import com.solletor.dev.compass.util.math.RoundUtil;
import com.solletor.dev.compass.util.math.TrigUtil;

/**
 * Holds the observer's position and the moon's last computed right ascension and declination.
 * Every getSinAltitude call overwrites ra and dec for the new time.
 */
public class MoonPosition {
    // Moon's equatorial coordinates;
    // right ascension and declination (in hours and degrees)
    double ra, dec;

    // Observer's position (lat. and long. in degrees):
    double latitude, longitude;

    /**
     * @brief Moon object constructor.
     * @param lat Observers latitude (degrees).
     * @param lon Observers longitude (degrees).
     */
    public MoonPosition( double lat, double lon ) {

       // ra and dec stay 0 until calculateLunarEphemeris runs.
       latitude  = lat;
       longitude = lon;
        ra = 0.0;
        dec = 0.0;
    }

    /**
     * Computes the moon's right ascension (hours) and declination (degrees)
     * for the given julian day using a low precision lunar series.
     *
     * @param jd Julian day.
     */
    public void calculateLunarEphemeris( double jd )
    {
        double equinox;     // julian centuries since J2000
        double lp;          // mean longitude of the moon (fraction of revolution)
        double em, ms;      // mean anomaly of moon, mean anomaly of sun
        double f, ev;       // mean elongation of moon from sun, mean argument of latitude
        double dLon, dLat;  // perturbations in longitude and latitude (arc seconds)
        double s;           // argument used for the latitude series
        double eclong, eclat;
        double sineclat, coseclat;
        double xmoon, ymoon, zmoon;
        double rho;

        // Julian centuries since J2000.0 (JD 2451545.0). For example, jd 2488070.0 gives 36525 /
        // 36525 = 1.0.
        equinox = (jd - 2451545.0) / 36525.0;

        // pascalFrac keeps only the fraction of a revolution, so each angle stays within one turn.
        // lp stays a fraction so dLon can be added before it is scaled. The other angles are
        // scaled by 2*PI to radians here.
        lp = RoundUtil.pascalFrac(1336.855225 * equinox + .606433);
        em = RoundUtil.pascalFrac(1325.552410 * equinox + .374897) * 2.0 * Math.PI;
        ms = RoundUtil.pascalFrac(  99.997361 * equinox + .993133) * 2.0 * Math.PI;
        f  = RoundUtil.pascalFrac(1236.853086 * equinox + .827361) * 2.0 * Math.PI;
        ev = RoundUtil.pascalFrac(1342.227825 * equinox + .259086) * 2.0 * Math.PI;

        // The perturbation terms are in arc seconds.
        dLon = 22640.0*Math.sin(em) - 4586.0*Math.sin(em-2.0*f) + 2370.0*Math.sin(2.0*f)
                + 769.0*Math.sin(2.0*em) - 668.0*Math.sin(ms) - 412.0*Math.sin(2.0*ev)
                - 212.0*Math.sin(2.0*em-2.0*f) - 206.0*Math.sin((em+ms)-2.0*f) + 192.0*Math.sin(em+2.0*f)
                - 165.0*Math.sin(ms-2.0*f) - 125.0*Math.sin(f) - 110.0*Math.sin(em+ms)
                + 148.0*Math.sin(em-ms) - 55.0*Math.sin(2.0*ev-2.0*f);

        // 206264.8062 is arc seconds per radian, so the sum is in radians before ev is added.
        s = (412.0*Math.sin(2.0*ev) + dLon + 541.0*Math.sin(ms)) / 206264.8062 + ev;

        dLat = -526.0*Math.sin(ev-2.0*f) + 44.0*Math.sin(em+(ev-2.0*f))
                - 31.0*Math.sin(-em+(ev-2.0*f)) - 23.0*Math.sin(ms+(ev-2.0*f))
                + 11.0*Math.sin(-ms+(ev-2.0*f)) - 25.0*Math.sin(-2.0*em+ev)
                + 21.0*Math.sin(-em+ev);

        // Ecliptic longitude and latitude (radians):
        eclong = RoundUtil.pascalFrac(lp + dLon/1296000.0) * 2.0 * Math.PI;
        // The arc-second sum is converted to radians the same way as s.
        eclat  = (18520.0*Math.sin(s) + dLat) / 206264.8062;

        // Convert to equatorial coordinates (0.39778 and 0.91748 are sin and cos of the obliquity):
        coseclat = Math.cos(eclat);
        xmoon = Math.cos(eclong)*coseclat;
        ymoon = coseclat*Math.sin(eclong);
        sineclat = Math.sin(eclat);
        // This rotates about the x axis by the obliquity, so xmoon is unchanged.
        zmoon = ymoon*0.39778 + sineclat*0.91748;
        // Because the vector has unit length, rho equals sqrt(x^2 + y'^2) and is never negative.
        rho = Math.sqrt(1.0 - zmoon*zmoon);

        // Declination in degrees, right ascension in hours:
        dec = 57.29577951308232 * Math.atan(zmoon/rho);
        // This is the half-angle form, which gives RA/2 in radians. The factor 24/PI turns that
        // into hours in (-12, 12), and negative hours are then wrapped into [0, 24).
        ra = 7.639437268410976 * Math.atan((ymoon*0.91748 - sineclat*0.39778)/(xmoon + rho));
        if ( ra < 0.0 ) ra += 24.0;
    }


    /**
     * @param jd     Julian day
     * @return sin(altitude).
     */
    public double getSinAltitude(double jd) {

        double sglat, cglat; // Observer's Latitude
        double gha;          // Hour angle (degrees)
        double sinAltitude;

        cglat = TrigUtil.cosDeg(latitude);
        sglat = TrigUtil.sinDeg(latitude);

        // The ephemeris must be computed first so that ra and dec match jd.
        calculateLunarEphemeris(jd);

        // Local sidereal time minus ra gives the hour angle in hours, and 15 degrees per hour
        // converts it. No wrapping is needed because only cos(gha) is used.
        gha = LMST.getLmstFromJD(jd, longitude) - ra;
        gha *= 15.0;

        // The result is in [-1, 1]. Sign changes at 0 mean the moon's centre crosses the geometric
        // horizon. No refraction or parallax offset is applied.
        sinAltitude = sglat * TrigUtil.sinDeg(dec) + cglat * TrigUtil.cosDeg(dec) * TrigUtil.cosDeg(gha) ;

        return sinAltitude;
    }


    /**
     * Locates the moon rise during a single 24-hour local day.
     *
     * @param latitude  The latitude of the location.
     * @param longitude The longitude of the location.
     * @param year
     * @param month
     * @param day
     * @return The local time of the moonrise.
     * @throws MoonTimesException if there is no moonrise within the 24-hr period.
     */
    static public Time getMoonriseTimeLocal(double latitude, double longitude, int year, int month, int day) throws MoonTimesException {

        // Sampling runs at local hours 0.00, 0.25, ..., 24.00, which is 97 samples.
        double unit = 0.25; // Time Unit In Hours

        // The UT hour equals the local hour minus the offset. With offset +3, local 00:00 is UT
        // -3.0, so dateToJD must accept hours outside 0 to 24.
        float tzOffset = TZ.getUtcOffset(year, month, day);  // Local Time Zone Offset In Hours

        MoonPosition moon = new MoonPosition(latitude, longitude); // The Observation Position

        double hrlocalFromUT  =  0.0 - tzOffset; // UT Hour corresponding to local midnight
        // -1 is the "not found" sentinel. The final check is written as !(x >= 0), so a NaN result
        // also throws.
        double hrlocalMoonrise= -1; // Local Moonrise Hour

        double salt0, salt1; // Sin Of Altitude At Time points 1 and 0

        double jdLocalMidnight = JulianDate.dateToJD(year, month, day, hrlocalFromUT); // UT Julian Date corresponding to midnight in local zone.

        // Get the initial starting altitude...
        salt0 = moon.getSinAltitude(jdLocalMidnight);

        // 0.25 is exact in binary, so the float step accumulates no drift.
        for (float hr = 0.25f; hr <= 24f; hr += unit) {

            hrlocalFromUT = (double) hr - tzOffset;

            salt1 = moon.getSinAltitude( JulianDate.dateToJD(year, month, day, hrlocalFromUT) );

            // Check for Moonrise (i.e., negative to positive transition)
            if ( salt0 < 0 && salt1 >= 0 ) {
                // Linear interpolation within one step, where *4 is 1/unit and must change with
                // it. For salt0 = -0.02 and salt1 = 0.06: -0.02 / (-0.08 * 4) = 0.0625 h, or 3.75
                // min.
                double adj = salt0 / ( (salt0-salt1)*4 );
                // A later crossing overwrites an earlier one, so the last rise of the day is
                // returned.
                hrlocalMoonrise = hr - unit + adj;
            }

            // Update For Next Iteration...
            salt0 = salt1;

        }

        // If we didnt ever find moonrise during this 24 hr period, we throw.
        if (!(hrlocalMoonrise >= 0)) throw new MoonTimesException("أمس");

        return new Time( hrlocalMoonrise );
    }

    /**
     * Locates the moon set during a single 24-hour local day.
     *
     * @param latitude  The latitude of the location.
     * @param longitude The longitude of the location.
     * @param year
     * @param month
     * @param day
     * @return The local time of the moonset.
     * @throws MoonTimesException if there is no moonset within the 24-hr period.
     */
    static public Time getMoonsetTimeLocal(double latitude, double longitude, int year, int month, int day) throws MoonTimesException {

        double unit = 0.25; // Time Unit In Hours

        float tzOffset = TZ.getUtcOffset(year, month, day); // Local Time Zone Offset In Hours

        MoonPosition moon = new MoonPosition( latitude , longitude ); // The Observation Position

        double hrlocalFromUT    = 0.0 - tzOffset; // UT Hour corresponding to local midnight
        double hrlocalMoonset   = -1; // Local Moonset Hour

        double salt0, salt1; // Sin Of Altitude At Time points 1 and 0
        double jdLocalMidnight = JulianDate.dateToJD(year, month, day, hrlocalFromUT); // UT Julian Date corresponding to midnight in local zone.

        // Get the initial starting altitude...
        salt0 = moon.getSinAltitude(jdLocalMidnight);
        for (float hr = 0.25f; hr <= 24f; hr += unit) {

            hrlocalFromUT = (double) hr - tzOffset;

            salt1 = moon.getSinAltitude(JulianDate.dateToJD(year, month, day,hrlocalFromUT));

            // Check for Moonset (i.e., positive to negative transition)
            if (salt0 >= 0 && salt1 < 0) {
                // This is the same interpolation as moonrise, with the sign reversed. The fraction
                // stays within [0, 1] because salt0 >= 0 > salt1.
                double adj = salt0 / ((salt0-salt1)*4);
                // The last moonset found in the day wins.
                hrlocalMoonset = hr - unit + adj;
            }

            // Update For Next Iteration...
            salt0 = salt1;
        }

        // If we didnt ever find moonset during this 24 hr period, we throw.
        if (!(hrlocalMoonset >= 0)) throw new MoonTimesException("غدا");

        return new Time( hrlocalMoonset );
    }

    /**
     * @param args The command line parameters: year, month and day.
     */
    public static void main(String[] args) {

        // The defaults are latitude 51, longitude 0. args[0..2] are required: fewer arguments
        // throw ArrayIndexOutOfBoundsException, and non-numeric ones throw NumberFormatException.
        double longitude = 0.0;      // Default Longitude
        double latitude  = 51.0;     // Default Latitude

        // Get the input date parameters:
        int year  = Integer.parseInt( args[0] );
        int month = Integer.parseInt( args[1] );
        int day   = Integer.parseInt( args[2] );

        Time moonrise = null, moonset = null;

        // Compute moonrise:
        try {
            // If no event is found, only the exception message is printed.
            moonrise = getMoonriseTimeLocal(latitude, longitude, year, month, day);
            System.out.println("rise = " + moonrise.toStringNoSec());
        } catch (MoonTimesException e) {
            System.out.println(e.getMessage());
        }

        // Compute moonset time:
        try {
            moonset = getMoonsetTimeLocal(latitude, longitude, year, month, day);
            System.out.println("set = " + moonset.toStringNoSec());
        } catch (MoonTimesException e) {
            System.out.println(e.getMessage());
        }

    } // main()
}
