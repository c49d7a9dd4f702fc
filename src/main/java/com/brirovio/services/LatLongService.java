/*
 * Runs as a foreground location service. Each start reads the guard id from the intent, shows a
 * low-importance on-duty notification, and registers for updates from whichever of the GPS and
 * network providers is enabled. Every update is posted with the guard id to
 * guards/update_location, and the reply is ignored. WakeLockHelper's locks are taken in onCreate
 * and released in onDestroy, which also stops the updates.
 */
package com.brirovio.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.brirovio.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.location.AppHelper;
import app.location.StringUtils;
import app.location.WakeLockHelper;

/**
 * Foreground service that sends the guard's position to the server on every location update while
 * the guard is on duty. It holds the wake and Wi-Fi locks while it runs.
 */
public class LatLongService extends Service implements LocationListener {

    private static final String CHANNEL_ID = "duty";
    private static final int NOTIFICATION_ID = 1;

    private final AsyncHttpClient httpClient = new AsyncHttpClient();
    private LocationManager locationManager;
    /**
     * Starts empty and keeps its last value when the system restarts the service with a null
     * intent, as START_STICKY allows.
     */
    private String guardId = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so binding yields no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WakeLockHelper.acquireLocks(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            guardId = StringUtils.nullToEmpty(intent.getStringExtra(AppHelper.GUARD_ID));
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not fail, so repeating this on every start
        // is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.msg_on_duty))
                .setSmallIcon(R.drawable.map_marker)
                .build();
        // Declares the location foreground type, matching the location updates requested below.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Clears registrations from an earlier start before adding them again.
        locationManager.removeUpdates(this);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Asks for updates no more often than about every 10000 ms and only after 5 m
                    // of movement; a provider that is off at this moment is not watched even if it
                    // is turned on later.
                    locationManager.requestLocationUpdates(provider, 10000, 5, this);
                }
            }
        } catch (SecurityException e) {
            // A missing location permission ends up here, leaving the service in the foreground
            // with no updates.
            e.printStackTrace();
        }
        // Lets the system recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        RequestParams params = new RequestParams();
        params.put(AppHelper.GUARD_ID, guardId);
        // Coordinates go as decimal strings alongside the guard id.
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        // The default handler does nothing with the answer, so a failed post is neither reported
        // nor retried.
        httpClient.post(AppHelper.BASE_URL + "guards/update_location", params, new JsonHttpResponseHandler());
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        WakeLockHelper.releaseLocks();
        super.onDestroy();
    }
}
