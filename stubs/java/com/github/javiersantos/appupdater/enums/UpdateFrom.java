/*
 * Stand-in for AppUpdater's UpdateFrom (a library that can't be had here).
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
