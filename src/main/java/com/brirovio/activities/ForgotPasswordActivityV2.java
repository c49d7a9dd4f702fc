/*
 * Runs a two-step password recovery. The email step posts the address to request an activation
 * code; the reset step posts the email, code and new password. loadingState selects the step
 * through an observer: true or null shows the email form and false shows the reset form. A
 * successful code request sets it to false, and Back on the reset step sets it to true. The
 * button's current text and listener live in buttonTextRes and submitClickListener, so
 * showProgress can blank it during a request and resetButton can restore the current step.
 * requestHandle holds the latest request so Back can cancel it, and a successful reset ends in a
 * dialog that opens the login screen.
 */
package com.brirovio.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseActivity;
import app.ui.callback.TrimmingTextWatcher;
import app.location.AppHelper;
import app.location.StringUtils;
import app.location.TextViewUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivityV2 extends BaseActivity {

    /**
     * Despite its name, this holds the current step: true or null means the email step, false
     * means the reset step.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    private AppCompatEditText emailInput, otpInput, newPasswordInput;
    AppCompatEditText confirmPasswordInput;
    private ProgressBar progressBar;
    private Button submitButton;
    private FrameLayout clearNewPasswordButton, clearConfirmPasswordButton;

    private AsyncHttpClient httpClient;
    private RequestHandle requestHandle;

    /**
     * Together with submitClickListener, holds the submit button state for the current step.
     * showRequestForm and showResetForm set it, and resetButton reapplies it after a request ends.
     */
    private int buttonTextRes = R.string.btn_request_otp;
    /**
     * A no-op placeholder until the observer first runs showRequestForm and assigns the real
     * handler.
     */
    private View.OnClickListener submitClickListener = v -> {
    };

    private ExpandableLayout newPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initViews();
        setupListeners();
    }

    /**
     * Pre-fills the email from the intent (null becomes empty), then observes loadingState. The
     * value set in initViews is delivered once the activity becomes active, which applies the
     * first form.
     */
    private void setupListeners() {


        if (getIntent() != null) {
            emailInput.setText(StringUtils.nullToEmpty(getIntent().getStringExtra(AppHelper.EMAIL)));
        }

        loadingState.observe(this, loading -> {
            if (loading == null || loading) {
                showRequestForm();
            } else {
                showResetForm();
            }
        });

        clearNewPasswordButton.setOnClickListener(v -> {
            newPasswordInput.setText("");
        });

        clearConfirmPasswordButton.setOnClickListener(v -> {
            confirmPasswordInput.setText("");
        });

        // Each clear button is hidden while the text passed to the callback is empty and shown
        // otherwise.
        newPasswordInput.addTextChangedListener(new TrimmingTextWatcher(text -> {
            clearNewPasswordButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }));

        confirmPasswordInput.addTextChangedListener(new TrimmingTextWatcher(text -> {
            clearConfirmPasswordButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }));
    }

    private void showProgressState() {
        showProgress();
    }

    /**
     * Blanking the text and removing the click listener stops a second submit while a request
     * runs; resetButton undoes both.
     */
    private void showProgress() {
        try {
            submitButton.setText("");
            submitButton.setOnClickListener(null);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * When offline, it shows the no-internet dialog and returns before any request starts, so the
     * button stays usable. Otherwise it posts the email, activation code and password and keeps
     * the handle for cancellation.
     */
    private void recoverPassword(String email, String otp, String password) {

        if (isOffline()) {
            showNoInternetDialog();
            return;
        }

        String url = AppHelper.BASE_URL.concat("guardlogin/recoverpassword?");
        RequestParams params = new RequestParams();
        params.put(AppHelper.EMAIL, email);
        params.put("activationcode", otp);
        params.put("password", password);

        requestHandle = httpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressState();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                resetButton();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // The server reports success as "success" equal to "1"; otherwise "data"
                        // carries the message. For example, {"success":"0","data":"Invalid code"}
                        // shows "Invalid code" and restores the button. A missing key throws and
                        // shows the generic connection message.
                        if (response.getString("success").equals("1")) {
                            showSuccessDialog("Password changed successfully");
                        } else {
                            String errorMessage = response.getString("data");
                            showError(errorMessage);
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError("Problem while connecting to server.Please try again.");
                    }
                } else {
                    // A null body is passed on as an empty message, which showError turns into the
                    // something_went_wrong string.
                    showError("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                showNetworkError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showNetworkError(throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showNetworkError(throwable);
            }
        });
    }

    /**
     * The throwable is not inspected, so every failure overload shows the same internet-issue
     * message and restores the button.
     */
    private void showNetworkError(Throwable throwable) {
        showStringResource(R.string.msg_internet_issue);
        resetButton();
    }

    /**
     * A blank or whitespace-only message falls back to the something_went_wrong resource. Either
     * way the button is restored for the current step.
     */
    private void showError(String msg) {
        if (msg.trim().isEmpty()) {
            showStringResource(R.string.something_went_wrong);
        } else {
            showMessage(msg);
        }
        resetButton();
    }

    /**
     * resetButton first restores the email-step button. Setting loadingState to false then runs
     * showResetForm through the observer, which replaces the button text and listener with the
     * reset-step ones.
     */
    private void showSuccessMessage(String msg) {
        showMessage(msg);
        resetButton();
        loadingState.setValue(false);
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which opens LoginActivity with
     * CLEAR_TOP and finishes this screen. If the dialog cannot be shown, the screen goes back to
     * the email step.
     */
    private void showSuccessDialog(String msg) {
        resetButton();
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(msg);
            alert.setPositiveButton("OK", (dialog, which) -> {
                startActivity(new Intent(ForgotPasswordActivityV2.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ForgotPasswordActivityV2.this.finish();
            });
            alert.setCancelable(false);
            alert.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            loadingState.setValue(true);
        }
    }

    /**
     * Mirrors recoverPassword but posts only the email. A success of "1" moves to the reset step
     * through showSuccessMessage, and failures restore the email-step button.
     */
    private void requestOtp(String email) {

        if (isOffline()) {
            showNoInternetDialog();
            return;
        }

        String url = AppHelper.BASE_URL.concat("guardlogin/checkforgot?");

        RequestParams params = new RequestParams();
        params.put(AppHelper.EMAIL, email);

        requestHandle = httpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressState();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                resetButton();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        if (response.getString("success").equals("1")) {
                            showSuccessMessage("Please check your email for activation code to recover password.");
                        } else {
                            String error = response.getString("data");
                            showError(error);
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showError("Problem while connecting to server.Please try again.");
                    }
                } else {
                    showError("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                showNetworkError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showNetworkError(throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showNetworkError(throwable);
            }
        });
    }

    /**
     * The email field is disabled and made INVISIBLE, which keeps its space and its text. Its text
     * is still read by submitNewPassword when the reset request is sent.
     */
    private void showResetForm() {
        submitClickListener = (v -> submitNewPassword());
        buttonTextRes = R.string.btn_change_password;

        newPasswordLayout.setExpanded(true);

        newPasswordInput.setEnabled(true);
        confirmPasswordInput.setEnabled(true);
        otpInput.setEnabled(true);
        emailInput.setEnabled(false);
        emailInput.setVisibility(View.INVISIBLE);

        submitButton.setText(buttonTextRes);
        submitButton.setOnClickListener(submitClickListener);
    }


    /**
     * Clears the code and both passwords so returning here through Back starts fresh. The email
     * text is kept.
     */
    private void showRequestForm() {
        otpInput.setText("");
        confirmPasswordInput.setText("");
        newPasswordInput.setText("");

        buttonTextRes = R.string.btn_request_otp;

        submitClickListener = (v -> submitEmail());

        newPasswordLayout.setExpanded(false);

        newPasswordInput.setEnabled(false);
        confirmPasswordInput.setEnabled(false);
        otpInput.setEnabled(false);
        emailInput.setEnabled(true);
        emailInput.setVisibility(View.VISIBLE);

        submitButton.setText(buttonTextRes);
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Reads buttonTextRes and submitClickListener as they are at call time, so calling it before
     * or after a step change decides which step's button appears.
     */
    private void resetButton() {
        try {
            submitButton.setText(buttonTextRes);
            submitButton.setOnClickListener(submitClickListener);
            progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Setting true here happens before the observer exists; the observer picks up this value when
     * setupListeners registers it.
     */
    private void initViews() {
        httpClient = new AsyncHttpClient();

        emailInput = findViewById(R.id.etEmailAddress);
        otpInput = findViewById(R.id.etOTP);
        newPasswordInput = findViewById(R.id.etNewPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        newPasswordLayout = findViewById(R.id.elNewPassword);
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.btSubmit);
        clearNewPasswordButton = findViewById(R.id.flClearNewPasswordBtn);
        clearConfirmPasswordButton = findViewById(R.id.flClearConfirmPasswordBtn);

        loadingState.setValue(true);
    }

    /**
     * Checks run in order and the first failure picks the message: empty code, empty password,
     * password shorter than the password_min_size integer resource, then a confirmation that is
     * empty or different. For example, with a code entered and a too-short password,
     * msg_invalid_password is shown and no request is sent.
     */
    private void submitNewPassword() {
        String otp = TextViewUtils.getTrimmedText(otpInput);
        String newPassword = TextViewUtils.getTrimmedText(newPasswordInput);
        String confirmNewPassword = TextViewUtils.getTrimmedText(confirmPasswordInput);

        int errorMessageResId;

        if (otp.isEmpty()) {
            errorMessageResId = R.string.msg_enter_otp;
        } else if (newPassword.isEmpty()) {
            errorMessageResId = R.string.msg_enter_password;
        } else if (newPassword.length() < getIntegerResource(R.integer.password_min_size)) {
            errorMessageResId = R.string.msg_invalid_password;
        } else if (confirmNewPassword.isEmpty() || !confirmNewPassword.equals(newPassword)) {
            errorMessageResId = R.string.msg_invalid_confirm_password;
        } else {
            recoverPassword(TextViewUtils.getTrimmedText(emailInput), otp, newPassword);
            return;
        }

        showStringResource(errorMessageResId);
    }

    /**
     * The whole trimmed text must match Patterns.EMAIL_ADDRESS before a code is requested.
     */
    private void submitEmail() {
        String email = TextViewUtils.getTrimmedText(emailInput);
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            requestOtp(email);
        } else {
            showStringResource(R.string.msg_invalid_email_address);
        }
    }

    @Override
    public void onBackPressed() {
        // On the reset step, Back returns to the email step and cancels any pending request
        // instead of leaving; the cancelled request's onCancel restores the button.
        if (loadingState.getValue() != null && !loadingState.getValue()) {
            loadingState.setValue(true);
            if (requestHandle != null) {
                requestHandle.cancel(true);
            }
            return;
        }

        // On the email step, any pending request is cancelled and the login screen is started
        // before this activity finishes.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
