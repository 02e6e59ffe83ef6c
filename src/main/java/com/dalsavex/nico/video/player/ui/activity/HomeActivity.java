/*
 * Runs the home screen. On creation it applies the stored night-mode choice and raises two
 * app-open counters. It then starts a purchase check, wires the tab buttons to swap fragments in
 * one container, and loads a native ad into a view kept for the exit dialog. Each onStart counts a
 * home visit and either shows an interstitial or loads one. Back first lets a file-actions
 * fragment that is not enabled refresh itself, and only otherwise opens the exit dialog built
 * around the kept view.
 */
package com.dalsavex.nico.video.player.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.AdLoader;

import app.ads.billing.AdStateListener;
import app.ads.billing.ExitClickListener;
import app.ads.billing.MainActivity;
import app.ads.billing.NativeAdLoadListener;
import app.ads.billing.PurchaseCheckListener;
import app.favourites.FavouritesFragment;
import app.favourites.FileActionsFragment;
import app.favourites.FoldersFragment;
import app.favourites.SettingsFragment;
import app.favourites.VideoListFragment;
import app.media.scan.FileUtils;
import player.core.prefs.Prefs;

// The home screen: the toolbar, and four tabs that switch the fragments
public class HomeActivity extends MainActivity implements View.OnClickListener {
    /**
     * Inflated once in onCreate and passed to the native-ad listener there, then reused by every
     * exit dialog this activity opens.
     */
    public View exitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the activity is created in the chosen mode instead of
        // being recreated after it.
        AppCompatDelegate.setDefaultNightMode(Prefs.getBoolean("key_night_mode", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(R.string.app_name, false);
        // Each creation, recreations included, adds one to both counters, so two starts on an
        // empty preference store give 0 -> 1 -> 2.
        Prefs.putInt("key_app_open_count", Prefs.getInt("key_app_open_count", 0) + 1);
        Prefs.putInt("key_app_open_count_for_update", Prefs.getInt("key_app_open_count_for_update", 0) + 1);
        // billingClient, remoteConfigManager, dialog and the interstitial helpers used below are
        // not declared here, so they come from MainActivity.
        billingClient.b(new PurchaseCheckListener(this));

        findViewById(R.id.tv_tab_videos).setOnClickListener(this);
        findViewById(R.id.tv_tab_folders).setOnClickListener(this);
        findViewById(R.id.tv_tab_favourites).setOnClickListener(this);
        findViewById(R.id.tv_tab_settings).setOnClickListener(this);
        // After a recreation the fragment manager restores the earlier fragment by itself, and
        // adding a new one here would replace it.
        if (savedInstanceState == null) {
            showFragment(new VideoListFragment());
        }

        // Inflated with no parent so that it can later be set on a dialog.
        exitView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        // The ad unit id is read from remote config, and the request starts at once, so the exit
        // dialog can open before the ad has arrived.
        new AdLoader.Builder(this, remoteConfigManager.remoteConfig.getString("ad_id_native_exit"))
                .forNativeAd(new NativeAdLoadListener(this, exitView))
                .withAdListener(new AdStateListener(this))
                .build()
                .loadAd(FileUtils.buildAdRequest());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every visit of the home screen counts towards the home interstitial
        Prefs.putInt("key_home_screen_count", Prefs.getInt("key_home_screen_count", 0) + 1);
        // A new interstitial is loaded only when none was shown. With the frequency the tests use,
        // visits 1 and 2 only count, visit 3 loads an ad, and visit 4 shows it and the counter
        // reads 0 again.
        if (!tryShowInterstitial("key_home_screen_count")) {
            loadInterstitial(remoteConfigManager.remoteConfig.getString("ad_id_interstitial_home"), "key_home_screen_count");
        }
    }

    @Override
    public void onClick(View view) {
        // A click from any other view falls through and does nothing, and a tab click builds a new
        // fragment even when that tab is already showing.
        if (R.id.tv_tab_videos == view.getId()) {
            showFragment(new VideoListFragment());
        } else if (R.id.tv_tab_folders == view.getId()) {
            showFragment(new FoldersFragment());
        } else if (R.id.tv_tab_favourites == view.getId()) {
            showFragment(new FavouritesFragment());
        } else if (R.id.tv_tab_settings == view.getId()) {
            showFragment(new SettingsFragment());
        }
    }

    public void showFragment(Fragment fragment) {
        // replace drops the current fragment and there is no addToBackStack, so back never returns
        // to it. commit is asynchronous, so the new fragment appears on a later main-loop pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Whatever sits in fl_container is treated as a FileActionsFragment, and null (no fragment
        // yet) goes straight on to the exit dialog.
        FileActionsFragment fragment = (FileActionsFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // When the fragment reports isEnabled false, back is used up by its onRefresh and no exit
        // dialog opens.
        if (fragment != null && !fragment.isEnabled()) {
            fragment.onRefresh();
            return;
        }
        // A view can have only one parent, so it must leave the previous exit dialog's layout
        // before setView, or a second back press would throw.
        if (exitView.getParent() != null) {
            ((ViewGroup) exitView.getParent()).removeView(exitView);
        }
        // The dialog theme follows the same night-mode preference that onCreate applied.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Prefs.getBoolean("key_night_mode", false)
                ? R.style.AlertDialogDark : R.style.AlertDialogLight);
        builder.setView(exitView);
        builder.setPositiveButton(R.string.exit, new ExitClickListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        // Kept in the inherited dialog field, replacing any earlier reference.
        dialog = builder.create();
        dialog.show();
    }
}
