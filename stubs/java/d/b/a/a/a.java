/*
 * Stand-in for AppUpdater under its short name (an app-store update check that can't be had
 * here): no store can be asked, so it finds no update and shows nothing; its settings are taken
 * and have nothing to act on.
 */
package d.b.a.a;

import android.content.Context;
import android.content.DialogInterface;

import d.b.a.a.m.d_2;

public class a {

    public a(Context context) {
    }

    /** setUpdateFrom. */
    public a a(d_2 source) {
        return this;
    }

    /** showAppUpdated. */
    public a b(boolean show) {
        return this;
    }

    /** setCancelable. */
    public a a(boolean cancelable) {
        return this;
    }

    /** setTitleOnUpdateAvailable. */
    public a a(String title) {
        return this;
    }

    /** setContentOnUpdateAvailable. */
    public a b(String content) {
        return this;
    }

    /** setButtonUpdateClickListener. */
    public a a(DialogInterface.OnClickListener listener) {
        return this;
    }

    /** setButtonDismissClickListener. */
    public a b(DialogInterface.OnClickListener listener) {
        return this;
    }

    /** start: finds no update, so nothing is shown. */
    public void a() {
    }
}
