/*
 * Stand-in for play-services-maps' LatLng (an AAR that can't be had here). b and c are the short
 * names of latitude and longitude; both pairs hold the same values.
 */
package com.google.android.gms.maps.model;

import java.io.Serializable;

public final class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;
    public final double b;
    public final double c;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.b = latitude;
        this.c = longitude;
    }
}
