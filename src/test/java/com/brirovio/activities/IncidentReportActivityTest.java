/*
 * Drives the incident report form for an accepted panic alert against the local test server. Setup
 * signs a guard on, raises a panic, takes its id from the guard's pending list, changes its status
 * through the server and opens the form with that id as the PANIC_ID extra. The tests cover the
 * required-field check followed by a stored submit, a failed submit that leaves the form open, and
 * the mail intent built by the email button.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brirovio.R;
import com.brirovio.TestServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.location.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class IncidentReportActivityTest {

    private String guardId;
    private String panicId;
    private IncidentReportActivity screen;

    /** The guard taps "submit report" on the map of an accepted alert. */
    @Before
    public void open() throws Exception {
        TestServer.start();
        guardId = TestServer.guardOnDuty();
        TestServer.raisePanic("1", "2", -26.2, 28.04);
        // Relies on the fresh panic being the first pending alert listed for this guard.
        panicId = TestServer.alerts(guardId).getJSONArray("pending").getJSONObject(0).getString("panic_id");
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", panicId, "status", "3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncidentReportActivity.class)
                .putExtra(AppHelper.PANIC_ID, panicId);
        screen = Robolectric.buildActivity(IncidentReportActivity.class, intent).setup().get();
    }

    /** Every field of the form gets "Field N" as its text. */
    private void fillIn(View view) {
        // Walks the view tree depth-first and sets text only on EditText leaves; building the text
        // from the view id keeps each value distinct, so a stored value can be traced to its
        // field, e.g. saps_station equals "Field " plus R.id.sapsStationInput.
        if (view instanceof EditText) {
            ((EditText) view).setText("Field " + view.getId());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fillIn(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void onlyTheRequiredFieldsAreCheckedAndOkClosesTheScreen() throws Exception {
        // secureCaseNumber is not in this list, so it stays empty and becomes the field the first
        // submit stops on; outcomeInput is not filled either.
        int[] required = {R.id.sapsStationInput, R.id.sapsCaseClusterInput, R.id.sapsOfcNameRankInput,
                R.id.sapsOfcNumberInput, R.id.guardNameRankInput, R.id.resVehicleRegNumberInput,
                R.id.dateTimeOfIncidentInput, R.id.locIncidentAddressInput, R.id.locRecoveredAddressInput};
        for (int id : required) {
            ((EditText) screen.findViewById(id)).setText("Field " + id);
        }
        EditText caseNumber = screen.findViewById(R.id.secureCaseNumber);

        screen.findViewById(R.id.submitReportBtn).performClick();
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        // The first empty field shakes and takes the focus, which gives it its own background back.
        assertTrue(caseNumber.isFocused());
        assertNotNull(caseNumber.getAnimation());
        View outcome = screen.findViewById(R.id.outcomeInput);
        // outcomeInput is empty too, yet it must not get the error background, which shows it is
        // not among the required fields.
        assertNotEquals(R.drawable.error_style, shadowOf(outcome.getBackground()).getCreatedFromResId());
        // The failed check sent nothing: the server holds no report for this guard.
        assertEquals(0, TestServer.guard(guardId).getJSONArray("reports").length());

        caseNumber.setText("CASE-77");
        screen.findViewById(R.id.submitReportBtn).performClick();
        // The dialog only appears after the server has answered, so the report can be read back
        // from the server once it shows.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        JSONArray reports = TestServer.guard(guardId).getJSONArray("reports");
        JSONObject report = reports.getJSONObject(0);
        assertEquals(panicId, report.getString("panic_id"));
        assertEquals("CASE-77", report.getString("case_number"));
        assertEquals("Field " + R.id.sapsStationInput, report.getString("saps_station"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is awaited rather than asserted at once after the positive button's click.
        TestServer.waitFor(screen::isFinishing);
    }

    @Test
    public void aReportTheServerFailsIsToldAndTheFormStays() throws Exception {
        fillIn(screen.findViewById(R.id.rootScrollView));
        // The returned server answers with HTTP 500 and a status of "0"; stopping it in finally
        // also runs when the wait times out.
        HttpServer server = TestServer.answerWith(500, "{\"status\":\"0\"}");
        try {
            screen.findViewById(R.id.submitReportBtn).performClick();
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.stop(0);
        }

        assertEquals("Problem while connecting to server.Please try again.", ShadowToast.getTextOfLatestToast());
        // The failure must undo the progress overlay and keep the filled form for another try.
        assertEquals(View.GONE, screen.findViewById(R.id.submitProgressLayout).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emailSendsTheReportsTextToAMailApp() {
        fillIn(screen.findViewById(R.id.rootScrollView));
        ((EditText) screen.findViewById(R.id.secureCaseNumber)).setText("CASE-78");

        screen.findViewById(R.id.emailReportBtn).performClick();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The body is whatever follows "&body=" in the mailto URI: indexOf gives the start of that
        // marker and +6 skips its six characters before decoding.
        String body = Uri.decode(mail.getDataString().substring(mail.getDataString().indexOf("&body=") + 6));
        assertTrue(body.contains("Secure911 Case Number : CASE-78"));
        assertTrue(body.contains("SAPS Station : Field " + R.id.sapsStationInput));
    }
}
