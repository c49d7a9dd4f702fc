/*
 * Reports which band of Android API levels the device runs, so that TintHelper can branch between
 * older and newer platform calls.
 */
package app.ui.color;

import android.os.Build;

public class SdkUtils {
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= 16;
    }

    // When fromDrawable is set, only API 21 itself counts
    public static boolean isLollipopMode(boolean fromDrawable) {
        if (fromDrawable) {
            return Build.VERSION.SDK_INT == 21;
        }
        return isLollipopOrLater();
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
