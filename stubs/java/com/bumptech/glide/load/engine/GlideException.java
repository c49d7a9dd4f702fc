/*
 * Stand-in for Glide's GlideException (an AAR that can't be had here).
 */
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {

    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
