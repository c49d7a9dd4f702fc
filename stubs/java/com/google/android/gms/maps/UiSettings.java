/*
 * Stand-in for play-services-maps' UiSettings (an AAR that can't be had here).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
