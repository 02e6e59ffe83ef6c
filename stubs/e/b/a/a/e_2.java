// Stand-in for Play Billing's BillingClientStateListener (obfuscated): a = setup finished, b = disconnected.
package e.b.a.a;

public interface e_2 {
    void a(g_2 result);

    void b();
}
