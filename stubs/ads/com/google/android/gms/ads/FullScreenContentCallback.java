// Stand-in for the Google Mobile Ads SDK (no registry here serves it): only what the app calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad was shown. */
    public void e() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
