/*
 * Stand-in for androidx.appcompat's ActionBar (an AAR that can't be had here): hands each call on
 * to the platform action bar.
 */
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void a(String title) {
        setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void e(boolean enabled) {
        setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void d(boolean enabled) {
        setHomeButtonEnabled(enabled);
    }

    public void a(Drawable background) {
        actionBar.setBackgroundDrawable(background);
    }

    public void b(Drawable upIndicator) {
        actionBar.setHomeAsUpIndicator(upIndicator);
    }
}
