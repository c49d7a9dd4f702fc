/*
 * Stand-in for play-services-maps' CameraUpdateFactory (an AAR that can't be had here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** A zoom level shows 360 / 2^zoom degrees of longitude across about 256 dp. */
    private static final float WORLD_DEGREES = 360f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return current -> new CameraPosition(target, zoom, current.bearing);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return current -> position;
    }

    /** Centres the box and zooms out until its larger side fits. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return current -> {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float zoom = span <= 0 ? 21f : (float) Math.min(21, Math.log(WORLD_DEGREES / span) / Math.log(2));
            return new CameraPosition(center, zoom, 0f);
        };
    }
}
