/*
 * Turns the stored favourites into sorted list items off the main thread and posts them to the
 * callback on the main thread. Along the way it prunes favourites whose path yields no parent
 * folder.
 */
package app.media.scan;

import android.os.Handler;
import android.os.Looper;

import app.media.AppState;
import player.core.ads.AdItem;
import player.core.db.FavouriteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecentFilesTask implements Runnable {
    public final FolderScanner.ResultCallback callback;

    public RecentFilesTask(FolderScanner.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ArrayList<AdItem> list = new ArrayList<>();
        List<FavouriteEntry> favourites = AppState.getFavourites();
        for (int i = 0; i < favourites.size(); i++) {
            FileItem item = favourites.get(i).getDetails();
            item.favourite = true;
            boolean valid = true;
            // A missing label is derived from the parent folder: "/sdcard/Movies/a.mp4" splits
            // into four parts and yields "/Movies". A path without a slash throws and is handled
            // below.
            if (!FileUtils.isNotBlank(item.folderLabel)) {
                try {
                    String[] parts = item.path.split("/");
                    item.folderLabel = "/" + parts[parts.length - 2];
                } catch (Exception e) {
                    // The entry is dropped from storage and from the list only when its stored
                    // path is non-blank; otherwise it is kept without a label.
                    if (FileUtils.isNotBlank(favourites.get(i).path)) {
                        AppState.removeFavourite(favourites.get(i).path);
                        valid = false;
                    }
                }
            }
            if (valid) {
                list.add(new AdItem(i, item));
            }
        }
        Collections.sort(list, new SortComparator());
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(list));
    }
}
