/*
 * Stand-in for play-services-maps' OnMapReadyCallback (an AAR that can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
