/*
 * After the billing client answers with a response.a of 0, this code queries in-app purchases and
 * checks whether the ad-removal product is present and not pending. It stores the outcome under
 * key_purchase_status and posts a SessionHandle event, then requests the purchase history through
 * the same client. The purchase query blocks the calling thread on a Future for up to 5000 ms, so
 * a slow answer delays every later step.
 */
package app.ads.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zza;

import e.b.a.a.b0;
import e.b.a.a.c0;
import e.b.a.a.u;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import player.core.events.SessionHandle;
import player.core.prefs.Prefs;

import org.greenrobot.eventbus.EventBus;

public class PurchaseCheckListener implements e.b.a.a.e_2 {
    public final MainActivity activity;

    public PurchaseCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e.b.a.a.g_2 response) {
        // Every step below runs only for a response.a of 0; any other value leaves the stored
        // status and the event untouched.
        if (response.a == 0) {
            // Querying the in-app purchases
            e.b.a.a.d_2 billingImpl = (e.b.a.a.d_2) this.activity.billingClient;
            Purchase.a purchaseResult;
            // Each fallback branch builds a Purchase.a with a null list, which requireNonNull
            // below turns into a false result.
            if (!billingImpl.c()) {
                purchaseResult = new Purchase.a(u.m, null);
            } else if (TextUtils.isEmpty("inapp")) {
                zza.zzb("BillingClient", "Please provide a valid SKU type.");
                purchaseResult = new Purchase.a(u.f, null);
            } else {
                Future future = billingImpl.g(new e.b.a.a.m(billingImpl, "inapp"), 5000L, null);
                try {
                    // Waits the same 5000 ms given to g; a timeout or cancellation maps to u.n and
                    // any other exception maps to u.k.
                    purchaseResult = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException exception) {
                    purchaseResult = new Purchase.a(u.n, null);
                } catch (Exception exception) {
                    purchaseResult = new Purchase.a(u.k, null);
                }
            }
            boolean ret;
            // Checking the purchase result for our products
            try {
                // Starts false, so a list that lacks the product counts as not bought.
                ret = false;
                // A missing purchase list is handled by the catch below
                for (Purchase purchase : Objects.requireNonNull(purchaseResult.a)) {
                    if (purchase.c.optString("productId").equals("iap_ad_removal_v1")) {
                        // A state of 4 means pending
                        ret = (1 == (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2));
                        break;
                    }
                }
            } catch (Exception exception) {
                ret = false;
            }
            // Stores 3 when ret is true and 2 otherwise, so a failed or timed-out query also
            // writes 2.
            if (ret) {
                Prefs.putInt("key_purchase_status", 3);
            } else {
                Prefs.putInt("key_purchase_status", 2);
            }
            // Posted after the write, so subscribers already read the new key_purchase_status.
            EventBus.getDefault().post(new SessionHandle());
            // A null list, as passed by both fallbacks below, throws inside the loop and is
            // absorbed by the empty catch.
            e.b.a.a.i_2 historyListener = new e.b.a.a.i_2() {
                @Override
                public void a(e.b.a.a.g_2 result, List<PurchaseHistoryRecord> list) {
                    // Checking the purchase history for our products
                    try {
                        for (PurchaseHistoryRecord purchase : list) {
                            if (purchase.c.optString("productId").equals("iap_ad_removal_v1")) {
                                break;
                            }
                        }
                    } catch (Exception exception) {
                    }
                }
            };
            e.b.a.a.d_2 historyClient = (e.b.a.a.d_2) this.activity.billingClient;
            // When c() is false, the listener is called directly with u.m; when g returns null, it
            // gets d(). Both paths pass a null list.
            if (!historyClient.c()) {
                historyListener.a(u.m, null);
            } else if (historyClient.g(new b0(historyClient, "inapp", historyListener), 30000L, new c0(historyListener)) == null) {
                historyListener.a(historyClient.d(), null);
            }
        }
    }

    @Override
    public void b() {

    }
}
