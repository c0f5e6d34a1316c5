/*
 * Checked exception with a message; the no-argument form supplies a fixed default text.
 */
package com.solletor.dev.compass;

public class MoonTimesException extends Exception {
    public MoonTimesException() { super("وقع خطأ اثناء الحساب"); }

    public MoonTimesException(String message) {
        super(message);
    }
}
