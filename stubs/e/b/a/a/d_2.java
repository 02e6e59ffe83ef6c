// Stand-in for Play Billing's BillingClient implementation (obfuscated): answers unpaid, always; results reach listeners on the main thread.
package e.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class d_2 extends c_2 {
    // Acknowledging purchases is supported
    public boolean l = true;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final j_2 purchasesUpdatedListener;
    private boolean ready;

    public d_2(String version, Context context, j_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    // Whether the client is connected
    public boolean c() {
        return ready;
    }

    // The result explaining why g could not run a request
    public g_2 d() {
        return u.m;
    }

    // Runs a request; there is no service to wait on, so it completes here and never times out
    public <T> Future<T> g(Callable<T> request, long timeoutMillis, Runnable onTimeout) {
        if (!ready) {
            return null;
        }
        FutureTask<T> task = new FutureTask<>(request);
        task.run();
        return task;
    }

    @Override
    public void a(Activity activity, f_2 params) {
        // No payment can be made: the flow ends as cancelled by the user
        handler.post(() -> purchasesUpdatedListener.a(new g_2(1), null));
    }

    @Override
    public void b(e_2 listener) {
        handler.post(() -> {
            ready = true;
            listener.a(new g_2(0));
        });
    }
}
