package app.location;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions answer: each route's overview line as points, and the first leg's distance,
 * duration and end points into the static fields, which hold the last parse's values.
 */
public class DirectionsParser {

    public static String distance;
    public static String duration;
    public static LatLng startLocation;
    public static LatLng endLocation;

    /**
     * One list of points per route, each point a map with "lat" and "lng". An answer without routes
     * gives an empty list and clears the static fields; a malformed route ends the list there.
     */
    public List<List<HashMap<String, String>>> parseDirections(JSONObject answer) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        distance = null;
        duration = null;
        startLocation = null;
        endLocation = null;
        try {
            JSONArray jsonRoutes = answer.optJSONArray("routes");
            for (int i = 0; jsonRoutes != null && i < jsonRoutes.length(); i++) {
                JSONObject route = jsonRoutes.getJSONObject(i);
                if (i == 0) {
                    JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                    distance = leg.getJSONObject("distance").getString("text");
                    duration = leg.getJSONObject("duration").getString("text");
                    startLocation = toLatLng(leg.getJSONObject("start_location"));
                    endLocation = toLatLng(leg.getJSONObject("end_location"));
                }
                List<HashMap<String, String>> path = new ArrayList<>();
                for (LatLng point : decodePolyline(route.getJSONObject("overview_polyline").getString("points"))) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("lat", Double.toString(point.latitude));
                    map.put("lng", Double.toString(point.longitude));
                    path.add(map);
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private static LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }

    /**
     * Decodes an encoded polyline: per point, the latitude then longitude change in 1e-5 degrees,
     * each a zig-zag signed number in 5-bit groups offset by 63, lowest group first.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
