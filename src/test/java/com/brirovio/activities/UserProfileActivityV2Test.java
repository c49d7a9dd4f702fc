/*
 * Tests the client profile screen a guard opens from an alert. The screen gets a GuardDetails
 * under the "request" extra and a flag saying whether the alert was accepted. Setup stores guard
 * id "8" in preferences, which the chat link reads, and builds one client. The tests check that
 * each field shows its own value, and that an accepted alert's buttons start a call, a chat page
 * and the map. A pending alert instead hides the call button and opens a tracking page.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirovio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.AppHelper;
import app.location.PreferencesHelper;
import app.model.GuardDetails;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityV2Test {

    private GuardDetails client;

    @Before
    public void aClient() {
        // The chat URL takes the guard id from preferences, so it must be stored before the screen
        // opens.
        PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppHelper.GUARD_ID, "8").apply();
        // The client id "3" and the coordinates "-26.2" and "28.04" reappear in the chat, tracking
        // and map assertions below.
        client = new GuardDetails("3", "9203030123084", "41", "", "Aisha", "Naidoo", "female",
                "0715550123", "aisha.naidoo@example.com", "-26.2", "28.04", "12 Main Road");
    }

    private UserProfileActivityV2 open(boolean fromAccepted) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivityV2.class)
                .putExtra("request", client)
                .putExtra("is_from_accepted", fromAccepted);
        // setup() takes the screen through resume, so its views are filled from the extras before
        // the caller reads them.
        return Robolectric.buildActivity(UserProfileActivityV2.class, intent).setup().get();
    }

    private static String text(UserProfileActivityV2 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void everyFieldShowsItsOwnValue() {
        UserProfileActivityV2 screen = open(false);

        // Every field has a distinct value, so a view wired to the wrong property fails its own
        // assertion.
        assertEquals("Aisha Naidoo", text(screen, R.id.tvUserName));
        assertEquals("aisha.naidoo@example.com", text(screen, R.id.tvEmailAddress));
        assertEquals("0715550123", text(screen, R.id.tvMobileNumber));
        assertEquals("12 Main Road", text(screen, R.id.tvAddress));
        assertEquals("female", text(screen, R.id.tvGender));
        assertEquals("9203030123084", text(screen, R.id.tvIdNumber));
    }

    @Test
    public void fromAnAcceptedAlertTheButtonsCallChatAndMapTheClient() {
        // CALL_PHONE is granted so the call button can start a direct ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        UserProfileActivityV2 screen = open(true);

        screen.findViewById(R.id.ibtCall).performClick();
        // Each getNextStartedActivity call takes the intent from the click just before it, so
        // clicks and reads alternate.
        Intent call = shadowOf(screen).getNextStartedActivity();
        screen.findViewById(R.id.ibtChat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        screen.findViewById(R.id.cvLocationBtn).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();

        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0715550123", call.getDataString());
        assertEquals(WebPageActivity.class.getName(), chat.getComponent().getClassName());
        String chatUrl = chat.getStringExtra(AppHelper.URL_TO_OPEN);
        // Only the part before '?' is compared as a prefix, and the two query parameters are then
        // read one by one, so their order in the URL does not matter.
        assertEquals(AppHelper.BASE_URL + "chat/guardWithClientChat", chatUrl.substring(0, chatUrl.indexOf('?')));
        assertEquals("8", android.net.Uri.parse(chatUrl).getQueryParameter(AppHelper.GUARD_ID));
        assertEquals("3", android.net.Uri.parse(chatUrl).getQueryParameter(AppHelper.CLIENT_ID));
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("-26.2", map.getStringExtra(AppHelper.CURRENT_LAT));
        assertEquals("28.04", map.getStringExtra(AppHelper.CURRENT_LONG));
    }

    @Test
    public void fromAPendingAlertTheLocationCardOpensTheTrackingPage() {
        UserProfileActivityV2 screen = open(false);
        // A pending alert hides the call button.
        assertEquals(View.GONE, screen.findViewById(R.id.ibtCall).getVisibility());

        screen.findViewById(R.id.cvLocationBtn).performClick();

        Intent tracking = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), tracking.getComponent().getClassName());
        // The tracking URL carries the client id as its one query parameter.
        assertEquals(AppHelper.BASE_URL + "clients/trackClient?client_id=3", tracking.getStringExtra(AppHelper.URL_TO_OPEN));
    }
}
