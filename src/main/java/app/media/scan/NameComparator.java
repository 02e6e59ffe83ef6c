package app.media.scan;

import player.core.ads.AdItem;

import java.util.Comparator;

public class NameComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        AdItem o = (AdItem) obj;
        AdItem o2 = (AdItem) obj2;
        String name1 = 1 == o.mode ? o.payload.name : o.details.name;
        String name2 = 1 == o2.mode ? o2.payload.name : o2.details.name;
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }
}
