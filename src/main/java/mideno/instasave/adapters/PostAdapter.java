/*
 * Binds the stored post history to rows that show a username, caption and image, with view,
 * download, share and repost buttons. All four buttons share one listener, which tells them apart
 * by identity. It records the chosen action in the activity's downloadMode and then asks the
 * activity to download the post.
 */
package mideno.instasave.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import mideno.instasave.R;
import mideno.instasave.activities.MainActivity;
import mideno.instasave.models.DownloadItem2;

import java.util.ArrayList;

/**
 * The history rows of the main screen. Each action sets MainActivity.downloadMode (1 view,
 * 2 download, 3 share, 4 repost) and downloads the post.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
    private MainActivity activity;
    private ArrayList<DownloadItem2> posts;

    /**
     * The adapter keeps the given list itself, so rows reflect changes to it once the adapter is
     * notified.
     */
    public PostAdapter(MainActivity activity, ArrayList<DownloadItem2> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post, parent, false));
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        final DownloadItem2 post = posts.get(position);
        holder.username.setText("@" + post.getUsername());
        holder.caption.setText(post.getCaption());
        // The placeholder shows until Glide finishes loading the image URL, and loading into the
        // view replaces a recycled row's previous picture.
        Glide.with(activity).load(post.getImageUrl()).placeholder(R.drawable.empty_image).into(holder.image);
        // only videos can be viewed in the player
        holder.view.setVisibility(post.getVideoUrl().equals("Not Video") ? View.GONE : View.VISIBLE);
        // One listener serves all four buttons, so the mapping from button to mode lives in one
        // place.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons are compared by reference: view gives 1, download 2 and share 3, and
                // anything else falls through to 4. A tap on share therefore sets mode 3, and only
                // the repost button reaches 4.
                activity.downloadMode = v == holder.view ? 1 : v == holder.download ? 2 : v == holder.share ? 3 : 4;
                // The mode is written before downloadPost runs, so that call already finds the
                // chosen action in place.
                activity.downloadPost(post);
            }
        };
        holder.view.setOnClickListener(action);
        holder.download.setOnClickListener(action);
        holder.share.setOnClickListener(action);
        holder.repost.setOnClickListener(action);
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView username;
        TextView caption;
        public Button view;
        public Button download;
        public Button share;
        public Button repost;

        public PostViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.IVPost);
            username = (TextView) v.findViewById(R.id.TVUsername);
            caption = (TextView) v.findViewById(R.id.TVCaption);
            view = (Button) v.findViewById(R.id.BTNView);
            download = (Button) v.findViewById(R.id.BTNDownloadPost);
            share = (Button) v.findViewById(R.id.BTNShare);
            repost = (Button) v.findViewById(R.id.BTNRepost);
        }
    }
}
