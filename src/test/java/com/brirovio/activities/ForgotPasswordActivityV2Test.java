package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirovio.R;
import com.brirovio.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityV2Test {

    private ForgotPasswordActivityV2 screen;
    private String email;

    @Before
    public void open() throws Exception {
        TestServer.start();
        email = TestServer.newEmail();
        TestServer.signUp(email, "secret1");
        screen = Robolectric.buildActivity(ForgotPasswordActivityV2.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void submit() {
        screen.findViewById(R.id.btSubmit).performClick();
    }

    /** Asks for a code for the guard's email and returns the code the mail brought. */
    private String requestCode() throws Exception {
        type(R.id.etEmailAddress, email);
        submit();
        // The reset fields becoming visible marks the server's answer as handled.
        TestServer.waitFor(() -> screen.findViewById(R.id.elNewPassword).getVisibility() == View.VISIBLE);
        JSONArray mails = TestServer.call("outbox", "email", email).getJSONArray("messages");
        // The newest mail is used. Every non-digit is dropped, so a mail reading "Your code is
        // 123456" gives "123456"; any other digits in the mail would join the code, and the
        // six-digit check below guards against that.
        return mails.getString(mails.length() - 1).replaceAll("\\D", "");
    }

    private void reset(String code, String password, String confirmation) {
        type(R.id.etOTP, code);
        type(R.id.etNewPassword, password);
        type(R.id.etConfirmPassword, confirmation);
        submit();
    }

    private int logInStatus(String password) throws Exception {
        return TestServer.call("guardlogin/", "email", email, "password", password).getInt("status");
    }

    @Test
    public void anInvalidEmailShowsItsMessage() {
        // An address without "@" is refused on the device, before any call, so no wait is needed
        // and the reset step stays hidden.
        type(R.id.etEmailAddress, "guard.example.com");
        submit();

        assertEquals(screen.getString(R.string.msg_invalid_email_address), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.elNewPassword).getVisibility());
    }

    @Test
    public void aKnownEmailGetsACodeAndTheFormMovesToTheResetStep() throws Exception {
        String code = requestCode();

        assertEquals(6, code.length());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.etEmailAddress).getVisibility());
        assertEquals(screen.getString(R.string.btn_change_password), ((Button) screen.findViewById(R.id.btSubmit)).getText().toString());
    }

    @Test
    public void theResetStepRefusesAWrongCodeAndADifferentConfirmation() throws Exception {
        String code = requestCode();
        // A code is chosen that always differs from the real one.
        String wrongCode = code.equals("000000") ? "111111" : "000000";

        reset(wrongCode, "newpass1", "newpass1");
        // This message comes from the server, so the looper has to run until its answer arrives.
        TestServer.waitFor(() -> "The activation code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        reset(code, "newpass1", "newpass2");
        // A mismatched confirmation is reported right after the click, without waiting, so this
        // check runs on the device.
        assertEquals(screen.getString(R.string.msg_invalid_confirm_password), ShadowToast.getTextOfLatestToast());

        // Neither refused attempt changed the password.
        assertEquals(1, logInStatus("secret1"));
    }

    @Test
    public void theRightCodeChangesThePasswordAndOkOpensLogin() throws Exception {
        String code = requestCode();

        reset(code, "newpass1", "newpass1");
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(1, logInStatus("newpass1"));
        // Once the change succeeds, the old password no longer logs in.
        assertEquals(0, logInStatus("secret1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOnTheResetStepReturnsToTheEmailStep() throws Exception {
        requestCode();

        // Back on the reset step returns to the email step instead of closing the screen.
        screen.onBackPressed();

        assertEquals(View.GONE, screen.findViewById(R.id.elNewPassword).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etEmailAddress).getVisibility());
        assertEquals(screen.getString(R.string.btn_request_otp), ((Button) screen.findViewById(R.id.btSubmit)).getText().toString());
    }
}
