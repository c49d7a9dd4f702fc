/*
 * Stand-in for android-maps-utils' PolyUtil (an AAR that can't be had here): whether a point lies
 * near a path.
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {

    private static final double EARTH_RADIUS_METRES = 6371009;

    private PolyUtil() {
    }

    /**
     * True when the point is within toleranceMetres of a point or segment of the
     * path. Segments are measured on a local flat projection around the point, which is close
     * enough at these distances whether or not the path is geodesic.
     */
    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean geodesic, double toleranceMetres) {
        if (point == null || path == null) {
            return false;
        }
        double cosLat = Math.cos(Math.toRadians(point.latitude));
        double[] previous = null;
        for (LatLng vertex : path) {
            double[] current = {
                    Math.toRadians(vertex.longitude - point.longitude) * cosLat * EARTH_RADIUS_METRES,
                    Math.toRadians(vertex.latitude - point.latitude) * EARTH_RADIUS_METRES};
            if (distanceToSegment(previous == null ? current : previous, current) <= toleranceMetres) {
                return true;
            }
            previous = current;
        }
        return false;
    }

    /** Distance from the origin, where the point stands, to the segment from s to e. */
    private static double distanceToSegment(double[] s, double[] e) {
        double dx = e[0] - s[0];
        double dy = e[1] - s[1];
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(s[0] * dx + s[1] * dy) / lengthSquared));
        return Math.hypot(s[0] + t * dx, s[1] + t * dy);
    }
}
