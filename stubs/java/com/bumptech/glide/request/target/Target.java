/*
 * Stand-in for Glide's Target (an AAR that can't be had here): where a picture goes.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
}
