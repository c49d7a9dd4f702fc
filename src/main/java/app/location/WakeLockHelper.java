/*
 * Holds one process-wide CPU wake lock and one Wi-Fi lock in static fields; acquireLocks takes
 * both and releaseLocks lets them go.
 */
package app.location;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;
    private static WifiManager.WifiLock wifiLock;


    /**
     * Release WakeLock and WiFiLock
     */
    public static void releaseLocks() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the fields makes a second releaseLocks call do nothing.
        wakeLock = null;
        if (wifiLock != null) {
            wifiLock.release();
        }
        wifiLock = null;
    }

    /**
     * Initialize WakeLock and WiFiLock
     */
    public static void acquireLocks(Context context) {
        // Any lock held from an earlier call is released first, so repeated calls replace the hold
        // instead of adding to it.
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, AppHelper.POWER_LOCK);
        wakeLock.acquire();

        if (wifiLock != null) {
            wifiLock.release();
        }
        wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, AppHelper.WIFI_LOCK);
        wifiLock.acquire();
    }

}
