package com.brirovio.activities;

import static com.brirovio.activities.PendingRequestsActivityTest.list;
import static com.brirovio.activities.PendingRequestsActivityTest.pullDown;
import static com.brirovio.activities.PendingRequestsActivityTest.row;
import static com.brirovio.activities.PendingRequestsActivityTest.scrollToEnd;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class AcceptedRequestsActivityTest {

    private String guardId;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        Host.prepare();
        guardId = TestServer.guardOnDuty();
    }

    /** Panics raised one hundredth of a degree of latitude apart, each accepted by this guard. */
    private void accept(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // The first panic sits 0.01 degree of latitude south of the device, and one hundredth
            // of a degree of latitude is about 1.11 km, which is the distance the first test
            // expects.
            TestServer.raisePanic("3", "6", Host.LATITUDE - 0.01 * (i + 1), Host.LONGITUDE);
            // Index 0 is taken as the panic just raised; each earlier panic was accepted in an
            // earlier round.
            JSONArray pending = TestServer.alerts(guardId).getJSONArray("pending");
            // Status "3" is the value this test sends to accept the alert; afterwards the server
            // lists it under "accepted".
            TestServer.call("panicalerts/updateAcceptRejectPanicAlerts",
                    "panic_id", pending.getJSONObject(0).getString("panic_id"), "status", "3");
        }
    }

    private static AcceptedRequestsActivity open(boolean fromHome, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcceptedRequestsActivity.class)
                .putExtra(AppHelper.FROM_HOME, fromHome);
        AcceptedRequestsActivity screen = Robolectric.buildActivity(AcceptedRequestsActivity.class, intent).setup().get();
        // waitFor throws an AssertionError if the row count is not reached within 30 seconds.
        TestServer.waitFor(() -> list(screen).getCount() == rows);
        return screen;
    }

    @Test
    public void theAcceptedAlertsShowTheirDistanceUnderTheTitleOfWhereTheyWereOpened() throws Exception {
        accept(1);

        // Both screens show the same alert; only the FROM_HOME extra differs, and that extra
        // decides the title.
        AcceptedRequestsActivity fromHome = open(true, 1);
        AcceptedRequestsActivity fromDrawer = open(false, 1);

        assertEquals("Panic Alerts", fromHome.getActionBar().getTitle().toString());
        assertEquals("Accepted Requests", fromDrawer.getActionBar().getTitle().toString());
        TextView distance = row(fromHome, 0).findViewById(R.id.distanceTextView);
        assertEquals("1.11 KM", distance.getText().toString());
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingReloadsTheFirst() throws Exception {
        // Eleven alerts fill a first page of 10 and leave one for the next page.
        accept(11);
        AcceptedRequestsActivity screen = open(false, 10);

        scrollToEnd(screen);
        TestServer.waitFor(() -> list(screen).getCount() == 11);
        // The list is returned to its top, and the looper is run so the layout settles, before the
        // pull.
        list(screen).setSelection(0);
        shadowOf(getMainLooper()).idle();
        pullDown(screen);
        // The count drops back to 10, so the reload replaced the list with the first page rather
        // than adding to it.
        TestServer.waitFor(() -> list(screen).getCount() == 10);
    }

    @Test
    public void tappingARowOpensTheMapToThatClient() throws Exception {
        accept(1);
        AcceptedRequestsActivity screen = open(true, 1);
        String alertId = TestServer.alerts(guardId).getJSONArray("accepted").getJSONObject(0).getString("panic_id");

        row(screen, 0).findViewById(R.id.rootLayout).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Aisha", next.getStringExtra(AppHelper.FIRST_NAME));
        assertEquals("3", next.getStringExtra(AppHelper.CLIENT_ID));
        assertEquals(alertId, next.getStringExtra(AppHelper.PANIC_ID));
        // CURRENT_LAT carries the panic's latitude as a string, 0.01 below the device's.
        assertEquals(Host.LATITUDE - 0.01, Double.parseDouble(next.getStringExtra(AppHelper.CURRENT_LAT)), 1e-9);
        assertTrue(next.getBooleanExtra(AppHelper.IS_FROM_ACCEPTED, false));
    }
}
