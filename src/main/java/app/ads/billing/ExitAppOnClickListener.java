/*
 * Behaves like ExitAppClickListener: any dialog button, whatever its which index, calls
 * finishAffinity on the stored activity.
 */
package app.ads.billing;

import android.content.DialogInterface;

public class ExitAppOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitAppOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishAffinity();
    }
}
