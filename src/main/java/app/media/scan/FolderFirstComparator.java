package app.media.scan;

import player.core.ads.AdItem;

import java.util.Comparator;

public class FolderFirstComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        AdItem o = (AdItem) obj;
        AdItem o2 = (AdItem) obj2;
        int a = 1 == o.mode ? o.payload.name.startsWith(".") ? 2 : 3 : 1;
        int b = 1 == o2.mode ? o2.payload.name.startsWith(".") ? 2 : 3 : 1;
        return b - a;
    }
}
