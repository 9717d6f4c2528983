/*
 * Refreshes list adapters on local broadcasts: register builds one receiver for two actions, where
 * "wonder.update.download.adapter" refreshes the downloads list and "wonder.updateui" refreshes
 * the main post list and its empty state.
 */
package mideno.instasave.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import mideno.instasave.activities.MainActivity;
import mideno.instasave.fragments.DownloadsFragment;

public class RefreshUI extends BroadcastReceiver {

    /**
     * Holds the receiver made by the latest register call.
     */
    static BroadcastReceiver refreshReceiver;

    public static void register(Context context){

        refreshReceiver = new RefreshUI();

        IntentFilter filter = new IntentFilter();
        filter.addAction("wonder.updateui");
        filter.addAction("wonder.update.download.adapter");
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action, which under this filter can only be "wonder.updateui", refreshes
        // MainActivity's list; LocalBroadcastManager delivers on the main thread, so adapters are
        // touched there.
        if(intent.getAction().equals("wonder.update.download.adapter")){
            DownloadsFragment.downloadAdapter.notifyDataSetChanged();
        } else {
            MainActivity.instance.postAdapter.notifyDataSetChanged();
            MainActivity.instance.refreshEmptyState();
        }
    }
}
