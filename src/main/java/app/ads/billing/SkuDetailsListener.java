/*
 * Once the billing client answers with a response.a of 0, this code asks for details of the single
 * SKU iap_ad_removal_v1 as an in-app product. The inner callback launches the purchase flow
 * through billingClient.a only when the returned list contains that SKU. Every path that has no
 * details ends in that same callback with a null list.
 */
package app.ads.billing;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zza;

import e.b.a.a.u;
import e.b.a.a.w;
import e.b.a.a.z;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsListener implements e.b.a.a.e_2 {
    public final MainActivity activity;

    public SkuDetailsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e.b.a.a.g_2 response) {
        if (response.a == 0) {
            // Query for ad removal
            List<String> skuList = new ArrayList<>();
            skuList.add("iap_ad_removal_v1");
            // The loop below reads this copy, and every entry must be non-empty, or an
            // IllegalArgumentException is thrown before any query is made.
            List<String> skuListCopy = new ArrayList<>(skuList);
            e.b.a.a.k_2 detailsListener = new e.b.a.a.k_2() {
                @Override
                public void a(e.b.a.a.g_2 billingResult, List<SkuDetails> skuDetailsList) {
                    // A null skuDetailsList throws in the for loop and lands in the empty catch,
                    // so no purchase flow starts.
                    try {
                        boolean flag = false;
                        // Performing check for product existence
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.a().equals("iap_ad_removal_v1")) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            // Launching the purchase flow for the first product
                            e.b.a.a.f_2.a paramsBuilder = new e.b.a.a.f_2.a();
                            // Element 0 is used as the product to buy; reaching this point means
                            // the list holds at least one entry, so get(0) cannot fail.
                            SkuDetails details = skuDetailsList.get(0);
                            ArrayList<SkuDetails> detailsList = new ArrayList<>();
                            detailsList.add(details);
                            paramsBuilder.a = detailsList;
                            e.b.a.a.f_2 billingFlowParams = paramsBuilder.a();
                            activity.billingClient.a(activity, billingFlowParams);
                        }
                    } catch (Exception exception) {
                    }
                }
            };
            e.b.a.a.d_2 billingImpl = (e.b.a.a.d_2) this.activity.billingClient;
            // If c() is false, the callback gets u.m; if g returns null, it gets d(). Both pass a
            // null list.
            if (!billingImpl.c()) {
                detailsListener.a(u.m, null);
            } else if (TextUtils.isEmpty("inapp")) {
                zza.zzb("BillingClient", "Please fix the input params. SKU type can't be empty.");
                detailsListener.a(u.f, null);
            } else {
                ArrayList<w> skuParams = new ArrayList<>();
                for (String sku : skuListCopy) {
                    if (TextUtils.isEmpty(sku)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    skuParams.add(new w(sku));
                }
                // g receives the query object, the 30000 value and a z wrapping the same
                // detailsListener.
                if (billingImpl.g(new e.b.a.a.o(billingImpl, "inapp", skuParams, detailsListener), 30000L, new z(detailsListener)) == null) {
                    detailsListener.a(billingImpl.d(), null);
                }
            }
        }
    }

    /**
     * b has an empty body and does nothing for this listener.
     */
    @Override
    public void b() {

    }
}
