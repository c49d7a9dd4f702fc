/*
 * Exercises the login screen against the local test server and the app's stored preferences. Each
 * test starts the server and clears the Firebase instance id, and tests that need a token put one
 * into preferences themselves. Cases cover the local input checks, a wrong password, a login that
 * saves the profile and sends the token, a token fetched during login, an incomplete answer,
 * skipping the form for a stored guard, the double back press and a chat notification.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.brirovio.R;
import com.brirovio.TestServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.location.AppHelper;
import app.location.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SharedPreferences preferences;

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // Without this an instance id left by an earlier test could already hold a token, and the
        // tokenless case would not start without one.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        preferences = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A null intent opens the screen as a plain start; setup runs it through create, start and
     * resume.
     */
    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void logIn(LoginActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.etEmailAddress)).setText(email);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btLogin).performClick();
    }

    /**
     * Checks that a start was recorded and that it targets the given activity class.
     */
    private static void assertOpened(Class<?> type, Intent next) {
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theEmailAndPasswordAreCheckedBeforeAsking() {
        LoginActivity screen = open(null);

        // The checks come in order: empty email, email format, empty password, each toast
        // replacing the last; none of these inputs starts another activity.
        logIn(screen, "", "secret1");
        assertEquals(screen.getString(R.string.msg_enter_email_address), ShadowToast.getTextOfLatestToast());
        logIn(screen, "not an email", "secret1");
        assertEquals(screen.getString(R.string.msg_invalid_email_address), ShadowToast.getTextOfLatestToast());
        logIn(screen, "sam@example.com", "");
        assertEquals(screen.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        String email = TestServer.newEmail();
        TestServer.signUp(email, "secret1");
        // A stored token lets the login go to the server without fetching one first.
        preferences.edit().putString(AppHelper.FCM_TOKEN, "token-1").apply();
        LoginActivity screen = open(null);

        logIn(screen, email, "wrong-password");
        // The toast text comes from the server's answer, so the wait matches it exactly.
        TestServer.waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(preferences.contains(AppHelper.GUARD_ID));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theRightPasswordStoresTheProfileAndOpensMain() throws Exception {
        String email = TestServer.newEmail();
        String guardId = TestServer.signUp(email, "secret1");
        // Marking the guard available on the server first is what makes AVAILABILITY_FLAG true
        // after login.
        TestServer.call("guards/update_available", "guard_id", guardId, "is_available", "1");
        preferences.edit().putString(AppHelper.FCM_TOKEN, "token-1").apply();
        LoginActivity screen = open(null);

        logIn(screen, email, "secret1");
        // Waiting for the screen to finish is how the test knows the login answer has been
        // handled.
        TestServer.waitFor(screen::isFinishing);

        assertOpened(MainActivity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(guardId, preferences.getString(AppHelper.GUARD_ID, ""));
        assertEquals(email, preferences.getString(AppHelper.EMAIL, ""));
        assertEquals("Sam", preferences.getString(AppHelper.FIRST_NAME, ""));
        assertEquals("Dlamini", preferences.getString(AppHelper.LAST_NAME, ""));
        assertTrue(preferences.getBoolean(AppHelper.AVAILABILITY_FLAG, false));
        // The token kept in preferences is the one sent with the login and stored by the server.
        assertEquals("token-1", TestServer.guard(guardId).getString("fcm_token"));
    }

    @Test
    public void withNoTokenYetTheFetchedTokenLogsIn() throws Exception {
        String email = TestServer.newEmail();
        String guardId = TestServer.signUp(email, "secret1");
        LoginActivity screen = open(null);

        logIn(screen, email, "secret1");
        TestServer.waitFor(screen::isFinishing);

        assertOpened(MainActivity.class, shadowOf(screen).getNextStartedActivity());
        // The token Firebase holds after login must match both the copy in preferences and the one
        // on the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, preferences.getString(AppHelper.FCM_TOKEN, ""));
        assertEquals(token, TestServer.guard(guardId).getString("fcm_token"));
    }

    @Test
    public void aLoginAnswerWithAMissingFieldStoresNothing() throws Exception {
        preferences.edit().putString(AppHelper.FCM_TOKEN, "token-1").apply();
        LoginActivity screen = open(null);
        // The canned answer has status "1" and these guard fields but lacks a field the login
        // expects, so handling fails and the generic connection message appears.
        HttpServer server = TestServer.answerWith("{\"status\":\"1\",\"guard_id\":\"9\",\"email\":\"sam@example.com\","
                + "\"fname\":\"Sam\",\"lname\":\"Dlamini\",\"is_available\":\"1\"}");
        try {
            logIn(screen, "sam@example.com", "secret1");
            TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Stopping the canned server in finally also runs when the wait times out.
            server.stop(0);
        }

        assertEquals("Problem while connecting to server.Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.contains(AppHelper.GUARD_ID));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aStoredGuardGoesStraightOnToMain() {
        // Any stored GUARD_ID counts as logged in; the screen forwards to MainActivity during
        // setup and finishes without using the form.
        preferences.edit().putString(AppHelper.GUARD_ID, "4").apply();

        LoginActivity screen = open(null);

        assertOpened(MainActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceWhileTheSnackbarShowsLeaves() {
        LoginActivity screen = open(null);

        // The first back press only shows the exit hint; the second, while the hint is still up,
        // finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_press_back_to_exit), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClientChatNotificationOpensTheChatPageWithBothIds() {
        preferences.edit().putString(AppHelper.GUARD_ID, "4").apply();
        // The extras carry the chat type and the sender as a JSON string; with GUARD_ID "4" and
        // sender_id "2" the chat URL becomes guard_id=4&client_id=2, and the sender id also goes
        // along as CLIENT_ID.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("chat_type", "client")
                .putExtra("sender_detail", "{\"sender_id\":\"2\",\"fname\":\"Pieter\",\"lname\":\"van Wyk\",\"cov_picture\":\"\"}");

        LoginActivity screen = open(notification);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertOpened(WebPageActivity.class, next);
        assertEquals(AppHelper.BASE_URL + "chat/guardWithClientChat?guard_id=4&client_id=2",
                next.getStringExtra(AppHelper.URL_TO_OPEN));
        assertEquals("2", next.getStringExtra(AppHelper.CLIENT_ID));
    }
}
