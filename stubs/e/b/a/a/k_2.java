// Stand-in for Play Billing's SkuDetailsResponseListener (obfuscated).
package e.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface k_2 {
    void a(g_2 result, List<SkuDetails> skuDetails);
}
