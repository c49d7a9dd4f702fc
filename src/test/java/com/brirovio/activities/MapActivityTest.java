/*
 * Drives the map screen a guard reaches from an accepted alert, against a running TestServer.
 * Setup raises a panic from a client placed 0.1 degree of latitude south of the host position. It
 * accepts that panic on the server with status "3" and opens the screen with an intent built from
 * the alert's fields. It then waits until at least one route polyline exists. The tests read the
 * screen's route list, map camera and text views, click its buttons, and check the camera, the
 * saved satellite preference and the intents the screen starts.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.location.AppHelper;
import app.location.PreferencesHelper;
import app.model.GuardDetails;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The client sits 0.1 degree south of the host at the same longitude; at about 111 km per
     * degree of latitude that matches the 11.1 km distance asserted below.
     */
    private static final double CLIENT_LATITUDE = Host.LATITUDE - 0.1;
    private static final double CLIENT_LONGITUDE = Host.LONGITUDE;

    private MapActivity screen;
    private JSONObject alert;

    /** The guard taps an accepted alert in the list, which opens this screen with its values. */
    @Before
    public void openFromAnAcceptedAlert() throws Exception {
        // The server must run and Host must be prepared before any alert is raised, since
        // guardOnDuty and raisePanic both go through the server.
        TestServer.start();
        Host.prepare();
        String guardId = TestServer.guardOnDuty();
        TestServer.raisePanic("2", "3", CLIENT_LATITUDE, CLIENT_LONGITUDE);
        // The new panic is this guard's first pending alert; its fields feed both the accept call
        // and the intent extras below.
        alert = TestServer.alerts(guardId).getJSONArray("pending").getJSONObject(0);
        // Status "3" is sent for this alert on the server, to match the IS_FROM_ACCEPTED extra the
        // intent carries.
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", alert.getString("panic_id"), "status", "3");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra(AppHelper.EMAIL, alert.getString("email"))
                .putExtra(AppHelper.FIRST_NAME, alert.getString("fname"))
                .putExtra(AppHelper.LAST_NAME, alert.getString("lname"))
                .putExtra(AppHelper.MOBILE, alert.getString("mobile"))
                .putExtra(AppHelper.ADDRESS, alert.getString("panic_address"))
                .putExtra(AppHelper.CURRENT_LAT, String.valueOf(CLIENT_LATITUDE))
                .putExtra(AppHelper.CURRENT_LONG, String.valueOf(CLIENT_LONGITUDE))
                .putExtra(AppHelper.PROFILE_PHOTO, alert.getString("cov_picture"))
                .putExtra(AppHelper.CLIENT_ID, alert.getString("client_id"))
                .putExtra(AppHelper.IS_FROM_ACCEPTED, true)
                .putExtra(AppHelper.GENDER, alert.getString("gender"))
                .putExtra(AppHelper.ID_NUMBER, alert.getString("id_number"))
                .putExtra(AppHelper.PANIC_ID, alert.getString("panic_id"));
        // setup() takes the activity through create, start and resume, so the screen is started
        // with these extras before any test step runs.
        screen = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The route arrives asynchronously, and waiting for a non-empty route list keeps every
        // test from reading the text views before they are filled.
        TestServer.waitFor(() -> !routes().isEmpty());
    }

    private List<Polyline> routes() {
        // Host.read fetches the screen's mRoute value, typed by the caller as a list of polylines.
        return Host.read(screen, "mRoute");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private CameraPosition camera() {
        return Host.<GoogleMap>read(screen, "googleMap").getCameraPosition();
    }

    @Test
    public void theRouteToTheClientIsDrawnAndDescribed() {
        assertEquals(11, routes().get(0).getPoints().size());
        assertEquals("Distance : 11.1 km", text(R.id.distanceTextView));
        assertEquals("Duration : 17 mins", text(R.id.timeTextView));
        assertEquals("Destination is 17 mins away", text(R.id.distanceInfoTextView));
        assertEquals("-26.20760, 28.05670", text(R.id.userDestinationTextView));
        assertEquals("Pieter van Wyk", text(R.id.nameTextView).trim());
    }

    @Test
    public void theMapButtonsMoveTheCameraAndSwitchTheMapType() {
        screen.findViewById(R.id.direction_map).performClick();
        // The directions button centres the camera between host and client, so the target latitude
        // is the mean of the two, checked to within 1e-9.
        assertEquals((Host.LATITUDE + CLIENT_LATITUDE) / 2, camera().target.latitude, 1e-9);

        screen.findViewById(R.id.myLocationBtn).performClick();
        assertEquals(Host.LATITUDE, camera().target.latitude, 1e-9);
        // The my-location button recentres on the host at zoom 15, while the fab below recentres
        // at zoom 16.
        assertEquals(15f, camera().zoom, 0f);

        screen.findViewById(R.id.fab).performClick();
        assertEquals(Host.LATITUDE, camera().target.latitude, 1e-9);
        assertEquals(16f, camera().zoom, 0f);

        screen.findViewById(R.id.fabToggleSatelliteView).performClick();
        // The satellite toggle is checked through the stored "satellite_mode" preference rather
        // than through the map itself.
        assertTrue(PreferencesHelper.getPreferences(screen).getBoolean("satellite_mode", false));
    }

    @Test
    public void theDirectionsReportAndProfileButtonsOpenTheirScreens() throws Exception {
        screen.findViewById(R.id.fabDirections).performClick();
        // Each getNextStartedActivity call takes the intent started by the click just before it,
        // so clicks and reads must alternate in this order.
        Intent directions = shadowOf(screen).getNextStartedActivity();
        screen.findViewById(R.id.submitReportTextView).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        screen.findViewById(R.id.profileLayout).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The daddr parameter joins the two doubles with a comma, the same string concatenation
        // the assertion builds.
        assertEquals(CLIENT_LATITUDE + "," + CLIENT_LONGITUDE, directions.getData().getQueryParameter("daddr"));
        assertEquals(IncidentReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(alert.getString("panic_id"), report.getStringExtra(AppHelper.PANIC_ID));
        assertEquals(UserProfileActivityV2.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("is_from_accepted", false));
        // The profile screen receives the client as a serialised GuardDetails under the "request"
        // extra, with values that trace back to the extras given in setup.
        GuardDetails client = (GuardDetails) profile.getSerializableExtra("request");
        assertEquals("2", client.getClientId());
        assertEquals("Pieter", client.getFirstName());
        assertEquals(alert.getString("mobile"), client.getMobile());
        assertEquals(alert.getString("email"), client.getEmail());
        assertEquals(alert.getString("id_number"), client.getIdNumber());
        assertEquals(alert.getString("cov_picture"), client.getProfilePhoto());
        assertEquals(String.valueOf(CLIENT_LATITUDE), client.getLatitude());
        assertEquals("12 Main Road", client.getAddress());
    }
}
