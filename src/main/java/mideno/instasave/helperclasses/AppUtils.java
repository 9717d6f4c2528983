/*
 * Static UI helpers: a custom-styled delete confirmation that runs a callback only on DELETE, and
 * a package lookup. There is also a dialog offering the locker app's store page, with a fallback
 * to the web page, and a toast for when that app cannot be opened.
 */
package mideno.instasave.helperclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import mideno.instasave.R;

/**
 * Confirmation dialog and the locker app helpers.
 */
public class AppUtils {
    /**
     * The package name that the store links are built from.
     */
    private static final String LOCKER_PACKAGE = "calculator.folder.lock";

    public interface ConfirmCallback {
        void onConfirm();
    }

    /** Asks before deleting; DELETE runs the callback, CANCEL only closes. */
    public static void confirm(Activity activity, final ConfirmCallback callback) {
        // The dialog uses the app's own style and a layout with DELETE and CANCEL areas rather
        // than AlertDialog buttons.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View view = activity.getLayoutInflater().inflate(R.layout.confirm_delete, null);
        dialog.setContentView(view);
        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed if the callback throws or
                // opens another screen.
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks only for basic package info; a NameNotFoundException from the lookup is
            // the not-installed answer.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Offers the locker app's store page. */
    public static void promptInstallLocker(final Activity activity) {
        // The negative button has a null listener, so CANCEL only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Folder Lock needed")
                .setMessage("Install Folder Lock to hide your downloads in it.")
                .setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme opens the store app; if nothing handles it,
                            // ActivityNotFoundException leads to the web store page instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LOCKER_PACKAGE)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + LOCKER_PACKAGE)));
                        }
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    public static void showLockerError(Activity activity) {
        Toast.makeText(activity, "Folder Lock could not be opened, please update it", Toast.LENGTH_SHORT).show();
    }
}
