/*
 * Starts loading a rewarded ad when its button is tapped, guarded by the activity's
 * rewardedAdLoading flag so that taps during a pending load start nothing new. It reads the ad id
 * from remote config and shows an indeterminate progress dialog themed by the key_night_mode pref.
 * It then passes a RewardedAdCallback to RewardedAd.load, and that callback later clears both the
 * flag and the dialog.
 */
package app.ads.billing;

import android.app.ProgressDialog;
import android.view.View;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.rewarded.RewardedAd;

import player.core.prefs.Prefs;
import app.media.scan.FileUtils;

// Rewarded Button Click
public class RewardedAdClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RewardedAdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the flag check, so even a tap during a pending load still
        // closes it.
        this.activity.dialog.dismiss();
        if (!activity.rewardedAdLoading) {
            activity.rewardedAdLoading = true;

            // Retrieving Ad id
            String adId = activity.remoteConfigManager.remoteConfig.getString("ad_id_rewarded");
            // Loading Text
            String loadingText = activity.getString(R.string.please_wait_ad);
            // Configuring progress dialog
            if (Prefs.getBoolean("key_night_mode", false)) {
                activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogDark);
            } else {
                activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogLight);
            }
            // Shown while loading
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.setIndeterminate(true);
            // With neither outside touches nor back able to cancel it, the dialog stays up until
            // RewardedAdCallback dismisses it.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(loadingText);
            activity.progressDialog.show();

            RewardedAd.load(activity, adId, FileUtils.buildAdRequest(), new RewardedAdCallback(activity));
        }
    }
}
