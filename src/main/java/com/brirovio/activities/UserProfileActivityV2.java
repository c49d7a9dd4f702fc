/*
 * Shows the profile of a GuardDetails that start passes as a serializable extra. The details are
 * wrapped in RequestDetails so each field reads as a trimmed string. onCreate binds the views and
 * reads the extras, then populateProfile fills the texts, loads the avatar with Glide, and uses
 * the is_from_accepted flag to choose which cards and buttons stay visible. Chat and tracking open
 * WebPageActivity or MapActivity with names, the avatar URL, and URLs built from BASE_URL and the
 * client id.
 */
package com.brirovio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirovio.R;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.LocationUtils;
import app.location.StringUtils;
import app.location.TextViewUtils;
import app.model.GuardDetails;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;

public class UserProfileActivityV2 extends BaseActivity {
    private static final String TAG = UserProfileActivityV2.class.getSimpleName();
    private ImageView avatarImage;
    private TextView nameText;
    private TextView emailText;
    private TextView mobileText;
    private TextView addressText;
    private TextView genderText;
    private TextView idNumberText;
    private CardView mobileCard;
    private CardView locationCard;
    /**
     * Wraps the intent extra once in bindViews, so later reads never go back to the Intent.
     */
    private RequestDetails requestDetails;
    private ImageButton backButton;
    private ImageButton callButton;
    private ImageButton chatButton;
    /**
     * Read from the is_from_accepted extra. It decides both which views are hidden and which
     * screen openTracking opens.
     */
    private boolean isFromAccepted;

    /**
     * With a null context or request, the call only logs an exception with its stack trace and
     * starts nothing.
     */
    public static void start(Context context, GuardDetails request, boolean isFromAccepted) {
        if (context == null || request == null) {
            Log.e(TAG, "startWith: ", new Exception("Context or request is null"));
        } else {
            Intent starter = new Intent(context, UserProfileActivityV2.class);
            starter.putExtra("request", request);
            starter.putExtra("is_from_accepted", isFromAccepted);
            context.startActivity(starter);
        }
    }

    private void bindViews() {
        nameText = (TextView) findViewById(R.id.tvUserName);
        avatarImage = (ImageView) findViewById(R.id.ivAvatar);
        emailText = (TextView) findViewById(R.id.tvEmailAddress);
        mobileText = (TextView) findViewById(R.id.tvMobileNumber);
        addressText = (TextView) findViewById(R.id.tvAddress);
        genderText = (TextView) findViewById(R.id.tvGender);
        idNumberText = (TextView) findViewById(R.id.tvIdNumber);
        locationCard = (CardView) findViewById(R.id.cvLocationBtn);
        mobileCard = (CardView) findViewById(R.id.cvMobileNumber);
        backButton = (ImageButton) findViewById(R.id.ibtBack);
        callButton = (ImageButton) findViewById(R.id.ibtCall);
        chatButton = (ImageButton) findViewById(R.id.ibtChat);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressBar);
        // A missing or differently typed extra becomes an empty GuardDetails inside
        // RequestDetails, so the screen still renders with fallback texts.
        requestDetails = new RequestDetails(getIntent().getSerializableExtra("request"));
        isFromAccepted = getIntent().getBooleanExtra("is_from_accepted", false);
    }

    /**
     * Builds a chat URL from the signed-in guard id (getGuardId) and the client id as query
     * parameters. It then hands WebPageActivity the URL and the client's name, id, photo and
     * mobile number.
     */
    private void openChat() {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put(AppHelper.GUARD_ID, getGuardId());
        queryParams.put(AppHelper.CLIENT_ID, requestDetails.getClientId());
        String url = StringUtils.appendQueryParams(AppHelper.BASE_URL.concat("chat/guardWithClientChat"), queryParams);

        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra(AppHelper.URL_TO_OPEN, url);
        intent.putExtra(AppHelper.FIRST_NAME, requestDetails.getFirstName());
        intent.putExtra(AppHelper.LAST_NAME, requestDetails.getLastName());
        intent.putExtra(AppHelper.CLIENT_ID, requestDetails.getClientId());
        intent.putExtra(AppHelper.PROFILE_PHOTO, requestDetails.getAvatarUrl());
        intent.putExtra(AppHelper.MOBILE, requestDetails.getMobile());
        startActivity(intent);
    }

    private void populateProfile() {
        // Joins first and last name with a space and trims the result. For example, "Ana" and ""
        // give "Ana" rather than "Ana ". Two empty names give "", for which setTextOrDefault is
        // given "Profile".
        String name = requestDetails.getFirstName()
                .concat(" ")
                .concat(requestDetails.getLastName())
                .trim();
        TextViewUtils.setTextOrDefault(nameText, name, "Profile");

        // circleCrop crops the avatar to a circle, and the stub drawable fills the view while the
        // image loads.
        Glide.with(this)
                .load(requestDetails.getAvatarUrl())
                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.stub))
                .into(avatarImage);

        TextViewUtils.setTextOrDefault(emailText, requestDetails.getEmail(), "N/A");
        TextViewUtils.setTextOrDefault(mobileText, requestDetails.getMobile(), "N/A");
        TextViewUtils.setTextOrDefault(addressText, requestDetails.getAddress(), "N/A");
        TextViewUtils.setTextOrDefault(genderText, requestDetails.getGender(), "N/A");
        TextViewUtils.setTextOrDefault(idNumberText, requestDetails.getIdNumber(), "N/A");

        (isFromAccepted ? locationCard : mobileCard).setVisibility(View.GONE);
        if (!isFromAccepted) {
            callButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden views, which cannot be clicked while hidden.
        backButton.setOnClickListener(view -> onBackPressed());
        callButton.setOnClickListener(view -> LocationUtils.callNumber(view.getContext(), requestDetails.getMobile()));
        chatButton.setOnClickListener(view -> openChat());
        locationCard.setOnClickListener(view -> openTracking());
    }

    /**
     * The two branches each choose a target Intent plus one last extra, held as lastNameKey and
     * lastNameValue. With isFromAccepted, that extra is the avatar URL under PROFILE_PHOTO, added
     * to MapActivity's coordinates and names. Otherwise it is the last name under LAST_NAME, added
     * to the trackClient web page with HIDE_BUTTONS set.
     */
    private void openTracking() {
        Intent intent;
        String lastNameKey;
        String lastNameValue;
        if (isFromAccepted) {
            intent = new Intent(this, MapActivity.class)
                    .putExtra(AppHelper.CURRENT_LAT, requestDetails.getLatitude())
                    .putExtra(AppHelper.CURRENT_LONG, requestDetails.getLongitude())
                    .putExtra(AppHelper.FIRST_NAME, requestDetails.getFirstName())
                    .putExtra(AppHelper.LAST_NAME, requestDetails.getLastName());
            lastNameKey = AppHelper.PROFILE_PHOTO;
            lastNameValue = requestDetails.getAvatarUrl();
        } else {
            // Copies the immutable singleton map into a HashMap, whose type matches the HashMap
            // used in openChat.
            HashMap<String, String> queryParams = new HashMap<>(Collections.singletonMap(
                    AppHelper.CLIENT_ID, requestDetails.getClientId()
            ));
            String url = StringUtils.appendQueryParams(
                    AppHelper.BASE_URL.concat("clients/trackClient"),
                    queryParams
            );

            intent = new Intent(this, WebPageActivity.class)
                    .putExtra(AppHelper.URL_TO_OPEN, url)
                    .putExtra(AppHelper.HIDE_BUTTONS, true)
                    .putExtra(AppHelper.FIRST_NAME, requestDetails.getFirstName());

            lastNameKey = AppHelper.LAST_NAME;
            lastNameValue = requestDetails.getLastName();
        }
        // The shared extra is added here, so both branches go through one startActivity call.
        startActivity(intent.putExtra(lastNameKey, lastNameValue));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        bindViews();
        populateProfile();
    }

    /**
     * Read-only adapter over GuardDetails. Every getter passes the raw field through
     * StringUtils.nullToEmpty and then trims it, so callers receive strings they can concat or
     * compare without null checks.
     */
    private static final class RequestDetails {

        private final GuardDetails request;

        private RequestDetails(Serializable request) {
            // The instanceof check also covers null, because null is never an instance. That null
            // case falls back to a new GuardDetails.
            this.request = request instanceof GuardDetails ? (GuardDetails) request : new GuardDetails();
        }

        public String getAddress() {
            return StringUtils.nullToEmpty(request.getAddress()).trim();
        }

        public String getClientId() {
            return StringUtils.nullToEmpty(request.getClientId()).trim();
        }

        public String getLatitude() {
            return StringUtils.nullToEmpty(request.getLatitude()).trim();
        }

        public String getLongitude() {
            return StringUtils.nullToEmpty(request.getLongitude()).trim();
        }

        public String getEmail() {
            return StringUtils.nullToEmpty(request.getEmail()).trim();
        }

        public String getFirstName() {
            return StringUtils.nullToEmpty(request.getFirstName()).trim();
        }

        public String getGender() {
            return StringUtils.nullToEmpty(request.getGender()).trim();
        }

        public String getIdNumber() {
            return StringUtils.nullToEmpty(request.getIdNumber()).trim();
        }

        public String getLastName() {
            return StringUtils.nullToEmpty(request.getLastName()).trim();
        }

        public String getMobile() {
            return StringUtils.nullToEmpty(request.getMobile()).trim();
        }

        public String getAvatarUrl() {
            return StringUtils.nullToEmpty(request.getProfilePhoto()).trim();
        }
    }
}
