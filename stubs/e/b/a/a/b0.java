// Stand-in for Play Billing's purchase history task (obfuscated): the history is empty.
package e.b.a.a;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class b0 implements Callable<Void> {
    private final d_2 client;
    private final i_2 listener;

    public b0(d_2 client, String skuType, i_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.handler.post(() -> listener.a(new g_2(0), new ArrayList<>()));
        return null;
    }
}
