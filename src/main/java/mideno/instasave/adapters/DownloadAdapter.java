/*
 * Fills a RecyclerView list of downloads, one row per DownloadItem, with name, size, speed,
 * progress, thumbnail, and button and status texts picked by the item's integer status. The
 * download button drives a small state machine on that status. Start, resume and retry mark the
 * item pending (7) and send ACTION_DOWNLOAD with the row position to DownloadService. Downloading
 * (2) becomes paused by interrupting the thread named after the item's task, and complete (4)
 * opens VideoviewActivity. The play button opens the saved video, found either in a storage-access
 * tree or in the plain videos folder.
 */
package mideno.instasave.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import mideno.instasave.R;
import mideno.instasave.activities.VideoviewActivity;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.models.DownloadItem;
import mideno.instasave.services.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * The caller's own list, not a copy, so status changes made here are seen by anyone else
     * holding it, and the POSITION sent to DownloadService is an index into it.
     */
    private ArrayList<DownloadItem> items;

    public DownloadAdapter(ArrayList<DownloadItem> downloadItems) {
        items = downloadItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    /**
     * Fills the fixed fields first and then lets the status switch override them; both click
     * listeners capture this item and position at bind time.
     */
    public void bindViewHolder(final DownloadViewHolder holder, final int position) {
        final DownloadItem item = items.get(position);
        // A null entry leaves every view as the last bind of this recycled holder left it.
        if (item != null) {
            holder.fileName.setText(item.getFileName());
            holder.sizeText.setText(item.getSizeText());
            holder.speed.setText(item.getSpeed());
            holder.progressBar.setProgress(item.getProgress());
            // Glide shows empty_video while the thumbnail loads, replacing the image a recycled
            // holder still carries.
            Glide.with(holder.context).load(item.getThumbUrl()).placeholder(R.drawable.empty_video).into(holder.thumb);
            // A recycled holder may have been disabled for a pending item; only case 7 disables it.
            holder.downloadButton.setEnabled(true);

            // Status 1 blanks the size and speed just set, and 3 shows a fixed zero speed. Any
            // status outside 1 to 7, such as 0, only raises a toast and leaves the button and
            // status texts as the recycled holder had them.
            switch (item.getStatus()) {
                //start download
                case 1:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_1);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_1);
                    holder.sizeText.setText("");
                    holder.speed.setText("");
                    break;

                    //downloading
                case 2:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_2);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_2);
                    break;

                    //pause
                case 3:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_3);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_3);
                    holder.speed.setText("0/kbps");
                    break;

                    //complete
                case 4:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_4);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_4);
                    break;

                case 5:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_5);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_5);
                    break;

                case 6:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_6);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_6);
                    break;

                    //pending
                case 7:
                    holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_7);
                    holder.downloadButton.setEnabled(false);
                    holder.statusText.setText(DownloadItem.STATUS_TEXT_7);
                    break;

                default:
                    Toast.makeText(holder.context, "Download Status Is Empty", Toast.LENGTH_SHORT).show();
            }

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(holder.context, DownloadService.class);

                    // The status is read at click time, not bind time, so a click acts on changes
                    // made since the row was last drawn, such as the pending mark set by an
                    // earlier click.
                    switch (item.getStatus()) {
                        case 1:
                            holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_1);
                            // Marked pending before the service is started, so a quick second tap
                            // finds status 7; the status text itself changes only at the next
                            // rebind, since nothing here notifies the adapter.
                            item.setStatus(7);
                            intent.setAction(StorageHelper.ACTION_DOWNLOAD);
                            intent.putExtra("POSITION", position);
                            holder.context.startService(intent);
                            break;

                        case 2:
                            // Paused is recorded before any thread is interrupted. Every live
                            // thread whose name equals String.valueOf of the task name is
                            // interrupted; if none matches, only the status changes.
                            item.setStatus(3);

                            // the download thread is named after the item's task
                            Set<Thread> t = Thread.getAllStackTraces().keySet();
                            for (Thread thread : t) {
                                if (thread.getName().equals(String.valueOf(item.getTaskName()))) {
                                    thread.interrupt();
                                }
                            }

                            break;

                        case 3:
                            // Resuming a paused item is submitted exactly like a fresh start.
                            item.setStatus(7);
                            intent.setAction(StorageHelper.ACTION_DOWNLOAD);
                            intent.putExtra("POSITION", position);
                            holder.context.startService(intent);
                            break;

                        case 4:
                            // The file is located only by the name part of its stored path. For
                            // "/a/b/clip.mp4" that is "clip.mp4". On API 21+ with storage access
                            // it is looked up under InstaSave/videos in the granted tree.
                            // Otherwise it is the videos directory plus "/clip.mp4". A file missing
                            // from the tree opens nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(holder.context)) {
                                DocumentFile pickedDir = DocumentFile.fromTreeUri(holder.context, Uri.parse(StorageHelper.getTreeUri(holder.context))).findFile("InstaSave").findFile("videos");
                                DocumentFile documentFile = pickedDir.findFile(new File(item.getFilePath()).getName());
                                if (documentFile == null) {
                                    break;
                                }
                                documentFile.exists();
                                Intent i = new Intent(holder.context, VideoviewActivity.class);
                                i.putExtra("url", String.valueOf(pickedDir.findFile(new File(item.getFilePath()).getName()).getUri()));
                                // Only this launch adds pos; the play button sends the url alone.
                                i.putExtra("pos", position);
                                holder.context.startActivity(i);
                            } else {
                                Intent i = new Intent(holder.context, VideoviewActivity.class);
                                i.putExtra("pos", position);
                                // The url here is a plain file path string, while the tree branch
                                // sends a content URI string.
                                i.putExtra("url", String.valueOf(new File(StorageHelper.getVideoFolder(holder.context) + "/" + new File(item.getFilePath()).getName())));
                                holder.context.startActivity(i);
                            }

                            // Puts back the completed label after launching the player; the status
                            // stays 4, so the next tap opens the player again.
                            holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_4);
                            break;

                        case 5:
                            // Status 5 only reasserts its button label; no service call or status
                            // change follows.
                            holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_5);
                            break;

                        case 6:
                            // Status 6 is what the default branch below sets for an unknown
                            // status, so a retry goes through the same queueing as a start. Trace:
                            // with status 0, the first tap sets 6 and shows the toast; the second
                            // tap sets 7 and starts DownloadService.
                            item.setStatus(7);
                            intent.setAction(StorageHelper.ACTION_DOWNLOAD);
                            intent.putExtra("POSITION", position);
                            holder.context.startService(intent);

                            break;

                        // pending: already queued, so it is not submitted again
                        case 7:
                            holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_7);
                            break;

                        default:
                            item.setStatus(6);
                            holder.downloadButton.setText(DownloadItem.BUTTON_TEXT_6);
                            holder.statusText.setText(DownloadItem.STATUS_TEXT_6);
                            holder.speed.setText("");
                            Toast.makeText(holder.context, "Download Status Is Empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Unlike the download button, this never looks at the status, so it works on every row
            // and opens whatever file of that name it finds.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same two-way lookup as case 4 above. Here both branches open the player
                    // only when the file is found, and otherwise do nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageHelper.isTreeUriSet(holder.context)) {
                        DocumentFile pickedDir = DocumentFile.fromTreeUri(holder.context, Uri.parse(StorageHelper.getTreeUri(holder.context))).findFile("InstaSave").findFile("videos");
                        DocumentFile documentFile = pickedDir.findFile(new File(item.getFilePath()).getName());
                        if (documentFile == null) {
                            return;
                        }
                        documentFile.exists();
                        Intent i = new Intent(holder.context, VideoviewActivity.class);
                        i.putExtra("url", String.valueOf(pickedDir.findFile(new File(item.getFilePath()).getName()).getUri()));
                        holder.context.startActivity(i);
                    } else {
                        // Logs, under tag 123, the exact path checked below.
                        Log.d("123", StorageHelper.getVideoFolder(holder.context) + "/" + new File(item.getFilePath()).getName());
                        File f = new File(StorageHelper.getVideoFolder(holder.context) + "/" + new File(item.getFilePath()).getName());
                        if (f.exists()) {
                            Intent i = new Intent(holder.context, VideoviewActivity.class);
                            i.putExtra("url", String.valueOf(new File(StorageHelper.getVideoFolder(holder.context) + "/" + new File(item.getFilePath()).getName())));
                            holder.context.startActivity(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflated with attachToRoot false, since RecyclerView adds the row to the parent itself.
     */
    public DownloadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout_downloadlist, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Caches the row's views and the context of the inflated view, which bindViewHolder uses for
     * Glide, toasts, intents and starting the service.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        TextView fileName;
        public TextView speed;
        public Button playButton;
        ImageView thumb;
        public TextView sizeText;
        public TextView statusText;
        public Button downloadButton;
        Context context;
        public ProgressBar progressBar;

        /**
         * Looks up each view once per holder, so binding only sets values.
         */
        public DownloadViewHolder(View v) {
            super(v);
            fileName = (TextView) v.findViewById(R.id.TVFileName);
            speed = (TextView) v.findViewById(R.id.TVSpeed);
            playButton = (Button) v.findViewById(R.id.btnplay);
            sizeText = (TextView) v.findViewById(R.id.TVDownloadPerSize);
            statusText = (TextView) v.findViewById(R.id.TVStatus);
            downloadButton = (Button) v.findViewById(R.id.BTNDownload);
            progressBar = (ProgressBar) v.findViewById(R.id.PBProgress);
            thumb = (ImageView) v.findViewById(R.id.ivThumb);
            context = v.getContext();
        }
    }
}
