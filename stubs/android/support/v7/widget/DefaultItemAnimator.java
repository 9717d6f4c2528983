// Stand-in for the support library's DefaultItemAnimator; the grid-backed RecyclerView does not
// animate, so it carries nothing.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
