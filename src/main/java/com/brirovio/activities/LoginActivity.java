/*
 * Signs a user in with email and password, and sends users who are already known straight onward.
 * onCreate first reads the launch extras: a "client" chat_type opens a WebPageActivity chat page,
 * and a stored GUARD_ID skips the form for MainActivity. Only when neither applies are the views
 * wired up. A login click validates the form and then needs a messaging token, taken from
 * preferences or from FirebaseInstanceId. When that yields null, LoginTask fetches a token in the
 * background, saves it and broadcasts SECURE_TOKEN_RECEIVED, so that tokenReceiver can call
 * attemptLogin. attemptLogin posts the credentials and, on status "1", stores the profile in
 * preferences and opens MainActivity.
 */
package com.brirovio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.PreferencesHelper;
import app.location.TextViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private Button forgotPasswordButton, loginButton, registerButton;
    /**
     * Sent as fcm_token by attemptLogin; set by the login click or by tokenReceiver before each
     * attempt.
     */
    private String fcmToken = "";
    /**
     * Handle of the latest login POST, kept so that a confirmed back press can cancel it.
     */
    private RequestHandle loginRequest;
    /**
     * Built once in setupViews; whether it is showing decides if a back press exits or only warns.
     */
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private EditText emailField, passwordField;
    private AsyncHttpClient httpClient;
    /**
     * Kept so that onStop can request cancellation of a background token fetch; it stays null
     * until a login is first deferred.
     */
    private LoginTask loginTask;

    /**
     * Called from onCreate only when the user is not routed away, so the client, views and
     * snackbar stay null on those early-exit paths.
     */
    private void setupViews() {

        // Initialize the HTTP Client
        httpClient = new AsyncHttpClient();

        // Initialize all the Activity views
        loginButton = (Button) findViewById(R.id.btLogin);
        registerButton = (Button) findViewById(R.id.btRegister);
        emailField = (EditText) findViewById(R.id.etEmailAddress);
        passwordField = (EditText) findViewById(R.id.etPassword);
        forgotPasswordButton = (Button) findViewById(R.id.btForgotPassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        snackbar = Snackbar.make(getWindow().getDecorView(), R.string.msg_press_back_to_exit, Snackbar.LENGTH_SHORT);

        // Set up views and listeners
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String emailAddress = TextViewUtils.getTrimmedText(emailField);
                String password = TextViewUtils.getTrimmedText(passwordField);

                // The checks run in a fixed order and stop at the first failure, so only one
                // message shows: empty email, malformed email, empty password, then no connection.
                if (emailAddress.isEmpty()) {
                    showStringResource(R.string.msg_enter_email_address);
                    return;
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    showStringResource(R.string.msg_invalid_email_address);
                    return;
                }

                if (password.isEmpty()) {
                    showStringResource(R.string.msg_enter_password);
                    return;
                }

                if (!isOnline()) {
                    showNoInternetDialog();
                    return;
                }

                // A token already saved in preferences is preferred; an empty or missing stored
                // value falls back to asking FirebaseInstanceId directly.
                fcmToken = PreferencesHelper.getPreferences(LoginActivity.this)
                        .getString(AppHelper.FCM_TOKEN, "");
                if(TextUtils.isEmpty(fcmToken)) {
                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                }
                // Only a null token defers the login. The button label is blanked and the spinner
                // shown, as attemptLogin's onStart would do, and LoginTask's broadcast later
                // resumes the flow through tokenReceiver.
                if(fcmToken == null)  {
                    loginButton.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    loginTask = new LoginTask();
                    loginTask.execute();
                } else {
                    attemptLogin();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Register and forgot-password both finish this screen, so it is removed from the
                // back stack when they open.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                LoginActivity.this.finish();
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivityV2.class));
                finish();
            }
        });
    }

    /**
     * Fetches the token off the main thread, caches it under FCM_TOKEN and broadcasts
     * SECURE_TOKEN_RECEIVED; it does no UI work itself and leaves the login to tokenReceiver.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            String token = firebaseInstanceId.getInstanceId().getResult().getToken();

            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so tokenReceiver reads the new value when the broadcast arrives.
            PreferencesHelper.getPreferences(LoginActivity.this).edit()
                    .putString(AppHelper.FCM_TOKEN, token)
                    .apply();

            Intent intent = new Intent(AppHelper.SECURE_TOKEN_RECEIVED);
            // The broadcast carries no extras; the receiver reads the token back from preferences.
            sendBroadcast(intent);

            return null;
        }
    }

    /**
     * Reads the fields again at send time, not the values checked in the click, and posts them
     * with fcmToken and login=1. onStart hides the button label, and each failure overload and the
     * end of onSuccess restore it and hide the spinner.
     */
    private void attemptLogin() {

        String requestUrl = AppHelper.BASE_URL + "guardlogin/?";
        RequestParams params = new RequestParams();

        params.put(AppHelper.EMAIL, TextViewUtils.getTrimmedText(emailField));
        params.put("password", TextViewUtils.getTrimmedText(passwordField));
        params.put("fcm_token", fcmToken);
        params.put("login", "1");

        // Storing the handle lets onBackPressed cancel this request.
        loginRequest = httpClient.post(requestUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                loginButton.setText(R.string.btn_log_in);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                loginButton.setText(R.string.btn_log_in);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                loginButton.setText(R.string.btn_log_in);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                super.onStart();

                loginButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {

                    try {

                        // A missing key makes getString throw, which reaches the catch below and
                        // shows the generic message instead.
                        String loginStatus = response.getString("status");

                        if (loginStatus.equals("1")) {

                            // Only the exact string "1" marks the user available; any other value,
                            // for example "0", stores false.
                            boolean isAvailable = response.getString("is_available").equals("1");

                            // Get the Google API key if present in the response
                            String googleApiKey = response.has("google_api_key") ? response.getString("google_api_key") : "";

                            // Save the data for later use
                            PreferencesHelper.getPreferences(LoginActivity.this).edit()
                                    .putString(AppHelper.GUARD_ID, response.getString("guard_id"))
                                    .putString(AppHelper.EMAIL, response.getString("email"))
                                    .putString(AppHelper.FIRST_NAME, response.getString("fname"))
                                    .putString(AppHelper.LAST_NAME, response.getString("lname"))
                                    .putString(AppHelper.PROFILE_PHOTO, response.getString("cov_picture"))
                                    .putBoolean(AppHelper.AVAILABILITY_FLAG, isAvailable)
                                    .putString("google_api_key", googleApiKey)
                                    .apply();

                            // Take the user to the Main Activity
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish() keeps the back button from returning to the form; the
                            // button reset below still runs, but only on this closing activity's
                            // views.
                            finish();
                            
                        } else {
                            // Any status other than "1" shows the server's own msg text; if msg is
                            // absent, the catch shows the generic message.
                            showMessage(response.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Problem while connecting to server." +
                                "Please try again.");
                    }
                }

                // Runs after every outcome of this handler, including a null body or a parse
                // error, so the form comes back whenever the reply is not a successful login.
                loginButton.setText(R.string.btn_log_in);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from onResume and paired with the unregister in onPause, so the receiver is
     * registered only while the screen is in the foreground.
     */
    private void registerTokenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppHelper.SECURE_TOKEN_RECEIVED);
        registerReceiver(tokenReceiver, intentFilter);
    }

    /**
     * Runs only after LoginTask stores a token. It logs in only if both fields still hold text,
     * because the user may have cleared them while waiting; else the form comes back.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferences sharedPrefs = PreferencesHelper.getPreferences(LoginActivity.this);
            // The token is read from preferences because the broadcast intent carries none.
            fcmToken = sharedPrefs.getString(AppHelper.FCM_TOKEN, "");

            if (!TextUtils.isEmpty(TextViewUtils.getTrimmedText(emailField))
                    && !TextUtils.isEmpty(TextViewUtils.getTrimmedText(passwordField))) {
                attemptLogin();
            } else {
                loginButton.setText(R.string.btn_log_in);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Exit takes two steps: the first back press only shows the snackbar, and a second press
        // while it is visible cancels any pending login and leaves.
        if (snackbar.isShown()) {

            if (loginRequest != null) {
                loginRequest.cancel(true);
            }

            super.onBackPressed();

        } else {
            snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        setContentView(R.layout.activity_login);

        // The extras decide the route; without extras, only the stored GUARD_ID check applies.
        Bundle bundle = getIntent().getExtras();
        Intent intent;

        if (bundle != null) {

            // Get the type of chat
            String chatType = bundle.getString("chat_type");
            // Null becomes "", so the empty check below also covers a missing chat_type.
            chatType = chatType == null ? "" : chatType;

            if (TextUtils.isEmpty(chatType)) {

                // Check if the user is logged in
                if (PreferencesHelper.getPreferences(this).contains(AppHelper.GUARD_ID)) {

                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();

                    return;
                }

            } else {

                // Only "client" opens a chat; any other non-empty type falls back to the logged-in
                // check.
                if (chatType.equals("client")) {

                    Intent chatIntent = new Intent(LoginActivity.this, WebPageActivity.class);

                    String senderId = "";
                    String fName = "";
                    String lName = "";
                    String profilePhoto = "";

                    try {

                        // Fields keep "" when parsing fails. Because the catch is empty, values
                        // read before a failing key are kept; for example, sender_id present but
                        // fname missing leaves all three names blank.
                        JSONObject senderDetailObject = new JSONObject(bundle.getString("sender_detail"));
                        senderId = senderDetailObject.getString("sender_id");

                        fName = senderDetailObject.getString("fname");
                        lName = senderDetailObject.getString("lname");
                        profilePhoto = senderDetailObject.getString("cov_picture");
                    } catch (Exception ex) {
                    }

                    // The incoming bundle is reused, so the original extras plus these keys all
                    // reach WebPageActivity.
                    bundle.putString(AppHelper.CLIENT_ID, senderId);
                    bundle.putString(AppHelper.FIRST_NAME, fName);
                    bundle.putString(AppHelper.LAST_NAME, lName);
                    bundle.putString(AppHelper.PROFILE_PHOTO, profilePhoto);

                    String requestUrl;
                    requestUrl = AppHelper.BASE_URL + "chat/guardWithClientChat?guard_id=";

                    SharedPreferences pref = PreferencesHelper.getPreferences(getApplicationContext());
                    String guardId = pref.getString(AppHelper.GUARD_ID, "");

                    // For example, guard "7" and sender "42" give BASE_URL +
                    // "chat/guardWithClientChat?guard_id=7&client_id=42"; with no stored guard,
                    // the guard_id value is empty.
                    requestUrl = requestUrl + guardId;
                    requestUrl = requestUrl + "&client_id=";
                    requestUrl = requestUrl + senderId;

                    bundle.putString(AppHelper.URL_TO_OPEN, requestUrl);

                    chatIntent.putExtras(bundle);
                    startActivity(chatIntent);

                    finish();

                    return;

                } else {

                    // Check if the user is logged in
                    if (PreferencesHelper.getPreferences(this).contains(AppHelper.GUARD_ID)) {

                        intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();

                        return;
                    }
                }
            }

        } else {

            // Check if the user is logged in
            if (PreferencesHelper.getPreferences(this).contains(AppHelper.GUARD_ID)) {

                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

                return;
            }
        }

        // Reached only when no route above has finished the activity.
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The catch absorbs the exception unregisterReceiver throws when the receiver is not
            // currently registered.
            unregisterReceiver(tokenReceiver);
        } catch (Exception ex) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerTokenReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(loginTask != null) {
            loginTask.cancel(true);
        }
    }

}
