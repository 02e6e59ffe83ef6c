/*
 * Drives HomeActivity and the player under Robolectric to check how ads and the ad-removal
 * purchase behave. It covers app-open counting, the home interstitial and app-open ad frequencies,
 * and ad removal by rewarded ad together with its expiry. It also covers the purchase flow,
 * pending and paid purchases, and banner placement taken from remote config. Remote config is
 * written to its file before the activity under test starts, and several checks build a new home
 * screen to see stored state take effect.
 */
package app;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import java.util.List;
import java.util.Map;

import e.b.a.a.d_2;
import e.b.a.a.f_2;
import e.b.a.a.g_2;
import player.core.prefs.Prefs;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsBillingTest extends AppTest {

    /**
     * Searches from the decor view, so views outside the fragment container, such as the bottom ad
     * holder, are found as well.
     */
    static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Defaults to 1 when nothing is stored. The tests expect 2 after a check that found no
     * purchase and 3 after a paid purchase.
     */
    static int status() {
        return Prefs.getInt("key_purchase_status", 1);
    }

    /**
     * Gives a size only when the holder has exactly one child and that child is a visible AdView.
     * An empty holder, extra children or a hidden ad all give null, which the tests read as no
     * banner.
     */
    static AdSize banner(View holder) {
        View child = ((ViewGroup) holder).getChildCount() == 1 ? ((ViewGroup) holder).getChildAt(0) : null;
        return child instanceof AdView && child.getVisibility() == View.VISIBLE ? ((AdView) child).adSize : null;
    }

    /**
     * Clicks the settings tab and settles so that the fragment transaction commits, then returns
     * the same activity for chaining.
     */
    static HomeActivity settings(HomeActivity home) throws InterruptedException {
        click(home.getWindow().getDecorView(), R.id.tv_tab_settings);
        settle();
        return home;
    }

    /**
     * Unlike home(), this keeps the controller so a test can drive pause, stop, restart and
     * resume, and can see whether the activity was replaced.
     */
    static ActivityController<HomeActivity> start() throws InterruptedException {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return c;
    }

    // Each start counts the app opens, and the purchase check stores "not purchased": ads on
    @Test
    public void startCountsOpensAndChecksPurchase() throws Exception {
        // The first start runs the purchase check, and its stored result is read before the second
        // start.
        home();
        assertEquals(2, status());
        HomeActivity home = home();
        // Two creations counted from an empty preference store give 2 for both counters.
        assertEquals(2, Prefs.getInt("key_app_open_count", 0));
        assertEquals(2, Prefs.getInt("key_app_open_count_for_update", 0));
        // With ads on, the home screen's bottom holder carries a standard banner.
        assertSame(AdSize.BANNER, banner(find(home, R.id.ll_ad_holder_bottom)));
    }

    // The home interstitial loads once the visits reach the frequency, shows on the next visit, and the count restarts
    @Test
    public void homeInterstitialByFrequency() throws Exception {
        ActivityController<HomeActivity> c = start();
        List<Object> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Records the visit count, with +ad appended while an interstitial is loaded at that
            // moment.
            seen.add(Prefs.getInt("key_home_screen_count", 0) + (c.get().interstitialAd == null ? "" : "+ad"));
            // A full background-and-foreground cycle runs onStart again, which counts one more
            // visit.
            c.pause().stop().restart().resume();
            settle();
        }
        // Visits 1 and 2 only count, and at 3 an ad is loaded. The fourth onStart shows the ad and
        // restarts the count, so 0 is read.
        assertEquals(asList("1", "2", "3+ad", "0"), seen);
    }

    // The app-open ad loads when the app comes to the foreground more often than the frequency, and shows the next time
    @Test
    public void appOpenAdByResumeCount() throws Exception {
        // Reads the registry's private observer map, which iterates in insertion order, so the
        // next step keeps only the most recently added observer and removes the others.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> earlier = new ArrayList<>();
        for (Object entry : (Iterable<?>) map.get(registry)) {
            earlier.add((LifecycleObserver) ((Map.Entry<?, ?>) entry).getKey());
        }
        earlier.subList(0, earlier.size() - 1).forEach(registry::removeObserver);
        // Starting this provider ties the process lifecycle to the activities here, so stop and
        // restart count as going to the background and coming back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<HomeActivity> c = start();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            counts.add(Prefs.getInt("key_app_resume_count", 0));
            c.pause().stop();
            // The process lifecycle reports the app as stopped only after a short delay, so one
            // second of idling lets that pass before each restart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            c.restart().resume();
            settle();
        }
        // The activity is destroyed and the delayed lifecycle events are run before the assertion.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Counts rise 1, 2, 3, 4 while the ad is loaded and then shown, and the fifth foreground
        // reads 0 because showing the ad restarted the count.
        assertEquals(asList(1, 2, 3, 4, 0), counts);
    }

    // Watching the rewarded ad turns ads (remove-ads row, banners) off for the configured time
    @Test
    public void watchAdRemovesAdsForConfiguredTime() throws Exception {
        // Sets two hours of removal, which is 2 x 3 600 000 = 7 200 000 ms. The hour value feeds
        // the dialog text checked below.
        remoteConfig("{\"rewarded_ads_removal_hour\":2,\"rewarded_ads_removal_duration_millis\":7200000}");
        ActivityController<HomeActivity> c = start();
        HomeActivity home = settings(c.get());
        assertSame(AdSize.BANNER, banner(find(home, R.id.ll_ad_holder)));
        find(home, R.id.ll_remove_ads).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch an ad to remove ads for 2 hours", ((TextView) dialog.findViewById(R.id.tv_watch_ad)).getText().toString());
        // Brackets the click and settle, so the stored reward time must fall between this moment
        // and the time read afterwards.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.rl_watch_ads).performClick();
        // The progress dialog is up right after the click, and after settling it is gone along
        // with the watch dialog.
        assertTrue(home.progressDialog.isShowing());
        settle();
        long millis = Prefs.prefs.getLong("key_reward_ad_millis", 0);
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertFalse(dialog.isShowing() || home.progressDialog.isShowing());
        // A different activity instance shows that the home screen was recreated after the reward.
        assertNotSame(home, c.get());
        assertEquals(View.GONE, find(c.get(), R.id.ll_remove_ads).getVisibility());
        assertNull(banner(find(c.get(), R.id.ll_ad_holder)));
        // Moving the reward time 7 100 000 ms back leaves 100 000 ms of the 7 200 000 ms window,
        // so the row stays hidden. Moving it 7 300 000 ms back puts it 100 000 ms past expiry, so
        // the row returns.
        Prefs.prefs.edit().putLong("key_reward_ad_millis", millis - 7_100_000).commit();
        assertEquals(View.GONE, find(settings(home()), R.id.ll_remove_ads).getVisibility());
        Prefs.prefs.edit().putLong("key_reward_ad_millis", millis - 7_300_000).commit();
        assertEquals(View.VISIBLE, find(settings(home()), R.id.ll_remove_ads).getVisibility());
    }

    // "Pay" launches the ad-removal purchase, which ends unpaid; with rewarded ads off the row goes straight there
    @Test
    public void payLaunchesPurchaseThatStaysUnpaid() throws Exception {
        HomeActivity home = settings(home());
        List<String> flows = new ArrayList<>();
        // Overrides a to record params.skuDetails.get(0).a() for each call, then calls the
        // inherited a so the flow still runs.
        home.billingClient = new d_2(null, home, home.purchasesUpdatedListener) {
            @Override
            public void a(Activity activity, f_2 params) {
                flows.add(params.skuDetails.get(0).a());
                super.a(activity, params);
            }
        };
        find(home, R.id.ll_remove_ads).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_pay).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // Exactly one flow was launched, for iap_ad_removal_v1, and the status stays 2 because no
        // paid purchase came back.
        assertEquals(asList("iap_ad_removal_v1"), flows);
        assertEquals(2, status());
        assertEquals(View.VISIBLE, find(home, R.id.ll_remove_ads).getVisibility());
        // With rewarded ads off, the row click goes straight to the purchase. The latest dialog is
        // still the earlier one, so no new choice dialog opened.
        remoteConfig("{\"show_rewarded_ads\":false}");
        settings(home);
        find(home, R.id.ll_remove_ads).performClick();
        settle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(asList("iap_ad_removal_v1", "iap_ad_removal_v1"), flows);
        assertEquals(2, status());
    }

    // Banners take the configured types on the list, the settings and the player (on a newer config), from the configured open count
    @Test
    public void bannersFollowConfig() throws Exception {
        // Ads appear from the second app open. The home bottom banner is off, and list banners
        // start at index 1 and repeat at a frequency of 2. Settings uses a smart banner.
        String config = "\"min_count_for_showing_ads\":2,\"ad_type_banner_home_bottom\":\"none\",\"ad_type_banner_home\":\"banner\","
                + "\"ad_banner_first_index\":1,\"ad_banner_frequency\":2,\"ad_type_banner_settings\":\"smart_banner\"";
        remoteConfig("{" + config + "}");
        for (int i = 0; i < 4; i++) {
            video("Movies/v" + i + ".mp4", 2000);
        }
        // The first open is below min_count_for_showing_ads of 2, so settings shows no banner.
        assertNull(banner(find(settings(home()), R.id.ll_ad_holder)));
        HomeActivity home = home();
        RecyclerView list = (RecyclerView) find(home, R.id.rv_list);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        // 0 marks a video row and 3 an ad row. With four videos, first index 1 and frequency 2,
        // the rows run video, ad, video, video, ad, video.
        assertEquals(asList(0, 3, 0, 0, 3, 0), types);
        assertSame(AdSize.BANNER, banner(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_ad_holder)));
        assertNull(banner(find(home, R.id.ll_ad_holder_bottom)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The config file is rewritten with a higher remote_config_version before the player
        // activity is built from the click.
        remoteConfig("{" + config + ",\"remote_config_version\":2}");
        // The player is built from the intent started by the row click, so it opens the clicked
        // video.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        // On the player, the banner sits in the controls layout.
        assertSame(AdSize.BANNER, banner(find(player, R.id.controls_layout)));
        assertSame(AdSize.SMART_BANNER, banner(find(settings(home), R.id.ll_ad_holder)));
    }

    // A pending purchase changes nothing; a paid one is acknowledged, stores "purchased", hides the ads and restarts the app
    @Test
    public void paidPurchaseIsAcknowledgedAndTurnsAdsOff() throws Exception {
        ActivityController<HomeActivity> c = start();
        HomeActivity home = settings(c.get());
        View row = find(home, R.id.ll_remove_ads);
        View holder = find(home, R.id.ll_ad_holder);
        List<Integer> acks = new ArrayList<>();
        // Collects result.a from each call to the billing state listener.
        home.billingStateListener = result -> acks.add(result.a);
        // Purchase JSON for the ad-removal product, unacknowledged, with purchaseState appended
        // per case. The test expects state 4 to change nothing and state 1 to count as paid.
        String json = "{\"productId\":\"iap_ad_removal_v1\",\"acknowledged\":false,\"purchaseToken\":\"t\",\"purchaseState\":";
        home.purchasesUpdatedListener.a(new g_2(0), singletonList(new Purchase(json + "4}")));
        settle();
        // The same activity and status 2 show that the first purchase neither restarted the app
        // nor removed the ads.
        assertSame(home, c.get());
        assertEquals(2, status());
        assertEquals(asList(View.VISIBLE, View.VISIBLE), asList(row.getVisibility(), holder.getVisibility()));
        home.purchasesUpdatedListener.a(new g_2(0), singletonList(new Purchase(json + "1}")));
        // The status reads 3 before any settling, so it is stored during the listener call itself.
        assertEquals(3, status());
        settle();
        // Exactly one acknowledgement, whose result a is 0.
        assertEquals(asList(0), acks);
        assertEquals(asList(View.GONE, View.GONE), asList(row.getVisibility(), holder.getVisibility()));
        // A new activity instance shows that the app was restarted.
        assertNotSame(home, c.get());
    }
}
