/*
 * Stand-in for play-services-location's LocationRequest (an AAR that can't be had here).
 */
package com.google.android.gms.location;

/**
 * Has no getters, unlike play-services' LocationRequest, which has getInterval.
 */
public final class LocationRequest {

    int priority;
    long interval;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
