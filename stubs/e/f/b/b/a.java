// Stand-in for the media controller's view finder (obfuscated e.f.b.b.a): c(id) selects a view, b holds it.
package e.f.b.b;

import android.view.View;

public class a {
    public final View root;
    public View b;

    public a(View root) {
        this.root = root;
    }

    public a c(int id) {
        b = root.findViewById(id);
        return this;
    }
}
