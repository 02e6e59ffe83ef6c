// Stand-in for Play Billing's product details task (obfuscated): one SkuDetails per product asked for.
package e.b.a.a;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class o implements Callable<Void> {
    private final d_2 client;
    private final String skuType;
    private final List<w> skus;
    private final k_2 listener;

    public o(d_2 client, String skuType, List<w> skus, k_2 listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        List<SkuDetails> details = new ArrayList<>();
        for (w sku : skus) {
            // Each SkuDetails carries only productId and type, with no price or title as Play
            // returns.
            details.add(new SkuDetails(new JSONObject().put("productId", sku.a).put("type", skuType).toString()));
        }
        client.handler.post(() -> listener.a(new g_2(0), details));
        return null;
    }
}
