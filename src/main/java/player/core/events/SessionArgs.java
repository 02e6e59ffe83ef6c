/*
 * Event pairing a string tag with an Android Bundle of arguments, both stored as given.
 */
package player.core.events;

import android.os.Bundle;

public class SessionArgs {
    public SessionArgs(String tag, Bundle args) {
        this.tag = tag;
        this.args = args;
    }

    public String tag;
    public Bundle args;
}
