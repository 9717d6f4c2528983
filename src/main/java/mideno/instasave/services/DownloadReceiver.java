/*
 * Listens for local broadcasts that carry a DownloadItem snapshot. It finds the matching entry in
 * the shared StorageHelper.downloads list by id and copies the snapshot's size text, progress and
 * status into it. If that row is on screen, it also updates the row's views in
 * DownloadsFragment.recyclerView. register must run before broadcasts can arrive, because it
 * creates the single static instance and subscribes it to the DownloadItem.DOWNLOADING action;
 * unregister removes that same instance. After each update the receiver stops DownloadService when
 * no list entry is in status 2 or 7.
 */
package mideno.instasave.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;

import mideno.instasave.adapters.DownloadAdapter;
import mideno.instasave.fragments.DownloadsFragment;
import mideno.instasave.helperclasses.StorageHelper;
import mideno.instasave.models.DownloadItem;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * The receiver created by the latest register call; unregister removes this object, and the
     * field keeps its value after unregistering.
     */
    public static DownloadReceiver instance;
    /**
     * Looks up the holder bound at an adapter position through the fragment's static RecyclerView;
     * callers check isPositionVisible first, since a position that is not laid out has no holder
     * to return.
     */
    public static DownloadAdapter.DownloadViewHolder getViewHolder(int position) {
        return (DownloadAdapter.DownloadViewHolder) DownloadsFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }
    /**
     * Each call replaces instance with a new receiver, and only the latest one can be removed by
     * unregister, so calls should alternate with unregister.
     */
    public static void register(Context context) {
        instance = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadItem.DOWNLOADING);
        LocalBroadcastManager.getInstance(context).registerReceiver(instance, intentFilter);
    }
    public static void unregister(Context context) {
        if (instance != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(instance);
    }
    /**
     * Both ends of the visible range count as visible: with rows 3 to 8 on screen, position 8 is
     * visible and 9 is not. The layout manager must be a LinearLayoutManager or the cast fails.
     */
    public static boolean isPositionVisible(int position) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) DownloadsFragment.recyclerView.getLayoutManager());
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return first <= position && position <= last;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
         // The sender stores the item under the key "object of info"; only its id is used to
         // locate the list entry, and the other values are copied from it.
         DownloadItem infoReceived = (DownloadItem) intent.getSerializableExtra("object of info");
        int position = -1;
        // The loop has no break, so when several entries share an id the last one wins; position
        // stays -1 if none match.
        for (int k = 0 ; k < StorageHelper.downloads.size(); k++) {
          DownloadItem info = StorageHelper.downloads.get(k);
            if (infoReceived.getId() == info.getId()) position = k;
        }
        // Ignores the broadcast when no entry matched; the size test also guards against the list
        // having shrunk since the loop.
        if (StorageHelper.downloads.size() > position && position != -1) {
          DownloadItem info = StorageHelper.downloads.get(position);
            if (action != null) {
                // The stored entry is updated even when its row is scrolled away, so the list data
                // stays current regardless of visibility.
                info.setSizeText(infoReceived.getSizeText());
                info.setProgress(infoReceived.getProgress());
                info.setStatus(infoReceived.getStatus());
                // Each case sets the row's status label and button text from DownloadItem
                // constants: 3 gives paused and resume, 2 downloading and pause, 6 failed and
                // retry, 4 completed and open, 7 connecting and wait; any other status changes
                // only the stored entry.
                switch (infoReceived.getStatus()) {
                    // The speed is shown as a fixed zero text, since nothing is transferred while
                    // paused.
                    case 3:
                        if (isPositionVisible(position)) {
                            DownloadAdapter.DownloadViewHolder holder = getViewHolder(position);
                            holder.sizeText.setText(infoReceived.getSizeText());
                            holder.progressBar.setProgress(infoReceived.getProgress());
                            holder.statusText.setText(DownloadItem.PAUSED);
                            holder.downloadButton.setText(DownloadItem.RESUME);
                            holder.speed.setText("0/kbps");
                            holder.downloadButton.setEnabled(true);
                        }
                        break;
                    case 2:
                        if (isPositionVisible(position)) {
                            DownloadAdapter.DownloadViewHolder holder = getViewHolder(position);
                            holder.sizeText.setText(infoReceived.getSizeText());
                            holder.progressBar.setProgress(infoReceived.getProgress());
                            holder.statusText.setText(DownloadItem.DOWNLOADING);
                            holder.downloadButton.setText(DownloadItem.PAUSE);
                            // Only this case takes the speed from the snapshot; cases 6 and 7
                            // leave whatever speed text the row already had.
                            holder.speed.setText(infoReceived.getSpeed());
                            holder.downloadButton.setEnabled(true);
                        }
                        break;
                    case 6:
                        if (isPositionVisible(position)) {
                            DownloadAdapter.DownloadViewHolder holder = getViewHolder(position);
                            holder.sizeText.setText(infoReceived.getSizeText());
                            holder.progressBar.setProgress(infoReceived.getProgress());
                            holder.statusText.setText(DownloadItem.FAILED);
                            holder.downloadButton.setText(DownloadItem.RETRY);
                            holder.downloadButton.setEnabled(true);
                        }
                        break;
                    // Completion clears the size and speed texts and forces the bar to 100 instead
                    // of using the snapshot's progress.
                    case 4:
                        if (isPositionVisible(position)) {
                            DownloadAdapter.DownloadViewHolder holder = getViewHolder(position);
                            holder.sizeText.setText("");
                            holder.speed.setText("");
                            holder.progressBar.setProgress(100);
                            holder.statusText.setText(DownloadItem.COMPLETED);
                            holder.downloadButton.setText(DownloadItem.OPEN);
                            holder.downloadButton.setEnabled(true);
                        }
                        break;
                    case 7:
                        if (isPositionVisible(position)) {
                            DownloadAdapter.DownloadViewHolder holder = getViewHolder(position);
                            holder.sizeText.setText(infoReceived.getSizeText());
                            holder.progressBar.setProgress(infoReceived.getProgress());
                            holder.statusText.setText(DownloadItem.CONNECTING);
                            holder.downloadButton.setText(DownloadItem.WAIT);
                            // The button stays disabled while connecting; the other cases enable
                            // it again.
                            holder.downloadButton.setEnabled(false);
                        }
                        break;
                    default:
                        break;
                }
                // stop the service once no download is running any more
                Boolean noRunning = true;
                // Items that are downloading (2) or still connecting (7) keep the service alive.
                for (int k = 0 ; k < StorageHelper.downloads.size(); k++) {
                    if (StorageHelper.downloads.get(k).getStatus() == 2 || StorageHelper.downloads.get(k).getStatus() == 7) {
                        noRunning = false;
                        break;
                    }
                }
                // This check runs after every status broadcast, including intermediate ones, so
                // the service is stopped on the broadcast that leaves no item downloading or
                // connecting.
                if (noRunning) {
                    context.stopService(new Intent(context, DownloadService.class));
                 }
            }
        }
    }
}
