package app.media.scan;

import com.dalsavex.nico.video.player.utils.AppOpenManager;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenLoadCallback(AppOpenManager appOpenManager2) {
        appOpenManager = appOpenManager2;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError LoadAdError) {
        super.onAdFailedToLoad(LoadAdError);
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        super.onAdLoaded((AppOpenAd) appOpenAd);
        appOpenManager.appOpenAd = appOpenAd;
        appOpenManager.loadTime = new Date().getTime();
    }
}
