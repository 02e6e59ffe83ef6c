// Stand-in for Android's media provider (MediaStore, authority "media"): answers file/video queries from the video files on external storage.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers queries from an in-memory SQLite table that is emptied and refilled by a recursive scan
 * of external storage on every query, unlike Android's media provider, which serves a persistent
 * index kept by its scanner; a file's _id lasts only as long as this provider instance.
 */
public class MediaProvider extends ContentProvider {
    // extension, mime type, ...
    private static final String[] VIDEO_TYPES = ("mp4 video/mp4 m4v video/x-m4v mkv video/x-matroska webm video/webm"
            + " avi video/x-msvideo mov video/quicktime 3gp video/3gpp 3g2 video/3gpp2 flv video/x-flv"
            + " mpeg video/mpeg mpg video/mpeg ogv video/ogg wmv video/x-ms-wmv ts video/mp2t m2ts video/mp2t"
            + " mts video/mp2t").split(" ");

    // A file keeps its _id for the provider's lifetime
    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER)");
        return true;
    }

    // content://media/external/file, .../video/media, or one video: .../video/media/<id>
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        db.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
        if (uri.getPathSegments().size() == 4) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        Cursor cursor = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows now, before the next query refills the table
        return cursor;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String mimeType = mimeType(name);
            if (file.isDirectory()) {
                scan(file);
            } else if (mimeType != null) {
                String path = file.getPath();
                Long id = ids.get(path);
                if (id == null) {
                    id = ids.size() + 1L;
                    ids.put(path, id);
                }
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("_data", path);
                values.put("_display_name", name);
                values.put("title", name.substring(0, name.lastIndexOf('.')));
                values.put("mime_type", mimeType);
                values.put("_size", file.length());
                values.put("date_added", file.lastModified() / 1000);
                values.put("date_modified", file.lastModified() / 1000);
                values.put("duration", duration(path));
                db.insert("files", null, values);
            }
        }
    }

    // The video mime type of the file's extension, else null
    private static String mimeType(String name) {
        int index = Arrays.asList(VIDEO_TYPES).indexOf(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return name.contains(".") && index % 2 == 0 ? VIDEO_TYPES[index + 1] : null;
    }

    // In milliseconds, 0 when unknown
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform provider returns a MIME type for its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing here and report null or 0, unlike the
        // platform provider, which writes to its database.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
