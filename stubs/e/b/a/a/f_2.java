// Stand-in for Play Billing's BillingFlowParams (obfuscated) and its builder a.
package e.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
    public final ArrayList<SkuDetails> skuDetails;

    f_2(ArrayList<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static class a {
        public ArrayList<SkuDetails> a;

        public f_2 a() {
            return new f_2(a);
        }
    }
}
