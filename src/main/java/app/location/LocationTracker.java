/*
 * Reads the device position from the platform LocationManager and keeps the latest fix in
 * lastLocation. getLocation checks which providers are on, registers this object for updates and
 * seeds lastLocation from that provider's last known fix. onLocationChanged then replaces the fix
 * as updates arrive. stopUpdates unregisters the listener, and getBestLastKnownLocation is a
 * separate one-shot lookup across the enabled providers.
 */
package app.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationTracker implements LocationListener {

    private final Context context;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean providerAvailable = false;

    /**
     * Shared by getLocation and onLocationChanged; stays null until a fix is read or delivered.
     */
    private Location lastLocation;

    protected LocationManager locationManager;

    /**
     * Queries providers and registers for updates at once, so isAvailable reflects the provider
     * state at construction.
     */
    public LocationTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * Stores the context only; nothing is registered, and isAvailable stays false until
     * getLocation is called.
     */
    public LocationTracker(Context context, boolean b) {
        this.context = context;
    }

    public boolean isAvailable() {
        return providerAvailable;
    }

    public boolean checkGpsEnabled(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gpsEnabled;
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            // providerAvailable is set only when GPS is on; with GPS off nothing is requested and
            // lastLocation is returned as it was.
            if (!gpsEnabled) {
                Log.d("Network", "no network provider or Gps is enabled");

            } else {

                providerAvailable = true;

                // With both providers on, network updates are used instead of GPS, at most every
                // 10000 ms and after 1 m of movement.
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            10000,
                            1, this);

                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {

                            lastLocation.getLatitude();

                            lastLocation.getLongitude();
                        }
                    }
                } else if (gpsEnabled) {
                    // GPS registration is skipped when a fix is already stored from an earlier
                    // call or update.
                    if (lastLocation == null) {

                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10000,
                                1, this);

                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                lastLocation.getLatitude();
                                lastLocation.getLatitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing location permission, is printed, and the stored fix
            // is returned.
            e.printStackTrace();
        }

        return lastLocation;

    }

    public Location getBestLastKnownLocation(Context context) {
        Location bestResult = null;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            @SuppressLint("MissingPermission")
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }

            // Accuracy is a radius in metres, so a smaller value is a tighter fix; when no
            // provider holds a fix, the result is null.
            if (bestResult == null || location.getAccuracy() < bestResult.getAccuracy()) {
                bestResult = location;
            }
        }

        return bestResult;
    }

    public void stopUpdates() {
        if (locationManager != null) {
            // Does nothing when no method has fetched the manager yet.
            locationManager.removeUpdates(LocationTracker.this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        location.getLatitude();
        location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
