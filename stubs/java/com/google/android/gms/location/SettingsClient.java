/*
 * Stand-in for play-services-location's SettingsClient (an AAR that can't be had here): it asks the
 * device's LocationManager whether GPS is on; when it is off, the failure can be resolved by the
 * location settings screen.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public final class SettingsClient {

    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return new Task<LocationSettingsResponse>() {
            @Override
            public <X extends Throwable> LocationSettingsResponse getResult(Class<X> failureType) throws X {
                if (gpsOn) {
                    return new LocationSettingsResponse();
                }
                throw failureType.cast(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
            }
        };
    }
}
