/*
 * Stand-in for Glide's DataSource (an AAR that can't be had here): where a picture came from.
 */
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE
}
