/*
 * Stores a pixel spacing given at construction and hands it back through getSpacing.
 */
package mideno.instasave.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Even spacing, in pixels, between the cells of a grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }
}
