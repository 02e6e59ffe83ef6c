/*
 * Keeps static, process-wide lists of AdItem values and a saved position, together with unrelated
 * static helpers that share no state with them. Favourites are FavouriteEntry rows handled through
 * DBFlow and matched by their path column; they can be added, listed, renamed or deleted. The
 * image helpers make the stream markable and mark it, then try the parsers in list order and stop
 * at the first known result. The toast helpers inflate one custom layout and set only its title
 * text.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import e.d.a.l.f_2;
import e.d.a.l.i_2;
import e.d.a.l.k_2;
import e.d.a.l.l;
import player.core.ads.AdItem;
import player.core.db.FavouriteEntry;
import player.core.db.FavouriteEntryAdapter;
import app.media.scan.FileItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class AppState {
    public static int savedPosition;

    /**
     * None of these lists is filled here; resetCache sets each of them to null except playlist,
     * which stays as it is.
     */
    public static ArrayList<AdItem> cachedVideos;
    public static ArrayList<AdItem> currentItems;
    public static ArrayList<AdItem> favoriteItems;
    public static ArrayList<AdItem> cachedFolderItems;
    public static String cachedFolderPath;
    public static ArrayList<AdItem> playlist;

    /**
     * Copies the item's path into the row and stores the item through setDetails before save().
     * Any exception is swallowed, so a failed insert goes unreported.
     */
    public static void addFavourite(FileItem item) {
        try {
            FavouriteEntry entry = new FavouriteEntry();
            entry.path = item.path;
            entry.setDetails(item);
            entry.save();
        } catch (Exception e) {
        }
    }

    /**
     * Lets callers check a precondition in one line and get an IllegalArgumentException carrying
     * the given message.
     */
    public static void checkArgument(boolean expression,
                                     String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }


    public static void resetCache() {
        savedPosition = 0;
        cachedVideos = null;
        currentItems = null;
        favoriteItems = null;
        cachedFolderItems = null;
        cachedFolderPath = null;
    }

    public static void removeFavourite(String path) {
        try {
            // Deletes every row whose path equals the argument, run through async() rather than
            // directly; an exception is swallowed.
            SQLite.delete().from(FavouriteEntry.class).where(FavouriteEntryAdapter.PATH.eq(path)).async().execute();
        } catch (Exception ignored) {

        }
    }


    public static List<FavouriteEntry> getFavourites() {
        // Passing false to orderBy sorts by the table key in descending order.
        return SQLite.select().from(FavouriteEntry.class).orderBy(FavouriteEntryAdapter.TABLE_KEY, false).queryList();
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                     ArrayPool byteArrayPool)
            throws IOException {
        // A null stream returns UNKNOWN_ORIENTATION without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        // mark is only useful on a stream that supports it, so other streams are wrapped in
        // Glide's buffered stream, which does.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the current position before any bytes are read.
        is.mark(5242880);
        return readOrientation(parsers, new i_2(is, byteArrayPool));
    }

    /**
     * Returns the first orientation reported by one of the parsers, or -1 if none knows it.
     */
    public static int readOrientation(List<ImageHeaderParser> parsers,
                                      k_2 orientationReader) throws IOException {
        int size = parsers.size();
        int orientation;
        // Parsers are asked in list order, so an earlier parser wins whenever two of them know the
        // orientation; an empty list returns UNKNOWN_ORIENTATION straight away.
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            orientation = orientationReader.a(parser);
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    public static ImageHeaderParser.ImageType getImageType(
            List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Uses the same wrap-and-mark step as getOrientation, though this path does not hand the
        // pool on past the wrapper.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the current position before any bytes are read.
        is.mark(5242880);
        return getImageTypeFromParsers(
                parsers,
                new f_2(is));
    }

    public static ImageHeaderParser.ImageType getImageTypeFromParsers(
            List<ImageHeaderParser> parsers, l imageTypeReader) throws IOException {
        int size = parsers.size();
        // The first type other than UNKNOWN ends the loop; if no parser knows the type, UNKNOWN is
        // returned.
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = imageTypeReader.a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY
                .equals(uri.getAuthority());
    }

    public static void showLongToast(Activity activity, int msgId) {
        // The text is looked up through the application instance, so the id resolves even when the
        // activity is null, although nothing is then shown.
        showLongToastText(activity, LApplication.instance.getString(msgId));
    }

    public static void showLongToastText(Activity activity, String msg) {
        if (activity == null) {
            return;
        }
        View toastLayout = activity.getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView textView = toastLayout.findViewById(R.id.tv_toast_title);
        textView.setText(msg);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    public static void showShortToast(Activity activity, int msgId) {
        // Unlike the long variant, this looks up the string before the null check, so getString
        // runs even when no toast can be shown.
        String msg = LApplication.instance.getString(msgId);
        if (activity == null) {
            return;
        }
        View toastLayout = activity.getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView textView = toastLayout.findViewById(R.id.tv_toast_title);
        textView.setText(msg);
        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

    public static void renameFavourite(String path, String newPath) {
        try {
            FavouriteEntry entry = SQLite.select().from(FavouriteEntry.class).where(FavouriteEntryAdapter.PATH.eq(path)).querySingle();
            // The last segment becomes the new name, so "/sdcard/Movies/b.mp4" gives "b.mp4".
            String[] split = newPath.split("/");
            FileItem fileItem = entry.getDetails();
            fileItem.path = newPath;
            fileItem.name = split[split.length - 1];
            entry.path = newPath;
            entry.setDetails(fileItem);
            // The row is updated in place rather than replaced; any exception, including one from
            // a missing row, is swallowed and the rename is skipped.
            entry.update();
        } catch (Exception ignored) {

        }
    }

    public static boolean isWithinLimit(int maxImageWidthDp, int maxImageHeightDp) {
        final int WIDTH_LIMIT_DP = 512;
        final int HEIGHT_LIMIT_DP = 384;
        // Integer.MIN_VALUE marks a size as unspecified and always gives false. For example, 512
        // by 384 passes, 513 by 100 fails on width, and MIN_VALUE by 100 fails.
        boolean bothDimensionsSpecified = maxImageWidthDp != Integer.MIN_VALUE && maxImageHeightDp != Integer.MIN_VALUE;
        return bothDimensionsSpecified && maxImageWidthDp <= WIDTH_LIMIT_DP && maxImageHeightDp <= HEIGHT_LIMIT_DP;

    }

}
