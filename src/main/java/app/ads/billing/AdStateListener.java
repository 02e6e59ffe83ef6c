/*
 * Ad callback that mirrors load results into MainActivity's public adLoading and adReady flags:
 * every finished load clears adLoading, and adReady turns true on success and false on failure.
 */
package app.ads.billing;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdStateListener extends AdListener {

    public final MainActivity mainActivity;

    public AdStateListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        this.mainActivity.adReady = false;
        this.mainActivity.adLoading = false;
    }

    @Override
    public void onAdLoaded() {
        this.mainActivity.adReady = true;
        this.mainActivity.adLoading = false;
    }
}
