/*
 * Tests the guard sign-up screen through a helper that fills the four fields and clicks sign up.
 * Each test then checks the toast, the next started activity, the stored preferences or the
 * server's record. The validation test expects each click to report the first failing field, so
 * every call adds one more valid value. The server tests create fresh emails on the TestServer, so
 * each run signs up a new guard.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.brirovio.R;
import com.brirovio.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.location.AppHelper;
import app.location.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity screen;

    @Before
    public void open() throws Exception {
        TestServer.start();
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void signUp(String firstName, String lastName, String email, String password) {
        ((EditText) screen.findViewById(R.id.etFirstName)).setText(firstName);
        ((EditText) screen.findViewById(R.id.etLastName)).setText(lastName);
        ((EditText) screen.findViewById(R.id.etEmailAddress)).setText(email);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btSignUp).performClick();
    }

    private void assertMessage(int stringRes) {
        // Messages are compared through the latest toast text, resolved from the same string
        // resource the screen uses.
        assertEquals(screen.getString(stringRes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFieldsAreCheckedInTheirOrder() {
        signUp("", "", "", "");
        assertMessage(R.string.msg_enter_first_name);
        signUp("Sam", "", "", "");
        assertMessage(R.string.msg_enter_last_name);
        signUp("Sam", "Dlamini", "", "");
        assertMessage(R.string.msg_enter_email_address);
        // An address without an @ passes the empty check but fails the format check.
        signUp("Sam", "Dlamini", "sam.example.com", "");
        assertMessage(R.string.msg_invalid_email_address);
        signUp("Sam", "Dlamini", "sam@example.com", "");
        assertMessage(R.string.msg_enter_password);
        // A five-character password is rejected, while the later tests sign up with the
        // seven-character secret1.
        signUp("Sam", "Dlamini", "sam@example.com", "12345");
        assertMessage(R.string.msg_invalid_password);
        // No attempt passed every check, so no screen was opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anEmailAlreadyTakenShowsTheServersMessage() throws Exception {
        String email = TestServer.newEmail();
        // Registering the email on the server first makes the screen's sign-up hit an address that
        // is already taken.
        TestServer.signUp(email, "secret1");

        signUp("Sam", "Dlamini", email, "secret1");
        TestServer.waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signingUpStoresTheGuardAndOpensMain() throws Exception {
        String email = TestServer.newEmail();

        signUp("Lerato", "Khumalo", email, "secret1");
        // Waiting for the screen to finish makes sure the response has been handled before the
        // next-activity and preference checks run.
        TestServer.waitFor(() -> screen.isFinishing());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = PreferencesHelper.getPreferences(screen);
        JSONObject held = TestServer.call("inspect/guard", "email", email);
        assertEquals(held.getString("guard_id"), preferences.getString(AppHelper.GUARD_ID, ""));
        assertEquals("Lerato", held.getString("fname"));
        assertEquals("Lerato", preferences.getString(AppHelper.FIRST_NAME, ""));
        assertEquals("Khumalo", preferences.getString(AppHelper.LAST_NAME, ""));
        // A login with the same credentials returning status 1 shows the account was stored with
        // the entered password.
        assertEquals(1, TestServer.call("guardlogin/", "email", email, "password", "secret1").getInt("status"));
    }

    @Test
    public void theTermsButtonOpensTheTermsPage() {
        screen.findViewById(R.id.btTnC).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppHelper.BASE_URL + "guard_termandcondition.html", next.getStringExtra(AppHelper.URL_TO_OPEN));
    }
}
