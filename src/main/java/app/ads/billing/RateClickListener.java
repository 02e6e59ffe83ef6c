/*
 * View click listener that sends the user to the app's store listing through
 * MainActivity.openPlayStore.
 */
package app.ads.billing;

import android.view.View;

public class RateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPlayStore();
    }
}
