/*
 * Builds the settings screen: it inflates the layout, sends every row's clicks through one
 * handler, sets the dark-theme switch from the stored preference and shows or hides the remove-ads
 * row and banner. onCreateView must run before onActivityCreated, because the second uses the
 * switch and ad views that the first binds. Most rows do no work here; they post empty marker
 * events on the default EventBus for subscribers elsewhere. The about and other-apps rows open
 * URLs read from remote config. Ad visibility is worked out again on SelectionState and
 * SessionHandle events.
 */
package app.favourites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;

import app.media.AppState;
import player.core.events.SelectionState;
import player.core.events.SessionCallback;
import player.core.events.SessionEvent;
import player.core.events.SessionHandle;
import player.core.events.SessionListener;
import player.core.events.SessionStub;
import player.core.ads.AdConfig;
import player.core.prefs.Prefs;
import app.media.scan.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends FileActionsFragment implements View.OnClickListener {

    public LinearLayout removeAdsLayout;
    public LinearLayout adHolder;

    /**
     * Bound in onCreateView; NightModeListener reads its checked state, so it must be set before
     * any toggle happens.
     */
    public SwitchCompat darkThemeSwitch;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaults to light when no value is stored. setChecked only fires the checked-change
        // listener when the state actually changes, so a stored true re-applies night mode through
        // NightModeListener and writes the same preference again.
        boolean darkTheme = Prefs.getBoolean("key_night_mode", false);
        darkThemeSwitch.setChecked(darkTheme);

        updateAds();
    }

    @Override
    public void onClick(View view) {
        if (R.id.ll_dark_theme == view.getId()) {
            // Toggling the switch in code lets NightModeListener do the saving and the theme
            // change, so tapping the row works like tapping the switch.
            darkThemeSwitch.setChecked(!darkThemeSwitch.isChecked());
        } else if (R.id.ll_remove_ads == view.getId()) {
            EventBus.getDefault().post(new SessionEvent());
        } else if (R.id.ll_rate_app == view.getId()) {
            EventBus.getDefault().post(new SessionStub());
        } else if (R.id.ll_send_feedback == view.getId()) {
            EventBus.getDefault().post(new SessionListener());
        } else if (R.id.ll_share_app == view.getId()) {
            EventBus.getDefault().post(new SessionCallback());
        } else if (R.id.ll_about_us == view.getId()) {
            Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
            try {
                // Any exception here, such as no installed app being able to handle the intent,
                // ends in a short error toast instead of a crash.
                aboutIntent.setData(Uri.parse(adConfig.remoteConfig.getString("about_us_url")));
                startActivity(aboutIntent);
            } catch (Exception e) {
                AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
            }
        } else if (R.id.ll_other_apps == view.getId()) {
            final Intent otherAppsIntent = new Intent(Intent.ACTION_VIEW);
            try {
                otherAppsIntent.setData(Uri.parse(adConfig.remoteConfig.getString("our_other_apps_url")));
                startActivity(otherAppsIntent);
            } catch (Exception e) {
                AppState.showShortToast(getLifecycleActivity(), R.string.something_went_wrong);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        darkThemeSwitch = view.findViewById(R.id.sw_dark_theme);
        darkThemeSwitch.setOnCheckedChangeListener(new NightModeListener(this));
        // The switch's own id matches no branch in onClick, so this listener does nothing for it;
        // its toggle is handled by the checked-change listener alone.
        view.findViewById(R.id.sw_dark_theme).setOnClickListener(this);
        view.findViewById(R.id.ll_dark_theme).setOnClickListener(this);
        view.findViewById(R.id.ll_remove_ads).setOnClickListener(this);
        view.findViewById(R.id.ll_send_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_rate_app).setOnClickListener(this);
        view.findViewById(R.id.ll_about_us).setOnClickListener(this);
        view.findViewById(R.id.ll_share_app).setOnClickListener(this);
        view.findViewById(R.id.ll_other_apps).setOnClickListener(this);

        removeAdsLayout = view.findViewById(R.id.ll_remove_ads);
        adHolder = view.findViewById(R.id.ll_ad_holder);

        return view;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SelectionState event) {
        super.onEvent(event);

        // Only events flagged as updated change the ads; any other event stops here once the
        // parent handler has run.
        if (!event.updated) {
            return;
        }

        updateAds();
    }

    public void updateAds() {
        // The remove-ads row is offered only while reward ads are active.
        if (FileUtils.isRewardAdActive(adConfig)) {
            removeAdsLayout.setVisibility(View.VISIBLE);
        } else {
            removeAdsLayout.setVisibility(View.GONE);
        }

        // The banner's unit id and type both come from remote config keys used only by this
        // screen.
        AdConfig bannerAdsConfig = buildBannerConfig(
                adConfig.remoteConfig.getString("ad_id_banner_settings"),
                adConfig.remoteConfig.getString("ad_type_banner_settings")
        );
        addBannerAd(adHolder, bannerAdsConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(SessionHandle event) {
        // When reward ads are no longer active, the banner holder and the remove-ads row are both
        // hidden instead of being rebuilt.
        if (FileUtils.isRewardAdActive(adConfig)) {
            updateAds();
        } else {
            adHolder.setVisibility(View.GONE);
            removeAdsLayout.setVisibility(View.GONE);
        }
    }

}
