// Stand-in for the support library's RecyclerView, carried on the framework GridView: the
// shortened adapter (a_2) is wrapped in a BaseAdapter whose rows are the holders' item views
// (each tagged with its holder); the layout manager sets the column count.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

public class RecyclerView extends GridView {
    private LinearLayoutManager layoutManager;
    private final ArrayList<View.OnTouchListener> touchListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(final a_2 adapter) {
        adapter.wrapper = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.a();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                w holder;
                if (convertView == null) {
                    holder = adapter.a(parent, 0);
                    holder.itemView.setTag(holder);
                } else {
                    holder = (w) convertView.getTag();
                }
                holder.position = position;
                adapter.a(holder, position);
                return holder.itemView;
            }
        };
        super.setAdapter(adapter.wrapper);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        setNumColumns(layoutManager.spanCount);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    // A GridView does not animate its rows.
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    // addItemDecoration: only the spacing is carried.
    public void a(ItemDecoration decoration) {
        setHorizontalSpacing(decoration.getSpacing());
        setVerticalSpacing(decoration.getSpacing());
    }

    // findViewHolderForAdapterPosition: null when that row is not on screen
    public w c(int position) {
        int first = getFirstVisiblePosition();
        if (position < first || position > getLastVisiblePosition()) {
            return null;
        }
        return (w) getChildAt(position - first).getTag();
    }

    public void addOnItemTouchListener(View.OnTouchListener listener) {
        touchListeners.add(listener);
    }

    // Listeners see each event first; when one consumes it (a finished swipe), the grid gets a
    // cancel instead, so the gesture does not also click the row.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consumed = false;
        for (View.OnTouchListener listener : touchListeners) {
            consumed |= listener.onTouch(this, event);
        }
        if (consumed) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    // Adapter
    public static abstract class a_2<VH extends w> {
        BaseAdapter wrapper;

        // getItemCount
        public abstract int a();

        // onCreateViewHolder
        public abstract VH a(ViewGroup parent, int viewType);

        // onBindViewHolder
        public abstract void a(VH holder, int position);

        // notifyDataSetChanged
        public final void c() {
            changed();
        }

        // notifyItemRemoved
        public final void c(int position) {
            changed();
        }

        // notifyItemRangeChanged
        public final void a(int positionStart, int itemCount) {
            changed();
        }

        private void changed() {
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    // ViewHolder
    public static abstract class w {
        public final View itemView;
        int position = -1;

        public w(View itemView) {
            this.itemView = itemView;
        }

        // getAdapterPosition
        public final int e() {
            return position;
        }
    }

    public static abstract class ItemDecoration {
        public abstract int getSpacing();
    }

    public static class ItemAnimator {
    }
}
