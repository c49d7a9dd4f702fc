/*
 * Stand-in for androidx.core's ContextCompat (an AAR that can't be had here): the platform calls
 * of this API level.
 */
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
