/*
 * Drives the app end to end inside Robolectric as one test. The helpers type into fields, click
 * views and call follow, which waits for the current screen to start the next activity and then
 * opens it. Screens are visited in a fixed order: launch, register, the screen after sign-up with
 * its drawer, then login. Each open saves a screenshot. The shots counter is shared by every save,
 * so the saved files sort in the order they were taken.
 */
package com.brirovio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the server stand-in and then the app in its host the way a device would: the launcher
 * intent from the manifest, location permission granted as a user would, and the main looper run
 * from screen to screen. It signs a new guard up, logs out and logs in again. Each screen reached is
 * named and saved as target/screens/NN-Name.png, and each form also once filled in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts screenshots across the whole run. save pre-increments it, so the first file is 01;
     * from 100 on the number simply grows to three digits.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        TestServer.start();
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity, which open builds
        // and saves as the first screenshot.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen = follow(screen);

        // The same address is typed again at the login step at the end.
        String email = TestServer.newEmail();
        click(screen, R.id.btRegister);
        screen = follow(screen);
        type(screen, R.id.etFirstName, "Sam");
        type(screen, R.id.etLastName, "Dlamini");
        type(screen, R.id.etEmailAddress, email);
        type(screen, R.id.etPassword, "secret1");
        save(screen, "filled");
        click(screen, R.id.btSignUp);
        screen = follow(screen);

        // The drawer toggle and the logout entry are found by their visible text or content
        // description, not by id.
        click(screen.findViewById(R.id.toolbar), getString(R.string.navigation_drawer_open));
        save(screen, "drawer");
        click(screen.findViewById(R.id.nav_view), getString(R.string.nav_logout));
        // Logout asks for confirmation. Pressing the dialog's positive button is what lets the
        // screen start the next activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = follow(screen);

        type(screen, R.id.etEmailAddress, email);
        type(screen, R.id.etPassword, "secret1");
        save(screen, "filled");
        click(screen, R.id.btLogin);
        // The returned screen is not kept. follow is called only to wait for, open and save the
        // screen after login, and it throws if none opens.
        follow(screen);
    }

    private static String getString(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * The cast assumes the id names an EditText in this screen; otherwise it fails with
     * ClassCastException or NullPointerException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Clicks the first view whose text or content description matches, and throws
     * IndexOutOfBoundsException if none does. The looper is then idled so work posted by the click
     * runs before the next step.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper, as time passes and answers arrive, until the screen opens another. */
    private Activity follow(Activity screen) throws Exception {
        // Runs up to 300 rounds, each advancing looper time by 100 ms (about 30 s of simulated
        // time in all). The 50 ms real sleep gives work on other threads time to post back.
        for (int step = 0; step < 300; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return open(next);
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException(screen.getClass().getSimpleName() + " opened no other screen");
    }

    private Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component. Its class is loaded and checked to be an
        // Activity before Robolectric builds it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view has a size when save draws it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen: " + type.getSimpleName());
        save(activity, null);
        return activity;
    }

    private void save(Activity activity, String state) throws Exception {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        // Called on every save; mkdirs just returns false when the folder already exists.
        folder.mkdirs();
        // For example, the third shot of a screen class named Main with state "filled" is
        // 03-Main-filled.png; a null state adds no suffix.
        String name = String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), state == null ? "" : "-" + state);
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
