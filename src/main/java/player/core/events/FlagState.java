package player.core.events;

public class FlagState {
    public FlagState(int flags, boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled;
}
