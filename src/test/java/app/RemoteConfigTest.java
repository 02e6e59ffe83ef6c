/*
 * Robolectric tests that load JSON remote-config values, open the home activity and check the
 * dialog the config brings up: a temporary outage, a forced update, an optional update that waits
 * for enough app opens, and the rating dialog's analytics event. Small helpers read the latest
 * dialog, press its buttons and read its text views. press drains the main looper after each
 * click, so the work the click posts runs before the assertions. The rating test swaps
 * FirebaseAnalytics for a shadow that records each logged event in a static list and then forwards
 * the call to the real method.
 */
package app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import player.core.prefs.Prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class RemoteConfigTest extends AppTest {

    /**
     * Returns the dialog Robolectric saw shown last, cast to AlertDialog. It is null when no
     * dialog has been shown in this test, which updateAvailableAfterEnoughOpens relies on.
     */
    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs the click's posted work, such as finishing the activity or
        // starting the store intent, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    void assertStorePage(HomeActivity home) {
        // Takes the next started activity from the shadow's queue, so each call checks a later
        // start than the one before.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    // Temporarily unavailable: the dialog shows the configured text, and Exit closes the app
    @Test
    public void temporarilyUnavailableExits() throws Exception {
        // In this Java literal the description holds two backslashes and an n, which JSON decodes
        // to one backslash and an n. The assertion below expects a real line break, so the app
        // must turn that escape into a newline.
        remoteConfig("{\"temporarily_unavailable\":true,\"must_have_version\":30,\"temporarily_unavailable_title\":\"Down\","
                + "\"temporarily_unavailable_description\":\"Back\\\\nsoon\"}");
        HomeActivity home = home();
        assertEquals("Down", text(R.id.tv_title));
        assertEquals("Back\nsoon", text(R.id.tv_description));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    // Must update: Update opens the store page and keeps the dialog; Exit closes the app
    @Test
    public void mustUpdateOpensStoreOrExits() throws Exception {
        // With only must_have_version set, the forced-update dialog shows its default title rather
        // than a configured one.
        remoteConfig("{\"must_have_version\":23}");
        HomeActivity home = home();
        assertEquals("Update available", text(R.id.tv_title));
        press(DialogInterface.BUTTON_POSITIVE);
        assertStorePage(home);
        assertTrue(dialog().isShowing());
        assertFalse(home.isFinishing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    // Update available: only once the app has been opened more than the configured count; Maybe later starts counting again
    @Test
    public void updateAvailableAfterEnoughOpens() throws Exception {
        remoteConfig("{\"latest_version\":23,\"min_app_open_count_for_update\":2}");
        // Two full launches, each created, started, resumed and then destroyed, raise the stored
        // open count to 2. That is not more than the configured 2, so no dialog has been shown
        // yet.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(HomeActivity.class).setup().close();
            settle();
        }
        assertNull(dialog());
        HomeActivity home = home();
        // The third launch brings the count to 3, above the configured 2, and this is the launch
        // where the update dialog appears.
        assertEquals(3, Prefs.getInt("key_app_open_count_for_update", 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertStorePage(home);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // Maybe later resets the counter to 0. The default of -1 makes a missing key fail this
        // check instead of passing as 0.
        assertEquals(0, Prefs.getInt("key_app_open_count_for_update", -1));
        // Unlike the forced update, dismissing this dialog leaves the activity running.
        assertFalse(home.isFinishing());
    }

    // Rating: the app_rating event reaches Firebase Analytics with the stars and the feedback
    @Test
    @Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void ratingLogsAnalyticsEvent() throws Exception {
        // The recorded list is static and outlives each test, so clearing it first keeps events
        // from earlier tests out of the count.
        RecordingAnalytics.events.clear();
        HomeActivity home = home();
        // The rating dialog is reached through the settings tab row, as a user would reach it.
        click(home.getWindow().getDecorView(), R.id.tv_tab_settings);
        settle();
        click(home.getWindow().getDecorView(), R.id.ll_rate_app);
        settle();
        ((RatingBar) dialog().findViewById(R.id.rb_stars)).setRating(3);
        ((EditText) dialog().findViewById(R.id.et_feedback)).setText(" too slow ");
        press(DialogInterface.BUTTON_POSITIVE);
        // Exactly one event, so the positive button logs once.
        assertEquals(1, RecordingAnalytics.events.size());
        Bundle event = RecordingAnalytics.events.get(0);
        assertEquals("app_rating", event.getString("name"));
        // The stars arrive as a string parameter and again as the numeric VALUE parameter. The
        // feedback has its surrounding spaces trimmed.
        assertEquals("3", event.getString("stars"));
        assertEquals("too slow", event.getString("feedback"));
        assertEquals(3.0, event.getDouble(FirebaseAnalytics.Param.VALUE), 0);
    }

    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Shared by all instances and tests. Each entry is a copy of the logged params with the
         * event name added under the key name.
         */
        static final List<Bundle> events = new ArrayList<>();
        /**
         * The FirebaseAnalytics instance being shadowed, injected by Robolectric and used to
         * forward the call.
         */
        @RealObject
        FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Copying the params keeps the added name key out of the Bundle that is passed on to
            // the real logger.
            Bundle event = new Bundle(params);
            event.putString("name", name);
            events.add(event);
            // Calls the original logEvent through the reflector. Calling real.logEvent directly
            // would enter this shadow again and recurse.
            reflector(Real.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Real {
            @Direct
            void logEvent(String name, Bundle params);
        }
    }
}
