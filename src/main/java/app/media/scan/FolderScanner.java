/*
 * Declares the result callback used by the scan tasks and recursively counts the video files below
 * a folder.
 */
package app.media.scan;

import player.core.ads.AdItem;

import java.io.File;
import java.util.ArrayList;

public class FolderScanner {
    public interface ResultCallback {
        void onResult(ArrayList<AdItem> items);
    }

    // When deepScan is set, subfolders are no longer entered once a video has been counted
    public static int countVideos(File folder, int count, boolean deepScan) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (FileUtils.isVideoFile(file.getName().toLowerCase())) {
                        count++;
                    }
                } else if (count <= 0 || !deepScan) {
                    count = countVideos(file, count, deepScan);
                }
            }
        }
        return count;
    }
}
