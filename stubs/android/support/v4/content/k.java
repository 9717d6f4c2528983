// Stand-in for the support library's LocalBroadcastManager (shortened name k): hands on to the
// real android.support.v4.content.LocalBroadcastManager of support-v4 r7.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class k {
    private final LocalBroadcastManager manager;

    private k(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static k a(Context context) {
        return new k(LocalBroadcastManager.getInstance(context));
    }

    // registerReceiver
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    // unregisterReceiver
    public void a(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    // sendBroadcast
    public void a(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
