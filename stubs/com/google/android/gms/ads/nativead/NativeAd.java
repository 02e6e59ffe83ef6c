// Stand-in for Google Mobile Ads' NativeAd (no content) and its loaded listener.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
