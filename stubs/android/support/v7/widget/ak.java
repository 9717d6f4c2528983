// Stand-in for the support library's DefaultItemAnimator (shortened name ak); the grid-backed
// RecyclerView does not animate, so it carries nothing.
package android.support.v7.widget;

public class ak extends RecyclerView.ItemAnimator {
}
