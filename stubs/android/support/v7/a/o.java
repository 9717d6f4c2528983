// Stand-in for the support library's NotificationCompat (shortened name o); only its Builder
// (b_2) is used, carried on the framework Notification.Builder (no channel).
package android.support.v7.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class o {

    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context) {
            builder = new Notification.Builder(context);
        }

        // setContentTitle
        public b_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // setContentText
        public b_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // setSubText
        public b_2 c(CharSequence text) {
            builder.setSubText(text);
            return this;
        }

        // setTicker
        public b_2 d(CharSequence text) {
            builder.setTicker(text);
            return this;
        }

        // setSmallIcon
        public b_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setPriority
        public b_2 b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        // setOngoing
        public b_2 a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        // setAutoCancel
        public b_2 b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // setProgress
        public b_2 a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        // setContentIntent
        public b_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // build
        public Notification a() {
            return builder.build();
        }
    }
}
