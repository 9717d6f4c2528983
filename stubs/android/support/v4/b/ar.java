// Stand-in for the support library's NotificationManagerCompat (shortened name ar): carried on
// the framework NotificationManager.
package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class ar {
    private final NotificationManager manager;

    private ar(NotificationManager manager) {
        this.manager = manager;
    }

    // from(context)
    public static ar a(Context context) {
        return new ar((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    // notify
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }

    // cancelAll
    public void a() {
        manager.cancelAll();
    }
}
