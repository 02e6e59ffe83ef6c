// Stand-in for Glide's internal image type reader (no public Glide name holds it).
package e.d.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface l {
    ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
}
