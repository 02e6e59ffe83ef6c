/*
 * Keeps the app-open ad state in step with full-screen ad events. The shared isShowingAd flag
 * tracks whether an ad is on screen, and showing an ad resets the stored resume count.
 */
package app.media.scan;

import com.dalsavex.nico.video.player.utils.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import player.core.prefs.Prefs;

public class AppOpenAdCallback extends FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenAdCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Only dismissal clears the manager's ad reference; a failed show keeps it.
        this.appOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AppOpenManager.isShowingAd = false;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
        Prefs.putInt("key_app_resume_count", 0);
    }
}
