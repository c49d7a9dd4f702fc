/*
 * Stand-in for Glide's RequestOptions (an AAR that can't be had here): the crop, and the picture
 * shown while loading and on failure.
 */
package com.bumptech.glide.request;

public class RequestOptions {

    boolean circleCrop;
    int placeholder;

    /** centerCrop. */
    public RequestOptions c() {
        circleCrop = false;
        return this;
    }

    /** circleCrop. */
    public RequestOptions d() {
        circleCrop = true;
        return this;
    }

    /** placeholder. */
    public RequestOptions a(int drawableRes) {
        placeholder = drawableRes;
        return this;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public int getPlaceholder() {
        return placeholder;
    }
}
