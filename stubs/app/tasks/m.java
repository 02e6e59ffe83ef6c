// Stand-in for the video library's player (obfuscated app.tasks.m): keeps the state, decodes nothing.
package app.tasks;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import tcking.github.com.giraffeplayer2.VideoInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class m {
    public final VideoInfo info;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ITrackInfo[] tracks = new ITrackInfo[0];
    public boolean playing;
    public boolean muted;
    public float speed = 1f;
    public int duration;
    public int position;
    public long startedAt;
    public final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = 0;
            info.r.onCompletion();
        }
    };

    public m(VideoInfo info) {
        this.info = info;
    }

    // Loads the source of the VideoInfo (resume: keeps the loaded one and its position), then plays
    public void s(boolean resume) {
        pause();
        if (!resume) {
            c0.i.players.put(info.d, this);
            position = 0;
            duration = 0;
            tracks = new ITrackInfo[0];
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(info.c.getPath());
                if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                    tracks = new ITrackInfo[] {new ITrackInfo() {
                        @Override
                        public int getTrackType() {
                            return 2;
                        }
                    }};
                }
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        // An unknown duration has no known end
        if (duration > 0) {
            handler.postDelayed(end, (long) ((duration - position) / speed));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (playing) {
            position += (int) ((SystemClock.uptimeMillis() - startedAt) * speed);
        }
        playing = false;
        handler.removeCallbacks(end);
    }

    public int getDuration() {
        return duration;
    }

    public boolean k() {
        return muted;
    }

    public void r(boolean mute) {
        muted = mute;
    }

    public ITrackInfo[] j() {
        return tracks;
    }

    public void setSpeed(float value) {
        boolean wasPlaying = playing;
        pause();
        speed = value;
        if (wasPlaying) {
            s(true);
        }
    }
}
