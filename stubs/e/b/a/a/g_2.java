// Stand-in for Play Billing's BillingResult (obfuscated): the response code, 0 = OK.
package e.b.a.a;

public class g_2 {
    public final int a;

    public g_2(int a) {
        this.a = a;
    }
}
