// Stand-in for the support library's ContextCompat: handed on to the framework Context.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Unlike the library, no fallback below API 19.
     */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
