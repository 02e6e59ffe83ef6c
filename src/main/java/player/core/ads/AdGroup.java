/*
 * Named, labelled list of AdItem entries with a separately stored size count.
 */
package player.core.ads;

import java.util.ArrayList;

public class AdGroup {
        public ArrayList<AdItem> items;
        public String name;
        public String label;
        public int size;
    {
            items = new ArrayList<>();
    }

    public AdGroup(ArrayList<AdItem> items, String name, String label, int size) {
        this.items = items;
        this.name = name;
        this.label = label;
        this.size = size;
    }
}
