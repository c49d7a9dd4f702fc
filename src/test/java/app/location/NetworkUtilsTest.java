/*
 * Checks NetworkUtils against the ConnectivityManager shadow; the connect helper replaces the
 * active network before each assertion. getNetworkType maps Wi-Fi and mobile to the app's own
 * TYPE_WIFI and TYPE_MOBILE codes, and Ethernet to TYPE_NONE. isNetworkConnected is true only for
 * a connected active network, and false for a null context.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a NetworkInfo whose detailed and coarse states both follow the flag, with subtype 0
     * and available set to true, and makes it the active network.
     */
    private void connect(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void theNetworkTypeIsTheAppsOwnCode() {
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetworkUtils.TYPE_WIFI, NetworkUtils.getNetworkType(context));
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkUtils.TYPE_MOBILE, NetworkUtils.getNetworkType(context));
        connect(ConnectivityManager.TYPE_ETHERNET, true);
        // Ethernet is connected but has no code of its own, so it maps to TYPE_NONE.
        assertEquals(NetworkUtils.TYPE_NONE, NetworkUtils.getNetworkType(context));
    }

    @Test
    public void onlyAConnectedNetworkCounts() {
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkUtils.isNetworkConnected(context));
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkUtils.isNetworkConnected(context));
        // A null context gives false rather than an exception.
        assertFalse(NetworkUtils.isNetworkConnected(null));
    }
}
