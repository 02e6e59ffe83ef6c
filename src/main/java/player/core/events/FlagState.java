/*
 * Event carrying whether a request was granted. The request code is accepted but not kept.
 */
package player.core.events;

public class FlagState {
    public FlagState(int requestCode, boolean granted) {
        this.granted = granted;
    }

    public boolean granted;
}
