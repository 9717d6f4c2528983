// Stand-in for the support library's FragmentManager (shortened name r): holds the support-v4
// r7 FragmentManager so the pager adapter (v) can be built on it.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class r {
    final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }
}
