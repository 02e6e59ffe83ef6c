/*
 * Forwards every click on the view it is attached to to the activity's openPlayStore method.
 */
package app.ads.billing;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openPlayStore();
    }
}
