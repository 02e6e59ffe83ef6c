// Stand-in for Glide's internal reader that asks a parser for a stream's orientation.
package e.d.a.l;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;

public class i_2 implements k_2 {
    public final InputStream stream;
    public final ArrayPool pool;

    public i_2(InputStream stream, ArrayPool pool) {
        this.stream = stream;
        this.pool = pool;
    }

    @Override
    public int a(ImageHeaderParser parser) throws IOException {
        try {
            return parser.getOrientation(stream, pool);
        } finally {
            stream.reset();
        }
    }
}
