/*
 * Once a rewarded ad reports the reward, the current time in milliseconds is saved under
 * key_reward_ad_millis, and the activity reached through the load callback is then recreated.
 */
package app.ads.billing;

import android.content.SharedPreferences;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import player.core.prefs.Prefs;

public class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final RewardedAdCallback callback;

    public RewardEarnedListener(RewardedAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Remembering when the reward was earned
        long rewardTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = Prefs.prefs.edit();
        editor.putLong("key_reward_ad_millis", rewardTime);
        // apply updates the in-memory prefs at once and writes to disk in the background, so the
        // recreated activity already sees the new time.
        editor.apply();

        this.callback.activity.recreate();
    }
}
