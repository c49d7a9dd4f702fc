/*
 * Stand-in for AppUpdater's UpdateFrom under its short name (a library that can't be had here).
 */
package d.b.a.a.m;

public enum d_2 {
    GOOGLE_PLAY
}
