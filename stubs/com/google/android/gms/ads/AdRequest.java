/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Ads are not served: every load ends in onAdFailedToLoad, as a "no fill" would.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
