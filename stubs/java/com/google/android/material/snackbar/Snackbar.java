/*
 * Stand-in for material's Snackbar (an AAR that can't be had here): the text shows as a toast, and
 * the snackbar counts as shown for as long as its duration runs.
 */
package com.google.android.material.snackbar;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    private static final long SHORT_MILLIS = 1500;

    private final View view;
    private final int textRes;
    private long shownAt = -1;

    private Snackbar(View view, int textRes) {
        this.view = view;
        this.textRes = textRes;
    }

    public static Snackbar make(View view, int textRes, int duration) {
        return new Snackbar(view, textRes);
    }

    public void show() {
        shownAt = SystemClock.uptimeMillis();
        Toast.makeText(view.getContext(), textRes, Toast.LENGTH_SHORT).show();
    }

    public boolean isShown() {
        return shownAt >= 0 && SystemClock.uptimeMillis() - shownAt < SHORT_MILLIS;
    }
}
