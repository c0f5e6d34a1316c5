/*
 * Checked exception with a fixed default message or a caller-supplied one.
 */
package com.solletor.dev.compass;

public class SunTimesException extends Exception {
    public SunTimesException() { super("وقع خطأ اثناء الحساب"); }

    public SunTimesException(String message) {
        super(message);
    }
}
