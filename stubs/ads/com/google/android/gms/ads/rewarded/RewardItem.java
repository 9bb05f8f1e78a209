// Stand-in for the Google Mobile Ads SDK (no registry here serves it): only what the app calls.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /** The reward's type. */
    String a();

    /** The reward's amount. */
    int b();
}
