/*
 * Stand-in for AppUpdater under its short name (an app-store update check that can't be had
 * here): it keeps its settings and, when started, finds no update, so it shows nothing.
 */
package d.b.a.a;

import android.content.Context;
import android.content.DialogInterface;

import d.b.a.a.m.d_2;

public class a {

    private d_2 source;
    private boolean showAppUpdated;
    private boolean cancelable;
    private String title = "";
    private String content = "";
    private DialogInterface.OnClickListener updateListener;
    private DialogInterface.OnClickListener dismissListener;

    public a(Context context) {
    }

    /** setUpdateFrom. */
    public a a(d_2 source) {
        this.source = source;
        return this;
    }

    /** showAppUpdated. */
    public a b(boolean show) {
        this.showAppUpdated = show;
        return this;
    }

    /** setCancelable. */
    public a a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** setTitleOnUpdateAvailable. */
    public a a(String title) {
        this.title = title;
        return this;
    }

    /** setContentOnUpdateAvailable. */
    public a b(String content) {
        this.content = content;
        return this;
    }

    /** setButtonUpdateClickListener. */
    public a a(DialogInterface.OnClickListener listener) {
        this.updateListener = listener;
        return this;
    }

    /** setButtonDismissClickListener. */
    public a b(DialogInterface.OnClickListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /** start: no store can be asked here, so no update is found and nothing is shown. */
    public void a() {
    }
}
