// Stand-in for Play Billing's fixed BillingResults (obfuscated): developer error, error, service disconnected, timeout.
package e.b.a.a;

public class u {
    public static final g_2 f = new g_2(5);
    public static final g_2 k = new g_2(6);
    public static final g_2 m = new g_2(-1);
    public static final g_2 n = new g_2(-3);
}
