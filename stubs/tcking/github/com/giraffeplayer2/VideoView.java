// Stand-in for giraffeplayer2's VideoView: a FrameLayout holding the player and its media controller.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.tasks.m;
import k.a.a.a.c_2;

public class VideoView extends FrameLayout {
    public final VideoInfo c = new VideoInfo();
    public final m player = new m(c);
    public final c_2 controller;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new c_2(this);
    }

    public VideoInfo getVideoInfo() {
        return c;
    }

    public m getPlayer() {
        return player;
    }

    public k.a.a.a.a getMediaController() {
        return controller;
    }
}
