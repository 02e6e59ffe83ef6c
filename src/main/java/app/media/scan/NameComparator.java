/*
 * Compares items by name, ignoring case. The name comes from payload for mode-1 items and from
 * details for all others.
 */
package app.media.scan;

import player.core.ads.AdItem;

import java.util.Comparator;

public class NameComparator implements Comparator<AdItem> {
    @Override
    public int compare(AdItem o, AdItem o2) {
        String name1 = 1 == o.mode ? o.payload.name : o.details.name;
        String name2 = 1 == o2.mode ? o2.payload.name : o2.details.name;
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }
}
