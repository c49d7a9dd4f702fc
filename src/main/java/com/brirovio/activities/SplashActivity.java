/*
 * Shows the splash layout, then lets the app through to LoginActivity only when the needed
 * permissions are held. If location permissions are already granted, the login screen opens after
 * a delay posted on a Handler; if not, a confirm dialog offers to request them. Request code 7
 * links each permission request to onRequestPermissionsResult, which either schedules login or
 * shows a dialog that asks again for a wider set of six permissions. Pressing back removes the
 * pending launch.
 */
package com.brirovio.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.brirovio.R;

import app.base.BaseActivity;
import app.location.LocationUtils;

public class SplashActivity extends BaseActivity {

    /**
     * One Handler and one Runnable instance are kept as fields so removeCallbacks can cancel
     * exactly the posted launch.
     */
    private final Handler handler = new Handler();

    private final Runnable launchLogin = () -> {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    };

    /**
     * Entry check called from onCreate. The confirm dialog either requests location permissions
     * with the given code or finishes the activity.
     */
    private void checkLocationPermission(int requestCode) {
        if (LocationUtils.hasLocationPermissions(this)) {
            // Permissions are granted, so open next activity
            scheduleLogin();
        } else {
            // Permissions are denied, show UI guide and wait for manual action.
            LocationUtils.showConfirmDialog(
                    this, null, R.string.msg_location_permissions,
                    R.string.label_show_permissions_request_dialog,
                    R.string.label_dismiss,
                    () -> LocationUtils.requestLocationPermissions(this, requestCode),
                    this::finish
            );
        }
    }

    /**
     * Only reached from the denied dialog. On API 23 and later it asks for all six permissions
     * together if any one is missing. On older versions, runtime checks do not exist, so it
     * schedules login straight away.
     */
    private void checkAndRequestPermissions(int requestCode) {
        // Check for permissions
        if (Build.VERSION.SDK_INT >= 23) {
            int writePermissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int coarseLocationPermissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocationPermissionCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int networkPermissionCheck = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            int callPermissionCheck = checkSelfPermission(Manifest.permission.CALL_PHONE);

            boolean needRequestPermission = writePermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    readPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    networkPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                    callPermissionCheck != PackageManager.PERMISSION_GRANTED;
            if (needRequestPermission) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CALL_PHONE
                }, requestCode);
                return;
            }
        }

        // Permissions are already granted, so open next activity
        scheduleLogin();
    }

    /**
     * Not cancelable, so the user must either request again with code 7, which loops back through
     * onRequestPermissionsResult, or finish the activity.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.show_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndRequestPermissions(7);
            }
        });
        builder.setNegativeButton(getString(R.string.dismiss_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void scheduleLogin() { // Open next activity after delay
        // Posts launchLogin with an 1100 ms delay. Each call posts again, so two calls would start
        // LoginActivity twice.
        handler.postDelayed(launchLogin, 1100);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. Removing the callback stops the delayed
        // launch from opening LoginActivity after the user has left.
        super.onBackPressed();
        handler.removeCallbacks(launchLogin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.splash_screen);
        checkLocationPermission(7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored, and super is not called for them either.
        if (requestCode == 7) {
            boolean needed = true;
            // needed stays true only if every result is 0, which is
            // PackageManager.PERMISSION_GRANTED. For example, results {0, -1} give false. An empty
            // permissions array leaves it true and schedules login.
            for (int i = 0; i < permissions.length; i++) {
                needed = needed && grantResults[i] == 0;
            }
            if (!needed) {
                // Skips the dialog if the activity is already finishing, because showing a dialog
                // then would have no window to attach to.
                if (!isFinishing()) {
                    showPermissionDeniedDialog();
                }
            } else {
                scheduleLogin();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
