// Stand-in for Play Billing's purchases query task (obfuscated): no purchase is ever owned.
package e.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class m implements Callable<Purchase.a> {
    public m(d_2 client, String skuType) {
    }

    @Override
    public Purchase.a call() {
        return new Purchase.a(new g_2(0), new ArrayList<>());
    }
}
