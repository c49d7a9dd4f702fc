/*
 * Checks DirectionsParser on two answers: a directions answer fetched from the maps URL after
 * TestServer is started, and a hand-written ZERO_RESULTS answer. parseDirections returns one list
 * of point maps per route, with lat and lng held as strings. It also sets the static distance,
 * duration, startLocation and endLocation fields. The second test shows these statics are cleared
 * when there is no route, so a value from an earlier parse does not survive.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirovio.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {

    @Test
    public void aRouteGivesItsPointsAndItsFirstLeg() throws Exception {
        TestServer.start();
        JSONObject answer;
        try (InputStream in = new URL("https://maps.googleapis.com/maps/api/directions/json"
                + "?origin=-26.1,28.0&destination=-26.2,28.04&sensor=false&mode=driving&key=").openStream()) {
            // The whole body is read and decoded as UTF-8 before JSONObject parses it.
            answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        List<List<HashMap<String, String>>> routes = new DirectionsParser().parseDirections(answer);

        assertEquals(1, routes.size());
        List<HashMap<String, String>> points = routes.get(0);
        // Eleven points in the single route. Index 0 is the start (-26.1, 28.0), and indices 9 and
        // 10 bring the route to -26.19 and 28.04.
        assertEquals(11, points.size());
        assertEquals(-26.1, Double.parseDouble(points.get(0).get("lat")), 1e-9);
        assertEquals(28.0, Double.parseDouble(points.get(0).get("lng")), 1e-9);
        assertEquals(-26.19, Double.parseDouble(points.get(9).get("lat")), 1e-9);
        assertEquals(28.04, Double.parseDouble(points.get(10).get("lng")), 1e-9);
        // The leg's text values come back verbatim, held in static fields rather than in the
        // returned list.
        assertEquals("11.8 km", DirectionsParser.distance);
        assertEquals("18 mins", DirectionsParser.duration);
        assertEquals(-26.1, DirectionsParser.startLocation.latitude, 1e-9);
        assertEquals(28.04, DirectionsParser.endLocation.longitude, 1e-9);
    }

    @Test
    public void anAnswerWithoutARouteGivesNoPointsAndClearsTheLeg() throws Exception {
        // A stale value is seeded first, so the null assertion below proves that the parse clears
        // it.
        DirectionsParser.distance = "1 km";

        List<List<HashMap<String, String>>> routes = new DirectionsParser()
                .parseDirections(new JSONObject("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}"));

        assertTrue(routes.isEmpty());
        assertNull(DirectionsParser.distance);
        assertNull(DirectionsParser.endLocation);
    }
}
