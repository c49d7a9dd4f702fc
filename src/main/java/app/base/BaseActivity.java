/*
 * Gives every screen that extends it short helpers: toasts for plain text and string resources,
 * the no-connection dialog, an online check through NetworkUtils, and the guard id and messaging
 * token read from shared preferences.
 */
package app.base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirovio.R;

import app.location.AppHelper;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;

/**
 * Base of the app's screens: messages, the connection check and the stored guard's values.
 */
public class BaseActivity extends AppCompatActivity {

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showStringResource(int stringRes) {
        showMessage(getString(stringRes));
    }

    public void showNoInternetDialog() {
        AppHelper.showNoInternetDialog(this);
    }

    public void showServerIssue() {
        // Reports a server failure as a short toast, not a dialog.
        showStringResource(R.string.something_went_wrong);
    }

    public boolean isOnline() {
        return NetworkUtils.isNetworkConnected(this);
    }

    public boolean isOffline() {
        // Answers from the same NetworkUtils check as isOnline.
        return !isOnline();
    }

    public int getIntegerResource(int integerRes) {
        return getResources().getInteger(integerRes);
    }

    /**
     * The stored guard id, or "" when nobody is logged in.
     */
    public String getGuardId() {
        return PreferencesHelper.getPreferences(this).getString(AppHelper.GUARD_ID, "");
    }

    public String getFcmToken() {
        // Falls back to an empty string when no token is stored, as getGuardId does.
        return PreferencesHelper.getPreferences(this).getString(AppHelper.FCM_TOKEN, "");
    }
}
