// Stand-in for the support library's LinearLayoutManager: one column; reports the visible
// positions of the RecyclerView (a GridView here) it is attached to.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    int spanCount = 1;
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        // Before a RecyclerView is attached this throws, where the support library gives -1.
        return recyclerView.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView.getLastVisiblePosition();
    }
}
