// Stand-in for the support library's RecyclerView, carried on the framework GridView: the adapter
// is wrapped in a BaseAdapter whose rows are the holders' item views (each tagged with its
// holder); the layout manager sets the column count.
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
    public void setAdapter(final Adapter adapter) {
        adapter.wrapper = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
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
                ViewHolder holder;
                if (convertView == null) {
                    holder = adapter.onCreateViewHolder(parent, 0);
                    holder.itemView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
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

    // Only the spacing is carried.
    public void addItemDecoration(ItemDecoration decoration) {
        setHorizontalSpacing(decoration.getSpacing());
        setVerticalSpacing(decoration.getSpacing());
    }

    // null when that row is not on screen
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        int first = getFirstVisiblePosition();
        if (position < first || position > getLastVisiblePosition()) {
            return null;
        }
        return (ViewHolder) getChildAt(position - first).getTag();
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
            // Every listener sees every event, even after another has consumed it; the support
            // library hands the rest of a gesture only to the listener that intercepted it.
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

    public static abstract class Adapter<VH extends ViewHolder> {
        BaseAdapter wrapper;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            changed();
        }

        public final void notifyItemRemoved(int position) {
            // The position is ignored and every row is rebound, unlike the support library, which
            // removes just that item and shifts the later positions.
            changed();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            // Both arguments are ignored and every row is rebound, where the support library
            // rebinds only that range.
            changed();
        }

        private void changed() {
            if (wrapper != null) {
                wrapper.notifyDataSetChanged();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public static abstract class ItemDecoration {
        public abstract int getSpacing();
    }

    public static class ItemAnimator {
    }
}
