/*
 * Checks LocationTracker against Robolectric's LocationManager shadow, using fixes built by the
 * fix helper. With GPS off, the tracker has no location, reports itself unavailable and registers
 * no update listener, even though the network provider has a fix. With both providers on, it is
 * available and its location is the network fix at -26.0, while getBestLastKnownLocation gives the
 * GPS fix at -25.0. stopUpdates removes the listeners the tracker registered.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;

    @Before
    public void device() {
        // Taken afresh by the @Before method. Each test enables the providers and sets the last
        // fixes it needs before building the tracker.
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Longitude is always 28.0, so only latitude tells the fixes apart; accuracy is set per call.
     */
    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(28.0);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void withGpsOffNothingIsTracked() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -26.0, 20));

        LocationTracker tracker = new LocationTracker(context);

        assertNull(tracker.getLocation());
        assertFalse(tracker.isAvailable());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withGpsOnTheNetworkFixIsUsedUntilStopped() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -26.0, 20));
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -25.0, 5));

        LocationTracker tracker = new LocationTracker(context);

        assertTrue(tracker.isAvailable());
        assertEquals(-26.0, tracker.getLocation().getLatitude(), 0);
        // The GPS fix has 5 m accuracy against the network's 20 m, and it is the one expected
        // here, while getLocation keeps -26.0.
        assertEquals(-25.0, tracker.getBestLastKnownLocation(context).getLatitude(), 0);
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        tracker.stopUpdates();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
