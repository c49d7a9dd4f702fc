/*
 * Moves a point part of the way between two map coordinates along the shortest arc of a sphere.
 * SphericalInterpolator turns both ends into unit vectors, weights them by coefficients derived
 * from their central angle, and turns the blend back into latitude and longitude.
 */
package app.location;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {

    public LatLng interpolate(float fraction, LatLng a, LatLng b);

    public class SphericalInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = toRadians(a.latitude);
            double fromLng = toRadians(a.longitude);
            double toLat = toRadians(b.latitude);
            double toLng = toRadians(b.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = haversineDistance(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);

            // Below this threshold the points coincide or are nearly opposite, and dividing by
            // sinAngle would blow up, so the start point is returned unchanged.
            if (sinAngle < 1E-6) {
                return a;
            }

            // At fraction 0, a2 = sin(angle)/sinAngle = 1 and b2 = 0, so the result is a; at
            // fraction 1 the weights swap and the result is b.
            double a2 = sin((1 - fraction) * angle) / sinAngle;
            double b2 = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a2 * cosFromLat * cos(fromLng) + b2 * cosToLat * cos(toLng);
            double y = a2 * cosFromLat * sin(fromLng) + b2 * cosToLat * sin(toLng);
            double z = a2 * sin(fromLat) + b2 * sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = atan2(z, sqrt(x * x + y * y));
            double lng = atan2(y, x);

            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        /**
         * Returns the central angle in radians between the two points on a unit sphere.
         */
        private double haversineDistance(double fromLat, double fromLng, double toLat, double toLng) {
            return 2 * asin(sqrt(pow(sin((fromLat - toLat) / 2), 2) + cos(fromLat) * cos(toLat) * pow(sin((fromLng - toLng) / 2), 2)));
        }
    }

}
