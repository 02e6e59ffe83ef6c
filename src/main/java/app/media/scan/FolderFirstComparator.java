/*
 * Orders items so that mode-1 items without a leading dot come first, then dot-named mode-1 items,
 * then all others.
 */
package app.media.scan;

import player.core.ads.AdItem;

import java.util.Comparator;

public class FolderFirstComparator implements Comparator<AdItem> {
    @Override
    public int compare(AdItem o, AdItem o2) {
        int a = 1 == o.mode ? o.payload.name.startsWith(".") ? 2 : 3 : 1;
        int b = 1 == o2.mode ? o2.payload.name.startsWith(".") ? 2 : 3 : 1;
        return b - a;
    }
}
