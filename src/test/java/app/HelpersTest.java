/*
 * Unit checks for the helper layer: class-loader native-library patching, HTTP method rules and
 * small Kotlin-style utilities, HttpRequest against a local server, object pools, image header
 * parsing, file formatting, storage queries and remote-config gates. Fake classes stand in for the
 * fields that the reflection helpers look up. A JDK HttpServer serves status-coded paths, and
 * Robolectric shadows supply external storage, StatFs and settings. Each test calls the helpers
 * directly and asserts on their results.
 */
package app;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.*;

import androidx.core.util.Pools.Pool;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import app.compat.CompatKt;
import app.media.AppState;
import app.media.scan.*;
import app.network.HttpRequest;
import app.network.HttpRequest.HttpException;
import app.pool.*;
import app.remoteconfig.RemoteConfigManager;
import app.tasks.ForwardingRunnable;
import kotlin.jvm.internal.Reflection;
import okhttp3.HttpUrl;
import player.core.prefs.Prefs;

import static org.junit.Assert.*;

public class HelpersTest extends AppTest {

    /**
     * Carries the private field and method names that the CompatKt helpers reach by reflection.
     * nativeLibraryDirectories is typed Object so one class can hold either a List or a File[].
     */
    static class PathList {
        private Object nativeLibraryDirectories;
        private List<File> systemNativeLibraryDirectories = List.of(new File("/system/lib"));
        private Object[] nativeLibraryPathElements;
        PathList(Object dirs) { nativeLibraryDirectories = dirs; }
        private Object[] makePathElements(List<File> dirs) { return dirs.toArray(); }
        /**
         * The three-argument overload returns {"legacy", count}. This lets the test see that the
         * legacy helper chose this overload and how many folders it passed.
         */
        private Object[] makePathElements(List<File> dirs, File optimized, List<IOException> errors) { return new Object[]{"legacy", dirs.size()}; }
    }

    /**
     * A plain ClassLoader subclass with a private pathList field, which is what the helpers read
     * reflectively.
     */
    static class Loader extends ClassLoader {
        private final PathList pathList;
        Loader(PathList pathList) { this.pathList = pathList; }
    }

    /**
     * Exposes a PoolState so the pool can flag whether the item is currently held in the pool.
     */
    static class Item implements Pools.Poolable {
        final PoolState.Default state = new PoolState.Default();
        public PoolState getPoolState() { return state; }
    }

    static final File APP_LIB = new File("/app/lib");

    // The native library folder goes first in each of the class loader's three forms
    @Test
    public void nativeLibraryFolderAddedToClassLoader() throws Exception {
        File dir = new File("/data/lib");
        List<File> dirs = new ArrayList<>(List.of(APP_LIB));
        // The anonymous subclasses make the helper find pathList and its fields on a superclass
        // rather than on the runtime class itself.
        PathList list = new PathList(dirs) {};
        CompatKt.addNativeLibraryDir(new Loader(list) {}, dir);
        // The list is changed in place: the new folder goes first, then the existing /app/lib,
        // then the system folder. The path elements are rebuilt from that combined list.
        assertEquals(List.of(dir, APP_LIB, new File("/system/lib")), dirs);
        assertArrayEquals(dirs.toArray(), list.nativeLibraryPathElements);

        PathList legacy = new PathList(new ArrayList<>(List.of(APP_LIB)));
        CompatKt.addNativeLibraryDirLegacy(new Loader(legacy), dir);
        // Here the count is 3: /data/lib, /app/lib and /system/lib.
        assertArrayEquals(new Object[]{"legacy", 3}, legacy.nativeLibraryPathElements);

        PathList array = new PathList(new File[]{APP_LIB});
        CompatKt.prependNativeLibraryDir(new Loader(array), dir);
        // In the array form the field is replaced by a new array with the folder prepended.
        assertArrayEquals(new File[]{dir, APP_LIB}, (File[]) array.nativeLibraryDirectories);
        // A bare ClassLoader has no pathList field, so the lookup fails with NoSuchFieldException.
        assertThrows(NoSuchFieldException.class, () -> CompatKt.addNativeLibraryDir(new ClassLoader() {}, dir));
    }

    // Thread check, request-body rules and the Kotlin helpers
    @Test
    public void compatHelpers() throws Exception {
        // Passes on the test's main thread. On a new thread it throws IllegalStateException, which
        // FutureTask wraps in ExecutionException.
        CompatKt.checkMainThread();
        FutureTask<Void> off = new FutureTask<>(CompatKt::checkMainThread, null);
        new Thread(off).start();
        assertTrue(assertThrows(ExecutionException.class, off::get).getCause() instanceof IllegalStateException);

        assertTrue(CompatKt.requiresRequestBody("MOVE") && CompatKt.requiresRequestBody("PUT"));
        // Method names are matched case-sensitively, so lower-case "post" does not count.
        assertFalse(CompatKt.requiresRequestBody("GET") || CompatKt.requiresRequestBody("post"));
        assertTrue(CompatKt.allowsRequestBody("POST") && CompatKt.allowsRequestBody("OPTIONS"));
        assertFalse(CompatKt.allowsRequestBody("GET") || CompatKt.allowsRequestBody("HEAD"));

        // Capacity follows expected / 0.75 + 1, truncated: 2 gives 3.67, stored as 3, and 12 gives
        // 16 + 1 = 17. At 1 << 30 the result is capped at Integer.MAX_VALUE.
        assertEquals(3, CompatKt.expectedToCapacity(2));
        assertEquals(17, CompatKt.expectedToCapacity(12));
        assertEquals(Integer.MAX_VALUE, CompatKt.expectedToCapacity(1 << 30));

        // Primitive Kotlin classes map to their boxed Java types, void maps to Void, and reference
        // types are returned unchanged.
        assertEquals(Integer.class, CompatKt.javaObjectType(Reflection.getOrCreateKotlinClass(int.class)));
        assertEquals(Void.class, CompatKt.javaObjectType(Reflection.getOrCreateKotlinClass(void.class)));
        assertEquals(String.class, CompatKt.javaObjectType(Reflection.getOrCreateKotlinClass(String.class)));

        // Ignoring case replaces both X and x. With the extra argument 4 the upper-case X stays
        // and only the lower-case x changes.
        assertEquals("a-b-", CompatKt.replaceString("aXbx", "x", "-", true));
        assertEquals("aXb-", CompatKt.replaceString("aXbx", "x", "-", true, 4));
        // An empty search string inserts the replacement before, between and after every
        // character.
        assertEquals("-a-b-", CompatKt.replaceString("ab", "", "-", false));
        String source = "abc";
        // When nothing matches, the very same String instance comes back.
        assertSame(source, CompatKt.replaceString(source, "z", "-", false));

        assertEquals(2, CompatKt.collectionSizeOrDefault(List.of(1, 2), 9));
        // A bare Iterable (the lambda) has no size, so the default 9 is returned.
        assertEquals(9, CompatKt.collectionSizeOrDefault(() -> List.of(1).iterator(), 9));
        List<String> single = CompatKt.toSingletonList("a");
        assertEquals(List.of("a"), single);
        // The singleton list is immutable.
        assertThrows(UnsupportedOperationException.class, () -> single.add("b"));

        // The result takes the sign of the divisor: -7 = 3 × -3 + 2, so the result is 2 where %
        // would give -1.
        assertEquals(2, CompatKt.floorMod(-7, 3));
        assertEquals(1, CompatKt.floorMod(7, 3));
        assertEquals(0, CompatKt.floorMod(-6, 3));

        // Compares "ell" in "Hello" with "ELL" in "xELL", both three characters from offset 1.
        // They match only when case is ignored.
        assertTrue(CompatKt.regionMatchesWith("Hello", 1, "xELL", 1, 3, true));
        assertFalse(CompatKt.regionMatchesWith("Hello", 1, "xELL", 1, 3, false));
        // U+03F4 and U+03B8 still differ after upper-casing and agree only after lower-casing, so
        // the check needs both case forms.
        assertTrue(CompatKt.charsEqualIgnoreCase('a', 'A', true) && CompatKt.charsEqualIgnoreCase('\u03f4', '\u03b8', true));
        assertFalse(CompatKt.charsEqualIgnoreCase('a', 'A', false) || CompatKt.charsEqualIgnoreCase('a', 'b', true));

        // Keeps the encoded path plus the query, without scheme and host.
        assertEquals("/a%20b/c?x=1&y", CompatKt.getFullUrl(HttpUrl.get("http://h/a%20b/c?x=1&y")));
        assertEquals("/p", CompatKt.getFullUrl(HttpUrl.get("http://h/p")));
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes());
    }

    // A lazily opened, reused connection; body or error stream by status; failures wrapped
    @Test
    public void httpRequestAgainstLocalServer() throws Exception {
        // Port 0 lets the system pick a free port. The path digits become the response status, and
        // for 500 a length of -1 means no body is sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            byte[] body = ("answer " + code).getBytes();
            exchange.sendResponseHeaders(code, code == 500 ? -1 : body.length);
            exchange.getResponseBody().write(code == 500 ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            HttpRequest ok = new HttpRequest(base + "200", "GET");
            // The connection is opened lazily and is still null after construction.
            assertNull(ok.connection);
            assertEquals("GET " + base + "200", ok.toString());
            // Arguments evaluate left to right, so the field is read before getConnection runs.
            // The assertion therefore holds only if toString above already opened the connection
            // and getConnection reuses it.
            assertSame(ok.connection, ok.getConnection());
            assertEquals("answer 200", read(ok.getInputStream()));
            // A 404 body is still returned, read from the error stream, and a 500 with no body
            // yields an empty stream.
            assertEquals("answer 404", read(new HttpRequest(base + "404", "GET").getInputStream()));
            assertEquals("", read(new HttpRequest(base + "500", "GET").getInputStream()));
        } finally {
            server.stop(0);
        }
        // Each failure surfaces as HttpException with the cause kept. A bad URL fails in the
        // constructor, an unknown method fails on getConnection, and the stopped server fails on
        // read.
        assertTrue(assertThrows(HttpException.class, () -> new HttpRequest("nope:/x", "GET")).getCause() instanceof MalformedURLException);
        assertTrue(assertThrows(HttpException.class, () -> new HttpRequest(base, "BREW").getConnection()).getCause() instanceof ProtocolException);
        assertTrue(assertThrows(HttpException.class, () -> new HttpRequest(base + "200", "GET").getInputStream()).getCause() instanceof ConnectException);
    }

    // Pooled objects are marked out and in, reused, made when the pool is empty; the runnable runs its task
    @Test
    public void poolsAndForwardingRunnable() {
        int[] made = {0};
        // The pool holds at most one item, and the factory counts how many items it creates.
        Pool<Item> pool = Pools.createPool(1, () -> {
            made[0]++;
            return new Item();
        });
        Item item = pool.acquire();
        assertTrue(pool.release(item));
        assertTrue(item.state.inPool);
        assertSame(item, pool.acquire());
        assertFalse(item.state.inPool);
        // Once the single pooled item is taken, the pool is empty, so the factory runs a second
        // time and made reaches 2.
        assertNotSame(item, pool.acquire());
        assertEquals(2, made[0]);

        // A raw Pool built on a list factory, which hands the same list back after release.
        Pool lists = Pools.createPool(2, new ArrayListFactory());
        Object list = lists.acquire();
        assertTrue(list instanceof ArrayList);
        lists.release(list);
        assertSame(list, lists.acquire());

        int[] ran = {0};
        new ForwardingRunnable(() -> ran[0]++).run();
        assertEquals(1, ran[0]);
    }

    /**
     * Minimal image headers for the parser checks; the assertions below state what each parser
     * reports for them.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};

    /**
     * A stub parser that consumes 16 bytes and then answers UNKNOWN for the type or the given
     * orientation. A parser listed after it therefore sees a stream that must have been rewound.
     */
    static ImageHeaderParser parser(int orientation) {
        return (ImageHeaderParser) Proxy.newProxyInstance(HelpersTest.class.getClassLoader(), new Class[]{ImageHeaderParser.class}, (p, m, args) -> {
            ((InputStream) args[0]).read(new byte[16]);
            return m.getName().equals("getType") ? ImageType.UNKNOWN : orientation;
        });
    }

    /**
     * SequenceInputStream does not support mark, so the helper has to buffer the stream itself for
     * the next parser to reread the header.
     */
    static InputStream noMark(byte[] bytes) {
        return new SequenceInputStream(new ByteArrayInputStream(bytes), new ByteArrayInputStream(new byte[0]));
    }

    // Orientation and type from the first parser that knows, media-store URIs, size limit, argument check
    @Test
    public void appStateHelpers() throws Exception {
        LruArrayPool pool = new LruArrayPool();
        ImageHeaderParser exif = new ExifInterfaceImageHeaderParser();
        ImageHeaderParser glide = new DefaultImageHeaderParser();
        // The stub answers -1 and the next parser still reads orientation 6 from the start of the
        // stream. In the second call, exif's 6 wins and parser(3) is never used.
        assertEquals(6, AppState.getOrientation(List.of(parser(-1), glide), noMark(JPEG), pool));
        assertEquals(6, AppState.getOrientation(List.of(exif, parser(3)), new ByteArrayInputStream(JPEG), pool));
        // A PNG carries no orientation, so -1 comes back. A null stream also gives -1, or UNKNOWN
        // for the type, without an exception.
        assertEquals(-1, AppState.getOrientation(List.of(exif, glide), new ByteArrayInputStream(PNG), pool));
        assertEquals(-1, AppState.getOrientation(List.of(glide), null, pool));
        // The stub's UNKNOWN is skipped, and the first real parser's PNG_A is returned.
        assertEquals(ImageType.PNG_A, AppState.getImageType(List.of(parser(-1), exif, glide), noMark(PNG), pool));
        assertEquals(ImageType.JPEG, AppState.getImageType(List.of(glide), new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.UNKNOWN, AppState.getImageType(List.of(exif), new ByteArrayInputStream(PNG), pool));
        assertEquals(ImageType.UNKNOWN, AppState.getImageType(List.of(glide), null, pool));

        // Requires both the content scheme and the media authority. A null URI returns false.
        assertTrue(AppState.isMediaStoreUri(Uri.parse("content://media/external/video/media/1")));
        assertFalse(AppState.isMediaStoreUri(Uri.parse("content://other/video/1")) || AppState.isMediaStoreUri(Uri.parse("file://media/a.mp4")));
        assertFalse(AppState.isMediaStoreUri(null));

        // Passes at 512 and 384; one more on either argument fails, and Integer.MIN_VALUE fails
        // too.
        assertTrue(AppState.isWithinLimit(512, 384));
        assertFalse(AppState.isWithinLimit(513, 384) || AppState.isWithinLimit(512, 385));
        assertFalse(AppState.isWithinLimit(Integer.MIN_VALUE, 10));

        AppState.checkArgument(true, "never");
        assertEquals("bad", assertThrows(IllegalArgumentException.class, () -> AppState.checkArgument(false, "bad")).getMessage());
    }

    // Sizes, dates, durations, video names, text and storage prefixes
    @Test
    public void fileFormatsAndNames() {
        // Zero prints as KB, 1000 stays in bytes with a grouping comma, and 1536 / 1024 = 1.5 KB.
        assertEquals("0 KB", FileUtils.formatSize(0));
        assertEquals("1,000 B", FileUtils.formatSize(1000));
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        Calendar calendar = Calendar.getInstance();
        calendar.set(2021, Calendar.MARCH, 5, 14, 7);
        // Day comes before month, with a 12-hour clock.
        assertEquals("05/03/2021, 2:07 PM", FileUtils.formatDate(calendar.getTimeInMillis()));
        // 3,723,000 ms = 1 h 2 min 3 s.
        assertEquals("01:02:03", FileUtils.formatDuration(3723000));

        // Extensions match regardless of case.
        assertTrue(FileUtils.isVideoFile("A.MP4") && FileUtils.isVideoFile("b.mkv") && FileUtils.isVideoFile("c.m2ts"));
        assertFalse(FileUtils.isVideoFile("song.mp3") || FileUtils.isVideoFile("notes.txt"));
        assertTrue(FileUtils.isNotBlank(" a"));
        assertFalse(FileUtils.isNotBlank("  ") || FileUtils.isNotBlank(null));

        String external = Environment.getExternalStorageDirectory().getPath();
        // One trailing segment under the external root is dropped. On a removable volume the
        // Android/data/<package> segments are cut out, leaving a double slash.
        assertEquals(external, FileUtils.removeStoragePrefix(external + "/Movies"));
        assertEquals("/storage/X//files", FileUtils.removeStoragePrefix("/storage/X/Android/data/com.example.app/files"));
    }

    // Storage roots, free space, copy of a media-store video, SD card document
    @Test
    public void storageHelpers() throws Exception {
        File cacheDir = context.getExternalCacheDirs()[0];
        // The flag picks emulated or non-emulated storage. Before mounting there is no root, and
        // after the storage is marked emulated only the true call returns it.
        assertNull(FileUtils.getExternalCacheRoots(context, true));
        ShadowEnvironment.setExternalStorageState(cacheDir, Environment.MEDIA_MOUNTED);
        List<String> roots = FileUtils.getExternalCacheRoots(context, false);
        assertEquals(1, roots.size());
        assertTrue(cacheDir.getPath().startsWith(roots.get(0)));
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertNull(FileUtils.getExternalCacheRoots(context, false));
        assertEquals(roots, FileUtils.getExternalCacheRoots(context, true));

        // ShadowStatFs uses 4096-byte blocks, so 1,000,000 available blocks give 4,096,000,000
        // bytes. That fits 4.0 GB but not 4.1 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        assertTrue(FileUtils.hasEnoughSpace(4_000_000_000L));
        assertFalse(FileUtils.hasEnoughSpace(4_100_000_000L));

        Files.write(video("Movies/a.mp4", 0).toPath(), "frames".getBytes());
        File cache = new File(AppConfig.externalFilesPath);
        File stale = new File(cache, "old/deep.mp4");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // Media row 1 is the a.mp4 written above. Its bytes are copied into the files path, and
        // the stale subfolder there is deleted first.
        String copy = FileUtils.saveUriToFile(Uri.parse("content://media/external/video/media/1"), "copy.mp4");
        assertEquals(new File(cache, "copy.mp4").getPath(), copy);
        assertEquals("frames", new String(Files.readAllBytes(new File(copy).toPath())));
        assertFalse(stale.getParentFile().exists());

        File card = new File("/storage/sdcard1");
        assertNull(FileUtils.getDocumentFile(new File(Environment.getExternalStorageDirectory(), "Movies/a.mp4"), false, context));
        // A removable path gives null until a tree URI is stored under SD_URI. Then the document
        // is that tree's root document.
        assertNull(FileUtils.getDocumentFile(card, true, context));
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        Prefs.prefs.edit().putString("SD_URI", tree.toString()).commit();
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "1234-ABCD:"), FileUtils.getDocumentFile(card, true, context).getUri());
    }

    // High resolution by the remote bitrate threshold (size per duration); ads show only for status 2, outside the reward window and test lab
    @Test
    public void remoteConfiguredChecks() {
        // The threshold comes from fetched remote config. The ratio is bytes per millisecond, and
        // a zero duration returns false rather than dividing.
        RemoteConfigManager config = new RemoteConfigManager(Robolectric.buildActivity(Activity.class).setup().get());
        config.fetchRemoteConfig();
        assertTrue(FileUtils.isHighResolution(3_000_000, 60_000, config));
        assertFalse(FileUtils.isHighResolution(30_000, 60_000, config) || FileUtils.isHighResolution(3_000_000, 0, config));

        // Only purchase status 2 enables the ads. A reward timestamp of now, or the test lab
        // setting, turns them off again.
        assertFalse(FileUtils.isRewardAdActive(config));
        Prefs.putInt("key_purchase_status", 2);
        assertTrue(FileUtils.isRewardAdActive(config));
        Prefs.prefs.edit().putLong("key_reward_ad_millis", System.currentTimeMillis()).commit();
        assertFalse(FileUtils.isRewardAdActive(config));
        Prefs.prefs.edit().remove("key_reward_ad_millis").commit();
        Settings.System.putString(context.getContentResolver(), "firebase.test.lab", "true");
        assertFalse(FileUtils.isRewardAdActive(config));
    }
}
