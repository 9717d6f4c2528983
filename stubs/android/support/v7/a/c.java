// Stand-in for the support library's AlertDialog (shortened name c); only its Builder (a_2) is
// used, carried on the framework AlertDialog.Builder.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {

    public static class a_2 {
        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // setMessage
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setPositiveButton
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        // setNegativeButton
        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        // show: creates the dialog and shows it
        public AlertDialog c() {
            return builder.show();
        }
    }
}
