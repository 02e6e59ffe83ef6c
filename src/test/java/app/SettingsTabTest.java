/*
 * Robolectric tests of the home screen's settings tab. They cover the dark-theme switch and its
 * kept preference, the rating dialog's three outcomes, and the rows that start the feedback mail,
 * share, about-us and other-apps intents. openSettings must run first in each test. It launches
 * the home activity, records the default night mode the launch left behind, switches to the
 * settings tab and keeps the tab fragment's view in fields that started and the tests then read.
 * started clicks a row and unwraps a chooser, so tests can check the inner intent.
 */
package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import player.core.prefs.Prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTabTest extends AppTest {
    /**
     * Set by openSettings and null until it runs.
     */
    HomeActivity home;
    /**
     * Root view of the fragment found in fl_container once the settings tab has been clicked and
     * settled.
     */
    View settings;
    /**
     * Default night mode right after launch, before any tab click, so it shows what startup
     * applied from the kept preference.
     */
    int night;

    void openSettings() throws Exception {
        home = home();
        night = AppCompatDelegate.getDefaultNightMode();
        click(home.getWindow().getDecorView(), R.id.tv_tab_settings);
        settle();
        // Read after settle(), so the fragment that the tab click put in place is the one found.
        settings = home.getSupportFragmentManager().findFragmentById(R.id.fl_container).getView();
    }

    // Clicks a settings row and returns the intent it starts (the wrapped one for a chooser)
    Intent started(int id) throws Exception {
        click(settings, id);
        settle();
        // Takes the next queued start. It is null if the click started nothing, and the getAction
        // call below then throws.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT. Any other intent is returned as it
        // is.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    // The launcher applies the kept dark theme; the switch shows it, and toggling keeps and applies it
    @Test
    public void darkThemeIsKeptAndApplied() throws Exception {
        // The kept preference says dark while the current mode is forced to light. A YES reading
        // after launch can then only come from startup applying the preference.
        Prefs.putBoolean("key_night_mode", true);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        openSettings();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, night);
        SwitchCompat darkTheme = settings.findViewById(R.id.sw_dark_theme);
        assertTrue(darkTheme.isChecked());
        // Clicking the whole row toggles the setting without touching the switch itself. The
        // preference and the mode change at once, with no settle() needed.
        click(settings, R.id.ll_dark_theme);
        // The default is true, so this fails unless the key was really written as false.
        assertFalse(Prefs.getBoolean("key_night_mode", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        darkTheme.performClick();
        // The default is false here, for the same reason in the other direction.
        assertTrue(Prefs.getBoolean("key_night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    // No stars asks for a rating, 5 stars open the store page, 2 stars a feedback e-mail with the text
    @Test
    public void ratingOpensStoreOrFeedbackMail() throws Exception {
        openSettings();
        click(settings, R.id.ll_rate_app);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no stars chosen, the positive button only shows a toast and the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please select the rating", toast());
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(5);
        // At 5 stars the feedback field is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.et_feedback).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // A 5-star rating also records that a rating was given.
        assertTrue(Prefs.getBoolean("key_is_rating_given", false));

        click(settings, R.id.ll_rate_app);
        settle();
        // Takes the newest dialog, since the first one was dismissed.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_stars)).setRating(2);
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText(" Too slow ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The mail comes wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject carries the version and the star count. The double space before Feedback is
        // part of the expected text.
        assertEquals("Video Player: (v2.0.3) -  Feedback (2 Stars)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body ends with a line of asterisks, a blank line and the trimmed feedback.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("************\n\nToo slow"));
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // Feedback, share the app, about us and other apps send their intents
    @Test
    public void feedbackShareAboutAndOtherApps() throws Exception {
        // The about-us and other-apps URLs come from remote config, so they are set before the
        // activity starts.
        remoteConfig("{\"about_us_url\": \"https://about.test/\", \"our_other_apps_url\": \"https://apps.test/\"}");
        openSettings();
        Intent mail = started(R.id.ll_send_feedback);
        // The selector holds the mailto: data that picks the receiving apps, while the outer
        // intent carries the address and text extras.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body includes the platform release and the SDK level.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nAndroid " + Build.VERSION.RELEASE + "(v" + Build.VERSION.SDK_INT + ")"));
        Intent share = started(R.id.ll_share_app);
        assertEquals("text/plain", share.getType());
        assertEquals("Try this video player:\nhttps://example.com/download", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent about = started(R.id.ll_about_us);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://about.test/", about.getDataString());
        // Each started call consumes one queued start, so the rows must be clicked in the order
        // their intents are checked.
        assertEquals("https://apps.test/", started(R.id.ll_other_apps).getDataString());
    }
}
