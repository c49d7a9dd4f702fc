/*
 * Shows and edits the signed-in guard's vehicle (make, model, registration number and picture) on
 * one screen. On start it fetches the guard's profile, caches every returned field in shared
 * preferences and fills the three inputs and the header image. A new picture comes from the camera
 * or the gallery, and its local path is kept in picturePath until the update is sent. The update
 * button either posts the form directly or first compresses the picture on a background task,
 * which then calls the same submit method. The progress bar, the button's enabled state and alpha,
 * and the button label are switched as each request starts and ends.
 */
package com.brirovio.activities;

import android.app.Activity;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.base.BaseActivity;
import app.forms.EditTextValidator;
import app.location.AppHelper;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleModelActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ImageView toolbarImage;
    private EditText makeInput;
    private EditText modelInput;
    private EditText regNumberInput;
    private GestureDetector gestureDetector;
    private AsyncHttpClient httpClient;
    private ImageCompressTask compressTask;
    /**
     * Empty means no new picture was chosen, so the update is sent without a file; otherwise it
     * holds a local file path that compression may later replace.
     */
    private String picturePath = "";
    /**
     * Request code for the gallery picker. The camera uses 100, and onActivityResult tells the two
     * apart by these values.
     */
    private int galleryRequestCode = 123;

    /**
     * Fetches the profile for the guard id stored in preferences. A missing id is sent as an empty
     * value rather than skipping the call.
     */
    private void loadProfile()
    {
        String URL = AppHelper.BASE_URL+"guards/viewGuardProfile?guard_id=" + PreferencesHelper.getPreferences(VehicleModelActivity.this).getString(AppHelper.GUARD_ID, "");
        httpClient.get(URL, new JsonHttpResponseHandler(){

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
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.updateTextView).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body is skipped, but the progress bar and label are still restored below.
                if(response!=null)
                {
                    try
                    {
                        if(response.getString("status").equals("1"))
                        {
                            // Each getString runs before apply, so one missing key throws
                            // JSONException before anything is saved. The catch then reports a
                            // server issue, and the inputs are left unfilled.
                            PreferencesHelper.getPreferences(VehicleModelActivity.this).edit()
                                    .putString(AppHelper.GUARD_ID, response.getString("guard_id"))
                                    .putString(AppHelper.EMAIL, response.getString("email"))
                                    .putString(AppHelper.FIRST_NAME, response.getString("fname"))
                                    .putString(AppHelper.LAST_NAME, response.getString("lname"))
                                    .putString(AppHelper.ID_NUMBER, response.getString("id_number"))
                                    .putString(AppHelper.ADDRESS, response.getString("address"))
                                    .putString(AppHelper.GENDER, response.getString("gender"))
                                    .putString(AppHelper.MOBILE, response.getString("mobile"))
                                    .putString(AppHelper.PROFILE_PHOTO, response.getString("cov_picture"))
                                    .putString(AppHelper.VEHICLE_MAKE, response.getString("vehicle_make"))
                                    .putString(AppHelper.VEHICLE_MODEL, response.getString("vehicle_model"))
                                    .putString(AppHelper.VEHICLE_REG_NO, response.getString("vehicle_reg_no"))
                                    .putString(AppHelper.VEHICLE_IMAGE, response.getString("vehicle_pic"))
                                    .apply();

                            makeInput.setText(response.getString("vehicle_make"));
                            modelInput.setText(response.getString("vehicle_model"));
                            regNumberInput.setText(response.getString("vehicle_reg_no"));
                            String profileUrl = response.getString("vehicle_pic");
                            // Without a picture URL the header keeps whatever it already shows.
                            if(!TextUtils.isEmpty(profileUrl)) {
                                Glide.with(VehicleModelActivity.this).load(profileUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.car_icon)).into(toolbarImage);
                            }
                        }
                        else
                        {
                            showMessage(response.getString("msg"));
                        }
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                        showServerIssue();
                    }
                }
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Must run after setContentView because it looks up views. httpClient is created here before
     * loadProfile can use it.
     */
    private void initViews() {
        gestureDetector = new GestureDetector(this, new FlingListener());
        httpClient = new AsyncHttpClient();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbarImage = findViewById(R.id.toolbarImage);
        makeInput = findViewById(R.id.vehicleMakeInput);
        modelInput = findViewById(R.id.vehicleModelInput);
        regNumberInput = findViewById(R.id.regNumberInput);
        // Registers the three inputs so that the click handler below can check
        // EditTextValidator.allFilled().
        EditTextValidator.bindEditTexts(new EditText[]{makeInput, modelInput, regNumberInput},null, null);
        findViewById(R.id.editVehiPicFab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path first means that if the dialog is dismissed, no earlier pick
                // is uploaded with the next update.
                picturePath = "";
                showImageSourceDialog();
            }
        });
        findViewById(R.id.updateLayout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Order of checks: connectivity first, then required fields, then whether a
                // picture needs compressing before the post.
                if(NetworkUtils.getNetworkType(VehicleModelActivity.this) == NetworkUtils.TYPE_NONE)
                {
                    AppHelper.showNoInternetDialog(VehicleModelActivity.this);
                }
                else
                {
                    if(EditTextValidator.allFilled())
                    {
                        if(!TextUtils.isEmpty(picturePath))
                        {
                            // A compression still running from an earlier tap is cancelled. A
                            // cancelled AsyncTask skips onPostExecute, so only the newest task
                            // goes on to submit.
                            if(compressTask!=null)
                                compressTask.cancel(true);
                            compressTask = null;
                            compressTask = new ImageCompressTask();
                            compressTask.execute();
                        }
                        else {
                            submitUpdate();
                        }
                    }
                    else
                    {
                        showMessage("Please fill all required fields");
                    }
                }
            }
        });

        // With no network the profile is never loaded, and the inputs stay empty until the screen
        // is opened again.
        if(NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE)
        {
            AppHelper.showNoInternetDialog(this);
        }
        else {
            loadProfile();
        }
    }

    /**
     * Posts the edit. The text fields are URL-encoded into the query string, and a picture, if
     * any, goes in the request body under vehicle_pic.
     */
    private void submitUpdate()
    {
        String URL = "";
        try
        {
            URL = AppHelper.BASE_URL+"guards/edit_guard_vehicle?guard_id=" + PreferencesHelper.getPreferences(this).getString(AppHelper.GUARD_ID, "")
                    + "&vehicle_make=" + URLEncoder.encode(makeInput.getText().toString(), "UTF8")
                    + "&vehicle_model=" + URLEncoder.encode(modelInput.getText().toString(), "UTF-8")
                    + "&vehicle_reg_no="+ URLEncoder.encode(regNumberInput.getText().toString(), "UTF-8") + "&submit=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // picturePath here is already the compressed path when this call comes from
        // ImageCompressTask.
        if(!TextUtils.isEmpty(picturePath))
        {
            try {
                params.put("vehicle_pic", new File(picturePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        httpClient.post(URL, params, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled and dimmed to 0.5 while the post runs, and each failure
                // and success callback restores it. This stops a second tap from sending a
                // duplicate update.
                findViewById(R.id.updateLayout).setEnabled(false);
                findViewById(R.id.updateLayout).setAlpha(0.5f);
                findViewById(R.id.updateTextView).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response!=null)
                {
                    try
                    {
                        String messageToShow = "";
                        // The server's status is read as a string, and only "1" counts as success;
                        // any other value shows the server's msg text.
                        if(response.getString("status").equals("1"))
                        {
                            messageToShow = "Updated successfully.";
                        }
                        else {
                            messageToShow = response.getString("msg");
                        }
                        showMessage(messageToShow);
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                        showServerIssue();
                    }
                }
                // Runs whether or not the body parsed, so the button is always re-enabled after a
                // reply.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.updateLayout).setEnabled(true);
                findViewById(R.id.updateLayout).setAlpha(1f);
                findViewById(R.id.updateTextView).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The normal dispatch runs first, so child views still get every touch, and the gesture
     * detector then sees the same event to spot a back swipe anywhere on screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the camera request. The camera wrote straight to picturePath through
        // EXTRA_OUTPUT, so data is unused and the preview is shown only if that file exists.
        if(requestCode==100 && resultCode==Activity.RESULT_OK)
        {
            File tmpFile = new File(picturePath);
            if(tmpFile.exists())
                Glide.with(this).load(picturePath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.car_icon)).into(toolbarImage);
        }
        else if(requestCode==galleryRequestCode && resultCode == Activity.RESULT_OK && data!=null)
        {
            // The chosen content URI is handed to AppHelper.copyPicture, and the path it returns
            // becomes the picture to upload.
            picturePath = AppHelper.copyPicture(this, data.getData(), AppHelper.STORAGE_DIR);
            Glide.with(this).load(picturePath).apply(new RequestOptions().centerCrop().placeholder(R.drawable.car_icon)).into(toolbarImage);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veh_model_screen);
        initViews();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // Compression is cancelled when the screen is destroyed, so its callbacks do not touch the
        // views; a screen that only stops, as for the camera, lets it finish. cancelAllRequests
        // reaches only requests made with a Context, so the HTTP calls here run on.
        super.onDestroy();
        if(httpClient!=null)
            httpClient.cancelAllRequests(true);
        if(compressTask!=null)
            compressTask.cancel(true);
    }
    /**
     * Offers camera or gallery as the picture source. Each option starts an activity whose result
     * comes back through onActivityResult.
     */
    void showImageSourceDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select option");
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Open default camera
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The FieldApp folder is created first so the camera has a place to write the new
                // file.
                File f = new File(Environment.getExternalStorageDirectory(),"/FieldApp/");
                if(!f.exists())
                {
                    f.mkdirs();
                }
                //Path to store captured image
                picturePath = Environment.getExternalStorageDirectory()+"/FieldApp/"+(System.currentTimeMillis() + ".jpg");
                File f1 = new File(picturePath);
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws and the camera is never opened.
                Uri ti = FileProvider.getUriForFile(VehicleModelActivity.this, getPackageName() + ".fileprovider", f1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,ti);
                startActivityForResult(intent,100);
            }
        });
        builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, galleryRequestCode);
            }
        });
        builder.show();
    }


    /**
     * Turns a horizontal fling into navigation. Thresholds are in the pixel units of MotionEvent
     * coordinates and velocities.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private int SWIPE_MIN_DISTANCE = 120;
        private int SWIPE_MAX_OFF_PATH = 250;
        private int SWIPE_THRESHOLD_VELOCITY = 200;


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Too much vertical drift means the gesture is not treated as a horizontal swipe.
                // For example, a fling from y=100 to y=400 drifts 300, which is over 250, so it is
                // dropped.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left swipe is ignored
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    VehicleModelActivity.this.onBackPressed();
                }
            } catch (Exception e) {
                // ignored
            }
            // Returning false every time leaves the fling unconsumed for other handlers.
            return false;
        }

    }


    /**
     * Compresses the chosen picture off the UI thread and then submits the update. onPreExecute
     * and onPostExecute run on the UI thread around doInBackground.
     */
    private class ImageCompressTask extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(ImageCompressTask.class.getSimpleName(), "Compressing.... old path = " + picturePath);
            // picturePath is replaced with the compressed file's path, which submitUpdate later
            // uploads instead of the original.
            picturePath = AppHelper.compressImage(picturePath, AppHelper.STORAGE_DIR);
            Log.d(ImageCompressTask.class.getSimpleName(), "Compressed new path = " + picturePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Not reached if the task was cancelled, so a cancelled compression sends nothing.
            submitUpdate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled here already, so it stays disabled across both compression
            // and upload; submitUpdate's callbacks re-enable it.
            findViewById(R.id.updateLayout).setEnabled(false);
            findViewById(R.id.updateLayout).setAlpha(0.5f);
            findViewById(R.id.updateTextView).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            File f = new File(Environment.getExternalStorageDirectory(),"/FieldApp/");
            if(!f.exists())
            {
                f.mkdirs();
            }
        }
    }

}
