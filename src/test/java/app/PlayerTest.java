/*
 * Plays videos in the player activity and checks queueing, controls and lifecycle under
 * Robolectric. Videos reach the player in three ways: a tap in a home tab, queue filling
 * AppState.playlist and sending the app's own intent, or a view intent from outside. play builds
 * and keeps the activity controller, and playing, enabled, item and key read or drive its state.
 * The three fixture videos are created before each test, and receiver export-flag checks are
 * switched on for the test and cleared after it.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.dalsavex.nico.video.player.ui.activity.HomeActivity;
import com.dalsavex.nico.video.player.ui.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.media.AppState;
import app.media.scan.AppConfig;
import app.media.scan.FileItem;
import app.media.scan.FolderInfo;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;
import tcking.github.com.giraffeplayer2.PlayPauseView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    /**
     * c is kept so later steps can drive lifecycle callbacks, and p is the activity; both are
     * replaced on each play.
     */
    ActivityController<VideoPlayerActivity> c;
    VideoPlayerActivity p;
    /**
     * Sizes are 2000, 3000 and 4000 bytes, which the copy and size checks rely on.
     */
    File a, b, v;

    // The app targets SDK 34: receivers are registered under Android 14's export-flag rule
    @Before
    public void videos() throws Exception {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        a = video("Movies/a.mp4", 2000);
        b = video("Movies/b.mp4", 3000);
        v = video("Movies/v.mkv", 4000);
    }

    @After
    public void rules() {
        // Cleared so the property does not leak into other test classes.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /**
     * Registers a duration for the shadow retriever; the value is milliseconds as a string.
     */
    static void length(File f, String ms) {
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
    }

    VideoPlayerActivity play(Intent intent) throws Exception {
        c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        settle();
        return p = c.get();
    }

    // Taps a row of a home tab and starts the player with the intent the tap sent
    VideoPlayerActivity tap(int tab, int row) throws Exception {
        HomeActivity home = home();
        click(home.getWindow().getDecorView(), tab);
        settle();
        ((RecyclerView) home.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Plays the exact intent that the home screen started for the tapped row.
        return play(shadowOf(home).getNextStartedActivity());
    }

    // Starts the player as the lists do, on a playlist of these files (null: a folder row)
    VideoPlayerActivity queue(int position, File... files) throws Exception {
        // Replaces the shared playlist. A null file becomes a FolderInfo row, so folder rows can
        // be mixed into the queue.
        AppState.playlist = new ArrayList<>();
        for (File f : files) {
            FileItem item = new FileItem();
            item.path = f == null ? null : f.getPath();
            AppState.playlist.add(f == null ? new AdItem(0, new FolderInfo()) : new AdItem(0, item));
        }
        return play(new Intent(context, VideoPlayerActivity.class).putExtra("is_from_app", true).putExtra("position", position));
    }

    /**
     * Returns null whenever the player is paused or stopped.
     */
    String playing() {
        return p.videoView.getPlayer().isPlaying() ? new File(p.currentPath).getName() : null;
    }

    boolean enabled(int id) {
        return p.findViewById(id).isEnabled();
    }

    void item(int id) throws Exception {
        p.optionsMenu.performIdentifierAction(id, 0);
        settle();
    }

    // A media button as the media session hands it to the app's callback (which ignores one within 500 ms)
    void key(int code) throws Exception {
        // Reaches into the session's private implementation to get the registered callback and
        // feed it a key-down. The 600 ms sleep keeps consecutive keys outside the callback's 500
        // ms window.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Method callback = impl.get(p.mediaSession).getClass().getMethod("getCallback");
        callback.setAccessible(true);
        ((MediaSessionCompat.Callback) callback.invoke(impl.get(p.mediaSession))).onMediaButtonEvent(
            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        Thread.sleep(600);
    }

    // The home screen, still on the bus behind the player, and the player itself log the event once
    @Test
    @Config(shadows = RemoteConfigTest.RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void videosTabPlaysTappedVideoWithTheListAsQueue() throws Exception {
        // The recorded events are static, so they are emptied before counting.
        RemoteConfigTest.RecordingAnalytics.events.clear();
        for (File f : new File[]{a, b, v}) {
            length(f, "1000");
        }
        tap(R.id.tv_tab_videos, 1);
        // With 2000 to 4000 bytes over 1000 ms each, every fixture counts as high resolution.
        assertTrue(p.highRes);
        assertSame(AppState.cachedVideos, p.getPlaylist());
        assertEquals(3, p.getPlaylist().size());
        // Row 1 of the Videos tab maps to cached entry 1, and that list itself becomes the queue.
        assertEquals(AppState.cachedVideos.get(1).details.path, p.currentPath);
        assertEquals(p.currentPath.substring(p.currentPath.lastIndexOf('/') + 1), p.toolbar.getTitle().toString());
        assertEquals(1, p.playlistIndex);
        assertTrue(enabled(R.id.app_video_previous) && enabled(R.id.app_video_next));
        assertEquals(1, RemoteConfigTest.RecordingAnalytics.events.size());
        Bundle event = RemoteConfigTest.RecordingAnalytics.events.get(0);
        assertEquals("video_play_info", event.getString("name"));
        // The format is the text after the last dot in the path, and the size is the file's length
        // in bytes.
        assertEquals(p.currentPath.substring(p.currentPath.lastIndexOf('.') + 1), event.getString("video_format"));
        assertEquals(1000, event.getInt("video_duration"));
        assertEquals(new File(p.currentPath).length(), event.getLong("video_size"));
    }

    @Test
    public void foldersTabPlaysTappedVideoWithTheFolderAsQueue() throws Exception {
        // A video at the storage root puts the Movies folder row first and c.mp4 second. Row 1 is
        // that video, and with only a folder row beside it neither skip button is enabled.
        new File(Environment.getExternalStorageDirectory(), "c.mp4").createNewFile();
        tap(R.id.tv_tab_folders, 1);
        assertSame(AppState.currentItems, p.getPlaylist());
        assertEquals(Arrays.asList(1, 2), Arrays.asList(p.getPlaylist().get(0).mode, p.getPlaylist().get(1).mode));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "c.mp4").getPath(), p.currentPath);
        assertFalse(enabled(R.id.app_video_previous) || enabled(R.id.app_video_next));
    }

    @Test
    public void favouritesTabPlaysTappedFavouriteWithTheFavouritesAsQueue() throws Exception {
        for (File f : new File[]{a, b}) {
            FileItem item = new FileItem();
            item.name = f.getName();
            item.path = f.getPath();
            AppState.addFavourite(item);
        }
        // Row 1 is the last favourite, so previous is enabled and next is not.
        tap(R.id.tv_tab_favourites, 1);
        assertEquals(2, p.getPlaylist().size());
        assertEquals(p.getPlaylist().get(1).details.path, p.currentPath);
        assertTrue(enabled(R.id.app_video_previous));
        assertFalse(enabled(R.id.app_video_next));
    }

    @Test
    public void playsTheChosenVideoSkippingFolderRowsAndCountsIt() throws Exception {
        // Index 1 is a folder row here, and b.mp4 is what plays. Each start raises both counters
        // to 1.
        queue(1, a, null, b, null);
        assertEquals("b.mp4", playing());
        assertEquals("b.mp4", p.toolbar.getTitle().toString());
        assertEquals(1, Prefs.getInt("key_rating_threshold_count", 0));
        assertEquals(1, Prefs.getInt("key_video_screen_count", 0));
    }

    @Test
    @Config(shadows = RemoteConfigTest.RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
    public void opensAFileOrContentUriFromAnotherApp() throws Exception {
        // The earlier queue must not carry over: a view intent plays with an empty playlist and
        // logs its URI.
        queue(0, a, b);
        RemoteConfigTest.RecordingAnalytics.events.clear();
        play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
        assertEquals("b.mp4", playing());
        assertTrue(p.getPlaylist().isEmpty());
        assertEquals(1, RemoteConfigTest.RecordingAnalytics.events.size());
        assertEquals(Uri.fromFile(b).toString(), RemoteConfigTest.RecordingAnalytics.events.get(0).getString("video_uri"));
        // 100 free blocks of 4096 bytes hold the 2000-byte copy, so the content URI is copied to
        // the files path and played from there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        play(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1")));
        assertEquals(AppConfig.externalFilesPath + "/a.mp4", p.currentPath);
        assertEquals(2000, new File(p.currentPath).length());
        assertEquals("a.mp4", playing());
    }

    @Test
    public void aContentUriTooLargeOrNothingUsableIsRefused() throws Exception {
        // With no free blocks the copy is refused with the size dialog, and its button finishes
        // the activity.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        play(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1")));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.size_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(p.isFinishing());
        // A content URI with nothing behind it shows the error toast and leaves currentPath null.
        play(new Intent(Intent.ACTION_VIEW, Uri.parse("content:nothing")));
        assertEquals(context.getString(R.string.error), toast());
        assertNull(p.currentPath);
    }

    @Test
    public void nextAndPreviousSkipFolderRowsAndSetTheButtons() throws Exception {
        // Previous starts disabled at a. Next skips the folder row to b, and at v there is no
        // next.
        queue(0, a, null, b, v);
        assertFalse(enabled(R.id.app_video_previous));
        click(p.videoView, R.id.app_video_next);
        assertEquals("b.mp4", playing());
        assertTrue(enabled(R.id.app_video_previous) && enabled(R.id.app_video_next));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("v.mkv", playing());
        assertFalse(enabled(R.id.app_video_next));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("b.mp4", playing());
        click(p.videoView, R.id.app_video_previous);
        assertEquals("a.mp4", playing());
        assertFalse(enabled(R.id.app_video_previous));
    }

    @Test
    public void loopReplaysAndAutoPlayPlaysTheNextAtTheEndAndBothAreKept() throws Exception {
        // With 5000 ms videos, each 6-second idle runs past the end of the current video.
        length(a, "5000");
        length(b, "5000");
        queue(0, a, b);
        item(R.id.action_loop_video);
        assertTrue(Prefs.getBoolean("key_loop", false) && p.optionsMenu.findItem(R.id.action_loop_video).isChecked());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("a.mp4", playing());
        // Turning on auto play turns loop off in both prefs and menu. After b ends nothing
        // follows, so playback stops.
        item(R.id.action_auto_play);
        assertFalse(Prefs.getBoolean("key_loop", true) || p.optionsMenu.findItem(R.id.action_loop_video).isChecked());
        assertTrue(Prefs.getBoolean("key_auto_play", false) && p.optionsMenu.findItem(R.id.action_auto_play).isChecked());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("b.mp4", playing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(playing());
        // Auto play is kept in prefs, so a new player starts with it checked and moves on to b.
        queue(0, a, b);
        assertTrue(p.optionsMenu.findItem(R.id.action_auto_play).isChecked());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("b.mp4", playing());
    }

    @Test
    public void muteRotateAudioTrackAndSpeed() throws Exception {
        // Only b reports audio, so the audio track item starts disabled for a and is enabled for
        // b.
        ShadowMediaMetadataRetriever.addMetadata(b.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        queue(0, a);
        assertFalse(p.optionsMenu.findItem(R.id.action_audio_track).isEnabled());
        item(R.id.action_mute);
        assertTrue(p.videoView.getPlayer().k());
        // While muted the icon is tinted with the primary colour; after unmuting it turns white
        // again.
        assertEquals(new PorterDuffColorFilter(context.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP),
            p.optionsMenu.findItem(R.id.action_mute).getIcon().getColorFilter());
        item(R.id.action_mute);
        assertFalse(p.videoView.getPlayer().k());
        assertEquals(new PorterDuffColorFilter(context.getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP),
            p.optionsMenu.findItem(R.id.action_mute).getIcon().getColorFilter());
        // Rotate toggles between sensor landscape and portrait.
        item(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        item(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        item(R.id.action_playback_speed);
        // Choice 4 in the speed dialog is 1.5×.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(1.5f, p.videoView.getPlayer().speed, 0);
        queue(0, b);
        assertTrue(p.optionsMenu.findItem(R.id.action_audio_track).isEnabled());
    }

    @Test
    public void sharesTheCurrentVideo() throws Exception {
        queue(0, a);
        item(R.id.action_share_video);
        Intent sent = shadowOf(p).getNextStartedActivity();
        // Sharing uses SEND_MULTIPLE even for one file, with its file URI as the only stream.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(a)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pausesAndResumesOnMediaKeysCallsHeadphonesFocusAndLeaving() throws Exception {
        queue(0, a);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(playing());
        // State 2 is what the play/pause view shows while paused.
        assertEquals(2, ((PlayPauseView) p.findViewById(R.id.app_video_play)).state);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("a.mp4", playing());
        // After a second toggle pauses it again, PLAY resumes a paused video.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("a.mp4", playing());
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and going back to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        settle();
        assertNull(playing());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
        assertEquals("a.mp4", playing());
        // The becoming-noisy broadcast pauses, and gaining window focus resumes.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertNull(playing());
        c.windowFocusChanged(true);
        assertEquals("a.mp4", playing());
        c.windowFocusChanged(false);
        assertNull(playing());
        c.windowFocusChanged(true);
        c.pause();
        assertNull(playing());
        // After a full stop and restart, playback resumes only once the window regains focus.
        c.stop().restart().resume().windowFocusChanged(true);
        assertEquals("a.mp4", playing());
        c.pause().stop().destroy();
    }

    @Test
    public void backShowsTheVideoInterstitialByItsFrequencyThenLeaves() throws Exception {
        // Status 2 makes ads eligible, yet under the default config back simply finishes and the
        // count stays at 1.
        Prefs.putInt("key_purchase_status", 2);
        queue(0, a);
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(1, Prefs.getInt("key_video_screen_count", 0));
        // Under this config the stored count goes from 2 to 3 when the player starts, and back
        // resets it to 0.
        remoteConfig("{\"remote_config_version\": 2}");
        Prefs.putInt("key_video_screen_count", 2);
        queue(0, a);
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(0, Prefs.getInt("key_video_screen_count", 3));
    }
}
