/*
 * Collects a new guard's first name, last name, email and password, checks them locally in a fixed
 * order, and posts them to the server's guard endpoint through the single AsyncHttpClient created
 * in bindViews. While the request runs, the sign-up button is blanked and the spinner is shown,
 * and every response callback puts them back. A JSON object reply with status "1" writes the
 * account into preferences and replaces this screen with MainActivity. The back key, any toolbar
 * item and the login button all lead to LoginActivity.
 */
package com.brirovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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

public class RegisterActivity extends BaseActivity {

    /**
     * Handle of the latest registration post, kept so onBackPressed can cancel it; it stays null
     * until the first post is sent.
     */
    private RequestHandle registerRequest;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;

    private Button signUpButton;
    private Button loginButton;
    private Button termsButton;

    private ProgressBar progressBar;
    private AsyncHttpClient client;

    /**
     * Sends the already validated fields as POST parameters and reacts to the reply through the
     * anonymous handler below; the email argument is captured and later saved in place of any
     * email the server returns.
     */
    private void register(String firstName, String lastName, String email, String password) {
        String url = AppHelper.BASE_URL.concat("guards/add?fname=");

        RequestParams requestParams = new RequestParams();
        requestParams.put("fname", firstName);
        requestParams.put("lname", lastName);
        requestParams.put(AppHelper.EMAIL, email);
        requestParams.put("password", password);
        requestParams.put("submit", "1");

        registerRequest = client.post(url, requestParams, new JsonHttpResponseHandler() {

            // The three onFailure overloads cover error bodies parsed as a JSON array, as a JSON
            // object, or left as a raw string. Each one only restores the button label and hides
            // the spinner, and none of them shows a message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                signUpButton.setText(R.string.btn_sign_up);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                signUpButton.setText(R.string.btn_sign_up);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                signUpButton.setText(R.string.btn_sign_up);
                progressBar.setVisibility(View.GONE);
            }

            // A success whose body is a JSON array carries no account, so it only resets the UI.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                signUpButton.setText(R.string.btn_sign_up);
                progressBar.setVisibility(View.GONE);
            }

            // Runs before the request is sent. Clearing the button text leaves room for the
            // spinner, and the other callbacks undo both changes.
            @Override
            public void onStart() {
                super.onStart();
                signUpButton.setText("");
                progressBar.setVisibility(View.VISIBLE);
            }

            // The UI reset at the end runs on every path through this method: a null body, status
            // "1", another status, or an exception.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // status is compared as the string "1", so any other value, including a
                        // numeric 1 that getString turns into "1", falls through the same test.
                        // Any other value shows the server's msg field instead.
                        if (response.getString("status").equals("1")) {
                            // google_api_key is optional and is saved as an empty string when
                            // absent, whereas guard_id, fname and lname are required: if one is
                            // missing, getString throws and the catch block runs.
                            String apiKey = response.has("google_api_key") ? response.getString("google_api_key") : "";
                            PreferencesHelper.getPreferences(RegisterActivity.this).edit()
                                    .putString(AppHelper.GUARD_ID, response.getString("guard_id"))
                                    .putString(AppHelper.EMAIL, email)
                                    .putString(AppHelper.FIRST_NAME, response.getString("fname"))
                                    .putString(AppHelper.LAST_NAME, response.getString("lname"))
                                    .putString("google_api_key", apiKey)
                                    .apply();
                            // Finishing here removes the register screen from the back stack once
                            // the account is stored.
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                            finish();
                        } else {
                            showMessage(response.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Problem while connecting to server.Please try again.");
                    }
                }
                signUpButton.setText(R.string.btn_sign_up);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The HTTP client must be created here, before the sign-up listener can call register.
     */
    private void bindViews() {
        client = new AsyncHttpClient();
        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        lastNameInput = (EditText) findViewById(R.id.etLastName);
        emailInput = (EditText) findViewById(R.id.etEmailAddress);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        signUpButton = (Button) findViewById(R.id.btSignUp);
        loginButton = (Button) findViewById(R.id.btLogin);
        termsButton = (Button) findViewById(R.id.btTnC);
        // Validation stops at the first failing check and shows one message for it. For example,
        // an empty first name together with a malformed email only reports the first name. All
        // fields are trimmed first, so a value of spaces counts as empty.
        signUpButton.setOnClickListener(v -> {
            String email = TextViewUtils.getTrimmedText(emailInput);
            String password = TextViewUtils.getTrimmedText(passwordInput);
            String firstName = TextViewUtils.getTrimmedText(firstNameInput);
            String lastName = TextViewUtils.getTrimmedText(lastNameInput);
            int stringRes;
            if (firstName.isEmpty()) {
                stringRes = R.string.msg_enter_first_name;
            } else if (lastName.isEmpty()) {
                stringRes = R.string.msg_enter_last_name;
            } else if (email.isEmpty()) {
                stringRes = R.string.msg_enter_email_address;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                stringRes = R.string.msg_invalid_email_address;
            } else if (password.isEmpty()) {
                stringRes = R.string.msg_enter_password;
            } else if (!(password.length() >= getIntegerResource(R.integer.password_min_size))) {
                stringRes = R.string.msg_invalid_password;
            } else if (isOnline()) {
                register(firstName, lastName, email, password);
                return;
            } else {
                showNoInternetDialog();
                return;
            }
            showStringResource(stringRes);
        });
        // Goes to login and finishes, so pressing back from login does not return to this form.
        loginButton.setOnClickListener(v -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            finish();
        });
        termsButton.setOnClickListener(v
                -> WebPageActivity.start(this, "http://watchpost.example/webservices/guard_termandcondition.html"));
    }

    /**
     * Cancels any registration still in flight before leaving, then opens LoginActivity and
     * finishes instead of just popping back.
     */
    @Override
    public void onBackPressed() {
        if (registerRequest != null) {
            registerRequest.cancel(true);
        }
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
    }

    /**
     * Every menu item, not only home, is routed to onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
