/*
 * Shows an app open ad when the app comes back to the foreground, once a counter of foreground
 * starts passes a remotely configured threshold. The activity callbacks keep currentActivity
 * pointing at the visible screen and build a fresh RemoteConfigManager on each activity start; the
 * process-level onStart then reads both. With a cached ad under four hours old it shows that ad,
 * otherwise it requests a new one for a later start. The show and load callbacks are given this
 * manager so they can reach its public fields.
 */
package com.dalsavex.nico.video.player.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dalsavex.nico.video.player.LApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.media.scan.FileUtils;
import app.media.scan.AppOpenAdCallback;
import app.media.scan.AppOpenLoadCallback;
import app.remoteconfig.RemoteConfigManager;
import player.core.prefs.Prefs;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static, so the flag is shared by every instance; onStart skips showing while it is true.
     */
    public static boolean isShowingAd = false;
    public AppOpenAd appOpenAd = null;
    public Activity currentActivity;
    public RemoteConfigManager remoteConfig;
    public long loadTime = 0;
    public AppOpenManager() {
        // Needs LApplication.instance to be set before construction.
        LApplication.instance.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isAdAvailable() {
        // 4 * 3600000 ms is four hours, so an ad loaded 3h59m ago counts as available and one
        // loaded 4h ago does not.
        return appOpenAd != null && (new Date().getTime() - loadTime < (4 * 3600000)) && remoteConfig != null;
    }

    @Override
    public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(android.app.Activity activity) {
        currentActivity = activity;
        // Replaced on every activity start, so onStart sees the config of the latest started
        // activity.
        remoteConfig = new RemoteConfigManager(activity);
        remoteConfig.fetchRemoteConfig();
    }

    @Override
    public void onActivityResumed(android.app.Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(android.app.Activity activity) {


    }

    @Override
    public void onActivityPaused(android.app.Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(android.app.Activity activity) {
        currentActivity = null;
    }



    /**
     * LifecycleObserver method that shows the app open ad, or loads one, when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The counter grows even when no config exists yet and the method returns early.
        int currentCount =  Prefs.getInt("key_app_resume_count",0);
        Prefs.putInt("key_app_resume_count",currentCount+1);
        if (remoteConfig == null) return;

        // Strict comparison: with a frequency of 3, ads are considered from the fourth start
        // onward.
        if (Prefs.getInt("key_app_resume_count",0) > remoteConfig.remoteConfig.getLong("ad_app_open_frequency")) {
            if (!isShowingAd && isAdAvailable()) {
                AppOpenAdCallback appOpenAdCallback = new AppOpenAdCallback(this);
                appOpenAd.setFullScreenContentCallback(appOpenAdCallback);
                appOpenAd.show(currentActivity);
            } else if (!isAdAvailable() && remoteConfig != null && remoteConfig.remoteConfig.getBoolean("show_app_open_ads")) {
                AppOpenAd.AppOpenAdLoadCallback appOpenAdCallback =
                        new AppOpenLoadCallback(this);
                AdRequest request = FileUtils.buildAdRequest();
                String ad_id_app_open = remoteConfig.remoteConfig.getString("ad_id_app_open");
                // Loads with the application context in portrait orientation.
                AppOpenAd.load(LApplication.instance, ad_id_app_open, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdCallback);
            }
        }
    }


}
