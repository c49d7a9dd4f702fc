/*
 * Stand-in for androidx.core's GravityCompat (an AAR that can't be had here).
 */
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
