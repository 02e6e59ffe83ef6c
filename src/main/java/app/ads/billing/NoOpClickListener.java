/*
 * Dialog button handler with an empty body; the activity argument is accepted but never stored.
 */
package app.ads.billing;

import android.content.DialogInterface;

// No-Op
public class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // NO-OP
    }
}
