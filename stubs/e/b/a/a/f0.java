// Stand-in for Play Billing's acknowledge task (obfuscated): acknowledging answers OK.
package e.b.a.a;

import java.util.concurrent.Callable;

public class f0 implements Callable<Void> {
    private final d_2 client;
    private final b listener;

    public f0(d_2 client, a params, b listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.handler.post(() -> listener.a(new g_2(0)));
        return null;
    }
}
