/*
 * Runs LatLongService against the test server for a guard who has just signed up. The service is
 * started with that guard's id, and the wake lock and the WiFi lock must be held once startCommand
 * returns. Two positions are then set on Host, and after each one the test waits until the server
 * stores its latitude. After the second move the longitude is checked as well. Destroying the
 * service must release both locks.
 */
package com.brirovio.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.brirovio.Host;
import com.brirovio.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import app.location.AppHelper;
import app.location.WakeLockHelper;

@RunWith(RobolectricTestRunner.class)
public class LatLongServiceTest {

    @Test
    public void eachLocationUpdateReachesTheServerWhileTheLocksAreHeld() throws Exception {
        TestServer.start();
        Host.prepare();
        String guardId = TestServer.signUp(TestServer.newEmail(), "secret1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LatLongService.class)
                .putExtra(AppHelper.GUARD_ID, guardId);
        ServiceController<LatLongService> service = Robolectric.buildService(LatLongService.class, start).create().startCommand(0, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(wifiLock().isHeld());

        Host.moveTo(-26.2041, 28.0473);
        TestServer.waitFor(() -> latitude(guardId).equals("-26.2041"));
        // Moves the main looper's clock 11 seconds ahead and runs what the service posted for that
        // span, before the second position is set.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        Host.moveTo(-25.7479, 28.2293);
        TestServer.waitFor(() -> latitude(guardId).equals("-25.7479"));

        assertEquals("28.2293", TestServer.guard(guardId).getString("longitude"));
        // Reads the lock before destroy, so the assertions after it check that same object,
        // whatever the field holds later.
        WifiManager.WifiLock wifiLock = wifiLock();
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(wifiLock.isHeld());
    }

    /**
     * Reads WakeLockHelper's private static wifiLock field by reflection, which is why get takes
     * null.
     */
    private static WifiManager.WifiLock wifiLock() throws ReflectiveOperationException {
        java.lang.reflect.Field lock = WakeLockHelper.class.getDeclaredField("wifiLock");
        lock.setAccessible(true);
        return (WifiManager.WifiLock) lock.get(null);
    }

    private static String latitude(String guardId) {
        try {
            JSONObject guard = TestServer.guard(guardId);
            return guard.getString("latitude");
        } catch (Exception e) {
            // Turns a failed read of the guard into an AssertionError, so the waiting condition
            // fails the test instead of returning a value.
            throw new AssertionError(e);
        }
    }
}
