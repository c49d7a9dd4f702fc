package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;
import com.brirovio.services.LatLongService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.location.AppHelper;
import app.location.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences preferences;
    private ShadowApplication application;
    private String guardId;

    /** A guard logged in on this device, as LoginActivity leaves it. */
    @Before
    public void logIn() throws Exception {
        TestServer.start();
        Host.prepare();
        application = shadowOf(RuntimeEnvironment.getApplication());
        String email = TestServer.newEmail();
        guardId = TestServer.signUp(email, "secret1");
        String token = FirebaseInstanceId.getInstance().c().b().a();
        TestServer.call("guardlogin/", "email", email, "password", "secret1", "fcm_token", token);
        preferences = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString(AppHelper.GUARD_ID, guardId).putString(AppHelper.FCM_TOKEN, token).apply();
    }

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        application.getNextStartedService();
        return main;
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void theAvailabilitySwitchTakesTheGuardOnAndOffDuty() throws Exception {
        MainActivity main = open();
        CompoundButton availability = main.findViewById(R.id.availSwitch);

        availability.performClick();
        Intent started = application.getNextStartedService();
        assertEquals(LatLongService.class.getName(), started.getComponent().getClassName());
        assertEquals(guardId, started.getStringExtra(AppHelper.GUARD_ID));
        TestServer.waitFor(() -> "Availability changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", TestServer.guard(guardId).getString("is_available"));
        assertTrue(preferences.getBoolean(AppHelper.AVAILABILITY_FLAG, false));

        ShadowToast.reset();
        availability.performClick();
        assertEquals(LatLongService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        TestServer.waitFor(() -> "Availability changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", TestServer.guard(guardId).getString("is_available"));
        assertFalse(preferences.getBoolean(AppHelper.AVAILABILITY_FLAG, true));
        assertFalse(availability.isChecked());
    }

    @Test
    public void aChangeTheServerRefusesPutsTheSwitchBack() throws Exception {
        preferences.edit().putString(AppHelper.GUARD_ID, "no-such-guard").apply();
        MainActivity main = open();
        CompoundButton availability = main.findViewById(R.id.availSwitch);

        availability.performClick();
        TestServer.waitFor(() -> "Unknown guard".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(availability.isChecked());
        assertTrue(availability.isEnabled());
        assertFalse(preferences.contains(AppHelper.AVAILABILITY_FLAG));
    }

    @Test
    public void loggingOutFromTheDrawerForgetsTheGuardEverywhere() throws Exception {
        TestServer.call("guards/update_available", "guard_id", guardId, "is_available", "1");
        MainActivity main = open();

        View toolbar = main.findViewById(R.id.toolbar);
        withText(toolbar, main.getString(R.string.navigation_drawer_open)).performClick();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).e(GravityCompat.START));
        withText(main.findViewById(R.id.nav_view), main.getString(R.string.nav_logout)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseInstanceId.getInstance().d());
        assertEquals("", TestServer.guard(guardId).getString("fcm_token"));
        assertEquals("0", TestServer.guard(guardId).getString("is_available"));
        assertTrue(preferences.getAll().isEmpty());
    }
}
