/*
 * Stand-in for play-services-location's LocationRequest (an AAR that can't be had here).
 */
package com.google.android.gms.location;

public final class LocationRequest {

    int priority;
    long interval;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** setPriority. */
    public LocationRequest d(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval. */
    public LocationRequest c(long millis) {
        this.interval = millis;
        return this;
    }

    /** setFastestInterval. */
    public LocationRequest b(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
