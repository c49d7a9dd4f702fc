/*
 * Tests the response-vehicle screen, which loads the guard's vehicle make, model, registration and
 * picture from the server and sends edits back. Setup stores a vehicle with a picture for a guard
 * on duty, opens the screen and waits until both the text fields and the picture have loaded. The
 * tests cover validation, an update with a camera picture and one with a gallery picture. A last
 * test starts an update before the screen is paused and stopped. Each test reads the server's
 * record afterwards, and the controller is kept so a test can restart the same screen.
 */
package com.brirovio.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.forms.DrawableIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleModelActivityTest {

    private String guardId;
    private ActivityController<VehicleModelActivity> controller;
    private VehicleModelActivity screen;

    /**
     * A guard whose vehicle the server holds, picture too, opens Response vehicle from the drawer;
     * the server's picture has replaced the car_icon placeholder that shows while it loads.
     */
    @Before
    public void open() throws Exception {
        TestServer.start();
        guardId = TestServer.guardOnDuty();
        // The picture is fetched from the test server's own uploads, then stored as this guard's
        // vehicle picture along with the text fields.
        byte[] picture = TestServer.download(TestServer.BASE_URL + "uploads/client-2.png");
        TestServer.upload("guards/edit_guard_vehicle", "vehicle_pic", picture, "guard_id", guardId,
                "vehicle_make", "Toyota", "vehicle_model", "Hilux", "vehicle_reg_no", "ND 123-456");
        controller = Robolectric.buildActivity(VehicleModelActivity.class).setup();
        screen = controller.get();
        // The picture check passes once the drawable no longer comes from the car_icon resource,
        // meaning the server's picture has been set.
        TestServer.waitFor(() -> !text(R.id.vehicleMakeInput).isEmpty()
                && shadowOf(picture().getDrawable()).getCreatedFromResId() != R.drawable.car_icon);
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private ImageView picture() {
        return screen.findViewById(R.id.toolbarImage);
    }

    @Test
    public void theVehicleLoadsFromTheServer() {
        assertEquals("Toyota", text(R.id.vehicleMakeInput));
        assertEquals("Hilux", text(R.id.vehicleModelInput));
        assertEquals("ND 123-456", text(R.id.regNumberInput));
        // The bitmap's width ties the shown picture to the uploaded one rather than to the
        // placeholder.
        assertEquals(64, ((BitmapDrawable) picture().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anEmptyFieldStopsTheUpdateAndIsMarked() throws Exception {
        EditText model = screen.findViewById(R.id.vehicleModelInput);
        EditText registration = screen.findViewById(R.id.regNumberInput);
        model.setText("");
        registration.setText("");

        screen.findViewById(R.id.updateLayout).performClick();

        // The first empty field takes the focus, which gives it back its own background.
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        // The model field is the first empty one, so it holds the focus while the unfocused
        // registration field keeps the error background.
        assertEquals(true, model.hasFocus());
        assertEquals(DrawableIds.error_style, shadowOf(registration.getBackground()).getCreatedFromResId());
        // The DrawableIds constant must match the R drawable, or the background check above would
        // compare unrelated ids.
        assertEquals(R.drawable.error_style, DrawableIds.error_style);
        // The server still holds the setup value, so the failed check stopped the update.
        assertEquals("Hilux", TestServer.guard(guardId).getString("vehicle_model"));
    }

    @Test
    public void updateStoresTheValuesAndTheCompressedPictureTaken() throws Exception {
        Host.refuseFileUris();
        ((EditText) screen.findViewById(R.id.vehicleMakeInput)).setText("Nissan");
        ((EditText) screen.findViewById(R.id.vehicleModelInput)).setText("Navara & Co");
        ((EditText) screen.findViewById(R.id.regNumberInput)).setText("CA 987-654");
        screen.findViewById(R.id.editVehiPicFab).performClick();
        // The positive button starts the camera path, and Host.takePicture then supplies a 1600 by
        // 2000 result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Host.takePicture(screen, 1600, 2000);

        screen.findViewById(R.id.updateLayout).performClick();
        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject held = TestServer.guard(guardId);
        assertEquals("Nissan", held.getString("vehicle_make"));
        // The ampersand checks the value reaches the server unchanged through the form upload.
        assertEquals("Navara & Co", held.getString("vehicle_model"));
        assertEquals("CA 987-654", held.getString("vehicle_reg_no"));
        int[] size = Host.sizeOf(TestServer.download(held.getString("vehicle_pic")));
        // The stored picture has its longer side at 1024: 2000 to 1024 is a factor of 0.512, and
        // 1600 × 0.512 = 819.2, stored as 819.
        assertEquals(819, size[0]);
        assertEquals(1024, size[1]);
    }

    @Test
    public void updateStoresAPicturePickedFromTheGallery() throws Exception {
        screen.findViewById(R.id.editVehiPicFab).performClick();
        // The neutral button starts the gallery path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        Host.pickPicture(screen, 800, 600);
        // Waiting for an 800-wide bitmap on screen makes sure the pick has been applied before
        // update is clicked.
        TestServer.waitFor(() -> ((BitmapDrawable) picture().getDrawable()).getBitmap().getWidth() == 800);

        screen.findViewById(R.id.updateLayout).performClick();
        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        int[] size = Host.sizeOf(TestServer.download(TestServer.guard(guardId).getString("vehicle_pic")));
        assertEquals(800, size[0]);
        // The 800 by 600 picture is stored at its own size.
        assertEquals(600, size[1]);
    }

    @Test
    public void anUpdateStartedBeforeTheGuardLeftIsDoneWhenHeReturns() throws Exception {
        ((EditText) screen.findViewById(R.id.vehicleMakeInput)).setText("Ford");
        screen.findViewById(R.id.editVehiPicFab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        Host.pickPicture(screen, 800, 600);

        screen.findViewById(R.id.updateLayout).performClick();
        // Pausing and stopping right after the click, then restarting, puts the screen through
        // leaving and returning while the update may still be running.
        controller.pause().stop();
        controller.restart().start().resume();

        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ford", TestServer.guard(guardId).getString("vehicle_make"));
        // After the update completes, the button is enabled again and the progress bar hidden.
        assertTrue(screen.findViewById(R.id.updateLayout).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
