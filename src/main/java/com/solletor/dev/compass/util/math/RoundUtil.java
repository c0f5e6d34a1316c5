/*
 * Holds helpers to truncate toward zero and to take a non-negative fractional part, which is used
 * to wrap cyclic values.
 */
package com.solletor.dev.compass.util.math;

public class RoundUtil {
    public static double roundTowardsZero(double x) {
        double ret = Math.floor(Math.abs(x));

        if (x < 0) {
            ret = -ret;
        }

        return ret;
    }

    public static double pascalFrac(double x) {
        double a = x - roundTowardsZero(x);

        if (a < 0) {
            // For -2.25, truncation gives -2, which leaves -0.25, and that becomes 0.75.
            a = 1 + a;
        }

        return a;
    }
}
