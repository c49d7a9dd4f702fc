/*
 * Tests the splash screen's delayed move to login and its location-permission dialog, stepping
 * time by idling the main looper. With the three location permissions granted up front, the screen
 * opens login after a delay. Without them a dialog appears: its positive button leads to a
 * permission request and then to login, and its negative button closes the screen.
 */
package com.brirovio.activities;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void idleFor(long millis) {
        // Advancing the main looper by a fixed time runs only the delayed work that falls due
        // within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertLoginOpenedFrom(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withLocationPermissionTheSplashOpensLoginAfterItsDelay() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started at 1000 ms but login has started by 1200 ms, so the delay lies
        // between those two marks.
        idleFor(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        assertLoginOpenedFrom(splash);
    }

    @Test
    public void withoutPermissionTheDialogAsksAndTheGrantOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // The positive button records a permission request on the shadow activity; the test grants
        // each requested permission and delivers the result itself by calling
        // onRequestPermissionsResult with every entry marked granted.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // 1200 ms covers the splash delay bounded in the first test.
        idleFor(1200);
        assertLoginOpenedFrom(splash);
    }

    @Test
    public void theDialogsDismissButtonClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);

        // Dismissing finishes the screen without starting login.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
