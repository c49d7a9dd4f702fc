/*
 * Collects an incident report for a panic alert in a long form of text fields, then either posts
 * it to the server or hands it to an email app as plain text. onCreate inflates the layout and
 * calls bindViews, which looks up every field, registers the email and submit button listeners and
 * fills the field arrays. onStart then attaches FormValidator listeners to otherFields, so
 * bindViews has to run first. Both buttons run the same validation and network check before
 * calling emailReport or submitReport. A rightward fling or the toolbar's up arrow acts as Back.
 */
package com.brirovio.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.FormValidator;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncidentReportActivity extends BaseActivity {

    /**
     * Fed from dispatchTouchEvent; ReportFlingListener turns a rightward fling into a Back press.
     */
    private GestureDetector gestureDetector;

    private AsyncHttpClient httpClient;

    private EditText[] requiredFields = new EditText[0];

    /**
     * The screen's other EditTexts. FormValidator checks every field but the ones it is handed, so
     * it is handed these to check exactly the required ones.
     */
    private EditText[] otherFields = new EditText[0];

    /**
     * Each input below is looked up in bindViews. submitReport sends its trimmed text under a
     * server parameter name, and emailReport writes it after a labelled heading.
     */
    private EditText caseNumberInput;

    private EditText controlRoomOperatorInput;

    private EditText outcomeInput;

    private EditText panicNatureInput;

    private EditText customerClientInput;

    private EditText customerContactInput;

    private EditText guardNameRankInput;

    private EditText vehicleRegNumberInput;

    private EditText dateTimeOfIncidentInput;

    private EditText dateTimeOfActivationInput;

    private EditText locIncidentAddressInput;

    private EditText locRecoveredAddressInput;

    private EditText startingTimeInput;

    private EditText recoveredTimeInput;

    private EditText standDownTimeInput;

    private EditText timeAtLocationInput;

    private EditText totalTimeInput;

    private EditText sapsStationInput;

    private EditText sapsCaseClusterInput;

    private EditText sapsOfficerNameRankInput;

    private EditText sapsOfficerNumberInput;

    private EditText lastCommunicationTimeInput;

    private EditText wasClientAloneInput;

    private EditText clientDetailsCorrectInput;

    /**
     * Sent as client_last_location.
     */
    private EditText lastSuccessfulLocationInput;

    /**
     * Sent as client_vehicle_damage and printed under the injury/damage heading.
     */
    private EditText anyInjuryInput;

    /**
     * Sent as suspect_description and printed under the suspects-arrested heading.
     */
    private EditText suspectsArrestedInput;

    private EditText assistingClientInput;

    public static void sendEmail(Context ctx, String email, String subject, String body) {
        String uriText;

        uriText = "mailto:" + Uri.encode(email);
        if (subject != null) {
            uriText += "?subject=" + subject;
            if (body != null)
                uriText += "&body=" + Uri.encode(body);
        }
        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        ctx.startActivity(sendIntent);
    }

    /**
     * The panicId passed in comes from the PANIC_ID intent extra. A missing extra makes it null.
     */
    private void submitReport(String panicId) {
        // The URL ends in "?" with no query string; every value travels in the POST body built
        // below.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppHelper.BASE_URL);
        urlBuilder.append("panicalerts/add_incident_report?");

        String url = urlBuilder.toString();
        RequestParams param = new RequestParams();
        param.add("panic_id", panicId);
        param.add("guard_id", PreferencesHelper.getPreferences(IncidentReportActivity.this).getString(AppHelper.GUARD_ID, ""));

        // Each field is trimmed before sending, so surrounding spaces never reach the server, and
        // whitespace-only input arrives with no characters.
        param.add("case_number", caseNumberInput.getText().toString().trim());
        param.add("control_room_operator", controlRoomOperatorInput.getText().toString().trim());
        param.add("outcome_of_incident", outcomeInput.getText().toString().trim());
        param.add("nature_of_panic", panicNatureInput.getText().toString().trim());
        param.add("client", customerClientInput.getText().toString().trim());
        param.add("client_contact_number", customerContactInput.getText().toString().trim());
        param.add("guard_name_rank", guardNameRankInput.getText().toString().trim());
        param.add("vehicle_reg_num", vehicleRegNumberInput.getText().toString().trim());
        param.add("incident_date_time", dateTimeOfIncidentInput.getText().toString().trim());
        param.add("activation_date_time", dateTimeOfActivationInput.getText().toString().trim());
        param.add("incident_location", locIncidentAddressInput.getText().toString().trim());
        param.add("recovered_location", locRecoveredAddressInput.getText().toString().trim());
        param.add("starting_time", startingTimeInput.getText().toString().trim());
        param.add("recovered_time", recoveredTimeInput.getText().toString().trim());
        param.add("stand_down_time", standDownTimeInput.getText().toString().trim());
        param.add("time_at_location", timeAtLocationInput.getText().toString().trim());
        param.add("total_time", totalTimeInput.getText().toString().trim());
        param.add("saps_station", sapsStationInput.getText().toString().trim());
        param.add("saps_case_number_cluster", sapsCaseClusterInput.getText().toString().trim());
        param.add("saps_officer_name_rank", sapsOfficerNameRankInput.getText().toString().trim());
        param.add("saps_officer_number", sapsOfficerNumberInput.getText().toString().trim());
        param.add("client_communication_date_time", lastCommunicationTimeInput.getText().toString().trim());
        param.add("was_client_alone", wasClientAloneInput.getText().toString().trim());
        param.add("is_client_detail_correct", clientDetailsCorrectInput.getText().toString().trim());
        param.add("client_last_location", lastSuccessfulLocationInput.getText().toString().trim());
        // Server parameter names here often differ from the field names, so match fields to
        // parameters by this list rather than by name.
        param.add("client_vehicle_damage", anyInjuryInput.getText().toString().trim());
        param.add("suspect_description", suspectsArrestedInput.getText().toString().trim());
        param.add("exact_time_assist_client", assistingClientInput.getText().toString().trim());
        // submit=1 is sent with every report, alongside the field values.
        param.add("submit", "1");

        httpClient.post(url, param, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress layout is shown and the form is scrolled to its bottom. The scroll
                // is posted so that it runs after layout has measured the newly visible progress
                // layout.
                findViewById(R.id.submitProgressLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.rootScrollView).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)findViewById(R.id.rootScrollView)).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // Status "1" opens the success dialog, whose Ok finishes the activity. Any
                        // other status shows the server's msg and leaves the form filled for
                        // another attempt.
                        if (response.getString("status").equals("1")) {
                            showSuccessDialog();
                        } else {
                            showMessage(response.getString("msg"));
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        showMessage("Problem while connecting to server.Please try again.");
                    }
                }
                // Hidden after every success callback, including a null response, which shows no
                // message at all.
                findViewById(R.id.submitProgressLayout).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The three failure overloads cover JSON object, JSON array and plain-string error
                // bodies. Each hides the progress layout and shows the same message, leaving the
                // form intact for a retry.
                findViewById(R.id.submitProgressLayout).setVisibility(View.GONE);
                showMessage("Problem while connecting to server.Please try again.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                findViewById(R.id.submitProgressLayout).setVisibility(View.GONE);
                showMessage("Problem while connecting to server.Please try again.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                findViewById(R.id.submitProgressLayout).setVisibility(View.GONE);
                showMessage("Problem while connecting to server.Please try again.");
            }
        });
    }

    private void bindViews() {
        // The detector and client are created first, before any touch or button press can reach
        // dispatchTouchEvent or submitReport.
        gestureDetector = new GestureDetector(this, new ReportFlingListener());
        httpClient = new AsyncHttpClient();

        getSupportActionBar().setTitle("Incident Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Each cast assumes the view with that id is an EditText; any other view type throws
        // ClassCastException here, during onCreate.
        caseNumberInput = (EditText) findViewById(R.id.secureCaseNumber);

        controlRoomOperatorInput = (EditText) findViewById(R.id.crOperationInput);

        outcomeInput = (EditText) findViewById(R.id.outcomeInput);

        panicNatureInput = (EditText) findViewById(R.id.panicNatureInput);

        customerClientInput = (EditText) findViewById(R.id.customerClientInput);

        customerContactInput = (EditText) findViewById(R.id.cusContactNoInput);

        guardNameRankInput = (EditText) findViewById(R.id.guardNameRankInput);

        vehicleRegNumberInput = (EditText) findViewById(R.id.resVehicleRegNumberInput);

        dateTimeOfIncidentInput = (EditText) findViewById(R.id.dateTimeOfIncidentInput);

        dateTimeOfActivationInput = (EditText) findViewById(R.id.dateTimeOfActivationInput);

        locIncidentAddressInput = (EditText) findViewById(R.id.locIncidentAddressInput);

        locRecoveredAddressInput = (EditText) findViewById(R.id.locRecoveredAddressInput);

        startingTimeInput = (EditText) findViewById(R.id.startingTimeInput);

        recoveredTimeInput = (EditText) findViewById(R.id.recoveredTimeInput);

        standDownTimeInput = (EditText) findViewById(R.id.standDownTimeInput);

        timeAtLocationInput = (EditText) findViewById(R.id.timeAtLocationInput);

        sapsStationInput = (EditText) findViewById(R.id.sapsStationInput);

        totalTimeInput = (EditText) findViewById(R.id.totalTimeInput);

        sapsCaseClusterInput = (EditText) findViewById(R.id.sapsCaseClusterInput);

        sapsOfficerNameRankInput = (EditText) findViewById(R.id.sapsOfcNameRankInput);

        sapsOfficerNumberInput = (EditText) findViewById(R.id.sapsOfcNumberInput);

        lastCommunicationTimeInput = (EditText) findViewById(R.id.dateTimeOfLastComInput);

        wasClientAloneInput = (EditText) findViewById(R.id.wasClientAloneInput);

        clientDetailsCorrectInput = (EditText) findViewById(R.id.clientDetailsCorInput);

        lastSuccessfulLocationInput = (EditText) findViewById(R.id.lastSucLocationInput);

        anyInjuryInput = (EditText) findViewById(R.id.anyInjuryInput);

        suspectsArrestedInput = (EditText) findViewById(R.id.suspectsArrestedInput);

        assistingClientInput = (EditText) findViewById(R.id.assistingClientInput);

        // Both buttons validate otherFields and check the network before acting. If validation
        // fails, a message is shown and nothing else happens.
        findViewById(R.id.emailReportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormValidator.validateRequired(otherFields)) {
                    if (NetworkUtils.getNetworkType(IncidentReportActivity.this) == NetworkUtils.TYPE_NONE)
                        AppHelper.showNoInternetDialog(IncidentReportActivity.this);
                    else emailReport();
                } else showMessage("Please fill all required fields");
            }
        });

        findViewById(R.id.submitReportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormValidator.validateRequired(otherFields)) {
                    if (NetworkUtils.getNetworkType(IncidentReportActivity.this) == NetworkUtils.TYPE_NONE)
                        AppHelper.showNoInternetDialog(IncidentReportActivity.this);
                    else {
                        // The panic id is read from the launching intent's PANIC_ID extra at click
                        // time rather than stored in a field.
                        Intent intent = getIntent();
                        String clientId = intent.getStringExtra(AppHelper.PANIC_ID);
                        submitReport(clientId);
                    }
                } else showMessage("Please fill all required fields");
            }
        });

        // Assigned after the listeners are created, which is fine because the listeners read the
        // fields only when clicked. They must still be set before onStart, which hands the other
        // fields to the validator.
        requiredFields = new EditText[]{
                caseNumberInput,
                sapsStationInput,
                sapsCaseClusterInput,
                sapsOfficerNameRankInput,
                sapsOfficerNumberInput,
                guardNameRankInput,
                vehicleRegNumberInput,
                dateTimeOfIncidentInput,
                locIncidentAddressInput,
                locRecoveredAddressInput
        };
        // This is the array that both button listeners validate and that onStart passes to
        // FormValidator.attachListeners.
        otherFields = new EditText[]{
                controlRoomOperatorInput,
                outcomeInput,
                panicNatureInput,
                customerClientInput,
                customerContactInput,
                dateTimeOfActivationInput,
                startingTimeInput,
                recoveredTimeInput,
                standDownTimeInput,
                timeAtLocationInput,
                totalTimeInput,
                lastCommunicationTimeInput,
                wasClientAloneInput,
                clientDetailsCorrectInput,
                lastSuccessfulLocationInput,
                anyInjuryInput,
                suspectsArrestedInput,
                assistingClientInput
        };
    }

    /**
     * Builds a plain-text body of five headed sections, one "label : value" line per field with
     * trimmed text. For example, a case number typed as " 123 " becomes "Secure911 Case Number :
     * 123". The body is then passed to sendEmail, with no recipient or subject set.
     */
    private void emailReport() {
        StringBuilder builder = new StringBuilder();
        builder.append("-----Main Details-----");
        builder.append("\n");
        builder.append("\n");

        builder.append("Secure911 Case Number : ").append(caseNumberInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Control Room Operator : ").append(controlRoomOperatorInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Outcome of Incident : ").append(outcomeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Nature of Panic : ").append(panicNatureInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Customer/Client : ").append(customerClientInput.getText().toString());
        builder.append("\n");

        builder.append("Customer Contact Number/s : ").append(customerContactInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Guard Name and Rank : ").append(guardNameRankInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Response Vehicle Registration Number : ").append(vehicleRegNumberInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Date and Time of Incident : ").append(dateTimeOfIncidentInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Date and Time of Activation : ").append(dateTimeOfActivationInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Location of Incident Address : ").append(locIncidentAddressInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Location Recovered Address : ").append(locRecoveredAddressInput.getText().toString().trim());
        builder.append("\n");

        // A blank line and a dashed heading open each new section, followed by another blank line.
        builder.append("\n");
        builder.append("-----Control Room Response Time-----");
        builder.append("\n");
        builder.append("\n");

        builder.append("Starting Time : ").append(startingTimeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Recovered Time : ").append(recoveredTimeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Stand Down Time : ").append(standDownTimeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Time at Location : ").append(timeAtLocationInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Total Time : ").append(totalTimeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("\n");
        builder.append("-----SAPS Details-----");
        builder.append("\n");
        builder.append("\n");

        builder.append("SAPS Station : ").append(sapsStationInput.getText().toString().trim());
        builder.append("\n");

        builder.append("SAPS Case Number, Type of Case SAPS Cluster : ").append(sapsCaseClusterInput.getText().toString().trim());
        builder.append("\n");

        builder.append("SAPS Officer Name and Rank (Respondent) : ").append(sapsOfficerNameRankInput.getText().toString().trim());
        builder.append("\n");

        builder.append("\"SAPS Officer Number : ").append(sapsOfficerNumberInput.getText().toString().trim());
        builder.append("\n");

        builder.append("\n");
        builder.append("-----Recovery Details-----");
        builder.append("\n");
        builder.append("\n");

        builder.append("Date and time of Last Successful Communication from Client : ").append(lastCommunicationTimeInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Was Client Alone : ").append(wasClientAloneInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Client details correct on system? : ").append(clientDetailsCorrectInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Last successful Location from the client : ").append(lastSuccessfulLocationInput.getText().toString().trim());
        builder.append("\n");

        builder.append("\n");
        builder.append("-----Post Recovery Details (Successful)------");
        builder.append("\n");
        builder.append("\n");

        builder.append("Any Injury/Damage to the Client/Vehicle : ").append(anyInjuryInput.getText().toString().trim());
        builder.append("\n");

        builder.append("Amount and Description of suspects arrested : ").append(suspectsArrestedInput.getText().toString().trim());
        builder.append("\n");

        // The final line has no trailing newline.
        builder.append("Exact Time of reaching and assisting Client : ").append(assistingClientInput.getText().toString().trim());

        // The subject passed here is not null, so sendEmail appends the encoded body to the mailto
        // URI.
        sendEmail(IncidentReportActivity.this, "", "", builder.toString());
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap; Ok is the only way out, and it
     * closes the report screen.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Report submitted successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the views first and is then fed to the detector, so a fling over the
        // form still reaches ReportFlingListener; the method returns false whatever the views did.
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_report_screen);
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in bindViews, is treated as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. It relies on bindViews having replaced the
        // empty initial otherFields array during onCreate.
        FormValidator.attachListeners(IncidentReportActivity.this, null, null, otherFields);
    }

    class ReportFlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
            try {
                // Flings with more than 250 px of vertical travel are ignored. A rightward move of
                // more than 120 px at more than 200 px/s calls onBackPressed; for example, x=50 to
                // x=250 at 600 px/s goes back.
                if (Math.abs(event1.getY() - event2.getY()) > 250)
                    return false;

                if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                    // left swipe: no action
                } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    onBackPressed();
                }
            } catch (final Exception e) {
                return false;
            }
            // False on every path, so the gesture is never reported as consumed.
            return false;
        }
    }
}
