/*
 * Stand-in for play-services-location's LocationSettingsResponse (an AAR that can't be had here):
 * the answer that the settings allow the requests.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
