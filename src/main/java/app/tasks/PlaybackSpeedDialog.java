/*
 * Shows the fixed speed list in a dialog and applies the picked speed to the player behind the
 * activity's video view.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;

import tcking.github.com.giraffeplayer2.VideoView;

// The player's playback-speed dialog: the chosen speed is applied to the activity's player
public class PlaybackSpeedDialog {
    /**
     * The dialog reports the index of the picked row, so the labels built in show() and the lookup
     * in onClick depend on this array keeping one order.
     */
    public static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    public final Activity activity;

    public PlaybackSpeedDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        String[] names = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            // Labels come from float-to-string concatenation, e.g. 0.5f gives "0.5x" and 1f gives
            // "1.0x".
            names[i] = SPEEDS[i] + "x";
        }
        new AlertDialog.Builder(activity).setTitle(R.string.player_playback_speed)
            .setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The view is looked up on each click rather than kept, so the activity's
                    // current layout must contain R.id.video_view.
                    VideoView videoView = activity.findViewById(R.id.video_view);
                    videoView.getPlayer().setSpeed(SPEEDS[which]);
                }
            }).show();
    }
}
