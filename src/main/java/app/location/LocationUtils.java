package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.PermissionUtils;
import app.ui.callback.Task;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

public final class LocationUtils {


    /**
     * Builds location request and asks user to turn on gps in not used
     */
    public static void requestLocationSettings(Activity mActivity, int type) {
        LocationRequest mLocationRequest = LocationRequest.create();

        mLocationRequest.setPriority(100);

        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        com.google.android.gms.tasks.Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(mActivity).checkLocationSettings(builder.build());

        // A successful result needs no action; only resolvable failures open the system dialog.
        result.addOnCompleteListener(task -> {
            try {
                LocationSettingsResponse response = task.getResult(ApiException.class);
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Settings can be fixed by the user through the system dialog
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(mActivity, type);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    // The user cannot fix the settings in this case, so nothing is done.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }


    /**
     * Opens google map app for directions
     *
     * @param context     Application or uiContext
     * @param pickupLoc   Latlng for start point
     * @param dropOffLoc  Latlng for end point
     */
    public static void openMapsDirections(Context context, LatLng pickupLoc, LatLng dropOffLoc) {
        try {
            Uri.Builder urlBuilder = Uri.parse("http://maps.google.com/maps").buildUpon();
            if (isValidLatLng(pickupLoc)) {
                urlBuilder.appendQueryParameter("saddr", pickupLoc.latitude + "," + pickupLoc.longitude);
            }
            if (isValidLatLng(dropOffLoc)) {
                urlBuilder.appendQueryParameter("daddr", dropOffLoc.latitude + "," + dropOffLoc.longitude);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, urlBuilder.build());
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }


    /**
     * @param context           Application or activity context
     * @param msg               msg to be shown on dialog
     * @param title             title id to show on dialog
     * @param positiveBtnText   positive button text id
     * @param negativeBtnText   negative button text id
     * @param mPositiveCallBack callback for positive button
     */
    public static void showConfirmDialog(Context context, String msg, int title, int positiveBtnText, int negativeBtnText, Task mPositiveCallBack, Task mNegativeCallBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (msg != null) {
            builder.setMessage(msg);

        }
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveBtnText, (dialog, which) -> {
            dialog.dismiss();
            if (mPositiveCallBack != null) {
                mPositiveCallBack.execute();
            }
        });

        builder.setNegativeButton(negativeBtnText, (dialog, which) -> {
            dialog.dismiss();
            if (mNegativeCallBack != null) {
                mNegativeCallBack.execute();
            }
        });
        builder.show();
    }


    /**
     * Checks if location permission is already granted
     *
     * @param context Application or activity context
     * @return TRUE if location permissions granted otherwise FALSE
     */
    public static boolean hasLocationPermissions(Context context) {
        if (context == null) return false;
        boolean isLocationWhenUsePermit = PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isLocationAllTimePermit = PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isBackgroundLocationPermit = PermissionUtils.isBelowAndroid10() || PermissionUtils.hasPermissions(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return isLocationWhenUsePermit && isLocationAllTimePermit
                && isBackgroundLocationPermit;
    }


    /**
     * Dials a phone number
     *
     * @param activity Activity context
     * @param number   phone number
     * @return TRUE if dial initiated otherwise FALSE
     */
    public static boolean callNumber(Context activity, String number) {
        if (activity == null || number.isEmpty()) {
            return false;
        }
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        if (!number.trim().startsWith("0") && !number.trim().contains("+")) {
            number = "0" + number;
        }
        phoneIntent.setData(Uri.parse("tel:" + number));

        // Returns false without dialing when CALL_PHONE has not been granted.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(phoneIntent);
            return true;
        }
        return false;
    }


    /**
     * Checks if latLng is real map location and not (0,0)
     *
     * @param latLng LatLng to ve check
     * @return TRUE if latLng is Valid
     */
    public static boolean isValidLatLng(LatLng latLng) {
        return latLng != null && (Math.abs(latLng.latitude) > 0.0 ||
                Math.abs(latLng.longitude) > 0.0);
    }


    /**
     * Initialize permission request dialog
     *
     * @param mActivity    Activity context
     * @param permissionId permission denotation id
     */
    public static void requestLocationPermissions(Activity mActivity, int permissionId) {
        if (PermissionUtils.isBelowAndroid10()) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, permissionId);
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, permissionId);
        }
    }


}
