package app.media.scan;

import player.core.ads.AdItem;
import player.core.prefs.Prefs;

import java.util.Comparator;

public class SortComparator implements Comparator<AdItem> {
    @Override
    public int compare(AdItem o, AdItem o2) {
        int sortMode = Prefs.getInt("key_sort_type_video", 1);
        if (sortMode == 0) {
            return o.details.name.compareTo(o2.details.name);
        }
        if (sortMode != 1) {
            if (sortMode != 2) {
                if (sortMode != 3) {
                    return 0;
                }
                // largest first
                long diff = o.details.size - o2.details.size;
                if (diff > 0) {
                    return -1;
                }
                if (diff != 0) {
                    return 1;
                }
                return 0;
            }
            // longest first
            long diff2 = o.details.duration - o2.details.duration;
            if (diff2 > 0) {
                return -1;
            }
            if (diff2 != 0) {
                return 1;
            }
            return 0;
        }
        long diff3 = o2.details.modified - o.details.modified;
        if (diff3 > 0) {
            return 1;
        }
        if (diff3 != 0) {
            return -1;
        }
        return 0;
    }
}
