// Stand-in for the support library's ItemTouchHelper (shortened name a_2): swipe only. A
// horizontal swipe over a third of the row's width, in an allowed direction, reports that row's
// holder to the callback when the finger lifts. Dragging is not carried.
package android.support.v7.widget.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class a_2 {
    private static final int LEFT = 4;
    private static final int RIGHT = 8;

    private final d callback;

    public a_2(d callback) {
        this.callback = callback;
    }

    // attachToRecyclerView
    public void a(final RecyclerView recyclerView) {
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
                        if (row == null || Math.abs(dx) <= row.getWidth() / 3f || Math.abs(dx) <= Math.abs(dy)) {
                            return false;
                        }
                        int direction = dx < 0 ? LEFT : RIGHT;
                        if ((callback.swipeDirs & direction) == 0) {
                            return false;
                        }
                        callback.a((RecyclerView.w) row.getTag(), direction);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        downPosition = AdapterView.INVALID_POSITION;
                        return false;
                }
                return false;
            }
        });
    }

    // Callback (SimpleCallback)
    public static abstract class d {
        final int swipeDirs;

        public d(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }

        // onMove
        public abstract boolean b(RecyclerView recyclerView, RecyclerView.w holder, RecyclerView.w target);

        // onSwiped
        public abstract void a(RecyclerView.w holder, int direction);
    }
}
