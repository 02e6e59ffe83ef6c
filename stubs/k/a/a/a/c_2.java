// Stand-in for giraffeplayer2's default media controller (obfuscated k.a.a.a.c_2): play/pause, next, previous.
package k.a.a.a;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;

import java.util.ArrayList;

import app.tasks.m;
import tcking.github.com.giraffeplayer2.PlayPauseView;
import tcking.github.com.giraffeplayer2.VideoView;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class c_2 extends a implements View.OnClickListener {
    public final View root;

    public c_2(VideoView videoView) {
        f = videoView;
        root = LayoutInflater.from(videoView.getContext()).inflate(R.layout.player_controller, videoView, false);
        videoView.addView(root);
        d = new e.f.b.b.a(root);
        d.c(R.id.app_video_play).b.setOnClickListener(this);
        d.c(R.id.app_video_next).b.setOnClickListener(this);
        d.c(R.id.app_video_previous).b.setOnClickListener(this);
        videoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.app_video_play) {
            m player = f.getPlayer();
            if (player.isPlaying()) {
                player.pause();
                ((PlayPauseView) view).setState(2);
            } else {
                player.s(true);
                ((PlayPauseView) view).setState(1);
            }
        } else if (view.getId() == R.id.app_video_next) {
            f.getVideoInfo().d();
        } else if (view.getId() == R.id.app_video_previous) {
            f.getVideoInfo().e();
        } else {
            // A tap on the video shows or hides the controller
            boolean hide = root.getVisibility() == View.VISIBLE;
            root.setVisibility(hide ? View.GONE : View.VISIBLE);
            f.getVideoInfo().b(hide);
        }
    }

    // Enables the next button
    public void A(boolean enabled) {
        d.c(R.id.app_video_next).b.setEnabled(enabled);
    }

    // Enables the previous button
    public void B(boolean enabled) {
        d.c(R.id.app_video_previous).b.setEnabled(enabled);
    }

    // 100: rotate request to the listener; 101: the audio track chooser
    public void w(int what) {
        if (what == 100) {
            f.getVideoInfo().r.onRotate();
        } else if (what == 101) {
            ArrayList<String> names = new ArrayList<>();
            for (ITrackInfo track : f.getPlayer().j()) {
                if (track.getTrackType() == 2) {
                    names.add(f.getContext().getString(R.string.player_audio_track_item, names.size() + 1));
                }
            }
            new AlertDialog.Builder(f.getContext()).setTitle(R.string.player_audio_track)
                .setItems(names.toArray(new String[0]), null).show();
        }
    }
}
