/*
 * Orders items by the stored video sort mode: 0 by name, 1 (the default) newest modified first, 2
 * longest duration first, 3 largest size first. Any other value treats all items as equal.
 */
package app.media.scan;

import player.core.ads.AdItem;
import player.core.prefs.Prefs;

import java.util.Comparator;

public class SortComparator implements Comparator<AdItem> {
    @Override
    public int compare(AdItem o, AdItem o2) {
        int sortMode = Prefs.getInt("key_sort_type_video", 1);
        if (sortMode == 0) {
            // This uses plain compareTo, so the name order is case-sensitive.
            return o.details.name.compareTo(o2.details.name);
        }
        if (sortMode != 1) {
            if (sortMode != 2) {
                if (sortMode != 3) {
                    return 0;
                }
                // largest first
                long sizeDiff = o.details.size - o2.details.size;
                // The long difference is reduced to its sign instead of being cast to int. For
                // example, sizes 500 and 2000 give -1500, so o sorts after o2.
                if (sizeDiff > 0) {
                    return -1;
                }
                if (sizeDiff != 0) {
                    return 1;
                }
                return 0;
            }
            // longest first
            long durationDiff = o.details.duration - o2.details.duration;
            if (durationDiff > 0) {
                return -1;
            }
            if (durationDiff != 0) {
                return 1;
            }
            return 0;
        }
        long modifiedDiff = o2.details.modified - o.details.modified;
        if (modifiedDiff > 0) {
            return 1;
        }
        if (modifiedDiff != 0) {
            return -1;
        }
        return 0;
    }
}
