// Stand-in for Play Billing's PurchaseHistoryResponseListener (obfuscated).
package e.b.a.a;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface i_2 {
    void a(g_2 result, List<PurchaseHistoryRecord> records);
}
