package player.core.ads;

import app.media.scan.FileItem;
import app.media.scan.FolderInfo;

public class AdItem {
    public int kind;
    public FileItem details;
    public FolderInfo payload;
    public boolean selected;
    public int mode;

    public AdItem(int kind, FileItem details) {
        this.kind = kind;
        this.details = details;
        this.mode = 0;
    }

    public AdItem(int kind, FolderInfo payload) {
        this.kind = kind;
        this.payload = payload;
        this.mode = 1;
    }

    public AdItem(int kind, AdPlaceholder payload) {
        this.kind = kind;
        this.mode = 3;
    }
}
