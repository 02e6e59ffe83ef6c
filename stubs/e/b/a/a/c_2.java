// Stand-in for Play Billing's BillingClient (obfuscated): a = launch a purchase flow, b = connect.
package e.b.a.a;

import android.app.Activity;

public abstract class c_2 {
    public abstract void a(Activity activity, f_2 params);

    public abstract void b(e_2 listener);
}
