// Stand-in for Play Billing's AcknowledgePurchaseParams (obfuscated): a = the purchase token.
package e.b.a.a;

public class a {
    public String a;
}
