/*
 * Shows a map that routes from the device's position to a destination whose coordinates, name and
 * photo arrive as intent extras, and redraws the route as location updates come in. onCreate reads
 * the Directions key and calls initViews, whose map-ready callback reads the current fix and the
 * destination, centres the camera and loads the profile photo with Glide. Either Glide callback
 * then calls fetchRoute, whose HTTP success handler fills the distance, duration and address views
 * and hands the JSON to RouteParserTask. That task parses the JSON in the background, then draws
 * the polyline, places both markers and turns the camera along the route. getCurrentLocation
 * registers this activity as the LocationListener, so each onLocationChanged fetches the route
 * again until onStop removes the updates and cancels the task.
 */
package com.brirovio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.DirectionsParser;
import app.location.LatLngInterpolator;
import app.location.LocationTracker;
import app.location.LocationUtils;
import app.location.MarkerAnimator;
import app.location.PreferencesHelper;
import app.location.StringUtils;
import app.location.TextViewUtils;
import app.model.GuardDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements LocationListener {

    /**
     * Assigned on every getCurrentLocation call and used by stopLocationUpdates; it stays null
     * until getCurrentLocation has run once.
     */
    protected LocationManager locationManager;
    public boolean isGpsProviderEnabled = false;
    private GoogleMap googleMap;
    /**
     * Decoded profile photo stored by the Glide success callback; when it is non-null,
     * updateClientMarker builds a custom icon from it instead of the default pin.
     */
    private Bitmap bitmap;
    /**
     * Created on the first moveCameraToUser call and animated on later calls, so only one "You"
     * marker exists at a time.
     */
    private Marker myMarker;
    /**
     * Once set, updateClientMarker returns early, so the destination marker is placed once and
     * never moved.
     */
    private Marker clientMarker;
    /**
     * The most recently added route line; RouteParserTask removes it before it draws the next one,
     * and it is also added to mRoute.
     */
    private Polyline polyline;
    private TextView statusTextView, distanceTextView, distanceInfoTextView, userDestinationTextView, timeTextView;
    private MapView mMapView;
    /**
     * Device position, written by the map-ready callback, the location button, onLocationChanged
     * and fetchRoute when it is null; it is used as the route origin.
     */
    private LatLng myLatLng;
    private TextView nameTextView;
    private ImageView profileIcon;
    private FloatingActionButton fab, fabToggleSatelliteView;
    private FloatingActionButton fabDirections;
    /**
     * Last-known fix cached by getCurrentLocation and returned by it; once it is non-null, the GPS
     * branch there is skipped.
     */
    private Location location;
    /**
     * Holds 0.0 until a fix is read; fetchRoute takes a latitude of exactly 0 to mean that no fix
     * has been read yet.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private GestureDetector gestureDetector;
    private boolean isNetworkProviderEnabled = false;
    private RouteParserTask routeParserTask;
    /**
     * start and next hold the first two points of a parsed route and give the camera bearing;
     * destinationLatLng is parsed from the intent extras.
     */
    private LatLng start, next, destinationLatLng;
    /**
     * Route polylines currently kept on the map; RouteParserTask either adds to this list or
     * clears it and starts over.
     */
    private List<Polyline> mRoute = new ArrayList<>();

    /**
     * Appended as the key parameter of every Directions request; onCreate fills it from
     * preferences before initViews can trigger a fetch.
     */
    private String google_api_key = "";


    /**
     * Renders view_custom_marker, with the given photo in its image view, into a bitmap at the
     * layout's natural size; the caller then scales the result to 120 by 120 pixels for the client
     * marker icon.
     */
    private Bitmap createCustomMarker(Bitmap resource) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.view_custom_marker, null);

        ImageView profileImage =
                (ImageView) marker.findViewById(R.id.profile_image);
        FrameLayout markerImage = (FrameLayout) marker.findViewById(R.id.custom_marker_view);

        profileImage.setImageBitmap(resource);
        markerImage.setBackground(getResources().getDrawable(R.drawable.map_bg_icon));

        // The detached view has no parent to size it, so measuring with UNSPECIFIED and then
        // laying it out gives it a non-zero size; Bitmap.createBitmap throws when a width or
        // height is zero.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background drawable is drawn onto the canvas first, and the view's own drawing is
        // painted over it.
        Drawable drawable = marker.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        marker.draw(canvas);
        return bitmap;
    }

    /**
     * Must run after setContentView, because every view here is looked up by id; it wires the
     * toolbar, the map and all the click handlers, and fills in the name label.
     */
    private void initViews(Bundle savedInstanceState) {
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());

        fabDirections = findViewById(R.id.fabDirections);
        fabDirections.setOnClickListener(l -> launchDirections());

        fabToggleSatelliteView = findViewById(R.id.fabToggleSatelliteView);
        // Kept hidden until the map is ready, because toggleSatelliteView can do nothing while
        // googleMap is null.
        fabToggleSatelliteView.hide();
        fabToggleSatelliteView.setOnClickListener(l -> toggleSatelliteView());

        fab = findViewById(R.id.fab);
        Toolbar toolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        profileIcon = findViewById(R.id.profileIcon);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        statusTextView = findViewById(R.id.statusTextView);
        distanceTextView = findViewById(R.id.distanceTextView);
        distanceInfoTextView = findViewById(R.id.distanceInfoTextView);
        userDestinationTextView = findViewById(R.id.userDestinationTextView);
        timeTextView = findViewById(R.id.timeTextView);
        Button go_on_tracking = findViewById(R.id.go_on_tracking);
        Button direction_map = findViewById(R.id.direction_map);
        nameTextView = findViewById(R.id.nameTextView);
        Handler handler = new Handler();

        mMapView = findViewById(R.id.mapView);
        // MapView needs the host's lifecycle calls forwarded; resuming it here at once lets it
        // render, and onPause, onResume, onDestroy and onLowMemory below forward the rest.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All setup that needs a GoogleMap instance lives in this callback, which runs once the
        // map is ready; until then googleMap stays null, and the methods that use it either check
        // for null or catch exceptions.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                MapActivity.this.googleMap = googleMap;
                MapActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                fabToggleSatelliteView.show();

                try {
                    if (MapActivity.this.googleMap != null) {
                        // The stored satellite_mode flag picks the map type here, in onResume and
                        // in toggleSatelliteView, so the choice survives restarts.
                        boolean satelliteMode = PreferencesHelper.getPreferences(MapActivity.this).getBoolean("satellite_mode", false);
                        if (satelliteMode) {
                            MapActivity.this.googleMap.setMapType(4);
                        } else {
                            MapActivity.this.googleMap.setMapType(1);
                        }
                    }

                } catch (Exception ex) {

                }

                findViewById(R.id.myLocationBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.myLocationBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no position is known yet, it is read on demand before the camera
                        // moves to it at zoom 15.
                        if (myLatLng == null) {
                            Location location = getCurrentLocation();
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            } else {
                                showMessage("Not able to determine your location. Please try again.");
                                finish();
                            }

                            myLatLng = new LatLng(latitude, longitude);
                        }

                        MapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0f));

                    }
                });

                Location location = getCurrentLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    showMessage("Not able to determine your location. Please try again.");
                    finish();
                }


                // Built whether or not a fix was found; with no fix and no earlier value the
                // coordinates are 0.0, 0.0.
                myLatLng = new LatLng(latitude, longitude);

                try {
                    // A missing extra makes parseDouble throw NullPointerException, and a
                    // non-numeric one throws NumberFormatException; both are caught, the user is
                    // told, and the activity finishes.
                    destinationLatLng = new LatLng(Double.parseDouble(getIntent().getStringExtra(AppHelper.CURRENT_LAT)), Double.parseDouble(getIntent().getStringExtra(AppHelper.CURRENT_LONG)));
                } catch (Exception e) {
                    showMessage("Location not found of this user. Try again.");
                    finish();
                }


                // The first view is centred on the device at street-level zoom 18; the route fetch
                // that follows can later re-centre it.
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(myLatLng);
                builder.zoom(18.0f);
                CameraPosition position = builder.build();
                MapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                if (destinationLatLng != null) {
                    String profilePic = getIntent().getStringExtra(AppHelper.PROFILE_PHOTO);
                    if (profilePic == null) {
                        profilePic = "";
                    }

                    // The route is fetched only from the Glide callbacks below, so with an empty
                    // photo URL no route is requested here; later location fixes still fetch it
                    // through onLocationChanged.
                    if (!TextUtils.isEmpty(profilePic)) {
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.stub);
                        RequestBuilder<Drawable> requestBuilder =
                                Glide.with(MapActivity.this)
                                        .load(profilePic)
                                        .apply(options);
                        // Both callbacks make sure an origin exists and then fetch the route; only
                        // the success path also keeps the photo bitmap for the marker icon.
                        requestBuilder.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                bitmap = ((BitmapDrawable) resource).getBitmap();
                                if (myLatLng == null) {
                                    Location location = getCurrentLocation();
                                    if (location != null) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                    } else {
                                        showMessage("Not able to determine your location. Please try again.");
                                    }

                                    myLatLng = new LatLng(latitude, longitude);
                                }

                                try {
                                    fetchRoute(buildDirectionsUrl(myLatLng, destinationLatLng));
                                } catch (Exception ex) {
                                    showMessage("Location not found of this user. Try again.");
                                }

                                // Returning false lets Glide go on and set the drawable into
                                // profileIcon itself.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (myLatLng == null) {
                                    Location location = getCurrentLocation();
                                    if (location != null) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                    } else {
                                        showMessage("Not able to determine your location. Please try again.");
                                    }

                                    myLatLng = new LatLng(latitude, longitude);
                                }

                                try {
                                    fetchRoute(buildDirectionsUrl(myLatLng, destinationLatLng));
                                } catch (Exception ex) {
                                    showMessage("Location not found of this user. Try again.");
                                }
                                // Returning false lets Glide show its error handling in
                                // profileIcon as usual.
                                return false;
                            }

                        });

                        // Starting the load here is what eventually triggers one of the two
                        // listener callbacks above.
                        requestBuilder.into(profileIcon);
                    }

                } else {
                    showMessage("Location not found of this user. Try again.");
                    finish();
                }

            }
        });


        direction_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fits both markers on screen with 300 pixels of padding. If either marker is
                // still missing, the builder has no points, build() throws IllegalStateException,
                // the catch swallows it, and the camera stays where it is.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                try {
                    if (myMarker != null && clientMarker != null) {
                        builder.include(myMarker.getPosition());
                        builder.include(clientMarker.getPosition());
                    }

                    LatLngBounds latLngBounds = builder.build();
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLngBounds(latLngBounds, 300));
                } catch (IllegalStateException e) {
                }

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-centres on a fresh fix at zoom 16 and does nothing when no fix is available;
                // the call also registers this activity for location updates again.
                Location location = getCurrentLocation();
                if (location != null) {
                    LatLng x = new LatLng(location.getLatitude(), location.getLongitude());

                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.zoom(16.0f);

                    builder.target(x);
                    googleMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(builder.build()));
                }

            }
        });


        // Missing name extras become empty strings, so the label never shows the text "null".
        String firstName = getIntent().getStringExtra(AppHelper.FIRST_NAME);
        if (firstName == null) {
            firstName = "";
        }
        String lastName = getIntent().getStringExtra(AppHelper.LAST_NAME);
        if (lastName == null) {
            lastName = "";
        }
        String locationName = firstName + " " + lastName;
        if (TextUtils.isEmpty(locationName)) {
            nameTextView.setText("");
        } else {
            nameTextView.setText(locationName);
        }


        findViewById(R.id.submitReportTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this alert's PANIC_ID on to the incident report screen.
                startActivity(new Intent(MapActivity.this, IncidentReportActivity.class).putExtra(AppHelper.PANIC_ID, getIntent().getStringExtra(AppHelper.PANIC_ID)));

            }
        });


        findViewById(R.id.profileLayout).setOnClickListener((v) -> {
            // Bundles every intent extra into GuardDetails in constructor order so the profile
            // screen gets the same data this screen was given.
            GuardDetails guardDetails = new GuardDetails(
                    getIntent().getStringExtra(AppHelper.CLIENT_ID),
                    getIntent().getStringExtra(AppHelper.ID_NUMBER),
                    getIntent().getStringExtra(AppHelper.PANIC_ID),
                    getIntent().getStringExtra(AppHelper.PROFILE_PHOTO),
                    getIntent().getStringExtra(AppHelper.FIRST_NAME),
                    getIntent().getStringExtra(AppHelper.LAST_NAME),
                    getIntent().getStringExtra(AppHelper.GENDER),
                    getIntent().getStringExtra(AppHelper.MOBILE),
                    getIntent().getStringExtra(AppHelper.EMAIL),
                    getIntent().getStringExtra(AppHelper.CURRENT_LAT),
                    getIntent().getStringExtra(AppHelper.CURRENT_LONG),
                    getIntent().getStringExtra(AppHelper.ADDRESS));

            UserProfileActivityV2.start(this, guardDetails, true);
        });
    }

    /**
     * Returns the initial great-circle bearing from one point to another in degrees, in the range
     * 0 to 360, with 3.14159 used for pi in the degree-to-radian conversion. For example, from (0,
     * 0) to (0, 1): y is sin(delta lon), which is positive, and x is 0, so atan2 gives 90, meaning
     * east; a point due west gives -90, and adding 360 then taking modulo 360 turns that into 270.
     */
    private float computeBearing(LatLng from, LatLng to) {
        double lat1 = from.latitude * 3.14159 / 180.0;
        double lon1 = from.longitude * 3.14159 / 180.0;
        double lat2 = to.latitude * 3.14159 / 180.0;
        double lon2 = to.longitude * 3.14159 / 180.0;

        double y = Math.sin(lon2 - lon1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) -
                Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * Builds the Directions JSON request for a driving route. For example, origin (1.5, 2.0) and
     * destination (3.0, 4.25) give
     * ".../directions/json?origin=1.5,2.0&destination=3.0,4.25&sensor=false&mode=driving". The key
     * is appended later in fetchRoute, so the logged URL has no key in it.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor disabled
        String sensor = "sensor=false";
        // Driving mode
        String mMode = "mode=driving";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mMode;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        Log.d("url", url);
        return url;
    }

    /**
     * Either point may still be null if the map callback has not yet run or could not find a
     * location.
     */
    private void launchDirections() {
        LocationUtils.openMapsDirections(this, myLatLng, destinationLatLng);
    }

    /**
     * Flips the stored flag and the live map type together, so onResume and the map-ready callback
     * later apply the same choice.
     */
    private void toggleSatelliteView() {
        if (googleMap == null) {
            return;
        }

        boolean satelliteMode = PreferencesHelper.getPreferences(this).getBoolean("satellite_mode", false);
        if (satelliteMode) {
            googleMap.setMapType(1);
        } else {
            googleMap.setMapType(4);
        }

        PreferencesHelper.getPreferences(this).edit().putBoolean("satellite_mode", !satelliteMode).apply();
    }

    /**
     * Adds the destination marker only once, on the first call that has a map and a position;
     * later calls return at the first check.
     */
    public void updateClientMarker(LatLng clientLatLng) {
        if (clientLatLng == null || this.googleMap == null || clientMarker != null) {
            return;
        }

        String destinationLocation = "";
        try {
            // The title comes from the end_address that fetchRoute wrote into the view; if reading
            // it fails, the title stays empty.
            destinationLocation = TextViewUtils.getTrimmedText(userDestinationTextView);
        } catch (Exception ex) {
        }

        try {
            // Without a photo the default pin is used with the bare address; with one, the
            // rendered photo marker is scaled to 120 by 120 pixels and the title is given a
            // prefix.
            if (bitmap == null) {
                clientMarker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(clientLatLng.latitude, clientLatLng.longitude)).title(destinationLocation));
            } else {
                clientMarker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(clientLatLng.latitude, clientLatLng.longitude)).title("Client Location : " + destinationLocation).icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(createCustomMarker(bitmap), 120, 120, false))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places or moves the "You" marker and re-centres the camera. The first call adds the marker,
     * and later calls animate it to the new position over 1500 ms along a spherical path. The zoom
     * keeps the user's own zoom when it is at least 15 and otherwise uses 16; for example, 12
     * becomes 16 and 17 stays 17.
     */
    public void moveCameraToUser(LatLng currentLatLng, LatLng toLatLng) {
        if (currentLatLng == null || this.googleMap == null) {
            return;
        }

        if (myMarker == null) {
            try {
                myMarker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(currentLatLng.latitude, currentLatLng.longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)).title("You"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            MarkerAnimator.animateMarker(myMarker, new LatLng(currentLatLng.latitude, currentLatLng.longitude), new LatLngInterpolator.SphericalInterpolator(), 1500L);
        }


        LatLng latLng = new LatLng(currentLatLng.latitude, currentLatLng.longitude);
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(googleMap.getCameraPosition().zoom >= 15.0f ? googleMap.getCameraPosition().zoom : 16f);
        CameraPosition position = builder.build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Adds the key to the URL, makes sure a stored position exists, then sends an asynchronous
     * GET. The success handler fills the info views and starts RouteParserTask, which does the
     * drawing.
     */
    public void fetchRoute(String url) {
        String temp_url = url + "&key=" + google_api_key;
        // A latitude of exactly 0 is taken to mean that no fix has been read; LocationTracker is
        // asked once and then stopped, so it does not keep running.
        if (latitude == 0) {
            LocationTracker tracker = new LocationTracker(MapActivity.this);
            Location loc = tracker.getLocation();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
            tracker.stopUpdates();
        }
        // These values update the stored position only; the URL passed in was already built by the
        // caller.
        if (myLatLng == null) {
            myLatLng = new LatLng(latitude, longitude);
        }


        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Each failure override only calls super, so a failed request leaves the views and the
        // route as they were.
        httpClient.get(temp_url, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {
                    try {
                        // Reads the first leg of the first route. A response without routes throws
                        // a JSONException, which is caught and shown as "No route found".
                        JSONArray json_array = response
                                .getJSONArray("routes")
                                .getJSONObject(0)
                                .getJSONArray("legs");

                        String distance = json_array.getJSONObject(0).getJSONObject("distance").getString("text");
                        String duration = json_array.getJSONObject(0).getJSONObject("duration").getString("text");
                        String userDestination = response.getJSONArray("routes")
                                .getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0).getString("end_address");
                        distanceTextView.setText("Distance : " + distance);
                        timeTextView.setText("Duration : " + duration);
                        distanceInfoTextView.setText("Destination is " + duration + " away");

                        userDestinationTextView.setText(userDestination);
                    } catch (Exception e) {
                        showMessage("No route found");
                        e.printStackTrace();
                    }

                    // The parse runs even when the text fields could not be read; the task is kept
                    // in a field so onStop can cancel it.
                    routeParserTask = new RouteParserTask();
                    routeParserTask.execute(response.toString());
                }
            }
        });
    }

    /**
     * Views receive the event first and the gesture detector then sees every touch, so a swipe is
     * detected even over the map; false is returned either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * The layout must be set before initViews looks up views, and the key must be read before any
     * route fetch can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        google_api_key = StringUtils.nullToEmpty(PreferencesHelper.getPreferences(this).getString("google_api_key", ""));
        initViews(savedInstanceState);


        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * MapView requires these lifecycle forwards; the same holds for onLowMemory, onPause and
     * onResume below.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Called for each update registered in getCurrentLocation, which asks for a minimum of 100 ms
     * and 5 m between updates. Each one re-fetches the route from the new position, and the
     * polyline code in RouteParserTask decides whether to extend the drawn route or replace it.
     */
    @Override
    public void onLocationChanged(Location location) {
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (destinationLatLng != null) {
            fetchRoute(buildDirectionsUrl(myLatLng, destinationLatLng));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen the same way as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Also registers location updates again through getCurrentLocation, which restarts the updates
     * that onStop removed, and reapplies the stored map type.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        getCurrentLocation();
        try {
            if (googleMap != null) {
                boolean satelliteMode = PreferencesHelper.getPreferences(this).getBoolean("satellite_mode", false);
                if (satelliteMode) {
                    googleMap.setMapType(4);
                } else {
                    googleMap.setMapType(1);
                }
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Stops location callbacks and cancels any parse in progress; a cancelled AsyncTask skips
     * onPostExecute, so no route is drawn after the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();
        if (routeParserTask != null) {
            routeParserTask.cancel(true);
        }
    }

    /**
     * Registers this activity for network and GPS updates and returns a last-known fix. The
     * network provider is asked first, and GPS only when the cached location is still null. If
     * neither provider is enabled, or an exception such as a missing permission is thrown and
     * caught, the cached location from an earlier call is returned, and that may be null.
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        Location location = null;
        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGpsProviderEnabled || isNetworkProviderEnabled) {
                if (isNetworkProviderEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            100,
                            5, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(
                                        LocationManager.NETWORK_PROVIDER);
                        this.location = location;
                        if (this.location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                if (isGpsProviderEnabled) {
                    // Checks the field rather than the local variable, so a fix cached from an
                    // earlier call also skips GPS when the network provider is off.
                    if (this.location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                100,
                                5, this);

                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            this.location = location;
                            if (this.location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.location;
    }

    /**
     * Removes every provider registration for this listener; before the first getCurrentLocation
     * call the manager is null and this does nothing.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Parses the Directions JSON off the main thread into a list of routes, each a list of points
     * held as "lat" and "lng" strings; onPostExecute then draws the result on the main thread.
     */
    private class RouteParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jObject) {
            try {
                JSONObject jObj = new JSONObject(jObject[0]);
                DirectionsParser parser = new DirectionsParser();

                // Starts parsing data
                return parser.parseDirections(jObj);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final List<List<HashMap<String, String>>> result) {
            // A response that could not be parsed (null) or an empty route list leaves the map as
            // it is.
            if (result == null || result.size() < 1) {
                return;
            }
            try {
                // A new PolylineOptions is made for each route, so after the loop lineOptions
                // holds the last route's points, red and 10 pixels wide.
                PolylineOptions lineOptions = null;
                DirectionsParser directionsParser = new DirectionsParser();
                List<LatLng> points;
                // Traversing through all the routes
                if (googleMap != null) {
                    // The line drawn last is taken off the map before anything new is added.
                    if (polyline != null) {
                        polyline.remove();
                        polyline = null;
                    }

                    for (int i = 0; i < result.size(); i++) {
                        points = new ArrayList<>();
                        lineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = result.get(i);

                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            // The first two points of each route are kept for the bearing below;
                            // later routes overwrite them.
                            if (j == 0) {
                                start = position;
                            } else if (j == 1) {
                                next = position;
                            }

                            points.add(position);
                        }
                        lineOptions.addAll(points);

                        lineOptions.width(10.0f);
                        lineOptions.color(Color.RED);

                    }
                    // Summary values and the first and last positions that DirectionsParser
                    // exposes as static fields after parsing.
                    String duration = DirectionsParser.duration;
                    String distance = DirectionsParser.distance;
                    LatLng destination = DirectionsParser.endLocation;
                    LatLng source = DirectionsParser.startLocation;

                    boolean routeUpdated = false, isPointBetweenLine = false;
                    // Decides whether to extend or replace the drawn route. If the new route's
                    // start lies within 5 metres, geodesically, of any kept line, the new line is
                    // added next to the old ones. Otherwise every kept line is removed and the
                    // list starts over. For example, a position 3 m along the old line extends it,
                    // while one 50 m off it clears and redraws.
                    if (!mRoute.isEmpty()) {
                        for (Polyline route : mRoute) {
                            isPointBetweenLine = false;
                            if (PolyUtil.isLocationOnPath(source, route.getPoints(), true, 5.0)) {
                                isPointBetweenLine = true;
                            }
                            if (isPointBetweenLine) {
                                break;
                            }
                        }

                        if (isPointBetweenLine) {
                            routeUpdated = true;
                            polyline = googleMap.addPolyline(lineOptions);
                            mRoute.add(polyline);
                        }

                        if (routeUpdated == false) {
                            for (Polyline route : mRoute) {
                                route.remove();
                            }
                            mRoute.clear();
                            //Initialize again
                            polyline = googleMap.addPolyline(lineOptions);
                            mRoute.add(polyline);
                        }
                    } else {
                        //initialize all
                        polyline = googleMap.addPolyline(lineOptions);
                        mRoute.add(polyline);
                    }


                    // The destination marker is placed on the first route only; the user marker
                    // and camera follow the route's start.
                    updateClientMarker(destination);
                    moveCameraToUser(source, null);


                    // Turns the map so that the first route segment points up, and keeps the
                    // current zoom and tilt by building from the existing camera position.
                    float bearing = computeBearing(start, next);
                    try {
                        CameraPosition cameraPosition = googleMap.getCameraPosition();
                        if (cameraPosition != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(cameraPosition)
                                    .bearing(bearing)
                                    .target(start)
                                    .build()));
                        } else {
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                                    .zoom(15.0f)
                                    .bearing(bearing)
                                    .target(start)
                                    .build()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    Log.d("Time -- ", duration + " Distance -- " + distance);

                }
            } catch (Exception e) {
                Log.e("google map", "====", e);
            }
        }


    }


    /*  swipe gesture Listener */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Treats a horizontal fling as a swipe only if vertical travel is at most 250 px,
         * horizontal travel is over 120 px, and horizontal speed is over 200 px/s. For example, x
         * going from 100 to 300 with 40 px of vertical drift at 900 px/s goes back; a
         * right-to-left fling does nothing.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > 250.0f)
                    return false;

                if (e1.getX() - e2.getX() > 120.0f
                        && Math.abs(velocityX) > 200.0f) {
                    //right to left swipe
                } else if (e2.getX() - e1.getX() > 120.0f
                        && Math.abs(velocityX) > 200.0f) {
                    // left to right swipe goes back
                    onBackPressed();
                }
            } catch (Exception e) {
            }
            // The fling is never consumed, so the map still gets its own scroll handling.
            return false;
        }
    }
}
