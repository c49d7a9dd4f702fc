/*
 * Stand-in for androidx.appcompat's AlertDialog under its short name (an AAR that can't be had
 * here): its builder a is the AlertDialog stand-in's builder with the short names called on it.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class d_2 {

    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }

        /** Message. */
        public a a(String message) {
            builder.setMessage(message);
            return this;
        }

        /** Positive button. */
        public a c(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }
    }
}
