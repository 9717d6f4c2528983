/*
 * Shows VideoItem thumbnails as a grid of equal square cells, loading local files or remote paths
 * with Glide, and tracks a multi-select state kept on each item's selected flag. The per-cell
 * toggle in the holder, setItemChecked, toggleSelectAll and clearSelection all update the shared
 * checkedCount, allSelected and toggle visibility. getCheckedItems and getSelectedPaths read the
 * selection back. Taps and long taps on a thumbnail are passed by position to the two listeners,
 * which must be set before the grid can be touched.
 */
package mideno.instasave.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import mideno.instasave.R;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    int width = StorageHelper.screenWidth;
    int height = StorageHelper.screenHeight;
    FrameLayout.LayoutParams layoutParams;
    /**
     * Holds the size returned by the last getItemCount call; the toggle handler and
     * toggleSelectAll compare against it.
     */
    int itemCount;
    Random random;
    Context context;
    boolean local;
    /**
     * Applied to every toggle on bind, so GONE hides all of them until setItemChecked shows them.
     */
    int visibility = View.GONE;
    int checkedCount;
    boolean allSelected;
    // placeholder colors shown while remote images load
    int[] placeholderColors = {0xFF541546, 0xFF875845, 0xFF872136, 0xFF871233, 0xFF321236, 0xFF748596, 0xFF784512, 0xFF326598, 0xFF415263, 0xFF172839, 0xFF516284, 0xFF124286};
    private List<VideoItem> items;

    OnItemClickListener itemClickListener;
    OnItemLongClickListener longClickListener;

    public ImageGridAdapter(Context context, List<VideoItem> items, boolean folder) {
        this.items = items;
        this.context = context;
        // A screen size below 1 falls back to 720 by 1280.
        width = width < 1 ? 720 : width;
        height = height < 1 ? 1280 : height;
        // Each cell is a square a third of the screen width less 5 px: a width of 720 gives 240 -
        // 5 = 235 px a side.
        layoutParams = new FrameLayout.LayoutParams(width / 3 - 5, (width) / 3 - 5);
        layoutParams.gravity = Gravity.CENTER;
        local = folder;
        random = new Random();
    }

    @Override
    public int getItemCount() {
        itemCount = items.size();
        return itemCount;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(final ImageViewHolder holder, final int position) {
        VideoItem item = items.get(position);
        // Local items load the path as a File; remote ones load it as a string, with a progress
        // bar shown until Glide reports success or failure.
        if (local) {
            Glide.with(context).load(new File(item.path)).override(layoutParams.width, layoutParams.width).centerCrop().placeholder(R.drawable.empty_image).into(holder.thumb);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.path).override(layoutParams.width, layoutParams.width).placeholder(new ColorDrawable(placeholderColors[random.nextInt(placeholderColors.length - 1)])).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide still put the image or error result on the
                    // target; the listener only hides the bar.
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).placeholder(R.drawable.empty_image).into(holder.thumb);
        }
        // The tag carries the position for the holder's one shared toggle listener and is
        // rewritten on each bind, since holders are reused across positions.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(visibility);
        // Checked state comes from the item, not the recycled toggle, so an old row's state is not
        // carried over.
        holder.checkBox.setChecked(item.selected);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is the one captured at bind; removeItem rebinds the following rows, so
                // these stay current.
                itemClickListener.onItemClick(position);
            }
        });
        holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onItemLongClick(position);
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void removeItems(ArrayList<VideoItem> removables) {
        items.removeAll(removables);
        // Removal matches by equals on VideoItem, and the whole grid is rebound afterwards.
        notifyDataSetChanged();
    }

    /**
     * Shows or hides every toggle and, for a position other than -1, selects that item. Trace:
     * with checkedCount 0 and item 4 unselected, setItemChecked(4, View.VISIBLE) shows every
     * toggle, checks item 4 and makes checkedCount 1; passing -1 only changes visibility.
     */
    public void setItemChecked(int position, int visibility) {
        this.visibility = visibility;
        if (position != -1) {
            // Counted as a checkbox tap counts it, so unchecking it later keeps checkedCount right.
            checkedCount += items.get(position).selected ? 0 : 1;
            items.get(position).selected = true;
        }
        notifyDataSetChanged();
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_item_images, parent, false);
        return new ImageViewHolder(view);
    }

    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
        // Rebinds from pos onward so later rows get their new positions: removing position 2 of 5
        // rebinds the old item 3 as position 2.
        notifyItemRangeChanged(pos, items.size());
    }

    public void clearSelection() {
        for (VideoItem item : items) {
            item.selected = false;
        }
        allSelected = false;
        visibility = View.GONE;
        checkedCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Flips between all and none, taking checkedCount to the cached itemCount or to 0; toggle
     * visibility is not changed.
     */
    public void toggleSelectAll() {
        boolean selectAll = !allSelected;
        allSelected = selectAll;
        for (VideoItem item : items) {
            item.selected = selectAll;
        }
        checkedCount = selectAll ? itemCount : 0;
        notifyDataSetChanged();
    }

    public ArrayList<VideoItem> getCheckedItems() {
        ArrayList<VideoItem> checkedItems = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.selected) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.selected) {
                if (item.isDocumentUri) {
                    // Document-URI items are turned into file paths through
                    // StorageHelper.getPathFromUri; other items already hold a path.
                    selectedPaths.add(StorageHelper.getPathFromUri(context, Uri.parse(item.path)));
                } else {
                    selectedPaths.add(item.path);
                }

            }
        }
        return selectedPaths;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        ToggleButton checkBox;
        ProgressBar progressBar;

        public ImageViewHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.ivAlbumThumb);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // All cells share the one layoutParams object, so thumb, toggle and row keep the same
            // size.
            thumb.setLayoutParams(layoutParams);
            checkBox = (ToggleButton) v.findViewById(R.id.checkBox1);
            progressBar = (ProgressBar) v.findViewById(R.id.pbLoading);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_btn));
                    // This handler updates only the model and counts, with no notify call; the
                    // ToggleButton shows its own new state. allSelected follows the count: with 5
                    // items, the fifth check makes it true and any uncheck makes it false.
                    int pos = (int) v.getTag();
                    boolean selected = !items.get(pos).selected;
                    items.get(pos).selected = selected;
                    if(selected){
                        checkedCount++;
                    }else {
                        checkedCount--;
                    }
                    allSelected = checkedCount == itemCount;
                }
            });
            v.setLayoutParams(layoutParams);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
