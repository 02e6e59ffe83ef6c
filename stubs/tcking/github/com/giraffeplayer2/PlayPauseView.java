// Stand-in for giraffeplayer2's PlayPauseView: the controller's play/pause button.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PlayPauseView extends ImageView {
    // 1 = playing, 2 = paused
    public int state;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(1);
    }

    public void setState(int state) {
        this.state = state;
        setImageResource(state == 2 ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }
}
