/*
 * Stand-in for androidx.appcompat's AlertDialog under its short name (an AAR that can't be had
 * here): its builder a builds the platform AlertDialog.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class d_2 {

    public static class a {

        private final android.app.AlertDialog.Builder builder;

        public a(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Message. */
        public a a(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Whether back cancels the dialog. */
        public a a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** Positive button. */
        public a c(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Shows the dialog. */
        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
