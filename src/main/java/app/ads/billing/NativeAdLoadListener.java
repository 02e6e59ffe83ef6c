/*
 * Handles a loaded native ad by styling the template found inside the given view with default
 * template styles and binding the ad to it, then marks MainActivity's ad as ready and no longer
 * loading.
 */
package app.ads.billing;

import android.view.View;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {

    public final MainActivity mainActivity;
    public final View view;

    public NativeAdLoadListener(MainActivity mainActivity, View view) {
        this.mainActivity = mainActivity;
        this.view = view;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
        // The passed view must contain native_ads_templace; otherwise the lookup returns null and
        // styling the template throws.
        TemplateView template = view.findViewById(R.id.native_ads_templace);
        template.setStyles(styles);
        template.setNativeAd(nativeAd);
        this.mainActivity.adReady = true;
        this.mainActivity.adLoading = false;
    }
}
