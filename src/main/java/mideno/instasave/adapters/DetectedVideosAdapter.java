/*
 * Lists the URLs found in the browser, one row each with a download button. A click finds the
 * DOWNLOADS fragment through VideoListActivity's static pager. It then starts that fragment's
 * download task with the URL and the video folder path.
 */
package mideno.instasave.adapters;

import android.os.AsyncTask;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mideno.instasave.R;
import mideno.instasave.activities.VideoListActivity;
import mideno.instasave.fragments.DownloadsFragment;
import mideno.instasave.helperclasses.StorageHelper;

import java.util.ArrayList;

/**
 * The videos the browser detected; a row's download starts it in the DOWNLOADS tab.
 */
public class DetectedVideosAdapter extends RecyclerView.Adapter<DetectedVideosAdapter.VideoViewHolder> {
    private ArrayList<String> videos;

    /**
     * The adapter keeps the caller's list object itself, so changes to that list show once the
     * adapter is notified.
     */
    public DetectedVideosAdapter(ArrayList<String> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detected_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final String url = videos.get(position);
        holder.url.setText(url);
        // The listener is set on every bind, so a recycled row always downloads the URL it
        // currently shows.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the DOWNLOADS tab is the pager's second page
                DownloadsFragment downloads = (DownloadsFragment) ((FragmentPagerAdapter) VideoListActivity.viewPager.getAdapter()).getItem(1);
                // The thread pool executor lets several downloads run at once instead of queueing
                // on AsyncTask's serial default. The casts above throw ClassCastException if the
                // pager's adapter is not a FragmentPagerAdapter or page 1 is not a
                // DownloadsFragment.
                downloads.newDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url,
                        StorageHelper.getVideoFolder(view.getContext()).getPath());
            }
        });
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView url;
        public Button download;

        public VideoViewHolder(View v) {
            super(v);
            url = (TextView) v.findViewById(R.id.TVVideoUrl);
            download = (Button) v.findViewById(R.id.BTNDownloadVideo);
        }
    }
}
