/*
 * Reports whether the device has an active network and whether it is Wi-Fi or mobile, using the
 * ConnectivityManager's active network info.
 */
package app.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;


    /*
     * Network type
     */
    public static int getNetworkType(Context mContext) {
        // Any other active type, such as Ethernet, or no active network at all falls through to
        // TYPE_NONE (0).
        int connectivityStatus = TYPE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != networkInfo) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return connectivityStatus;
    }


    /*
     * Network Connection
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        // Returns false instead of failing for a null context or a missing connectivity service.
        if (context == null) {
            return isNetworkConnected;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return isNetworkConnected;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            isNetworkConnected = true;
        }

        return isNetworkConnected;
    }
}
