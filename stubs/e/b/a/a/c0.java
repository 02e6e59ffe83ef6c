// Stand-in for Play Billing's purchase history timeout (obfuscated): answers the listener with a timeout.
package e.b.a.a;

public class c0 implements Runnable {
    private final i_2 listener;

    public c0(i_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.n, null);
    }
}
