// Stand-in for Play Billing's SKU id holder for a product query (obfuscated).
package e.b.a.a;

public class w {
    public final String a;

    public w(String a) {
        this.a = a;
    }
}
