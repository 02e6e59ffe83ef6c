/*
 * Lets a dialog button be set without any action, since onClick does nothing and the passed
 * activity is discarded.
 */
package app.ads.billing;

import android.content.DialogInterface;

// No-Op OnClickListener
public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-Op
    }
}
