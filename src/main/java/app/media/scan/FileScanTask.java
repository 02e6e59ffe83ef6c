/*
 * Builds the sorted list of entries for one folder on a background thread and posts it to the
 * callback on the main thread. For the localized storage path it lists the two storage roots.
 * Otherwise it lists the subfolders that hold videos and the video files, or reuses the list
 * cached in AppState when caching is on and the path matches. The result is sorted by name and
 * then grouped with folders first. It is stored as AppState.currentItems and, with caching on,
 * kept as the cache for that path.
 */
package app.media.scan;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalsavex.nico.video.player.LApplication;
import com.dalsavex.nico.video.player.nicoplayer.hd.player4k.media.highres.hq.hdplayer.allformat.videoplayer.fast.mediaplayer.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import app.media.AppState;
import player.core.ads.AdItem;
import player.core.db.FavouriteEntry;
import player.core.db.FavouriteEntryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class FileScanTask implements Runnable {
    public final FolderScanner.ResultCallback callback;
    public final String path;
    public final boolean showStorage;
    public final String externalPath;
    public final boolean useCache;

    public FileScanTask(FolderScanner.ResultCallback callback, String path, boolean showStorage, String externalPath, boolean useCache) {
        this.callback = callback;
        this.path = path;
        this.showStorage = showStorage;
        this.externalPath = externalPath;
        this.useCache = useCache;
    }

    @Override
    public final void run() {
        ArrayList<AdItem> list = new ArrayList<>();
        // The localized storage name acts as a virtual root only when showStorage is set. The two
        // entries get indices 0 and 1, and the external path is whatever the caller passed.
        if (showStorage && path.equals(LApplication.instance.getString(R.string.storage))) {
            FolderInfo internalStorage = new FolderInfo();
            internalStorage.name = LApplication.instance.getString(R.string.internal_storage);
            internalStorage.path = Environment.getExternalStorageDirectory().getPath();
            list.add(new AdItem(0, internalStorage));
            FolderInfo externalStorage = new FolderInfo();
            externalStorage.name = LApplication.instance.getString(R.string.external_storage);
            externalStorage.path = externalPath;
            list.add(new AdItem(1, externalStorage));
        } else if (!useCache || AppState.cachedFolderItems == null || AppState.cachedFolderPath == null || !AppState.cachedFolderPath.equals(path)) {
            try {
                File[] files = new File(path).listFiles();
                // If the folder can't be listed, files is null and the exception is swallowed, so
                // an empty list is delivered.
                for (int j = 0; j < files.length; j++) {
                    File file = files[j];
                    if (file.isDirectory()) {
                        File[] children = file.listFiles();
                        // Empty or unreadable subfolders are skipped before any counting.
                        if (children != null && children.length > 0) {
                            FolderInfo folder = new FolderInfo();
                            folder.name = file.getName();
                            folder.path = file.getPath();
                            // With caching on, countVideos stops early, so the count only tells
                            // whether a video exists and is then cleared to 0.
                            folder.videoCount = FolderScanner.countVideos(file, 0, useCache);
                            if (folder.videoCount != 0) {
                                if (useCache) {
                                    folder.videoCount = 0;
                                }
                                list.add(new AdItem(j, folder));
                            }
                        }
                    } else if (FileUtils.isVideoFile(file.getName())) {
                        FileItem video = new FileItem();
                        video.name = file.getName();
                        video.path = file.getPath();
                        video.size = file.length();
                        video.sizeText = FileUtils.formatSize(file.length());
                        video.modified = file.lastModified();
                        video.modifiedText = FileUtils.formatDate(file.lastModified());
                        // One database lookup per video marks the files already saved as
                        // favourites.
                        if (SQLite.select()
                                .from(FavouriteEntry.class)
                                .where(FavouriteEntryAdapter.PATH.eq(video.path))
                                .querySingle() != null) {
                            video.favourite = true;
                        }
                        AdItem item = new AdItem(j, video);
                        item.mode = 2;
                        list.add(item);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            list = AppState.cachedFolderItems;
        }
        // Collections.sort is stable, so the folder-first pass keeps the name order inside each
        // group.
        Collections.sort(list, new NameComparator());
        Collections.sort(list, new FolderFirstComparator());
        if (useCache) {
            AppState.cachedFolderItems = list;
            AppState.cachedFolderPath = path;
        }
        AppState.currentItems = list;
        ArrayList<AdItem> result = list;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
