package app;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;
import com.dalsavex.nico.video.player.ui.activity.VideoPlayerActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import e.b.a.a.d_2;
import e.b.a.a.f_2;
import e.b.a.a.g_2;
import player.core.prefs.Prefs;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsBillingTest extends AppTest {

    static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    // The shown banner inside a holder, or null
    static AdView banner(View holder) {
        ViewGroup group = (ViewGroup) holder;
        return group.getChildCount() == 1 && group.getChildAt(0) instanceof AdView
                && group.getChildAt(0).getVisibility() == View.VISIBLE ? (AdView) group.getChildAt(0) : null;
    }

    static HomeActivity settings(HomeActivity home) throws InterruptedException {
        click(home.getWindow().getDecorView(), R.id.tv_tab_settings);
        settle();
        return home;
    }

    // Records the purchase flows the app launches; the stand-in still answers them
    static List<String> recordFlows(HomeActivity home) {
        List<String> flows = new ArrayList<>();
        home.billingClient = new d_2(null, home, home.purchasesUpdatedListener) {
            @Override
            public void a(Activity activity, f_2 params) {
                flows.add(params.skuDetails.get(0).a());
                super.a(activity, params);
            }
        };
        return flows;
    }

    // Each start counts the app opens, and the purchase check answers "not purchased": ads on
    @Test
    public void startCountsOpensAndChecksPurchase() throws Exception {
        home();
        assertEquals(2, Prefs.getInt("key_purchase_status", 1));
        HomeActivity home = home();
        assertEquals(2, Prefs.getInt("key_app_open_count", 0));
        assertEquals(2, Prefs.getInt("key_app_open_count_for_update", 0));
        assertNotNull(banner(find(home, R.id.ll_ad_holder_bottom)));
    }

    // The home interstitial loads once the visits reach the frequency, shows on the next visit, and the count restarts
    @Test
    public void homeInterstitialByFrequency() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            seen.add(Prefs.getInt("key_home_screen_count", 0) + (c.get().interstitialAd == null ? "" : "+ad"));
            c.pause().stop().restart().resume();
            settle();
        }
        assertEquals(asList("1", "2", "3+ad", "0"), seen);
    }

    // The app-open ad loads when the app comes to the foreground more often than the frequency, and shows the next time
    @Test
    public void appOpenAdByResumeCount() throws Exception {
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> observers = new ArrayList<>();
        for (Object entry : (Iterable<?>) map.get(registry)) {
            observers.add((LifecycleObserver) ((Map.Entry<?, ?>) entry).getKey());
        }
        // Earlier tests' applications left their AppOpenManager behind; this application's one came last
        observers.subList(0, observers.size() - 1).forEach(registry::removeObserver);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            counts.add(Prefs.getInt("key_app_resume_count", 0));
            c.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            c.restart().resume();
            settle();
        }
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList(1, 2, 3, 4, 0), counts);
    }
}
