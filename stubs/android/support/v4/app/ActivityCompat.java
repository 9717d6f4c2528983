// Stand-in for the support library's ActivityCompat as later versions have it, handed on to the
// framework Activity: support-v4 r7 has this class without the runtime permission calls, and this
// one takes its place on the class path, so it also keeps the two calls r7's own FragmentActivity
// and TaskStackBuilder make.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    /**
     * No API-level check: the library's version returns false below API 23 instead of calling the
     * framework.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }
}
