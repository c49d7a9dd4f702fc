/*
 * Stand-in for play-services-maps' CameraPosition (an AAR that can't be had here). c is the zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float c;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.c = zoom;
        this.bearing = bearing;
    }

    public static Builder builder(CameraPosition camera) {
        return new Builder(camera);
    }

    /** builder. */
    public static Builder f() {
        return new Builder();
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float bearing;

        public Builder() {
        }

        public Builder(CameraPosition camera) {
            target = camera.target;
            zoom = camera.c;
            bearing = camera.bearing;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** zoom. */
        public Builder c(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** bearing. */
        public Builder a(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** build. */
        public CameraPosition a() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
