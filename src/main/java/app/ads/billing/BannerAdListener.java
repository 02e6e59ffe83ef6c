/*
 * Reacts to load events for one banner AdView. A failed load only defers to the base listener, so
 * the banner keeps whatever visibility it already had. A successful load sets the activity's
 * bannerLoaded flag and makes the view visible.
 */
package app.ads.billing;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdListener extends AdListener {
    public final MainActivity activity;
    public final AdView adView;

    public BannerAdListener(MainActivity activity, AdView adView) {
        super();
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Setting Flag
        activity.bannerLoaded = true;
        // Showing the banner
        adView.setVisibility(View.VISIBLE);
    }
}
