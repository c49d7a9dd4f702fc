package com.brirovio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * What a device gives the app and Robolectric's host has to be told: that its sound can be played,
 * the location permission a user grants at the splash, GPS switched on with a first fix, a
 * camera and a gallery.
 */
public final class Host {

    public static final double LATITUDE = -26.1076;
    public static final double LONGITUDE = 28.0567;

    private Host() {
    }

    public static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        moveTo(LATITUDE, LONGITUDE);
    }

    /** A private field of the app's, such as a screen's map marker, as the host sees it. */
    @SuppressWarnings("unchecked")
    public static <T> T read(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** As Android 7 and later do for an app that targets them: a file:// Uri handed to another app ends it. */
    public static void refuseFileUris() throws Exception {
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
    }

    /**
     * The camera the screen opened takes a width by height picture into the file it was given and
     * returns to the screen. Needs native graphics, for a real JPEG.
     */
    public static void takePicture(Activity screen, int width, int height) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            writePicture(out, width, height);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * The gallery the screen opened returns the Uri of a width by height picture file, as a
     * gallery app does. Needs native graphics, for a real JPEG.
     */
    public static void pickPicture(Activity screen, int width, int height) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(screen.getCacheDir(), "gallery-" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            writePicture(out, width, height);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static void writePicture(OutputStream out, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The width and height of a picture file's bytes. */
    public static int[] sizeOf(byte[] picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picture, 0, picture.length, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    /** The device's position changes, as GPS reports it. */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
    }
}
