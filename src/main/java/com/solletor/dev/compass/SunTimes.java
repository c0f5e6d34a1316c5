package com.solletor.dev.compass;

import com.solletor.dev.compass.util.datetime.JulianDate;
import com.solletor.dev.compass.util.datetime.Time;
import com.solletor.dev.compass.util.math.RoundUtil;
import com.solletor.dev.compass.util.math.TrigUtil;

/**
 * Sunrise and sunset in UTC from the sunrise equation of the Almanac for Computers (1990). The
 * zenith is the sun's angle from the vertical at the event: 90°50' for rise and set (refraction and
 * the sun's radius), 96° for civil twilight. Longitude is east positive.
 */
public class SunTimes {

    public static Time getSunriseTimeUTC(int year, int month, int day, double longitude,
                                         double latitude, double zenith) throws SunTimesException {
        return getTimeUTC(year, month, day, longitude, latitude, zenith, true);
    }

    public static Time getSunsetTimeUTC(int year, int month, int day, double longitude,
                                        double latitude, double zenith) throws SunTimesException {
        return getTimeUTC(year, month, day, longitude, latitude, zenith, false);
    }

    private static Time getTimeUTC(int year, int month, int day, double longitude, double latitude,
                                   double zenith, boolean rise) throws SunTimesException {
        int dayOfYear = (int) (JulianDate.dateToJD(year, month, day, 0) - JulianDate.dateToJD(year, 1, 1, 0)) + 1;

        // Approximate time of the event in days: local 06:00 for rise, 18:00 for set.
        double lngHour = longitude / 15.0;
        double t = dayOfYear + ((rise ? 6 : 18) - lngHour) / 24.0;

        // The sun's mean anomaly, then its true longitude.
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = TrigUtil.fixAngle(meanAnomaly + 1.916 * TrigUtil.sinDeg(meanAnomaly)
                + 0.020 * TrigUtil.sinDeg(2 * meanAnomaly) + 282.634);

        // Right ascension, put in the same quadrant as the true longitude, in hours.
        double rightAscension = TrigUtil.fixAngle(TrigUtil.atan2Deg(0.91764 * TrigUtil.tanDeg(trueLongitude), 1));
        rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;

        // Declination (0.39782 is the sine of the obliquity), then the local hour angle.
        double sinDec = 0.39782 * TrigUtil.sinDeg(trueLongitude);
        double cosDec = TrigUtil.cosDeg(TrigUtil.asinDeg(sinDec));
        double cosHourAngle = (TrigUtil.cosDeg(zenith) - sinDec * TrigUtil.sinDeg(latitude))
                / (cosDec * TrigUtil.cosDeg(latitude));
        // Above 1 the sun stays below that zenith all day; below -1 it stays above it.
        if (cosHourAngle > 1 || cosHourAngle < -1) throw new SunTimesException();

        double hourAngle = TrigUtil.acosDeg(cosHourAngle);
        if (rise) hourAngle = 360 - hourAngle;
        hourAngle /= 15;

        // Local mean time of the event, then UTC in [0, 24).
        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        return new Time(RoundUtil.pascalFrac((localMeanTime - lngHour) / 24) * 24);
    }
}
