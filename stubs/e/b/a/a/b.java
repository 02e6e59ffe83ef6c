// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated).
package e.b.a.a;

public interface b {
    void a(g_2 result);
}
