// Stand-in for giraffeplayer2's media controller type (obfuscated k.a.a.a.a).
package k.a.a.a;

import tcking.github.com.giraffeplayer2.VideoView;

public abstract class a {
    public VideoView f;
    public e.f.b.b.a d;
}
