/*
 * Sets up process-wide services once when the application starts, and offers a storage permission
 * check to activities. onCreate publishes this instance in a static field and registers the
 * favourites database with DBFlow. It then runs ClearHistoryTask.INSTANCE on its own thread and
 * initializes mobile ads with a list of test devices.
 */
package com.dalsavex.nico.video.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsavex.nico.video.player.utils.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Arrays;

import app.media.scan.AppConfig;
import app.media.scan.ClearHistoryTask;
import player.core.db.FavouritesDatabase;

public class LApplication extends Application {
    public static LApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // LApplication.instance is null until this runs, and from here on it points at this
        // application object.
        instance = this;
        // The database is registered with DBFlow before the background thread below starts.
        FlowManager.init(this, new FavouritesDatabase());
        new AppOpenManager();
        // A plain new thread that nothing joins or watches, so start-up does not wait for it.
        new Thread(ClearHistoryTask.INSTANCE).start();
        MobileAds.initialize(this);
        // Devices listed in AppConfig.testDeviceIds get test ads instead of live ones.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(AppConfig.testDeviceIds)).build());
    }

    // True when storage access is granted; else asks for it, and the answer arrives in the
    // activity's onRequestPermissionsResult
    public static boolean checkPermission(Activity activity, int requestCode) {
        // Only write access decides the result, while the request below asks for read and write
        // together under the caller's requestCode.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
