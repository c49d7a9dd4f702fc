/*
 * Stand-in for Glide under its short name (an AAR that can't be had here).
 */
package com.bumptech.glide;

import android.content.Context;

public final class b {

    private b() {
    }

    /** with. */
    public static RequestManager a(Context context) {
        return Glide.with(context);
    }
}
