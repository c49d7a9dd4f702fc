/*
 * Stand-in for Glide's RequestOptions (an AAR that can't be had here): the crop, and the picture
 * shown while loading and on failure.
 */
package com.bumptech.glide.request;

public class RequestOptions {

    boolean circleCrop;
    int placeholder;

    public RequestOptions centerCrop() {
        circleCrop = false;
        return this;
    }

    public RequestOptions circleCrop() {
        circleCrop = true;
        return this;
    }

    public RequestOptions placeholder(int drawableRes) {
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
