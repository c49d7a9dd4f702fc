/*
 * Drives the guard's home screen against the local test server: the availability switch with its
 * location service, logout from the drawer, and the panic-alert flow on the map with a guard
 * position set through Host. Setup logs a new guard in on the server with the device's Firebase
 * token and stores the id and token as the login screen would. Alert tests put the guard on duty,
 * raise a panic near the guard, advance the main looper so the screen polls, then choose rows in
 * the request dialog and check panels, markers and route lines, several of them read from the
 * activity's fields through Host.read.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;
import com.brirovio.services.LatLongService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.location.AppHelper;
import app.location.PreferencesHelper;
import app.model.GuardDetails;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences preferences;
    private ShadowApplication application;
    private String guardId;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    /** A guard logged in on this device, as LoginActivity leaves it. */
    @Before
    public void logIn() throws Exception {
        TestServer.start();
        Host.prepare();
        application = shadowOf(RuntimeEnvironment.getApplication());
        String email = TestServer.newEmail();
        guardId = TestServer.signUp(email, "secret1");
        // Logging in with the device's own Firebase token means the server holds it until the
        // logout test checks that it was blanked.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        TestServer.call("guardlogin/", "email", email, "password", "secret1", "fcm_token", token);
        preferences = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString(AppHelper.GUARD_ID, guardId).putString(AppHelper.FCM_TOKEN, token).apply();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the first service start recorded while opening, if any, off the queue, so later
        // getNextStartedService calls see starts caused by the test's own clicks.
        application.getNextStartedService();
        return controller.get();
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Text and content description are both matched, so icon buttons such as the drawer toggle
        // are found too; with no match get(0) throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void theAvailabilitySwitchTakesTheGuardOnAndOffDuty() throws Exception {
        MainActivity main = open();
        CompoundButton availability = main.findViewById(R.id.availSwitch);

        // The service start is checked right after the click, before the server has answered; only
        // the toast marks that the update came back.
        availability.performClick();
        Intent started = application.getNextStartedService();
        assertEquals(LatLongService.class.getName(), started.getComponent().getClassName());
        assertEquals(guardId, started.getStringExtra(AppHelper.GUARD_ID));
        TestServer.waitFor(() -> "Availability changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", TestServer.guard(guardId).getString("is_available"));
        assertTrue(preferences.getBoolean(AppHelper.AVAILABILITY_FLAG, false));

        // Clearing the toast makes the second wait see only the toast caused by switching off.
        ShadowToast.reset();
        availability.performClick();
        assertEquals(LatLongService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        TestServer.waitFor(() -> "Availability changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", TestServer.guard(guardId).getString("is_available"));
        assertFalse(preferences.getBoolean(AppHelper.AVAILABILITY_FLAG, true));
        assertFalse(availability.isChecked());
    }

    @Test
    public void aChangeTheServerRefusesPutsTheSwitchBack() throws Exception {
        // An id the server does not know makes it refuse the update with "Unknown guard".
        preferences.edit().putString(AppHelper.GUARD_ID, "no-such-guard").apply();
        MainActivity main = open();
        CompoundButton availability = main.findViewById(R.id.availSwitch);

        availability.performClick();
        TestServer.waitFor(() -> "Unknown guard".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(availability.isChecked());
        assertTrue(availability.isEnabled());
        assertFalse(preferences.contains(AppHelper.AVAILABILITY_FLAG));
        // The click started the service before the answer came; the refusal then stops it, so a
        // start and a stop are both queued and the start is skipped here.
        application.getNextStartedService();
        assertEquals(LatLongService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void loggingOutFromTheDrawerForgetsTheGuardEverywhere() throws Exception {
        // Marking the guard available first shows that logging out sets it back to "0" on the
        // server.
        TestServer.call("guards/update_available", "guard_id", guardId, "is_available", "1");
        MainActivity main = open();

        View toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's drawer toggle is found by its content description and opens the drawer on
        // the start side.
        withText(toolbar, main.getString(R.string.navigation_drawer_open)).performClick();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        withText(main.findViewById(R.id.nav_view), main.getString(R.string.nav_logout)).performClick();
        // Logout asks for confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseInstanceId.getInstance().getToken());
        assertEquals("", TestServer.guard(guardId).getString("fcm_token"));
        assertEquals("0", TestServer.guard(guardId).getString("is_available"));
        // Every key, FCM_TOKEN included, must be gone, not only GUARD_ID.
        assertTrue(preferences.getAll().isEmpty());
    }

    // ---- panic alerts on the home screen ----

    private static final double CLIENT_LATITUDE = Host.LATITUDE;
    /**
     * The client sits 0.05 degrees of longitude east of the guard at the same latitude, which is
     * why an accepted route is expected to run due east with a camera bearing of 90.
     */
    private static final double CLIENT_LONGITUDE = Host.LONGITUDE + 0.05;

    /** On duty with one panic raised for this guard; the home screen open and its first poll done. */
    private MainActivity openWithAPanic(String type) throws Exception {
        TestServer.onDuty(guardId);
        TestServer.raisePanic("1", type, CLIENT_LATITUDE, CLIENT_LONGITUDE);
        MainActivity main = open();
        poll();
        // A dialog showing means the first poll has returned with the alert, so the caller gets
        // the screen with the request dialog open.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return main;
    }

    private static void poll() {
        // Advances the main looper's clock by 1100 ms so posted work due within that time runs,
        // which in these tests is enough for the home screen's next poll.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The rows of the open request dialog, as its list shows them. */
    private static View row(int position) {
        // Rows are built from the adapter with no convert view, so this reads a position's data
        // even if the list has not laid it out.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.reqRecyclerView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static int iconOf(View root, int id) {
        // Compares resource ids rather than pixels: the id the shadow drawable was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<Polyline> routeLines(MainActivity main) {
        return Host.read(main, "routePolylines");
    }

    /**
     * Expects at least one alert in the named list of the server's answer for this guard and
     * returns the first one's id.
     */
    private String onlyAlertId(String list) throws Exception {
        return TestServer.alerts(guardId).getJSONArray(list).getJSONObject(0).getString("panic_id");
    }

    @Test
    public void theHomePollShowsAPanicAndHidesTheBadgeWhenNoneIsLeft() throws Exception {
        MainActivity main = openWithAPanic("2");

        TextView badge = main.findViewById(R.id.messageCountTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One pending alert gives a visible badge reading "1" and the alarm sound playing.
        assertEquals("1", badge.getText().toString());
        assertTrue(Host.<MediaPlayer>read(main, "alarmMediaPlayer").isPlaying());
        View row = row(0);
        assertEquals("Thandi Mokoena", text(row, R.id.titleTextView));
        assertEquals(TestServer.alerts(guardId).getJSONArray("pending").getJSONObject(0).getString("created_at"),
                text(row, R.id.timingsTextView));
        // Panic type "2" shows as panic_1, as type "4" shows as panic_3 in the next test.
        assertEquals(R.drawable.panic_1, iconOf(row, R.id.commonThumbnail));

        // Changing the alert's status on the server and closing the dialog leaves the next poll
        // with nothing pending, so the badge hides and the alarm stops.
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", onlyAlertId("pending"), "status", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.closeIcon).performClick();
        poll();
        TestServer.waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(Host.<MediaPlayer>read(main, "alarmMediaPlayer").isPlaying());
    }

    /** Opens the dialog's first alert, as a tap on its row does. */
    private static void choose(int position) {
        row(position).findViewById(R.id.rootLayout).performClick();
        // Idling runs the work the click posts before the test reads the panel.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void choosingAPendingAlertShowsItAndAcceptingDrawsTheRoute() throws Exception {
        MainActivity main = openWithAPanic("4");
        choose(0);

        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomAccRejLayout).getVisibility());
        assertEquals("Thandi Mokoena", text(main, R.id.penNameTextView));
        assertEquals(R.drawable.panic_3, iconOf(main.getWindow().getDecorView(), R.id.profileAccRejIcon));
        // The client marker is placed from the alert's coordinates, checked to within 1e-9
        // degrees.
        LatLng client = Host.<Marker>read(main, "clientMarker").getPosition();
        assertEquals(CLIENT_LATITUDE, client.latitude, 1e-9);
        assertEquals(CLIENT_LONGITUDE, client.longitude, 1e-9);

        String alertId = onlyAlertId("pending");
        main.findViewById(R.id.acceptLayout).performClick();
        // Accepting asks the server and then draws the route; one route line marks that both have
        // finished.
        TestServer.waitFor(() -> routeLines(main).size() == 1);

        assertEquals(alertId, onlyAlertId("accepted"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.infoCardLayout).getVisibility());
        assertEquals("Thandi Mokoena", text(main, R.id.nameTextView));
        // The minute count depends on the route, so only the form is fixed, with "min" or "mins".
        assertTrue(text(main, R.id.distanceInfoTextView).matches("Destination is \\d+ mins? away"));
        assertEquals("-26.10760, 28.10670", text(main, R.id.userDestinationTextView));
        assertEquals(11, routeLines(main).get(0).getPoints().size());
        // The route runs due east, and the camera turns along it.
        GoogleMap map = Host.read(main, "googleMap");
        assertEquals(90.0, map.getCameraPosition().bearing, 0.1);
    }

    @Test
    public void acceptingAnAlertOfAClientWithoutAPictureDrawsTheRoute() throws Exception {
        TestServer.onDuty(guardId);
        // Client "4" raises this panic instead of client "1"; the alert goes through the same
        // accept path and the info card shows that client's name.
        TestServer.raisePanic("4", "2", CLIENT_LATITUDE, CLIENT_LONGITUDE);
        MainActivity main = open();
        poll();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        choose(0);

        main.findViewById(R.id.acceptLayout).performClick();
        TestServer.waitFor(() -> routeLines(main).size() == 1);

        assertEquals(View.VISIBLE, main.findViewById(R.id.infoCardLayout).getVisibility());
        assertEquals("Sipho Dube", text(main, R.id.nameTextView));
    }

    @Test
    public void acceptingWhileAPollIsOnItsWayAcceptsTheChosenAlert() throws Exception {
        MainActivity main = openWithAPanic("4");
        choose(0);
        String alertId = onlyAlertId("pending");
        // Back on the screen, polling starts again, and its poll goes out.
        controller.pause().resume();
        poll();

        // The accept goes out while the restarted poll's answer may still arrive, and the alert
        // accepted must still be the one chosen before the pause.
        main.findViewById(R.id.acceptLayout).performClick();
        TestServer.waitFor(() -> routeLines(main).size() == 1);
        assertEquals(alertId, onlyAlertId("accepted"));
    }

    @Test
    public void anAlertWithoutCoordinatesIsSaidToHaveNoLocation() throws Exception {
        // A canned alerts answer with one pending alert whose c_latlng and distance are empty.
        HttpServer server = TestServer.answerWith("{\"status\":\"1\",\"pending_count\":\"1\",\"accepted\":[],"
                + "\"pending\":[{\"panic_id\":\"7\",\"client_id\":\"1\",\"panic_type\":\"2\",\"panic_type_id\":\"2\","
                + "\"created_at\":\"2026-12-18 10:00:00\",\"email\":\"thandi.mokoena@example.com\",\"fname\":\"Thandi\","
                + "\"lname\":\"Mokoena\",\"panic_address\":\"12 Main Road\",\"mobile\":\"0821234567\",\"cov_picture\":\"\","
                + "\"panic_status\":\"request send\",\"gender\":\"female\",\"id_number\":\"1\",\"c_latlng\":\"\",\"distance\":\"\"}]}");
        try {
            MainActivity main = open();
            poll();
            TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            choose(0);

            // Without coordinates the screen says so but keeps the accept and decline panel open.
            assertEquals("Location not found of this user. Try again.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(R.id.bottomAccRejLayout).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closingAnAlertBeforeAnyFixLeavesNoPinOfTheGuard() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known location of every provider leaves the screen with no guard
        // position when the alert is closed.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        }
        MainActivity main = openWithAPanic("1");
        choose(0);

        main.findViewById(R.id.closeIcon).performClick();

        assertEquals(View.GONE, main.findViewById(R.id.bottomAccRejLayout).getVisibility());
        // With no fix there is no guard position to return to, so no guard marker is created.
        assertNull(Host.read(main, "currentMarker"));
    }

    @Test
    public void decliningDropsTheAlertAndTheMapReturnsToTheGuard() throws Exception {
        MainActivity main = openWithAPanic("1");
        choose(0);

        main.findViewById(R.id.declineLayout).performClick();
        // The panel hides once the decline answer is handled; by then the server has the alert in
        // neither list.
        TestServer.waitFor(() -> main.findViewById(R.id.bottomAccRejLayout).getVisibility() == View.GONE);

        JSONObject alerts = TestServer.alerts(guardId);
        assertEquals(0, alerts.getJSONArray("pending").length());
        assertEquals(0, alerts.getJSONArray("accepted").length());
        assertNull(Host.read(main, "clientMarker"));
        // The map returns to the guard: the guard marker sits at the Host position.
        LatLng guard = Host.<Marker>read(main, "currentMarker").getPosition();
        assertEquals(Host.LATITUDE, guard.latitude, 1e-9);
        assertEquals(Host.LONGITUDE, guard.longitude, 1e-9);
    }

    @Test
    public void anAcceptTheServerRefusesKeepsTheRequest() throws Exception {
        // A second guard on duty also gets a pending alert from the panic; once that alert is
        // accepted on the server, this guard's accept is refused.
        String rival = TestServer.signUp(TestServer.newEmail(), "secret1");
        TestServer.onDuty(rival);
        MainActivity main = openWithAPanic("3");
        choose(0);
        String rivalAlert = TestServer.alerts(rival).getJSONArray("pending").getJSONObject(0).getString("panic_id");
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", rivalAlert, "status", "3");

        main.findViewById(R.id.acceptLayout).performClick();
        TestServer.waitFor(() -> "This alert is no longer open".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomAccRejLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.acceptLayout).getVisibility());
        assertEquals(1, Host.<List<GuardDetails>>read(main, "requests").size());
    }

    @Test
    public void theProfileIconsOpenTheClientsProfile() throws Exception {
        MainActivity main = openWithAPanic("2");
        choose(0);

        main.findViewById(R.id.profileAccRejIcon).performClick();
        // Each click's start is taken right after it, so pending and accepted hold the intents of
        // the two icons in that order.
        Intent pending = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.profileLayout).performClick();
        Intent accepted = shadowOf(main).getNextStartedActivity();

        assertEquals(UserProfileActivityV2.class.getName(), pending.getComponent().getClassName());
        // The chosen alert travels as a serializable GuardDetails under "request", and
        // is_from_accepted tells the profile which panel opened it.
        assertEquals("1", ((GuardDetails) pending.getSerializableExtra("request")).getClientId());
        assertFalse(pending.getBooleanExtra("is_from_accepted", true));
        assertTrue(accepted.getBooleanExtra("is_from_accepted", false));
    }

    @Test
    public void choosingAnAcceptedAlertDrawsItsRouteAndKeepsItWhileTheGuardFollowsIt() throws Exception {
        TestServer.onDuty(guardId);
        TestServer.raisePanic("2", "5", CLIENT_LATITUDE, CLIENT_LONGITUDE);
        // The alert's status is changed on the server before the screen opens, so the first poll
        // brings it into the request list; messageLayout then opens the list to choose it.
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", onlyAlertId("pending"), "status", "3");
        MainActivity main = open();
        poll();
        TestServer.waitFor(() -> Host.<List<GuardDetails>>read(main, "requests").size() == 1);
        main.findViewById(R.id.messageLayout).performClick();
        choose(0);
        TestServer.waitFor(() -> routeLines(main).size() == 1);
        assertEquals("Pieter van Wyk", text(main, R.id.nameTextView));

        // A new position on the drawn route adds the new route beside it ...
        LatLng onRoute = routeLines(main).get(0).getPoints().get(3);
        // Letting 200 ms pass on the main looper before each move runs any work due within that
        // time first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.moveTo(onRoute.latitude, onRoute.longitude);
        TestServer.waitFor(() -> routeLines(main).size() == 2);
        // ... and one off it replaces every drawn route.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.moveTo(Host.LATITUDE - 0.05, Host.LONGITUDE);
        // The replacement route starts at the new position, 0.05 degrees south of the guard, so
        // its first point lies south of LATITUDE - 0.04.
        TestServer.waitFor(() -> routeLines(main).size() == 1 && routeLines(main).get(0).getPoints().get(0).latitude < Host.LATITUDE - 0.04);
    }

    @Test
    public void theHomeButtonsOpenTheControlRoomChatAndTheDirections() {
        MainActivity main = open();
        // Idling lets the work posted while opening finish before the buttons are used.
        shadowOf(getMainLooper()).idle();

        main.findViewById(R.id.llControlRoomChatBtn).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.fabDirections).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();

        assertEquals(WebPageActivity.class.getName(), chat.getComponent().getClassName());
        // The control room chat URL carries the stored guard id and a user_id of 30.
        assertEquals(AppHelper.BASE_URL + "chat/guardWithControlRoomChat?guard_id=" + guardId + "&user_id=30",
                chat.getStringExtra(AppHelper.URL_TO_OPEN));
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        String here = Host.LATITUDE + "," + Host.LONGITUDE;
        // Both ends of the directions link are the guard's Host position, with the comma in each
        // percent-encoded as %2C.
        assertEquals("http://maps.google.com/maps?saddr=" + here.replace(",", "%2C") + "&daddr=" + here.replace(",", "%2C"),
                directions.getDataString());
    }
}
