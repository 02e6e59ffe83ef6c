package player.core.events;

public class SelectionState  {
    public boolean selected;

    public SelectionState(boolean selected) {
        this.selected = selected;
    }
}
