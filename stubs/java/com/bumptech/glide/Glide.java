/*
 * Stand-in for Glide (an AAR that can't be had here): loads a picture from a URL or a file.
 */
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
