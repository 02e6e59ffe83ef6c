/*
 * Event wrapping a list of AdItem entries. It stores the given list reference directly.
 */
package player.core.events;

import java.util.ArrayList;

import player.core.ads.AdItem;

public class ItemList {
    public ItemList(ArrayList<AdItem> items) {
        this.items = items;
    }

    public ArrayList<AdItem> items;
}
