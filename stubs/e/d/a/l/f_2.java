// Stand-in for Glide's internal reader that asks a parser for a stream's image type.
package e.d.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public class f_2 implements l {
    public final InputStream stream;

    public f_2(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
        try {
            return parser.getType(stream);
        } finally {
            stream.reset();
        }
    }
}
