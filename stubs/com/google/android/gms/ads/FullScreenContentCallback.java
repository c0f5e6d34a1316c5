/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls.
 * Ads are not served: every load ends in onAdFailedToLoad, as a "no fill" would.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
