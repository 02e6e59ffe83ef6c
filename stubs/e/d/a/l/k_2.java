// Stand-in for Glide's internal orientation reader (no public Glide name holds it).
package e.d.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface k_2 {
    int a(ImageHeaderParser parser) throws IOException;
}
