package com.brirovio.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;
import com.hbb20.CountryCodePicker;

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

import app.location.AppHelper;
import app.location.PreferencesHelper;

/**
 * Native graphics make Robolectric decode and scale bitmaps with real pixel sizes, and the picture
 * size checks depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardProfileActivityRetroTest {

    private String guardId;
    /**
     * The controller is kept so that one test can drive the screen through stop and restart.
     */
    private ActivityController<GuardProfileActivityRetro> controller;
    private GuardProfileActivityRetro screen;

    /** A guard whose profile the server holds opens My profile from the drawer. */
    @Before
    public void open() throws Exception {
        TestServer.start();
        guardId = TestServer.guardOnDuty();
        TestServer.call("guards/edit", "guard_id", guardId, "fname", "Sam", "lname", "Dlamini",
                "id_number", "8501015009087", "mobile_code", "+27", "mobile", "0821112222",
                "street_address1", "1 Main Road", "street_address2", "Unit 2", "city", "Durban",
                "state", "KZN", "zip_code", "4001", "country", "South Africa", "address", "old", "gender", "male");
        controller = Robolectric.buildActivity(GuardProfileActivityRetro.class).setup();
        screen = controller.get();
        TestServer.waitFor(() -> !text(R.id.cityInput).isEmpty());
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private CountryCodePicker picker(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void theServersProfileFillsTheForm() {
        assertEquals("Sam", text(R.id.firstNameInput));
        assertEquals("Dlamini", text(R.id.lastNameInput));
        assertEquals("8501015009087", text(R.id.idNumberInput));
        assertEquals("0821112222", text(R.id.mobileInput));
        assertEquals("Unit 2", text(R.id.stTwoAddress));
        assertEquals("4001", text(R.id.zipInput));
        assertEquals(R.id.maleRadioBtn, ((android.widget.RadioGroup) screen.findViewById(R.id.genderRadioGroup)).getCheckedRadioButtonId());
        // The stored mobile code +27 and the country South Africa both select ZA in their pickers.
        assertEquals("ZA", picker(R.id.ccInput).getSelectedCountryNameCode());
        assertEquals("ZA", picker(R.id.countryInput).getSelectedCountryNameCode());
    }

    @Test
    public void theFieldsAreCheckedInTheirOrder() {
        int[][] fieldAndMessage = {
                {R.id.firstNameInput, R.string.msg_enter_first_name},
                {R.id.lastNameInput, R.string.msg_enter_last_name},
                {R.id.idNumberInput, R.string.msg_enter_id_number},
                {R.id.mobileInput, R.string.msg_enter_mobile_number},
                {R.id.stOneAddress, R.string.msg_enter_address_1},
                {R.id.stTwoAddress, R.string.msg_enter_address_2},
                {R.id.cityInput, R.string.msg_enter_city},
                {R.id.stateInput, R.string.msg_enter_state},
                {R.id.zipInput, R.string.msg_enter_zip_code}};
        // Every field is blanked first. Each click must then name the first field still empty, and
        // filling that field moves the check on. For example, once the first name is filled, the
        // toast asks for the last name, so the toasts prove the order of the checks.
        for (int[] each : fieldAndMessage) {
            type(each[0], "");
        }
        for (int[] each : fieldAndMessage) {
            screen.findViewById(R.id.updateLayout).performClick();
            assertEquals(screen.getString(each[1]), ShadowToast.getTextOfLatestToast());
            type(each[0], "filled");
        }
    }

    @Test
    public void updateSendsTheFormAndThePictureTakenAndTheTitleFollowsTheName() throws Exception {
        Host.refuseFileUris();
        type(R.id.firstNameInput, "Samuel");
        type(R.id.cityInput, "Pretoria");
        ((android.widget.RadioButton) screen.findViewById(R.id.femaleRadioBtn)).setChecked(true);
        // Only the country picker is set to NA, yet below the server is expected to hold country
        // Namibia and mobile code +264.
        picker(R.id.countryInput).setCountryForNameCode("NA");
        screen.findViewById(R.id.cameraImageView).performClick();
        // The positive button is used here, and the neutral button in the gallery tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // A 2400x1800 picture is expected to reach the server as 1024x768: scaled down by
        // 2400/1024, with the 4:3 shape kept.
        Host.takePicture(screen, 2400, 1800);
        TestServer.waitFor(() -> ((ImageView) screen.findViewById(R.id.guardProfileImageView)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        screen.findViewById(R.id.updateLayout).performClick();
        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject held = TestServer.guard(guardId);
        assertEquals("Samuel", held.getString("fname"));
        assertEquals("Dlamini", held.getString("lname"));
        assertEquals("female", held.getString("gender"));
        assertEquals("8501015009087", held.getString("id_number"));
        assertEquals("+264", held.getString("mobile_code"));
        assertEquals("0821112222", held.getString("mobile"));
        assertEquals("1 Main Road", held.getString("street_address1"));
        assertEquals("Pretoria", held.getString("city"));
        assertEquals("KZN", held.getString("state"));
        assertEquals("4001", held.getString("zip_code"));
        assertEquals("Namibia", held.getString("country"));
        // The stored "old" address is replaced by street 1, street 2, city, state and country
        // joined by newlines; street 2 is still the loaded "Unit 2".
        assertEquals("1 Main Road\nUnit 2\nPretoria\nKZN\nNamibia", held.getString("address"));
        String picture = held.getString("cov_picture");
        // The picture URL the server holds is also saved in the preferences as the profile photo.
        assertEquals(picture, PreferencesHelper.getPreferences(screen).getString(AppHelper.PROFILE_PHOTO, ""));
        int[] size = Host.sizeOf(TestServer.download(picture));
        assertEquals(1024, size[0]);
        assertEquals(768, size[1]);
        assertEquals("Samuel Dlamini", screen.getActionBar().getTitle().toString());
        assertNotNull(picture);
        assertTrue(picture.startsWith(AppHelper.BASE_URL + "uploads/"));
    }

    @Test
    public void updateSendsAPicturePickedFromTheGallery() throws Exception {
        screen.findViewById(R.id.cameraImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        Host.pickPicture(screen, 800, 600);
        TestServer.waitFor(() -> ((ImageView) screen.findViewById(R.id.guardProfileImageView)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        screen.findViewById(R.id.updateLayout).performClick();
        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        int[] size = Host.sizeOf(TestServer.download(TestServer.guard(guardId).getString("cov_picture")));
        // A picture of 800x600 reaches the server at the same size.
        assertEquals(800, size[0]);
        assertEquals(600, size[1]);
    }

    @Test
    public void anUpdateStartedBeforeTheGuardLeftIsDoneWhenHeReturns() throws Exception {
        type(R.id.firstNameInput, "Sipho");
        screen.findViewById(R.id.cameraImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        Host.pickPicture(screen, 800, 600);

        screen.findViewById(R.id.updateLayout).performClick();
        // The update is started and then the screen is stopped and restarted. The answer must
        // still show its toast and re-enable the button once the screen is back.
        controller.pause().stop();
        controller.restart().start().resume();

        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sipho", TestServer.guard(guardId).getString("fname"));
        assertTrue(screen.findViewById(R.id.updateLayout).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aScreenOpenedWithoutANetworkUpdatesOnceConnected() throws Exception {
        // The network is saved and then cleared, so the newly built screen cannot load the profile
        // and its first name stays empty. The network is restored before the update.
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(GuardProfileActivityRetro.class).setup().get();
        assertTrue(text(R.id.firstNameInput).isEmpty());
        shadowOf(manager).setActiveNetworkInfo(network);

        type(R.id.firstNameInput, "Thandi");
        type(R.id.lastNameInput, "Nkosi");
        ((android.widget.RadioButton) screen.findViewById(R.id.femaleRadioBtn)).setChecked(true);
        // Each remaining field gets "1" only so that the checks let the update through.
        for (int id : new int[]{R.id.idNumberInput, R.id.mobileInput, R.id.stOneAddress, R.id.stTwoAddress,
                R.id.cityInput, R.id.stateInput, R.id.zipInput}) {
            type(id, "1");
        }
        screen.findViewById(R.id.updateLayout).performClick();

        TestServer.waitFor(() -> "Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thandi", TestServer.guard(guardId).getString("fname"));
        // The form never loaded the stored +27, yet a mobile code is still sent.
        assertFalse(TestServer.guard(guardId).getString("mobile_code").isEmpty());
    }
}
