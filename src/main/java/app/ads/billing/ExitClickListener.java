/*
 * Dialog button listener that finishes the MainActivity it was built with, whichever dialog or
 * button produced the click.
 */
package app.ads.billing;

import android.content.DialogInterface;

public class ExitClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
