/*
 * Completes a rewarded ad load started by RewardedAdClickListener. In both outcomes it closes the
 * loading dialog when it exists and is showing, and it clears rewardedAdLoading so a later tap can
 * start another load. A failure adds a short error toast. A success shows the ad immediately, with
 * a RewardEarnedListener that reaches the activity through this callback.
 */
package app.ads.billing;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.media.AppState;

public class RewardedAdCallback extends RewardedAdLoadCallback {
    public final MainActivity activity;

    public RewardedAdCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);

        // Dismissing progress dialog
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Without clearing the flag here, the click listener would refuse every later load after
        // one failure.
        this.activity.rewardedAdLoading = false;
        AppState.showShortToast(this.activity, R.string.something_went_wrong);
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        // Dismissing progress dialog
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.rewardedAdLoading = false;
        // Watch ad now
        ad.show(this.activity, new RewardEarnedListener(this));
    }
}
