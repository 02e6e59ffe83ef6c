/*
 * Handles the ad-removal button by closing the activity's dialog first, then calling the billing
 * client's b method with a SkuDetailsListener tied to the same activity.
 */
package app.ads.billing;

import android.view.View;

public class BuyAdRemovalClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BuyAdRemovalClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dialog.dismiss();
        this.activity.billingClient.b(new SkuDetailsListener(activity));
    }
}
