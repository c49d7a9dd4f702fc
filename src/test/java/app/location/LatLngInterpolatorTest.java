/*
 * Checks the spherical LatLngInterpolator and MarkerAnimator. Halfway points lie on the great
 * circle between the two places, and equal start and end points give back the start object itself.
 * animateMarker moves a marker from its current position to the target over the given milliseconds
 * as the main looper's clock advances.
 */
package app.location;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LatLngInterpolatorTest {

    private final LatLngInterpolator interpolator = new LatLngInterpolator.SphericalInterpolator();

    @Test
    public void pointsFollowTheGreatCircle() {
        LatLng start = new LatLng(0, 0);
        LatLng end = new LatLng(0, 90);

        // Along the equator, halfway from longitude 0 to 90 is 45, and the latitude stays at 0.
        assertEquals(45.0, interpolator.interpolate(0.5f, start, end).longitude, 1e-6);
        assertEquals(0.0, interpolator.interpolate(0.5f, start, end).latitude, 1e-6);
        // Along a meridian the midpoint of 0 and 60 degrees north is 30.
        assertEquals(30.0, interpolator.interpolate(0.5f, new LatLng(0, 10), new LatLng(60, 10)).latitude, 1e-6);
        // When start and end are equal, the same start instance comes back whatever the fraction.
        assertSame(start, interpolator.interpolate(0.7f, start, new LatLng(0, 0)));
    }

    @Test
    public void aMarkerSlidesToItsNewPlace() {
        Marker marker = new Marker(new ArrayList<>(), new MarkerOptions().position(new LatLng(0, 0)));

        MarkerAnimator.animateMarker(marker, new LatLng(0, 90), interpolator, 1000);
        // Read right after the call and before the looper runs, so the marker has not moved yet.
        double before = marker.getPosition().longitude;
        // 1100 ms is past the 1000 ms duration, so the animation has reached its end point.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(0.0, before, 0);
        assertEquals(90.0, marker.getPosition().longitude, 1e-6);
        assertEquals(0.0, marker.getPosition().latitude, 1e-6);
    }
}
