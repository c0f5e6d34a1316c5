/*
 * Wraps Math's trigonometric functions in degrees: inputs are converted to radians before each
 * call, and the inverse functions convert their radian results back to degrees.
 */
package com.solletor.dev.compass.util.math;

public class TrigUtil {
    public static double sinDeg(double deg) {
        return Math.sin(2.0 * Math.PI * deg / 360.0);
    }

    public static double acosDeg(double x) {
        return 360.0 * Math.acos(x) / (2 * Math.PI);
    }

    public static double asinDeg(double x) {
        return 360.0 * Math.asin(x) / (2 * Math.PI);
    }

    public static double tanDeg(double deg) {
        return Math.tan(2.0 * Math.PI * deg / 360.0);
    }

    public static double cosDeg(double deg) {
        return Math.cos(2.0 * Math.PI * deg / 360.0);
    }

    /**
     * The result lies between -180 and 180, and its quadrant comes from the signs of y and x.
     */
    public static double atan2Deg(double y, double x) {
        return 360.0 * Math.atan2(y, x) / (2.0 * Math.PI);
    }

    /**
     * Uses floor to wrap an angle into 0 to 360, so -30 becomes 330 and 725 becomes 5.
     */
    public static double fixAngle(double a) {
        return a - 360 * (Math.floor(a / 360));
    }
}
