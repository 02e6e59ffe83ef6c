// Stand-in for Google Mobile Ads' AdListener: the ad events an ad view or loader reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
