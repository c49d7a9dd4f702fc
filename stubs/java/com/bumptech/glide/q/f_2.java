/*
 * Stand-in for Glide's RequestOptions under its short name (an AAR that can't be had here).
 */
package com.bumptech.glide.q;

import com.bumptech.glide.request.RequestOptions;

public class f_2 extends RequestOptions {
}
