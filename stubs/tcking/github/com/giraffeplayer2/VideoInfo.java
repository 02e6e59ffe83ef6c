// Stand-in for giraffeplayer2's VideoInfo: a VideoView's source and settings; reports to its listener.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.UUID;

import app.tasks.a0;

public class VideoInfo {
    // title
    public String f;
    // bottom inset (navigation bar height)
    public int s;
    public a0 r;
    // high resolution
    public boolean q;
    // background colour
    public int k;
    public int g;
    public boolean e;
    // the source, and the last source set
    public Uri c;
    public Uri i;
    public String d = UUID.randomUUID().toString();

    public void b(boolean hidden) {
        if (r != null) {
            r.onControllerHidden(hidden);
        }
    }

    public void d() {
        if (r != null) {
            r.onNext();
        }
    }

    public void e() {
        if (r != null) {
            r.onPrevious();
        }
    }
}
