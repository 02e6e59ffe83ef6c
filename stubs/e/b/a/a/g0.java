// Stand-in for Play Billing's acknowledge timeout (obfuscated): answers the listener with a timeout.
package e.b.a.a;

public class g0 implements Runnable {
    private final b listener;

    public g0(b listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.n);
    }
}
