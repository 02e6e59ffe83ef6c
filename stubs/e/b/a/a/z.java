// Stand-in for Play Billing's product details timeout (obfuscated): answers the listener with a timeout.
package e.b.a.a;

public class z implements Runnable {
    private final k_2 listener;

    public z(k_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.n, null);
    }
}
