/*
 * List entry tagged by mode. Mode 0 holds a FileItem, mode 1 holds a FolderInfo, and mode 3 is an
 * ad slot with neither set.
 */
package player.core.ads;

import app.media.scan.FileItem;
import app.media.scan.FolderInfo;

public class AdItem {
    public int position;
    public FileItem details;
    public FolderInfo payload;
    public boolean selected;
    public int mode;

    public AdItem(int position, FileItem details) {
        this.position = position;
        this.details = details;
        this.mode = 0;
    }

    public AdItem(int position, FolderInfo payload) {
        this.position = position;
        this.payload = payload;
        this.mode = 1;
    }

    /**
     * The AdPlaceholder argument is not stored. Only the mode marks this case, and details and
     * payload both stay null.
     */
    public AdItem(int position, AdPlaceholder payload) {
        this.position = position;
        this.mode = 3;
    }
}
