/*
 * Loads video rows from the media store once and builds sorted list items with favourite flags. It
 * caches them in AppState.cachedVideos and posts them to the callback on the main thread. When the
 * cache already holds items, it schedules ListDeliveryTask on the main thread to hand over the
 * cached list instead of querying again.
 */
package app.media.scan;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalsavex.nico.video.player.LApplication;

import app.media.AppState;
import player.core.ads.AdItem;
import player.core.db.FavouriteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VideoQueryTask implements Runnable {
    public final FolderScanner.ResultCallback callback;

    public VideoQueryTask(FolderScanner.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Handler handler = new Handler(Looper.getMainLooper());
        ArrayList<AdItem> cached = AppState.cachedVideos;
        // An empty cached list counts as missing, so an empty query result leads to a new query
        // next time.
        if (cached == null || cached.size() == 0) {
            ArrayList<AdItem> items = new ArrayList<>();
            String[] projection = "_id, mime_type, date_added, date_modified, _display_name, title, _size, _data, duration".split(", ");
            Cursor cursor = LApplication.instance.getContentResolver()
                    .query(MediaStore.Files.getContentUri("external"), projection, "mime_type LIKE '%video%' AND _size > 1024", null, "_size DESC");
            // With no cursor, an empty list is delivered and nothing is cached.
            if (cursor == null) {
                handler.post(() -> callback.onResult(items));
                return;
            }
            cursor.getColumnIndexOrThrow("_id");
            // getColumnIndexOrThrow throws if a projected column is absent, which ends run()
            // without any callback.
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
            cursor.getColumnIndexOrThrow("title");
            int mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type");
            int addedColumn = cursor.getColumnIndexOrThrow("date_added");
            int modifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
            int sizeColumn = cursor.getColumnIndexOrThrow("_size");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            if (cursor.moveToFirst()) {
                int itemIndex = 0;
                do {
                    String name = cursor.getString(nameColumn);
                    String path = cursor.getString(dataColumn);
                    long size = cursor.getLong(sizeColumn);
                    long duration = cursor.getLong(durationColumn);
                    long modified = cursor.getLong(modifiedColumn);
                    cursor.getString(mimeTypeColumn);
                    cursor.getLong(addedColumn);
                    // Rows with a blank name or path are skipped, and itemIndex advances only for
                    // kept rows, so indices stay consecutive.
                    if (FileUtils.isNotBlank(name) && FileUtils.isNotBlank(path)) {
                        FileItem fi = new FileItem();
                        fi.name = name;
                        fi.path = path;
                        try {
                            // The parent folder becomes the label, as in "/storage/Movies/a.mp4"
                            // giving "/Movies". If the split fails, the label stays unset.
                            String[] parts = path.split("/");
                            fi.folderLabel = "/" + parts[parts.length - 2];
                        } catch (Exception ignored) {}
                        fi.size = size;
                        fi.sizeText = FileUtils.formatSize(size);
                        fi.modified = modified;
                        // date_modified is stored in seconds
                        fi.modifiedText = FileUtils.formatDate(modified * 1000);
                        fi.duration = duration;
                        // A zero duration shows as a placeholder instead of a formatted time.
                        if (0 == duration) {
                            fi.durationText = "--:--";
                        } else {
                            fi.durationText = FileUtils.formatDuration(duration);
                        }
                        items.add(new AdItem(itemIndex++, fi));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            Collections.sort(items, new SortComparator());
            List<FavouriteEntry> favourites = AppState.getFavourites();
            // Favourites are matched by exact path against every item, which takes favourites
            // times items comparisons.
            for (int i = 0; i < favourites.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                    if (favourites.get(i).path.equals(items.get(j).details.path)) {
                        items.get(j).details.favourite = true;
                    }
                }
            }
            // The list is cached before delivery, so later calls are served from it without a new
            // query.
            AppState.cachedVideos = items;
            handler.post(() -> callback.onResult(items));
            return;
        }
        handler.post(new ListDeliveryTask(callback));
    }
}
