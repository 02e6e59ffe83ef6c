/*
 * Full-screen video playback screen. It resolves one video path, either from a shared in-app
 * playlist or from another app's intent data, hands it to the player view, and then steps through
 * playlist entries on completion or on next/previous requests. Headset and media keys, phone calls
 * and window focus all reach the same pause and play-click helpers, and the phone listener talks
 * to the Counter handler through the default EventBus. The started and stopped flags gate those
 * helpers. The options menu keeps loop, auto-play and mute in step with stored preferences, and
 * ads load once a SelectionState update arrives.
 */
package com.dalsavex.nico.video.player.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import player.core.events.Counter;
import player.core.events.FlagState;
import player.core.events.ItemList;
import player.core.events.SelectionState;
import player.core.events.SessionArgs;
import player.core.ads.AdItem;
import player.core.prefs.Prefs;
import app.ads.billing.BannerAdListener;
import app.ads.billing.MainActivity;
import app.media.scan.FileUtils;
import app.media.scan.AppConfig;
import app.media.scan.FileItem;
import app.core.video.player.common.util.NoisyReceiver;
import app.media.AppState;

import java.io.File;
import java.util.ArrayList;

import app.tasks.a0;
import app.tasks.c0;
import app.tasks.m;
import app.tasks.PlaybackSpeedDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcking.github.com.giraffeplayer2.PlayPauseView;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class VideoPlayerActivity extends MainActivity {
  /**
   * Position of the current entry in getPlaylist(). Only loadIntentVideo, onPrevious and
   * getNextVideoPath move it, and updateNavButtons reads it.
   */
  public int playlistIndex = 0;
  /**
   * Orientation applied when the player's onRotate callback fires. It holds -1,
   * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, until the rotate menu item picks landscape or
   * portrait.
   */
  public int requestedOrientation = -1;
  public LinearLayout bottomLayout;
  public LinearLayout controlsLayout;
  /**
   * Both flags stay false until onCreateOptionsMenu reads them from preferences. The menu handlers
   * keep them exclusive, and onCompletion checks loop before auto-play.
   */
  public boolean autoPlayEnabled;
  public boolean loopEnabled;
  /**
   * Last path passed to loadVideo; the share menu item reads it.
   */
  public String currentPath;
  /**
   * Raw intent URI for external opens, added to the play-info bundle when not blank.
   */
  public String uriString;
  public MediaSessionCompat mediaSession;
  public NoisyReceiver noisyReceiver = new NoisyReceiver();
  public boolean highRes = false;
  public boolean rotating = false;
  /**
   * True when the intent lacks the is_from_app extra. getPlaylist then ignores the shared
   * playlist, so next and previous find no entries.
   */
  public boolean fromExternalApp;
  /**
   * Wall-clock millis of the latest media button event, used by the 500 ms debounce in
   * onMediaButtonEvent.
   */
  public long lastMediaButtonTime;
  public Menu optionsMenu;
  /**
   * While true, onBackPressed returns at once and the activity stays open.
   */
  public boolean exitRequested;
  public VideoView videoView;
  public Toolbar toolbar;
  /**
   * onStart and onStop set this pair in opposite states. onWindowFocusChanged pauses while
   * stopped, and onEvent(Counter) ignores events unless started.
   */
  public boolean stopped;
  public boolean started;
  /**
   * Set while a call rings or is off-hook, so that only the return to idle after a call posts the
   * resume event.
   */
  public boolean inCall;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the inflated layout picks it up.
    setTheme(R.style.AppThemeVideo);
    setContentView(R.layout.activity_video_player);
    this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
    // On Android P and later the window never lays out into display cutout areas; a failure while
    // setting this is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
      } catch (Exception e) {
      }
    }

    toolbar = findViewById(R.id.toolbar);
    controlsLayout = findViewById(R.id.controls_layout);
    bottomLayout = findViewById(R.id.bottom_layout);
    setupToolbar(R.string.empty_string, true);
    if (Prefs.getBoolean("key_night_mode", false)) {
      toolbar.setPopupTheme(R.style.ToolbarPopupDark);
    }
    // Playback starts here only when the permission check returns true; otherwise the FlagState
    // handler loads the video after the permission result.
    if (LApplication.checkPermission(this, 101)) {
      loadIntentVideo();
    }
  }

  /**
   * Static helper taking the activity explicitly. Showing the controls also hides bottomLayout
   * once the parent's bannerLoaded flag is set. Any exception is swallowed.
   */
  public static void setControlsHidden(VideoPlayerActivity activity, boolean hidden) {
    try {
      if (activity.controlsLayout != null) {
        if (hidden) {
          activity.controlsLayout.setVisibility(View.GONE);
        } else {
          activity.controlsLayout.setVisibility(View.VISIBLE);
          if (activity.bannerLoaded) {
            activity.bottomLayout.setVisibility(View.GONE);
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * When visible, only the layout flags are kept, so content still lays out edge to edge while the
   * status and navigation bars and the toolbar show. When hidden, the fullscreen, hide-navigation
   * and immersive flags remove both bars, and the toolbar goes too.
   */
  public static void setSystemUiVisible(VideoPlayerActivity activity, boolean visible) {
    if (visible) {
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      activity.toolbar.setVisibility(View.VISIBLE);
    } else {
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
      activity.toolbar.setVisibility(View.GONE);
    }
  }

  /**
   * Returns the shared playlist for in-app opens. For external opens, or when the shared list is
   * null, it returns a fresh empty list, so size checks see 0 and navigation finds nothing.
   */
  public final ArrayList<AdItem> getPlaylist() {
    if (AppState.playlist != null && !fromExternalApp) {
      return AppState.playlist;
    }
    return new ArrayList<>();
  }

  /**
   * Turns a content URI into a file path in three stages: match the document id against each
   * storage root, return the last path segment for the photo provider authority, or copy the
   * content via FileUtils.saveUriToFile. If the first stage throws, for example when the id has no
   * colon, the catch block repeats the last two stages. A size rejected by
   * FileUtils.hasEnoughSpace yields "" plus a dialog whose button finishes the activity.
   */
  public final String getPathFromUri(Uri uri) {
    try {
      for (String path : FileUtils.getExternalCacheRoots(this, true)) {
        String directory = FileUtils.removeStoragePrefix(path);
        String uriString = DocumentsContract.getDocumentId(uri);
        // A "raw:" id already holds a path, e.g. "raw:/storage/emulated/0/Download/a.mp4" returns
        // "/storage/emulated/0/Download/a.mp4". The check sits inside the loop, so it returns on
        // the first root.
        if (uriString.startsWith("raw:")) {
          return uriString.replaceFirst("raw:", "");
        } else {
          // For an id like "primary:Movies/a.mp4", the text between the first and second colon is
          // appended to the root, giving "<root>/Movies/a.mp4". That path is returned only if the
          // file exists; otherwise the next root is tried.
          String[] parts = uriString.split(":");
          if (new File(directory + "/" + parts[1]).exists()) {
            return directory + "/" + parts[1];
          }
        }
      }

      if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
        return uri.getLastPathSegment();
      }

      // The cursor's display name becomes the copy's file name, and its size column is checked
      // against free space before copying.
      Cursor returnCursor = this.getContentResolver().query(uri, null, null, null, null);
      int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
      if (returnCursor.moveToFirst()) {
        long size = returnCursor.getLong(returnCursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
        if (!FileUtils.hasEnoughSpace(size)) {
          AppState.showShortToast(this, R.string.size_error);
          AlertDialog alertDialog = new AlertDialog.Builder(this).create();
          alertDialog.setTitle(getString(R.string.error));
          alertDialog.setMessage(getString(R.string.size_error));
          DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
              VideoPlayerActivity.this.finish();
            }
          };
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", positiveButton);
          alertDialog.show();
          return "";
        }
        return FileUtils.saveUriToFile(uri, returnCursor.getString(nameIndex));
      }
    } catch (Exception ignored) {
      if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
        return uri.getLastPathSegment();
      }

      Cursor returnCursor = this.getContentResolver().query(uri, null, null, null, null);
      int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
      if (returnCursor.moveToFirst()) {
        long size = returnCursor.getLong(returnCursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
        if (!FileUtils.hasEnoughSpace(size)) {
          AppState.showShortToast(this, R.string.size_error);
          AlertDialog alertDialog = new AlertDialog.Builder(this).create();
          alertDialog.setTitle(getString(R.string.error));
          alertDialog.setMessage(getString(R.string.size_error));
          String okay = getString(R.string.okay);
          DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
              VideoPlayerActivity.this.finish();
            }
          };
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, okay, positiveButton);
          alertDialog.show();
          return "";
        }
        return FileUtils.saveUriToFile(uri, returnCursor.getString(nameIndex));
      }
    }
    // Reached when the cursor has no first row.
    return "";
  }

  /**
   * Points the player view at a new path. It sets the title, the navigation bar height and the
   * playback callbacks, swaps the source URI and passes seeking on to the player. Callers update
   * playlistIndex first, since updateNavButtons at the end reads it.
   */
  public final void loadVideo(String path, boolean seeking) {
    this.currentPath = path;
    String name = "Unknown";
    try {
      // The title is the last path segment, e.g. "/sdcard/Movies/clip.mp4" gives "clip.mp4"; if
      // splitting fails it stays "Unknown".
      String[] parts = path.split("/");
      name = parts[parts.length - 1];
    } catch (Exception ignored) {
    }
    videoView = findViewById(R.id.video_view);
    videoView.getVideoInfo().f = name;
    VideoInfo videoInfo = videoView.getVideoInfo();
    Resources resources = getResources();
    // Navigation bar height, or 0 when the system defines none
    int navBarResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    videoInfo.s = navBarResId > 0 ? resources.getDimensionPixelSize(navBarResId) : 0;
    // Each load installs a new callback object. Its handlers read this activity's fields, so they
    // see the current playlist state and flags.
    videoView.getVideoInfo().r = new a0() {
      @Override
      public void onCompletion() {
        // Loop takes precedence: with both flags set only the loop branch runs, and with neither
        // set nothing follows completion.
        if (loopEnabled) {
          videoView.getPlayer().s(false);
        } else if (autoPlayEnabled) {
          onNext();
        }
      }

      @Override
      public void onNext() {
        // getNextVideoPath has already advanced playlistIndex when it returns a path. An empty
        // result at the end of the list leaves the current video loaded.
        String nextPath = getNextVideoPath();
        if (!nextPath.isEmpty()) {
          loadVideo(nextPath, false);
        }
      }

      @Override
      public void onPrevious() {
        // Walks backward to the nearest earlier entry of mode 0 or 2; with none, nothing changes.
        // For modes [0,1,0] at index 2, index 1 is skipped and index 0 is loaded.
        for (int i = playlistIndex - 1; i >= 0; i--) {
          if (0 == getPlaylist().get(i).mode || 2 == getPlaylist().get(i).mode) {
            playlistIndex = i;
            loadVideo(getPlaylist().get(i).details.path, false);
            return;
          }
        }
      }

      @Override
      public void onControllerHidden(boolean hidden) {
        // Controls and system bars move together: hidden controls also hide the bars, and shown
        // controls bring them back.
        setControlsHidden(VideoPlayerActivity.this, hidden);
        setSystemUiVisible(VideoPlayerActivity.this, !hidden);
      }

      @Override
      public void onRotate() {
        // Applies the orientation stored by the rotate menu item.
        setRequestedOrientation(requestedOrientation);
      }
    };
    String title = videoView.getVideoInfo().f;
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView mTitle = findViewById(R.id.tv_title);
    // tv_title carries the title when the layout has it; otherwise the toolbar title is used.
    if (mTitle != null) {
      mTitle.setText(title);
    } else {
      toolbar.setTitle(title);
    }
    videoView.getVideoInfo().q = highRes;
    VideoInfo colorInfo = videoView.getVideoInfo();
    colorInfo.k = Color.BLACK;
    colorInfo.g = 0;
    VideoInfo sourceInfo = videoView.c;
    Uri uri = Uri.parse(path);
    Uri previousUri = sourceInfo.i;
    // Release the player of the previous source before switching
    if (previousUri != null && !previousUri.equals(uri)) {
      c0.i.e(sourceInfo.d);
    }
    // Both fields receive the new URI, and the second is the one the comparison above reads on the
    // next call.
    sourceInfo.c = uri;
    sourceInfo.i = uri;
    videoView.getPlayer().s(seeking);
    videoView.getVideoInfo().e = true;
    updateNavButtons();
  }

  /**
   * Pausing acts only when the player reports playing: the play view is set to state 2 and the
   * player is paused directly. Resuming instead clicks the play view, so its own click handler
   * runs as if tapped. Nothing happens before videoView is set or while it has no controller.
   */
  public final void setPlaybackPaused(boolean paused) {
    if (videoView != null && videoView.getMediaController() != null) {
      k.a.a.a.a controller = videoView.getMediaController();
      if (paused) {
        m player = controller.f.getPlayer();
        // c(id) selects a view, b then holds it
        e.f.b.b.a controls = controller.d;
        controls.c(R.id.app_video_play);
        PlayPauseView pauseView = (PlayPauseView) controls.b;
        boolean playing = player.isPlaying();
        if (playing) {
          pauseView.setState(2);
          player.pause();
          controller.f.getVideoInfo().b(false);
        }
      } else {
        e.f.b.b.a controls = controller.d;
        controls.c(R.id.app_video_play);
        controls.b.callOnClick();
      }
    }
  }

  /**
   * Clicks the play view through the controller. Media keys, focus return and the end-of-call
   * event use this; it does nothing without a player view or controller.
   */
  public final void clickPlayButton() {
    if (videoView != null && videoView.getMediaController() != null) {
      e.f.b.b.a controls = ((k.a.a.a.c_2) videoView.getMediaController()).d;
      controls.c(R.id.app_video_play);
      controls.b.callOnClick();
    }
  }

  /**
   * Picks the video and records statistics. Playlist opens scan from the intent's position extra
   * to the first playable entry. External opens read the intent data, or the first clip item, and
   * convert it to a path. A non-blank path is loaded and counted, and a sticky SessionArgs event
   * is posted; otherwise an error toast is shown.
   */
  public final void loadIntentVideo() {
    try {
      registerMediaSession();
    } catch (Exception ignored) {
    }
    // This must run before the first getPlaylist call below, which returns an empty list for
    // external opens; that empty list routes them to the intent-data branch.
    if (!getIntent().getBooleanExtra("is_from_app", false)) {
      fromExternalApp = true;
    }
    highRes = getIntent().getBooleanExtra("is_high_res", false);
    String path = null;
    if (!getPlaylist().isEmpty()) {
      int filePosition = getIntent().getIntExtra("position", 0);
      // With position 2 and modes [0,1,1,2], indexes 2 and 3 are checked and index 3 is chosen. If
      // no playable entry follows the position, path stays null.
      for (int i = filePosition; i < getPlaylist().size(); i++) {
        int mode = getPlaylist().get(i).mode;
        // Entries of type 0 or 2 are playable videos
        if (0 == mode || 2 == mode) {
          playlistIndex = i;
          path = getPlaylist().get(i).details.path;
          break;
        }
      }
    } else {
      // Video opened from another app
      Intent intent = getIntent();
      Uri uri = intent.getData();

      if (uri == null) {
        try {
          ClipData clipData = intent.getClipData();
          ClipData.Item firstItem = clipData.getItemAt(0);
          if (firstItem != null) {
            uri = firstItem.getUri();
          }
        } catch (Exception ignored) {
        }
      }
      if (null == uri) {
        uri = Uri.parse("");
      }
      this.uriString = uri.toString();
      if (this.uriString.startsWith("file://")) {
        path = uri.getPath();
      } else {
        try {
          path = getPathFromUri(uri);
        } catch (Exception ignored) {
        }
      }
      if (path == null) {
        path = uri.getPath();
      }
    }
    if (FileUtils.isNotBlank(path)) {
      try {
        loadVideo(path, false);
      } catch (Exception ignored) {
      }

      // Both counters grow once per non-blank path, even if loadVideo threw.
      // key_video_screen_count is the key also passed to tryShowInterstitial and loadInterstitial.
      int videosWatchedForRating = Prefs.getInt("key_rating_threshold_count", 0);
      videosWatchedForRating++;
      Prefs.putInt("key_rating_threshold_count", videosWatchedForRating);
      int videoScreenCount = Prefs.getInt("key_video_screen_count", 0);
      videoScreenCount++;
      Prefs.putInt("key_video_screen_count", videoScreenCount);
      try {
        // The format is the text after the last dot of the title, e.g. "clip.mp4" gives "mp4"; a
        // title without a dot yields the whole title.
        String[] strings = videoView.getVideoInfo().f.split("\\.");
        long w = 0, h = 0;
        Bundle bundle = new Bundle();

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
          metaRetriever.setDataSource(path);
          // If the source cannot be read or a dimension is missing, parsing throws and the
          // remaining values stay 0. The retriever is released either way.
          w = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
          h = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception none) {
        }
        metaRetriever.release();

        bundle.putString("video_format", strings[strings.length - 1]);
        bundle.putInt("video_duration", videoView.getPlayer().getDuration());
        bundle.putLong("video_size", new File(path).length());
        bundle.putLong("video_width", w);
        bundle.putLong("video_height", h);
        bundle.putInt("night_mode", Prefs.getBoolean("key_night_mode", false)
            ? 1 : 0);
        if (FileUtils.isNotBlank(uriString)) {
          bundle.putString("video_uri", uriString);
        }
        // Posted sticky, so a subscriber registering later still gets the latest play info. Any
        // failure above drops the event silently.
        EventBus.getDefault().postSticky(new SessionArgs("video_play_info",
            bundle));
      } catch (Exception e) {
      }
    } else {
      AppState.showShortToast(this, R.string.error);
    }
  }

  /**
   * Registers the noisy-audio and media-button receiver and creates an active media session; only
   * onMediaButtonEvent has a body among its callbacks. The guard checks only mediaSession, which
   * onStop releases and clears, so each onStart after a stop runs the whole registration again.
   */
  public final void registerMediaSession() throws Exception {
    if (mediaSession != null) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
    intentFilter.setPriority(1000);
    // On Tiramisu and later, registerReceiver is given an explicit export flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(noisyReceiver, intentFilter, RECEIVER_EXPORTED);
    } else {
      registerReceiver(noisyReceiver, intentFilter);
    }

    mediaSession = new MediaSessionCompat(this, "Music Player");
    mediaSession.setCallback(new MediaSessionCompat.Callback() {
      @Override
      public void onPlay() {
        // no-op
      }

      @Override
      public void onPause() {
        // no-op
      }

      @Override
      public void onSkipToNext() {
        // no-op
      }

      @Override
      public void onSkipToPrevious() {
        // no-op
      }

      @Override
      public void onStop() {
        // no-op
      }

      @Override
      public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // A press within 500 ms of the previous one is reported unhandled and still moves the
        // timestamp forward. For presses at 1000, 1300 and 1700 ms, the first acts and the other
        // two are dropped, since 1700 is within 500 ms of 1300.
        long now = System.currentTimeMillis();
        if (now < lastMediaButtonTime + 500) {
          lastMediaButtonTime = System.currentTimeMillis();
          return false; // Ignore presses that follow within 500 ms.
        }
        lastMediaButtonTime = System.currentTimeMillis();
        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
          KeyEvent event = mediaButtonEvent.getParcelableExtra(
              Intent.EXTRA_KEY_EVENT);
          if (event == null) {
            return false;
          }
          int keycode = event.getKeyCode();
          // Headset hook and play/pause both click the play view unconditionally. The dedicated
          // play key clicks only when the player is not playing, and the pause key goes through
          // setPlaybackPaused.
          if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
              || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            clickPlayButton();
          } else if (keycode == KeyEvent.KEYCODE_MUTE) {
            toggleMute();
          } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (videoView != null && !videoView.getPlayer().isPlaying()) {
              clickPlayButton();
            }
          } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            setPlaybackPaused(true);
          } else {
            switch (keycode) {
              // Stop finishes the activity. Next and previous call methods on the controller's
              // video info, and only when a controller exists.
              case KeyEvent.KEYCODE_MEDIA_STOP:
                finish();
                break;
              case KeyEvent.KEYCODE_MEDIA_NEXT: {
                if (videoView != null && videoView.getMediaController() != null) {
                  k.a.a.a.c_2 controller = (k.a.a.a.c_2) videoView.getMediaController();
                  controller.f.getVideoInfo().d();
                }
              }
              break;
              case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                if (videoView != null && videoView.getMediaController() != null) {
                  k.a.a.a.c_2 controller = (k.a.a.a.c_2) videoView.getMediaController();
                  controller.f.getVideoInfo().e();
                }
              }
              break;
              default:
                break;
            }
          }
        }

        // Past the debounce, any intent with a key event returns true, even for unmatched key
        // codes; intents with another action return true as well.
        return true;
      }
    }, null);

    // The flags ask for media button and transport control handling; setActive makes the session
    // eligible to receive them.
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    mediaSession.setActive(true);
  }

  @Override
  public void onBackPressed() {
    // When exitRequested is set, the back press is swallowed. Otherwise the parent may show an
    // interstitial under the video-screen counter key, and then the activity finishes without
    // calling super.onBackPressed.
    if (exitRequested) {
      return;
    }

    tryShowInterstitial("key_video_screen_count");
    finish();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Losing focus pauses a playing video, and regaining it clicks play if the video is not
    // playing, which also resumes a video the user paused. While stopped, a pause is requested
    // either way. Errors are ignored.
    super.onWindowFocusChanged(hasFocus);
    try {
      if (videoView == null) {
        return;
      }
      if (stopped) {
        setPlaybackPaused(true);
      } else {
        if (!hasFocus) {
          if (videoView.getPlayer().isPlaying()) {
            setPlaybackPaused(true);
          }
        } else {
          if (!videoView.getPlayer().isPlaying()) {
            clickPlayButton();
          }
        }
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Marks the activity as started, subscribes to call state and recreates the media session that
    // onStop released; each step ignores its own failure.
    started = true;
    stopped = false;
    try {
      TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception ignored) {
    }
    try {
      registerMediaSession();
    } catch (Exception ignored) {
    }
  }

  /**
   * Turns call state into Counter events for onEvent(Counter). Ringing or off-hook posts action
   * 102, which pauses, and idle after such a call posts 101, which clicks play. Idle without a
   * preceding call posts nothing.
   */
  public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
      switch (state) {
        case TelephonyManager.CALL_STATE_OFFHOOK:
        case TelephonyManager.CALL_STATE_RINGING: {
          inCall = true;
          Counter counter = new Counter();
          counter.action = 102;
          EventBus.getDefault().post(counter);
          break;
        }
        case TelephonyManager.CALL_STATE_IDLE:
          if (inCall) {
            Counter counter = new Counter();
            counter.action = 101;
            EventBus.getDefault().post(counter);
            inCall = false;
          }
          break;
        default:
          break;
      }
      super.onCallStateChanged(state, phoneNumber);
    }
  };

  @Override
  public void onStop() {
    // Unsubscribes from call state and releases the media session. Clearing inCall means no resume
    // is posted for a call in progress at stop time. If no session exists, release throws and the
    // exception is ignored.
    super.onStop();
    stopped = true;
    started = false;
    inCall = false;
    try {
      TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    } catch (Exception ignored) {
    }
    try {
      mediaSession.release();
      mediaSession = null;
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onPause() {
    // A playing video is paused directly, and its controls are shown 300 ms later; nothing happens
    // when it is already paused.
    super.onPause();
    try {
      if (videoView != null && videoView.getPlayer() != null) {
        if (videoView.getPlayer().isPlaying()) {
          videoView.getPlayer().pause();
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              setControlsHidden(VideoPlayerActivity.this, false);
            }
          }, 300);
        }
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onDestroy() {
    // Unregisters the receiver and deletes the whole AppConfig.externalFilesPath directory tree on
    // every destroy.
    super.onDestroy();
    if (noisyReceiver != null) {
      unregisterReceiver(noisyReceiver);
    }
    FileUtils.deleteRecursively(AppConfig.externalFilesPath);
  }

  /**
   * Scans forward from playlistIndex for the next entry of mode 0 or 2 and stores its index as a
   * side effect. With modes [0,1,2] at index 0 it skips index 1, sets index 2 and returns that
   * path. From index 2, or on an empty list, it returns "".
   */
  public String getNextVideoPath() {
    int newIndex = playlistIndex;
    while (true) {
      newIndex++;
      if (newIndex >= getPlaylist().size()) {
        return "";
      }
      if (0 == getPlaylist().get(newIndex).mode
          || 2 == getPlaylist().get(newIndex).mode) {
        playlistIndex = newIndex;
        return getPlaylist().get(newIndex).details.path;
      }
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(FlagState permissionAllowed) {
    // A grant starts loading; a denial shows a toast. On Android M and later, a false rationale
    // result opens this app's settings page, falling back to the applications list if that
    // activity is missing. A true result runs the permission check again and loads on success.
    if (permissionAllowed.granted) {
      loadIntentVideo();
    } else {
      AppState.showShortToast(this, R.string.please_allow_permissions);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        boolean showRationale = shouldShowRequestPermissionRationale(
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!showRationale) {
          try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
          }
        } else {
          if (LApplication.checkPermission(this, 101)) {
            loadIntentVideo();
          }
        }
      }
    }
  }

  /**
   * Passes the controller two flags. A gets true whenever any entry follows playlistIndex,
   * whatever its mode. B gets true only when an earlier entry has mode 0 or 2. With size 3 at
   * index 2, A gets false; for external opens the list is empty, so both get false.
   */
  public final void updateNavButtons() {
    if (videoView != null && videoView.getMediaController() != null) {
      if (playlistIndex < getPlaylist().size() - 1) {
        ((k.a.a.a.c_2) videoView.getMediaController()).A(true);
      } else {
        ((k.a.a.a.c_2) videoView.getMediaController()).A(false);
      }
      if (playlistIndex > 0) {
        boolean atEnd = true;
        for (int i = playlistIndex - 1; i >= 0; i--) {
          if (0 == getPlaylist().get(i).mode
              || 2 == getPlaylist().get(i).mode) {
            atEnd = false;
            break;
          }
        }
        if (!atEnd) {
          ((k.a.a.a.c_2) videoView.getMediaController()).B(true);
          return;
        }
      }
      ((k.a.a.a.c_2) videoView.getMediaController()).B(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(Counter counter) {
    // Events are ignored unless started. Action 102 pauses and 101 clicks play, matching the
    // values phoneStateListener posts.
    if (!started) {
      return;
    }
    if (102 == counter.action) {
      setPlaybackPaused(true);
    } else if (101 == counter.action) {
      clickPlayButton();
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(SelectionState selectionState) {
    // The parent's handler runs first, and ads load only for updated selections.
    super.onEvent(selectionState);
    if (!selectionState.updated) {
      return;
    }
    loadAds();
  }

  /**
   * Builds a banner from remote config, adds it hidden to controlsLayout with a BannerAdListener
   * and requests an ad. The video interstitial is requested afterwards regardless. An unknown
   * banner type leaves adSize null and skips the banner.
   */
  public final void loadAds() {
    LinearLayout linearLayout = controlsLayout;
    String bannerId = remoteConfigManager.remoteConfig.getString("ad_id_banner_video");
    String adType = remoteConfigManager.remoteConfig.getString("ad_type_banner_video");
    AdSize adSize = null;
    long bannerIndex = remoteConfigManager.remoteConfig.getLong("ad_banner_first_index");
    long bannerFrequency = remoteConfigManager.remoteConfig.getLong("ad_banner_frequency");
    if (adType.equals("adaptive_banner")) {
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      float density = outMetrics.density;
      float adWidthPixels = outMetrics.widthPixels;
      // The adaptive width is in dp: 1080 px at density 2.75 gives 392.7, truncated to 392.
      int adWidth = (int) (adWidthPixels / density);
      adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    } else if (adType.equals("smart_banner")) {
      adSize = AdSize.SMART_BANNER;
    } else if (adType.equals("banner")) {
      adSize = AdSize.BANNER;
    }
    // The banner also needs the app-open count to reach the configured minimum. It is skipped when
    // controlsLayout holds exactly one child, e.g. once a banner was added to an empty layout, so
    // repeated calls do not add a second one.
    if (FileUtils.isRewardAdActive(remoteConfigManager)
        && Prefs.getInt("key_app_open_count", 0) >= remoteConfigManager.remoteConfig.getLong("min_count_for_showing_ads")
        && adSize != null
        && 1 != linearLayout.getChildCount()) {
      final AdView adView = new AdView(this);
      adView.setAdSize(adSize);
      adView.setAdUnitId(bannerId);
      adView.setVisibility(View.GONE);
      linearLayout.addView(adView);
      adView.setAdListener(new BannerAdListener(this, adView));
      AdRequest adRequest = FileUtils.buildAdRequest();
      adView.loadAd(adRequest);
    }
    loadInterstitial(remoteConfigManager.remoteConfig.getString("ad_id_interstitial_video"),
        "key_video_screen_count");
  }

  /**
   * Flips the player state by passing the opposite of k() to r(). The mute menu handler follows
   * this with invalidateOptionsMenu so the icon tint is redone.
   */
  public final void toggleMute() {
    if (videoView.getPlayer().k()) {
      videoView.getPlayer().r(false);
    } else {
      videoView.getPlayer().r(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.toolbar_menu_video, menu);

    // Tracks from j() whose type is 2 are counted. With none, the audio-track item is disabled,
    // and onOptionsItemSelected then ignores it.
    if (videoView != null) {
      ITrackInfo[] tracks = videoView.getPlayer().j();
      int audioTracksCount = 0;
      for (int i = 0; i < tracks.length; i++) {
        if (tracks[i].getTrackType() == 2) {
          audioTracksCount++;
        }
      }
      if (audioTracksCount == 0) {
        menu.findItem(R.id.action_audio_track).setEnabled(false);
      }
    }

    // Loop and auto-play are loaded here, so both stay false before the menu exists. When both are
    // stored true, only loop is checked.
    this.loopEnabled = Prefs.getBoolean("key_loop", false);
    this.autoPlayEnabled = Prefs.getBoolean("key_auto_play", false);
    if (loopEnabled) {
      menu.findItem(R.id.action_loop_video).setChecked(true);
    } else if (autoPlayEnabled) {
      menu.findItem(R.id.action_auto_play).setChecked(true);
    }

    // Kept so the loop and auto-play handlers can update the checkmarks.
    this.optionsMenu = menu;
    try {
      // The mute icon is tinted with the primary color when k() is true and white otherwise.
      // mutate keeps the tint from spreading to other users of the same drawable.
      if (videoView.getPlayer().k()) {
        MenuItem item = menu.findItem(R.id.action_mute);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
          drawable.mutate();
          drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
      } else {
        MenuItem item = menu.findItem(R.id.action_mute);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
          drawable.mutate();
          drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
        }
      }
    } catch (Exception e) {
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (R.id.action_rotate == menuItem.getItemId()) {
      // Only the target orientation is stored here; setRequestedOrientation runs in the onRotate
      // callback. From the initial -1 it picks sensor landscape, and from either landscape mode it
      // picks portrait.
      rotating = true;
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
      } else {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
      k.a.a.a.c_2 controller = (k.a.a.a.c_2) videoView.getMediaController();
      controller.w(100);
    } else if (R.id.action_audio_track == menuItem.getItemId()) {
      if (menuItem.isEnabled()) {
        k.a.a.a.c_2 controller = (k.a.a.a.c_2) videoView.getMediaController();
        controller.w(101);
      }
    } else if (R.id.action_mute == menuItem.getItemId()) {
      toggleMute();
      invalidateOptionsMenu();
    } else if (R.id.action_loop_video == menuItem.getItemId()) {
      // Turning loop on also turns auto-play off in the field, the menu and preferences, and the
      // auto-play branch mirrors this, keeping the two exclusive from here on.
      if (loopEnabled) {
        this.loopEnabled = false;
        Prefs.putBoolean("key_loop", false);
        optionsMenu.findItem(R.id.action_loop_video).setChecked(false);
      } else {
        this.loopEnabled = true;
        this.autoPlayEnabled = false;
        optionsMenu.findItem(R.id.action_loop_video).setChecked(true);
        optionsMenu.findItem(R.id.action_auto_play).setChecked(false);
        Prefs.putBoolean("key_loop", true);
        Prefs.putBoolean("key_auto_play", false);
      }
    } else if (R.id.action_auto_play == menuItem.getItemId()) {
      if (autoPlayEnabled) {
        this.autoPlayEnabled = false;
        optionsMenu.findItem(R.id.action_auto_play).setChecked(false);
        Prefs.putBoolean("key_auto_play", false);
      } else {
        this.autoPlayEnabled = true;
        this.loopEnabled = false;
        Prefs.putBoolean("key_loop", false);
        optionsMenu.findItem(R.id.action_auto_play).setChecked(true);
        optionsMenu.findItem(R.id.action_loop_video).setChecked(false);
        Prefs.putBoolean("key_auto_play", true);
      }
    } else if (R.id.action_playback_speed == menuItem.getItemId()) {
      PlaybackSpeedDialog speedDialog = new PlaybackSpeedDialog(this);
      speedDialog.show();
    } else if (R.id.action_share_video == menuItem.getItemId()) {
      // Shares by posting an ItemList holding one AdItem of mode 0 that wraps the current path.
      String path = this.currentPath;
      ArrayList<AdItem> arrayList = new ArrayList<>();
      FileItem fileItem = new FileItem();
      fileItem.path = path;
      arrayList.add(new AdItem(0, fileItem));
      EventBus.getDefault().post(new ItemList(arrayList));
    }
    // Every item, handled here or not, also reaches the parent handler.
    return super.onOptionsItemSelected(menuItem);
  }
}
