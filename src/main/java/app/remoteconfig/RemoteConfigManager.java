/*
 * Wraps the shared FirebaseRemoteConfig instance for an activity: the constructor sets a one-hour
 * minimum fetch interval, and fetchRemoteConfig applies the bundled defaults, fetches and
 * activates, then reports the outcome on EventBus as a SelectionState. MainActivity reacts to that
 * event with its maintenance and update dialogs.
 */
package app.remoteconfig;

import android.app.Activity;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import player.core.events.SelectionState;

import org.greenrobot.eventbus.EventBus;


public class RemoteConfigManager {

    public final FirebaseRemoteConfig remoteConfig;
    public final Activity activity;

    public RemoteConfigManager(Activity activity){
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    public void fetchRemoteConfig(){
        // Get the remote config settings version
        final long previousCount = remoteConfig.getLong("remote_config_version");
        // Apply the bundled defaults
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is tied to the activity, so it is dropped if the activity stops first; a
        // failed fetch posts nothing.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        // True only when remote_config_version rose above the value read before
                        // the fetch, e.g. 4 before and 5 after.
                        if (remoteConfig.getLong("remote_config_version") > previousCount)
                            EventBus.getDefault().post(new SelectionState(true));
                        else
                            EventBus.getDefault().post(new SelectionState(false));
                    }
                });
    }
}
