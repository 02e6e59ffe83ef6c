/*
 * Dialog button listener that sets the stored app-open counter for update prompts back to zero;
 * its activity argument is ignored.
 */
package app.ads.billing;

import android.content.DialogInterface;

import app.ads.billing.MainActivity;
import player.core.prefs.Prefs;

public class ResetOpenCountListener implements DialogInterface.OnClickListener {

    public ResetOpenCountListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Prefs.putInt("key_app_open_count_for_update", 0);
    }
}
