// Stand-in for the support library's ItemTouchHelper: swipe only. A horizontal swipe over a third
// of the row's width, in an allowed direction, reports that row's holder to the callback when the
// finger lifts. Dragging is not carried.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class ItemTouchHelper {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final SimpleCallback callback;

    public ItemTouchHelper(SimpleCallback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int downPosition = AdapterView.INVALID_POSITION;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downPosition = recyclerView.pointToPosition((int) downX, (int) downY);
                        return false;
                    case MotionEvent.ACTION_UP:
                        int position = downPosition;
                        downPosition = AdapterView.INVALID_POSITION;
                        if (position == AdapterView.INVALID_POSITION) {
                            return false;
                        }
                        View row = recyclerView.getChildAt(position - recyclerView.getFirstVisiblePosition());
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        // The support library's default threshold is half the row's width, and
                        // there a quick fling below it also counts as a swipe; here only the
                        // distance at lift counts.
                        if (row == null || Math.abs(dx) <= row.getWidth() / 3f || Math.abs(dx) <= Math.abs(dy)) {
                            return false;
                        }
                        int direction = dx < 0 ? LEFT : RIGHT;
                        if ((callback.swipeDirs & direction) == 0) {
                            return false;
                        }
                        // This is called as the finger lifts, with no slide-out animation; the
                        // support library calls onSwiped after the row has animated off.
                        callback.onSwiped((RecyclerView.ViewHolder) row.getTag(), direction);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        downPosition = AdapterView.INVALID_POSITION;
                        return false;
                }
                return false;
            }
        });
    }

    public static abstract class SimpleCallback {
        final int swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder holder, int direction);
    }
}
