/*
 * Event carrying one flag that tells whether a selection was updated.
 */
package player.core.events;

public class SelectionState  {
    public boolean updated;

    public SelectionState(boolean updated) {
        this.updated = updated;
    }
}
