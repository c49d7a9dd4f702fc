/*
 * Lets a logged-in guard view and edit their profile. At start-up it fetches the stored profile
 * with an AsyncHttpClient GET, saves each field to shared preferences and fills the form. The user
 * may pick a new photo from the camera or the gallery; either way the chosen file path is kept in
 * imagePath. Tapping update checks the fields in a fixed order, runs ImageCompressTask first when
 * a photo was chosen, and then sends a Retrofit multipart request. The gender and imagePath fields
 * are shared between the listeners, the compression task and the submit code.
 */
package com.brirovio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hbb20.CountryCodePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.listeners.ApiClient;
import app.listeners.GuardApi;
import app.listeners.RequestParts;
import app.base.BaseActivity;
import app.ui.callback.Task;
import app.location.AppHelper;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;
import app.location.TextViewUtils;
import app.forms.EditTextValidator;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * onCreate sets the layout before initViews, because every findViewById in initViews needs
 * guard_prof_screen inflated; a swipe detector, the home button and any menu item all lead back
 * through onBackPressed.
 */
public class GuardProfileActivityRetro extends BaseActivity {

    /**
     * Fed from dispatchTouchEvent with every touch on the screen, so a horizontal fling anywhere
     * goes through SwipeBackListener.
     */
    private GestureDetector gestureDetector;
    private EditText firstNameInput, lastNameInput, idNumberInput, mobileInput, cityInput, zipInput, addressInput, streetOneInput, streetTwoInput, stateInput;
    private ProgressBar progressBar;
    private RadioGroup genderRadioGroup;
    /**
     * Holds "male" or "female" once the radio group reports a check, and stays empty until then;
     * validation refuses to submit while it is empty, and submitProfile sends it as a text part.
     */
    private String gender = "";

    private CountryCodePicker phoneCodePicker, countryPicker;

    private AsyncHttpClient httpClient;
    private ImageView profileImageView, cameraImageView;
    /**
     * An empty value means no new photo. The camera option sets it before launching, the gallery
     * result sets it to the copied file, and ImageCompressTask replaces it with the compressed
     * file before submitProfile reads it.
     */
    private String imagePath = "";
    /**
     * Kept distinct from the camera's literal request code 100, because onActivityResult tells the
     * two sources apart only by this number.
     */
    private int galleryRequestCode = 123;

    /**
     * The compression run in progress, kept so that a second tap on update or onDestroy can cancel
     * it before it submits.
     */
    private ImageCompressTask imageTask;
    private GuardApi apiService;

    /**
     * Builds the two HTTP clients, wires every listener and then starts the profile load. The
     * pickers must be found before loadProfile runs, because its success callback writes into
     * them.
     */
    private void initViews() {
        // The Retrofit service is used only by submitProfile; the AsyncHttpClient built below is
        // used only by loadProfile and is cancelled in onDestroy.
        apiService = ApiClient.getRetrofit().create(GuardApi.class);

        gestureDetector = new GestureDetector(this, new SwipeBackListener());

        httpClient = new AsyncHttpClient();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Built from the names cached by an earlier load. With nothing cached, both defaults are
        // empty and the title is a single space until loadProfile replaces the cached names.
        String title = PreferencesHelper.getPreferences(this).getString(AppHelper.FIRST_NAME, "") + " " + PreferencesHelper.getPreferences(this).getString(AppHelper.LAST_NAME, "");
        getSupportActionBar().setTitle(title);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        profileImageView = (ImageView) findViewById(R.id.guardProfileImageView);
        cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
        firstNameInput = (EditText) findViewById(R.id.firstNameInput);
        lastNameInput = (EditText) findViewById(R.id.lastNameInput);
        idNumberInput = (EditText) findViewById(R.id.idNumberInput);
        mobileInput = (EditText) findViewById(R.id.mobileInput);

        addressInput = (EditText) findViewById(R.id.addressInput);

        streetOneInput = (EditText) findViewById(R.id.stOneAddress);
        streetTwoInput = (EditText) findViewById(R.id.stTwoAddress);
        cityInput = (EditText) findViewById(R.id.cityInput);
        stateInput = (EditText) findViewById(R.id.stateInput);
        zipInput = (EditText) findViewById(R.id.zipInput);

        genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int j) {
                // Any checked id other than the male button counts as female. check() in
                // loadProfile also fires this listener, so a loaded profile fills gender without a
                // tap.
                gender = j == R.id.maleRadioBtn ? "male" : "female";
            }
        });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the path first means that dismissing the dialog without choosing drops
                // any earlier selection, and submit takes the plain path without compression.
                imagePath = "";
                showImageSourceDialog();
            }
        });

        findViewById(R.id.updateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap re-checks connectivity, so the form can be filled offline but not sent.
                if (NetworkUtils.getNetworkType(GuardProfileActivityRetro.this) == NetworkUtils.TYPE_NONE) {
                    AppHelper.showNoInternetDialog(GuardProfileActivityRetro.this);
                } else {

                    // The guard id comes from preferences, which loadProfile overwrites with the
                    // server's guard_id, and not from the form.
                    String guardId = PreferencesHelper.getPreferences(GuardProfileActivityRetro.this).getString(AppHelper.GUARD_ID, "");

                    String firstName = TextViewUtils.getTrimmedText(firstNameInput);
                    String lastName = TextViewUtils.getTrimmedText(lastNameInput);
                    String idNumber = TextViewUtils.getTrimmedText(idNumberInput);

                    String countryCode = phoneCodePicker.getSelectedCountryCodeWithPlus();
                    String mobile = TextViewUtils.getTrimmedText(mobileInput);

                    String streetAddrOne = TextViewUtils.getTrimmedText(streetOneInput);
                    String streetAddrTwo = TextViewUtils.getTrimmedText(streetTwoInput);
                    String city = TextViewUtils.getTrimmedText(cityInput);
                    String state = TextViewUtils.getTrimmedText(stateInput);
                    String zip = TextViewUtils.getTrimmedText(zipInput);
                    String country = countryPicker.getSelectedCountryName();

                    // Joins the parts with newlines; for example "1 Main", "Apt 2", "Leeds",
                    // "Yorks" and "United Kingdom" become five lines. The zip code is not part of
                    // this string.
                    String address = streetAddrOne.concat("\n").concat(streetAddrTwo).concat("\n").concat(city).concat("\n").concat(state).concat("\n").concat(country);

                    // Only the first empty field is reported and nothing is sent. For example, a
                    // filled first name with an empty last name shows msg_enter_last_name, and the
                    // later fields are not checked on that tap.
                    if (firstName.isEmpty()) {
                        showStringResource(R.string.msg_enter_first_name);
                    } else if (lastName.isEmpty()) {
                        showStringResource(R.string.msg_enter_last_name);
                    } else if (gender.isEmpty()) {
                        showStringResource(R.string.msg_select_gender);
                    } else if (idNumber.isEmpty()) {
                        showStringResource(R.string.msg_enter_id_number);
                    } else if (countryCode.isEmpty()) {
                        showStringResource(R.string.msg_select_dial_code);
                    } else if (mobile.isEmpty()) {
                        showStringResource(R.string.msg_enter_mobile_number);
                    } else if (streetAddrOne.isEmpty()) {
                        showStringResource(R.string.msg_enter_address_1);
                    } else if (streetAddrTwo.isEmpty()) {
                        showStringResource(R.string.msg_enter_address_2);
                    } else if (city.isEmpty()) {
                        showStringResource(R.string.msg_enter_city);
                    } else if (state.isEmpty()) {
                        showStringResource(R.string.msg_enter_state);
                    } else if (zip.isEmpty()) {
                        showStringResource(R.string.msg_enter_zip_code);
                    } else if (country.isEmpty()) {
                        showStringResource(R.string.msg_select_country);
                    } else if (!TextUtils.isEmpty(imagePath)) {

                        if (imageTask != null) {
                            // Cancelling the earlier run stops its onPostExecute, because
                            // AsyncTask does not call it for a cancelled task, so a quick second
                            // tap sends one request, not two.
                            imageTask.cancel(true);
                        }

                        imageTask = null;
                        // The lambda captures the field values read on this tap. submitProfile
                        // reads imagePath only when it runs, so it sees the compressed path.
                        imageTask = new ImageCompressTask(() -> submitProfile(guardId, firstName, lastName, idNumber, countryCode, mobile, streetAddrOne, streetAddrTwo, city, state, zip, country, address));
                        imageTask.execute();
                    } else {
                        submitProfile(guardId, firstName, lastName, idNumber, countryCode, mobile, streetAddrOne, streetAddrTwo, city, state, zip, country, address);
                    }
                }
            }
        });

        // The pickers are looked up before the profile is requested, so that the form can read them
        // with or without a network; the success callback then sets them to the server's dial code.
        phoneCodePicker = (CountryCodePicker) findViewById(R.id.ccInput);
        countryPicker = (CountryCodePicker) findViewById(R.id.countryInput);

        phoneCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Keeps the dial-code picker and the country picker on the same country: a change
                // in either copies its name code into the other, and the other picker's listener
                // then finds both equal and stops.
                if (phoneCodePicker.getSelectedCountryCode() != countryPicker.getSelectedCountryCode()) {
                    countryPicker.setCountryForNameCode(phoneCodePicker.getSelectedCountryNameCode());
                }
            }
        });

        countryPicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                if (countryPicker.getSelectedCountryCode() != phoneCodePicker.getSelectedCountryCode()) {
                    phoneCodePicker.setCountryForNameCode(countryPicker.getSelectedCountryNameCode());
                }
            }
        });

        // Without a network, the form stays empty and only the dialog is shown; loadProfile runs
        // only when a connection exists.
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
            AppHelper.showNoInternetDialog(this);
        } else {
            loadProfile();
        }
    }

    /**
     * Showing dialog for image source
     */
    void showImageSourceDialog() {
        // The positive button is labelled Camera and the neutral button Gallery; each one starts a
        // different activity for a result, told apart by its request code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select option");
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The folder is created before the camera app runs, since the capture has to be
                // written into a file inside it.
                File direct1 = new File(Environment.getExternalStorageDirectory() + "/Secure911/");
                if (!direct1.exists()) {
                    direct1.mkdirs();
                }
                // Set now rather than in the result, because the camera gives back no path;
                // onActivityResult for code 100 reads this same field to find the photo.
                imagePath = Environment.getExternalStorageDirectory() + "/Secure911/" + System.currentTimeMillis() + ".jpg";
                File stroageFile = new File(imagePath);
                // The file is passed to the camera app through the FileProvider authority named
                // after the package, with the suffix ".fileprovider".
                Uri uri = FileProvider.getUriForFile(GuardProfileActivityRetro.this, getPackageName() + ".fileprovider", stroageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, 100);
            }
        });
        builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTION_PICK on the external images store returns the picked image's content Uri
                // in the result data.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, galleryRequestCode);
            }
        });
        builder.show();
    }

    private void loadProfile() {

        // The guard id is read from preferences and appended as the only query parameter; with
        // none stored it is sent empty.
        String URL = AppHelper.BASE_URL + "guards/viewGuardProfile" + "?guard_id=" + PreferencesHelper.getPreferences(this).getString(AppHelper.GUARD_ID, "");

        httpClient.get(URL, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Runs before the request goes out: the spinner replaces the update label until a
                // success or failure callback restores it.
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.updateTextView).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A null body skips the parsing and only restores the spinner and label below.
                if (response != null) {
                    try {
                        // Only status "1" counts as success. Any other value shows the server's
                        // msg text and leaves the form and preferences as they were.
                        if (response.getString("status").equals("1")) {

                            // Caches every profile field, including the guard id and photo URL,
                            // for other screens. getString throws when a key is missing, which
                            // sends the whole block to the catch and leaves the form unfilled.
                            PreferencesHelper.getPreferences(GuardProfileActivityRetro.this)
                                    .edit()
                                    .putString(AppHelper.GUARD_ID, response.getString("guard_id"))
                                    .putString(AppHelper.EMAIL, response.getString("email"))
                                    .putString(AppHelper.FIRST_NAME, response.getString("fname"))
                                    .putString(AppHelper.LAST_NAME, response.getString("lname"))
                                    .putString(AppHelper.ID_NUMBER, response.getString("id_number"))
                                    .putString(AppHelper.ADDRESS, response.getString("address"))
                                    .putString(AppHelper.GENDER, response.getString("gender"))
                                    .putString(AppHelper.MOBILE, response.getString("mobile"))
                                    .putString(AppHelper.STREET_ADDR_ONE, response.getString("street_address1"))
                                    .putString(AppHelper.STREET_ADDR_TWO, response.getString("street_address2"))
                                    .putString(AppHelper.CITY, response.getString("city"))
                                    .putString(AppHelper.STATE, response.getString("state"))
                                    .putString(AppHelper.ZIP, response.getString("zip_code"))
                                    .putString(AppHelper.COUNTRY_CODE, response.getString("mobile_code"))
                                    .putString(AppHelper.COUNTRY, response.getString("country"))
                                    .putString(AppHelper.PROFILE_PHOTO, response.getString("cov_picture"))
                                    .apply();

                            firstNameInput.setText(response.getString("fname"));
                            lastNameInput.setText(response.getString("lname"));

                            // Compared without regard to case. A value that is neither male nor
                            // female leaves the group unchecked and gender empty, so the user must
                            // pick one before submitting.
                            if (response.getString("gender").equalsIgnoreCase("male")) {
                                genderRadioGroup.check(R.id.maleRadioBtn);
                            } else if (response.getString("gender").equalsIgnoreCase("female")) {
                                genderRadioGroup.check(R.id.femaleRadioBtn);
                            }

                            idNumberInput.setText(response.getString("id_number"));
                            mobileInput.setText(response.getString("mobile"));

                            String countryDialCode = response.getString("mobile_code");
                            if (countryDialCode != null) {
                                // The leading plus is removed so the code parses as a number; for
                                // example, "+44" becomes 44, the country picker selects the
                                // matching country and the dial-code picker copies its name code.
                                if (!TextUtils.isEmpty(countryDialCode) && countryDialCode.startsWith("+")) {
                                    countryDialCode = countryDialCode.substring(1);
                                }

                                try {
                                    countryPicker.setCountryForPhoneCode(Integer.parseInt(countryDialCode));
                                    phoneCodePicker.setCountryForNameCode(countryPicker.getSelectedCountryNameCode());
                                } catch (Exception ignored) {

                                }
                            }

                            addressInput.setText(response.getString("address"));

                            streetOneInput.setText(response.getString("street_address1"));
                            streetTwoInput.setText(response.getString("street_address2"));
                            cityInput.setText(response.getString("city"));
                            stateInput.setText(response.getString("state"));
                            zipInput.setText(response.getString("zip_code"));

                            String imageUrl = response.getString("cov_picture");

                            // The photo is loaded only when the server gives a URL; otherwise the
                            // image view keeps whatever it already shows.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                Glide.with(GuardProfileActivityRetro.this)
                                        .load(imageUrl)
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                                        .into(profileImageView);
                            }
                        } else {

                            showMessage(response.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A parse or missing-key error falls through to the spinner reset below,
                        // so the screen never stays stuck loading.
                        e.printStackTrace();
                        showServerIssue();
                    }
                }

                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views handle the touch first, and then the detector sees the same event. The method
        // returns false whatever either of them did.
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, including the return from the camera or gallery.
        EditTextValidator.bindActivity(this, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera result carries no data, so the path set before launch is used, and the photo
        // is shown only if the file was actually written.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    Glide.with(this)
                            .load(imagePath)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                            .into(profileImageView);
                }

            }
        } else if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    // The picked image is copied into AppHelper.STORAGE_DIR, and the path returned
                    // by copyPicture becomes the file that is later compressed and uploaded.
                    imagePath = AppHelper.copyPicture(this, data.getData(), AppHelper.STORAGE_DIR);
                    Glide.with(this)
                            .load(imagePath)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                            .into(profileImageView);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.guard_prof_screen);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the home arrow, closes the screen through onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compression is cancelled when the screen is destroyed; a screen that only stops, as for the
     * camera, lets it finish and submit. cancelAllRequests reaches only requests made with a
     * Context, so the profile request runs on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }

        if (imageTask != null) {
            imageTask.cancel(true);
        }
    }

    /**
     * Runs the compression off the main thread and then calls the given Task on the main thread.
     * The update button stays disabled from onPreExecute until submitProfile's callbacks enable it
     * again.
     */
    private class ImageCompressTask extends AsyncTask<Void, Integer, Void> {

        private final Task request;

        private ImageCompressTask(Task request) {
            this.request = request;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(ImageCompressTask.class.getSimpleName(), "Compressing.... old path = " + imagePath);

            // The compressed copy replaces the selected path in the shared field, so the upload
            // built later in submitProfile sends the smaller file.
            imagePath = AppHelper.compressImage(imagePath, AppHelper.STORAGE_DIR);

            Log.d(ImageCompressTask.class.getSimpleName(), "Compressed new path = " + imagePath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The Task here is the submitProfile lambda. An exception it throws is printed and
                // not passed on.
                request.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disables and dims the button as soon as compression starts, which blocks further
            // taps while both the compression and the upload are in progress.
            findViewById(R.id.updateLayout).setEnabled(false);
            findViewById(R.id.updateLayout).setAlpha(0.5f);
            findViewById(R.id.updateTextView).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            File direct1 = new File(Environment.getExternalStorageDirectory() + "/Secure911/");
            if (!direct1.exists()) {
                direct1.mkdirs();
            }
        }
    }

    class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                // A fling that moves more than 250 pixels vertically is read as a scroll and
                // ignored.
                if (Math.abs(event1.getY() - event2.getY()) > 250) {
                    return false;
                }
                // Only a left-to-right fling triggers back. For example, a fling from x=100 to
                // x=300 moves 200 pixels, which is over 120, and with a velocity of 500 it is over
                // 200, so the screen closes.
                if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    onBackPressed();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    // submit profile change
    private void submitProfile(String guardId, String firstName, String lastName, String idNumber, String countryCode, String mobile, String StreetAddrOne, String StreetAddrTwo, String city, String state, String zip, String country, String address) {

        // Disables the button again for the direct path, which skips ImageCompressTask's
        // onPreExecute; both response callbacks re-enable it.
        findViewById(R.id.updateLayout).setEnabled(false);
        findViewById(R.id.updateLayout).setAlpha(0.5f);
        findViewById(R.id.updateTextView).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The server receives every value as a separate text part, the photo as a file part named
        // cov_picture, and a final constant "1". The order of the arguments must match the
        // parameters declared in GuardApi.editGuard.
        apiService.editGuard(
                RequestParts.createTextPart(guardId),
                RequestParts.createTextPart(firstName),
                RequestParts.createTextPart(lastName),
                RequestParts.createTextPart(idNumber),
                RequestParts.createTextPart(countryCode),
                RequestParts.createTextPart(mobile),
                RequestParts.createTextPart(StreetAddrOne),
                RequestParts.createTextPart(StreetAddrTwo),
                RequestParts.createTextPart(city),
                RequestParts.createTextPart(state),
                RequestParts.createTextPart(zip),
                RequestParts.createTextPart(country),
                RequestParts.createTextPart(address),
                RequestParts.createTextPart(gender),
                RequestParts
                        .createFilePart(new File(imagePath), "cov_picture"),
                RequestParts.createTextPart("1")).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response outside the 2xx range shows no message; it only restores the button
                // and spinner below.
                if (response.isSuccessful()) {
                    try {
                        // The body is parsed as one JSON object, with status, msg and cov_picture
                        // read from it.
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.getString("status").equals("1")) {
                            // The names are read from the inputs at response time and trimmed, and
                            // the photo URL comes from the server's reply, so the cache holds the
                            // stored image rather than the local file.
                            PreferencesHelper.getPreferences(GuardProfileActivityRetro.this)
                                    .edit()
                                    .putString(AppHelper.FIRST_NAME, firstNameInput.getText().toString().trim())
                                    .putString(AppHelper.LAST_NAME, lastNameInput.getText().toString().trim())
                                    .putString(AppHelper.PROFILE_PHOTO, jsonObject.getString("cov_picture"))
                                    .apply();

                            // The title is rebuilt from the cache just written, so the toolbar
                            // shows "First Last" straight after a successful update.
                            String title = PreferencesHelper.getPreferences(GuardProfileActivityRetro.this).getString(AppHelper.FIRST_NAME, "") + " " + PreferencesHelper.getPreferences(GuardProfileActivityRetro.this).getString(AppHelper.LAST_NAME, "");

                            getSupportActionBar().setTitle(title);
                            showMessage("Updated successfully.");
                        } else {
                            showMessage(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showServerIssue();
                    }
                }
                // Runs for every response, whether it succeeded, was rejected or failed to parse,
                // so the button always becomes usable again.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Failed","Failed");
                // Any transport error, such as a timeout or an unreachable host, shows the same
                // internet-issue message.
                showStringResource(R.string.msg_internet_issue);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }
        });

        try {
            String line = "\n";
            String commaSepAddress = StreetAddrOne + line + StreetAddrTwo + "," + city + "," + state + "," + countryPicker.getSelectedCountryName();
            // Each form value is URL-encoded before it is added to the query string; the encode
            // calls declare UnsupportedEncodingException, which the catch below prints.
            String URL = AppHelper.BASE_URL + "guards/edit" + "?guard_id=" + PreferencesHelper.getPreferences(GuardProfileActivityRetro.this).getString(AppHelper.GUARD_ID, "") + "&fname=" + URLEncoder.encode(firstNameInput.getText().toString(), "UTF8")
                    + "&lname=" + URLEncoder.encode(lastNameInput.getText().toString(), "UTF-8") + "&id_number=" + URLEncoder.encode(idNumberInput.getText().toString(), "UTF-8")
                    + "&mobile_code=" + URLEncoder.encode(phoneCodePicker.getSelectedCountryCodeWithPlus(), "UTF-8") + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8")
                    + "&street_address1=" + URLEncoder.encode(streetOneInput.getText().toString(), "UTF-8")
                    + "&street_address2" + "=" + URLEncoder.encode(streetTwoInput.getText().toString(), "UTF-8")
                    + "&city" + "=" + URLEncoder.encode(cityInput.getText().toString(), "UTF-8")
                    + "&state" + "=" + URLEncoder.encode(stateInput.getText().toString(), "UTF-8")
                    + "&zip_code" + "=" + URLEncoder.encode(zipInput.getText().toString(), "UTF-8")
                    + "&country" + "=" + URLEncoder.encode(countryPicker.getSelectedCountryName(), "UTF-8")
                    + "&address" + "=" + URLEncoder.encode(address, "UTF-8")
                    + "&gender=" + gender
                    + "&submit=1";
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

    }
}
