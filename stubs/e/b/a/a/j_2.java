// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated).
package e.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j_2 {
    void a(g_2 result, List<Purchase> purchases);
}
