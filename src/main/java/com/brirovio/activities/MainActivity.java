/*
 * Runs the guard's home screen: a map, an on-duty switch, and a loop that polls the server for
 * panic alerts so the guard can accept, decline or route to them. scheduleRefresh posts
 * fetchPanicAlerts one second later, and each response reposts it ten seconds on. Each poll
 * refills the shared requests list, sounds a looping alarm while anything is pending, and may open
 * the request dialog, which halts polling until scheduleRefresh runs again. Picking a dialog row
 * sets selectedRequest, which the accept, decline and profile buttons act on. Routes flow from
 * drawRoute's directions request through RouteTask, which parses on a worker thread and draws
 * lines and pins on the map. onCheckedChanged, followAvailability and updateAvailability keep the
 * switch, the location foreground service and the saved availability flag in step.
 */
package com.brirovio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.PolyUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brirovio.R;
import com.brirovio.services.LatLongService;

import cz.msebera.android.httpclient.Header;

import app.adapters.AllRequestsAdapter;
import app.base.BaseActivity;
import app.listeners.ResultCallback;
import app.location.AppHelper;
import app.location.DirectionsParser;
import app.location.LatLngInterpolator;
import app.location.LocationTracker;
import app.location.LocationUtils;
import app.location.MarkerAnimator;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;
import app.location.StringUtils;
import app.model.GuardDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item, switch and location listener, so the same instance is passed to the
 * navigation view, the availability switch and LocationManager.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, CompoundButton.OnCheckedChangeListener, LocationListener {
    /**
     * Pin titled "You are here." placed from a one-off location lookup. Map resets and request
     * selection remove it and add it again.
     */
    private Marker currentMarker;
    private SwitchCompat availabilitySwitch;
    protected LocationManager locationManager;
    /**
     * The latest directions parse started by drawRoute. onStop cancels it, and a cancelled
     * AsyncTask skips onPostExecute, so nothing is drawn after the screen stops.
     */
    private RouteTask routeTask;
    private TextView messageCountView, addressTextView, clientNameView, penNameView, distanceTextView, destinationTextView;
    private TextView controlRoomTextView, panicAlertsTextView;
    /**
     * Provider states as read by the last requestLocation call. They are not refreshed between
     * calls.
     */
    public boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private CircleImageView navProfileImage;
    private Polyline routeLine;
    /**
     * Every route line currently on the map. Each reset path removes these lines from the map and
     * then clears the list, so no stale line is left behind. RouteTask either appends to this list
     * or replaces its contents.
     */
    private final List<Polyline> routePolylines = new ArrayList<>();
    private FloatingActionButton directionsFab, satelliteFab;
    private TextView guardNameView;
    /**
     * True for two seconds after a first back press. A second press inside that window leaves the
     * screen.
     */
    private boolean exitPending = false;
    private ImageView profileIcon, profileAccRejIcon, chatIcon;
    /**
     * Written only by fetchPanicAlerts, which clears it and then appends pending entries followed
     * by accepted ones. respondToPanicAlert removes the answered entry.
     */
    private ArrayList<GuardDetails> requests = new ArrayList<>();
    private ProgressBar progressBar;
    private GoogleMap googleMap;
    private MapView mapView;
    private Location lastLocation;
    /**
     * Own coordinates in degrees, which stay 0,0 until a fix arrives. drawRoute reads a latitude
     * of exactly 0 as no fix yet. Paths whose lookup finds nothing fall back to these values, so a
     * route origin can end up at 0,0.
     */
    private double currentLat = 0, currentLng = 0;
    /**
     * clientMarker is the plain pin for a pending request. clientPhotoMarker is the pin
     * showClientMarker adds at a route's end. myMarker is the moving own pin managed by
     * moveCameraTo.
     */
    private Marker clientMarker, clientPhotoMarker, myMarker;
    /**
     * Bitmap of the last picture Glide loaded for a request. It is set only on a successful load
     * and never cleared here, so showClientMarker may draw a picture from an earlier request.
     */
    private Bitmap clientPhoto;
    private String address = "";
    /**
     * clientLatLng is the route destination and the target of the directions button. routeStart
     * and routeEnd are the first two points of the last drawn path and feed computeBearing.
     */
    private LatLng currentLatLng, clientLatLng, routeStart, routeEnd;
    private AsyncHttpClient httpClient;
    /**
     * True while the request dialog is up. fetchPanicAlerts drops responses while it is set, and
     * onResume skips scheduling polls.
     */
    private boolean requestDialogShowing = false;
    private AllRequestsAdapter requestAdapter;
    /**
     * Row chosen in the dialog. The index only matches requests as the list was when the row was
     * chosen, because later polls rebuild the list.
     */
    private int selectedIndex = 0;
    /**
     * Looping alert sound. onResume creates it and onPause releases it, so it is usable only
     * between those two calls.
     */
    private MediaPlayer alarmMediaPlayer;
    /**
     * Id of the chosen request; an empty string means none is chosen. A poll whose lists no longer
     * contain this id resets the map and clears the id.
     */
    private String activePanicId = "", panicTypeId;
    private LogoutTask logoutTask;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate and appended by drawRoute to each directions request URL.
     */
    private String apiKey = "";
    private GuardDetails selectedRequest;
    /**
     * These two fields are the polling loop's whole state; both non-null means polling is live.
     * showRequestDialog, onStop and scheduleRefresh stop the loop by nulling both, because
     * fetchPanicAlerts reposts only while both are set.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    private LinearLayout controlRoomButton, pendingRequestButton, panicAlertsButton;
    private ImageView pendingRequestIcon, panicAlertsIcon;

    /**
     * Sets up the screen, then starts an update check against Google Play with an empty title and
     * text and empty button listeners. Finally it asks LocationUtils to request the location
     * settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before the views exist so the key is in place before any directions request can be
        // made.
        apiKey = StringUtils.nullToEmpty(PreferencesHelper.getPreferences(MainActivity.this).getString("google_api_key", ""));
        initViews(savedInstanceState);
        final AppUpdater dialog = new AppUpdater(this);
        dialog.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        dialog.showAppUpdated(false);
        dialog.setCancelable(false);
        dialog.setTitleOnUpdateAvailable("");
        dialog.setContentOnUpdateAvailable("");
        dialog.setButtonUpdateClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButtonDismissClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.start();
        LocationUtils.requestLocationSettings(this, 5100);
    }

    // Initializing widgets and views
    private void initViews(Bundle savedInstanceState) {
        // Looks up the widgets, wires the drawer, switch and buttons, and starts the map. Marker
        // and camera setup waits for onMapReady, so code that runs before it sees googleMap as
        // null.
        directionsFab = (FloatingActionButton) findViewById(R.id.fabDirections);
        directionsFab.setOnClickListener(v -> openDirections());
        // The directions and satellite buttons start hidden. Satellite appears once the map is
        // ready; directions appears once a client is being routed.
        directionsFab.hide();
        satelliteFab = (FloatingActionButton) findViewById(R.id.fabToggleSatelliteView);
        satelliteFab.hide();
        satelliteFab.setOnClickListener(v -> toggleSatelliteView());
        // Clears the flag that onResume reads, so a new home screen starts with accept and decline
        // enabled.
        PendingRequestsActivity.refreshNeeded = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navProfileImage = navigationView.getHeaderView(0).findViewById(R.id.navProfileImageView);
        guardNameView = navigationView.getHeaderView(0).findViewById(R.id.guardNameTextView);
        messageCountView = (TextView) findViewById(R.id.messageCountTextView);
        addressTextView = (TextView) findViewById(R.id.distanceInfoTopTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        penNameView = (TextView) findViewById(R.id.penNameTextView);
        clientNameView = (TextView) findViewById(R.id.nameTextView);
        distanceTextView = (TextView) findViewById(R.id.distanceInfoTextView);
        destinationTextView = (TextView) findViewById(R.id.userDestinationTextView);
        profileIcon = (ImageView) findViewById(R.id.profileIcon);
        profileAccRejIcon = (ImageView) findViewById(R.id.profileAccRejIcon);
        controlRoomTextView = (TextView) findViewById(R.id.controlRoomTV);
        chatIcon = (ImageView) findViewById(R.id.chatIV);
        controlRoomButton = (LinearLayout) findViewById(R.id.llControlRoomChatBtn);
        TextView pendingRequestTextView = (TextView) findViewById(R.id.pRequestTV);
        pendingRequestIcon = (ImageView) findViewById(R.id.pRequestIV);
        pendingRequestButton = (LinearLayout) findViewById(R.id.llPendingRequestBtn);
        panicAlertsTextView = (TextView) findViewById(R.id.pAlertsTV);
        panicAlertsIcon = (ImageView) findViewById(R.id.panicAlertsIV);
        panicAlertsButton = (LinearLayout) findViewById(R.id.llPanicAlertsBtn);
        availabilitySwitch = (SwitchCompat) findViewById(R.id.availSwitch);
        navigationView.setCheckedItem(R.id.nav_pending_req);
        // Start service for get location update
        if (PreferencesHelper.getPreferences(MainActivity.this).contains(AppHelper.GUARD_ID))
            startLocationService();
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded by hand: onCreate and onResume are called
        // here, and onResume, onPause, onLowMemory and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // Try to initialize google maps
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs once the map is ready. Until then googleMap is null, and toggleSatelliteView,
        // showClientMarker and moveCameraTo return early.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                // Hide built-in controls and show custom controls
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // The satellite button appears only now, when there is a map whose type it can
                // change.
                satelliteFab.show();
                try {
                    if (googleMap != null) {
                        // Reapplies the saved map type, the same preference that
                        // toggleSatelliteView flips and stores.
                        boolean isSatellite = PreferencesHelper.getPreferences(MainActivity.this).getBoolean("satellite_mode", false);
                        if (isSatellite) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                } catch (Exception e) {
                }

                // Shown only once the map exists, because its handler moves googleMap's camera.
                findViewById(R.id.myLocationBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.myLocationBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the stored position when one exists. Otherwise it does a one-off
                        // lookup; if that fails it still builds a point from the coordinate
                        // fields, which are 0,0 before any fix, so the camera always has a target.
                        if (currentLatLng == null) {
                            LocationTracker locationTracker = new LocationTracker(MainActivity.this, true);
                            Location location = locationTracker.getBestLastKnownLocation(MainActivity.this);
                            locationTracker.stopUpdates();
                            if (location != null) {
                                currentLat = location.getLatitude();
                                currentLng = location.getLongitude();
                            } else {
                                showMessage("Not able to determine your location. Please try again.");
                            }
                            currentLatLng = new LatLng(currentLat, currentLng);
                        }
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18.0f));
                    }
                });

                // One-off lookup that seeds own position, the "You are here." pin and a camera at
                // zoom 18. reverseGeocode then fills the top address line.
                LocationTracker locationTracker = new LocationTracker(MainActivity.this, true);
                Location location = locationTracker.getBestLastKnownLocation(MainActivity.this);
                locationTracker.stopUpdates();
                if (location != null) {
                    currentLat = location.getLatitude();
                    currentLng = location.getLongitude();
                    currentLatLng = new LatLng(currentLat, currentLng);
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(currentLatLng.latitude, currentLatLng.longitude)).title("You are here."));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(18)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // Until a request is chosen, the destination is set to own position.
                    clientLatLng = currentLatLng;
                    // Fills addressTextView in the background. A later drawRoute replaces that
                    // text with the route's start address.
                    reverseGeocode(currentLatLng);
                } else {
                    showMessage("Not able to determine your location.");
                }
            }
        });
        // Set switch to current online state
        if (PreferencesHelper.getPreferences(MainActivity.this).getBoolean(AppHelper.AVAILABILITY_FLAG, false))
            availabilitySwitch.setChecked(true);
        // The listener is attached only after the saved state is applied, so restoring the switch
        // does not send an availability change to the server.
        availabilitySwitch.setOnCheckedChangeListener(this);

        // Opens the request dialog by hand. fetchPanicAlerts also clicks this view to open the
        // dialog by itself, so both paths go through the network check.
        findViewById(R.id.messageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getNetworkType(MainActivity.this) == NetworkUtils.TYPE_NONE) {
                    AppHelper.showNoInternetDialog(MainActivity.this);
                    return;
                }
                showRequestDialog();
            }
        });
        // Both profile buttons pass selectedRequest, which stays null until a dialog row is
        // chosen; only the boolean argument differs between them.
        profileAccRejIcon.setOnClickListener(v ->
                UserProfileActivityV2.start(v.getContext(), selectedRequest, false));
        findViewById(R.id.acceptLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the looping alarm before answering. The request is the last one chosen in
                // the dialog; a poll may have refilled the list since.
                alarmMediaPlayer.stop();
                respondToPanicAlert(true, selectedRequest.getPanicId());
            }
        });

        findViewById(R.id.declineLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmMediaPlayer.stop();
                respondToPanicAlert(false, selectedRequest.getPanicId());
            }
        });
        // Clears the chosen request's pins and lines and restores the own pin. respondToPanicAlert
        // also clicks this after a decline. This is the activity's close icon; the dialog has its
        // own, looked up through the dialog. selectedRequest and activePanicId are left set.
        findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clientMarker != null) {
                    clientMarker.remove();
                    clientMarker = null;
                }
                if (clientPhotoMarker != null) {
                    clientPhotoMarker.remove();
                    clientPhotoMarker = null;
                }

                if (myMarker != null) {
                    myMarker.remove();
                    myMarker = null;
                }

                if (currentMarker != null) {
                    currentMarker.remove();
                    currentMarker = null;
                }

                for (Polyline polyline : routePolylines) {
                    polyline.remove();
                }
                routePolylines.clear();

                // A fresh lookup so the camera centers on where the device is now. With no result,
                // the stored position is kept and the camera stays put.
                LocationTracker locationTracker = new LocationTracker(MainActivity.this, true);
                Location location = locationTracker.getBestLastKnownLocation(MainActivity.this);
                locationTracker.stopUpdates();

                if (location != null) {
                    currentLat = location.getLatitude();
                    currentLng = location.getLongitude();
                    currentLatLng = new LatLng(currentLat, currentLng);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(18)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // The own pin goes where the refreshed position is; with no position yet, none.
                if (currentLatLng != null) {
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(currentLatLng.latitude, currentLatLng.longitude)).title("You are here."));
                }
                findViewById(R.id.bottomAccRejLayout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.profileLayout).setOnClickListener(v ->
                UserProfileActivityV2.start(MainActivity.this, selectedRequest, true));
        controlRoomButton.setOnClickListener(v -> openControlRoomChat());
        pendingRequestButton.setOnClickListener(v -> openPendingRequests());
        panicAlertsButton.setOnClickListener(v -> openAcceptedRequests());
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Opens the control-room chat page in WebPageActivity, passing the saved guard id in the URL
     * query and fixed first-name and last-name extras. When offline, the base class's no-internet
     * dialog shows instead. The two performClick calls run any listeners on those views first.
     */
    private void openControlRoomChat() {
        chatIcon.performClick();
        controlRoomTextView.performClick();
        if (isOffline()) {
            showNoInternetDialog();
        } else {
            String myUrl = AppHelper.BASE_URL + "chat/guardWithControlRoomChat?guard_id=" +
                    PreferencesHelper.getPreferences(MainActivity.this).
                            getString(AppHelper.GUARD_ID, "") + "&user_id=30";
            startActivity(new Intent(MainActivity.this, WebPageActivity.class)
                    .putExtra(AppHelper.URL_TO_OPEN, myUrl)
                    .putExtra(AppHelper.FIRST_NAME, "Control")
                    .putExtra(AppHelper.LAST_NAME, "Room")
                    .putExtra(AppHelper.CONTROL_ROOM_CHAT, true));
        }
    }

    /**
     * Hands own position and clientLatLng to LocationUtils. clientLatLng holds own position until
     * a request is routed, and stays null if the map never became ready.
     */
    private void openDirections() {
        LocationUtils.openMapsDirections(MainActivity.this, currentLatLng, clientLatLng);
    }

    /**
     * Starts AcceptedRequestsActivity with FROM_HOME set, after firing any click listeners on the
     * row's icon and label.
     */
    private void openAcceptedRequests() {
        panicAlertsIcon.performClick();
        panicAlertsTextView.performClick();
        startActivity(new Intent(MainActivity.this, AcceptedRequestsActivity.class)
                .putExtra(AppHelper.FROM_HOME, true));
    }

    /**
     * Starts PendingRequestsActivity after clicking the row's icon.
     */
    private void openPendingRequests() {
        pendingRequestIcon.performClick();
        pendingRequestIcon.performClick();
        startActivity(new Intent(MainActivity.this, PendingRequestsActivity.class));
    }

    /**
     * Switches between normal and hybrid map types and stores the new choice. For example, with
     * the preference false the map becomes hybrid and true is saved; onMapReady and onResume
     * reapply it later. Before the map is ready nothing is read or written.
     */
    private void toggleSatelliteView() {
        if (googleMap == null) return;
        boolean isSatellite = PreferencesHelper.getPreferences(MainActivity.this).getBoolean("satellite_mode", false);
        if (isSatellite) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // quick second tap reads the new state.
        PreferencesHelper.getPreferences(MainActivity.this).edit().putBoolean("satellite_mode", !isSatellite).apply();
    }

    // Start service that sends location updates
    private void startLocationService() {
        // Passes the saved guard id to LatLongService, or an empty string if none is saved. Called
        // from initViews when a guard id exists, and from followAvailability when going on duty.
        ContextCompat.startForegroundService(this, new Intent(MainActivity.this, LatLongService.class)
                .putExtra(AppHelper.GUARD_ID, PreferencesHelper.getPreferences(MainActivity.this).getString(AppHelper.GUARD_ID, "")));
    }

    /**
     * Adds the client pin at a route's end once per routing. While clientPhotoMarker exists
     * nothing changes, so repeated RouteTask runs after location updates do not stack pins. With a
     * loaded picture the pin is the createMarkerBitmap image scaled to 120 by 120 pixels; without
     * one it is the default pin with an empty title. Reset paths null the field so the next route
     * adds a fresh pin.
     */
    public void showClientMarker(LatLng latLng) {

        if (latLng != null && googleMap != null) {
            if (clientPhotoMarker == null) {
                try {
                    if (clientPhotoMarker != null) {
                        clientPhotoMarker.remove();
                    }

                    if (clientPhoto == null) {
                        clientPhotoMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(latLng.latitude, latLng.longitude))
                                .title(""));
                    } else {
                        clientPhotoMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(latLng.latitude, latLng.longitude))
                                .title("Client Location : " + selectedRequest.getPanicAddress())
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(createMarkerBitmap(clientPhoto), 120, 120, false))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the screen for the tapped drawer item, or asks to confirm logout. The drawer closes in
     * every case, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.nav_pending_req) {
            intent = new Intent(MainActivity.this, PendingRequestsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_accepted_req) {
            intent = new Intent(MainActivity.this, AcceptedRequestsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_res_vehicle) {
            intent = new Intent(MainActivity.this, VehicleModelActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_rank) {
            intent = new Intent(MainActivity.this, GuardRankActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_my_profile) {
            intent = new Intent(MainActivity.this, GuardProfileActivityRetro.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            confirmLogout();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Places or moves the own "You" pin and centers on it. The first call adds the pin; later
     * calls slide it over 1500 ms along a spherical path. Zoom is kept when it is at least 15 and
     * raised to 16 otherwise: at zoom 12 the camera goes to 16, at 17 it stays at 17.
     */
    public void moveCameraTo(LatLng pos) {
        if (pos == null || googleMap == null) {
            return;
        }
        if (myMarker == null) {
            // adding new marker to map
            try {
                myMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(pos.latitude, pos.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                        .title("You"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MarkerAnimator.animateMarker(myMarker,
                    new LatLng(pos.latitude, pos.longitude),
                    new LatLngInterpolator.SphericalInterpolator(), 1500);
        }
        LatLng pose = new LatLng(pos.latitude, pos.longitude);
        CameraPosition temp = new CameraPosition.Builder()
                .target(pose)
                .zoom(googleMap.getCameraPosition().zoom >= 15 ? googleMap.getCameraPosition().zoom : 16).build();

        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(temp));
    }

    /**
     * Requests directions for a URL built by buildDirectionsUrl, fills the top card from the first
     * route's first leg, and hands the raw response to RouteTask for drawing. It also makes sure
     * currentLatLng is set. The failure handlers only call the library defaults, so a failed
     * request leaves the map and card as they were.
     */
    public void drawRoute(String url) {
        // The key goes after the query that buildDirectionsUrl built.
        url += "&key=" + apiKey;
        // A latitude of exactly 0 is read as no fix yet, so a fix that really lies on the equator
        // also triggers this lookup.
        if (currentLat == 0) {

            // Get current latitude and longitude
            LocationTracker locationTracker = new LocationTracker(MainActivity.this);
            Location location = locationTracker.getLocation();
            if (location != null) {
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
            }
            locationTracker.stopUpdates();
        }
        // Set current latlng as starting point
        if (currentLatLng == null) {
            currentLatLng = new LatLng(currentLat, currentLng);
        }
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // Reads routes[0].legs[0]. A response with no routes throws here, which
                        // shows "No route found" but still lets RouteTask run; RouteTask returns
                        // early when the parse result is null or empty.
                        JSONArray array = response.getJSONArray("routes");

                        JSONObject routes = array.getJSONObject(0);

                        JSONArray legs = routes.getJSONArray("legs");

                        JSONObject steps = legs.getJSONObject(0);

                        JSONObject distance = steps.getJSONObject("distance");

                        String distanceString = distance.getString("text");

                        // step and steps are the same leg object; the duration and both addresses
                        // come from it.
                        JSONObject step = legs.getJSONObject(0);

                        JSONObject dur = step.getJSONObject("duration");

                        String durationString = dur.getString("text");

                        String endAddress = steps.getString("end_address");
                        String startString = steps.getString("start_address");

                        // The leg's start and end addresses replace the reverse-geocoded line and
                        // the destination text. The duration is shown as the text the service
                        // returns.
                        addressTextView.setText(startString);

                        distanceTextView.setText("Destination is " + durationString + " away");
                        destinationTextView.setText(endAddress);
                    } catch (Exception ignored) {
                        showMessage("No route found");
                        ignored.printStackTrace();
                    }

                    // Parsing and polyline building happen in RouteTask; keeping it in a field
                    // lets onStop cancel it.
                    routeTask = new RouteTask();
                    routeTask.execute(response.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Closes the drawer first if it is open. Otherwise the first press arms exitPending for 2000
     * ms and shows a hint, and a second press inside that window leaves. For example, presses at 0
     * s and 1.5 s exit; presses at 0 s and 2.5 s just show the hint twice.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitPending) {
                super.onBackPressed();
                return;
            }
            exitPending = true;
            showMessage("Please click BACK again to exit");
            // Posted from the main thread, where back presses arrive, so the reset runs there as
            // well.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    // Change guard's availability
    @Override
    public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
        // With no network, the switch is put back with its listener detached, so the revert does
        // not re-enter this method. Otherwise the location service follows the new state at once,
        // before the server answers, and updateAvailability undoes both if the change is refused.
        // Turning on sends is_available=1 and turning off sends 0.
        if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
            availabilitySwitch.setOnCheckedChangeListener(null);
            availabilitySwitch.setChecked(!isChecked);
            AppHelper.showNoInternetDialog(MainActivity.this);
            availabilitySwitch.setOnCheckedChangeListener(this);
        } else {
            String status = isChecked ? "1" : "0";
            String guardId = PreferencesHelper.getPreferences(MainActivity.this).getString(AppHelper.GUARD_ID, "");
            String changeAvailabilityUrl = AppHelper.BASE_URL + "guards/update_available"
                    + "?guard_id=" + guardId + "&is_available=" + status;
            showMessage("Changing availablity...");
            followAvailability(isChecked);
            updateAvailability(changeAvailabilityUrl, isChecked);
        }
    }

    /**
     * Sends the availability change and keeps the switch in step with what the server accepted.
     * The switch is disabled from onStart until a response arrives, so a second toggle cannot
     * overlap the first. The saved AVAILABILITY_FLAG changes only on status "1". Every other
     * outcome puts the switch back to the opposite of available, with the listener detached, and
     * the location service with it.
     */
    private void updateAvailability(String url, final boolean available) {
        // Detaching and reattaching the listener around each setChecked stops these programmatic
        // changes from sending another request. A null body skips both branches: the switch keeps
        // the user's new position, the flag is not saved, and the switch is only re-enabled.
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                availabilitySwitch.setEnabled(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // Status "1" confirms the change. The switch is set, with its listener
                        // off, to the value it already shows, and the new state is saved.
                        if (response.getString("status").equals("1")) {
                            availabilitySwitch.setOnCheckedChangeListener(null);
                            if (available) {
                                availabilitySwitch.setChecked(true);
                                PreferencesHelper.getPreferences(MainActivity.this).edit()
                                        .putBoolean(AppHelper.AVAILABILITY_FLAG, true).apply();
                            } else {
                                availabilitySwitch.setChecked(false);
                                PreferencesHelper.getPreferences(MainActivity.this).edit()
                                        .putBoolean(AppHelper.AVAILABILITY_FLAG, false).apply();
                            }
                            availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                            showMessage("Availability changed");
                        } else {
                            availabilitySwitch.setOnCheckedChangeListener(null);
                            if (available)
                                availabilitySwitch.setChecked(false);
                            else
                                availabilitySwitch.setChecked(true);
                            availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                            followAvailability(!available);
                            showMessage(response.getString("msg"));
                        }
                    } catch (Exception e) {
                        availabilitySwitch.setOnCheckedChangeListener(null);
                        if (available)
                            availabilitySwitch.setChecked(false);
                        else
                            availabilitySwitch.setChecked(true);
                        availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                        followAvailability(!available);
                        e.printStackTrace();
                        showMessage("Problem while connecting to server.Please try again.");
                    }
                }
                // Reached after the confirm, refusal and exception branches, and also for a null
                // body.
                availabilitySwitch.setEnabled(true);
            }

            // The three failure overloads revert the switch and service the same way and then
            // re-enable the switch.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                availabilitySwitch.setOnCheckedChangeListener(null);
                if (available)
                    availabilitySwitch.setChecked(false);
                else
                    availabilitySwitch.setChecked(true);
                availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                followAvailability(!available);
                availabilitySwitch.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                availabilitySwitch.setOnCheckedChangeListener(null);
                if (available)
                    availabilitySwitch.setChecked(false);
                else
                    availabilitySwitch.setChecked(true);
                availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                followAvailability(!available);
                availabilitySwitch.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                availabilitySwitch.setOnCheckedChangeListener(null);
                if (available)
                    availabilitySwitch.setChecked(false);
                else
                    availabilitySwitch.setChecked(true);
                availabilitySwitch.setOnCheckedChangeListener(MainActivity.this);
                followAvailability(!available);
                availabilitySwitch.setEnabled(true);
            }
        });
    }

    /**
     * Keeps the location service in step with the switch: running while on duty, stopped while
     * off. A change the server does not accept puts both back.
     */
    private void followAvailability(boolean available) {
        // On a refused toggle this runs twice: once in onCheckedChanged with the requested state,
        // then from updateAvailability with the opposite state.
        if (available) {
            startLocationService();
        } else {
            // stopService on a service that is not running has no effect.
            stopService(new Intent(MainActivity.this, LatLongService.class));
        }
    }

    // call api to accept or decline panic alert
    private void respondToPanicAlert(final boolean accept, String panicId) {
        // Only the status value differs between accept and decline. The entry removed once the
        // server confirms is selectedRequest, wherever a poll has since put it in the list.
        String url = accept ? AppHelper.BASE_URL + "panicalerts/updateAcceptRejectPanicAlerts?panic_id=" + panicId + "&status=3&submit=1" :
                AppHelper.BASE_URL + "panicalerts/updateAcceptRejectPanicAlerts?panic_id=" + panicId + "&status=1&submit=1";
        // Sends status 3 to accept or status 1 to decline the given panic id. While waiting, the
        // buttons are hidden and the progress bar shown, and every response path shows them again.
        // Only a success response restarts polling through scheduleRefresh; the three failure
        // overloads do not, so polling stays off until scheduleRefresh is called from elsewhere.
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.acceptLayout).setVisibility(View.GONE);
                findViewById(R.id.declineLayout).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        // Status "1" means the server took the answer. Accepting swaps the accept
                        // bar for the client's card and routes to the client; declining clicks the
                        // activity's close icon to clear the map.
                        if (response.getString("status").equals("1")) {
                            if (accept) {
                                showMessage("Accepted");
                                // Start routing
                                if (currentMarker != null) {
                                    currentMarker.remove();
                                }
                                // The accept bar hides now. The info card appears only after a
                                // Glide callback has parsed the client's coordinates.
                                findViewById(R.id.bottomAccRejLayout).setVisibility(View.GONE);
                                // Missing name parts become empty strings, so a first name with no
                                // last name shows as that name followed by a space.
                                String firstName = selectedRequest.getFirstName();
                                if (firstName == null) {
                                    firstName = "";
                                }
                                String lastName = selectedRequest.getLastName();
                                if (lastName == null) {
                                    lastName = "";
                                }
                                String name = firstName + " " + lastName;
                                clientNameView.setText(name);
                                String photo = selectedRequest.getPicture();
                                if (photo == null) {
                                    photo = "";
                                }
                                // Without a picture the load fails at once, so onLoadFailed
                                // draws the route and shows the info card.
                                RequestBuilder<Drawable> drawable = Glide.with(MainActivity.this)
                                        .load(photo)
                                        .apply(new RequestOptions().centerCrop()
                                                .placeholder(R.drawable.stub));
                                drawable.listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        // The bitmap is taken from the loaded drawable and kept
                                        // for the pin that showClientMarker draws at the route's
                                        // end.
                                        clientPhoto = ((BitmapDrawable) resource).getBitmap();
                                        // A missing own position is looked up now. If the lookup
                                        // fails, the stored coordinates, 0,0 before any fix,
                                        // become the route origin.
                                        if (currentLatLng == null) {
                                            // Request location
                                            Location location = requestLocation();
                                            if (location != null) {
                                                currentLat = location.getLatitude();
                                                currentLng = location.getLongitude();
                                            } else {
                                                showMessage("Not able to determine your location. Please try again.");
                                            }
                                            currentLatLng = new LatLng(currentLat, currentLng);
                                        }
                                        try {
                                            // A null coordinate throws NullPointerException and an
                                            // unparseable one throws NumberFormatException; both
                                            // land in the catch, which reports the location as not
                                            // found.
                                            clientLatLng = new LatLng(
                                                    Double.parseDouble(selectedRequest.getLatitude()),
                                                    Double.parseDouble(selectedRequest.getLongitude()));
                                            if (clientLatLng != null) {
                                                // All pins and lines from the dialog preview are
                                                // removed so the route starts on a clean map.
                                                // RouteTask then adds fresh own and client pins.
                                                if (clientMarker != null) {
                                                    clientMarker.remove();
                                                    clientMarker = null;
                                                }

                                                if (clientPhotoMarker != null) {
                                                    clientPhotoMarker.remove();
                                                    clientPhotoMarker = null;
                                                }

                                                if (myMarker != null) {
                                                    myMarker.remove();
                                                    myMarker = null;
                                                }

                                                if (currentMarker != null) {
                                                    currentMarker.remove();
                                                    currentMarker = null;
                                                }

                                                for (Polyline polyline : routePolylines) {
                                                    polyline.remove();
                                                }
                                                routePolylines.clear();

                                                findViewById(R.id.infoCardLayout).setVisibility(View.VISIBLE);
                                                directionsFab.show();
                                                drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
                                            } else {
                                                showMessage("Location not found of this user. Try again.");
                                            }
                                        } catch (Exception e) {
                                            showMessage("Location not found of this user. Try again.");
                                        }
                                        // Returning false lets Glide still place the image into
                                        // profileIcon.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (currentLatLng == null) {
                                            // Request location
                                            Location location = requestLocation();
                                            if (location != null) {
                                                currentLat = location.getLatitude();
                                                currentLng = location.getLongitude();
                                            } else {
                                                showMessage("Not able to determine your location. Please try again.");
                                            }
                                            currentLatLng = new LatLng(currentLat, currentLng);
                                        }
                                        try {
                                            clientLatLng = new LatLng(
                                                    Double.parseDouble(selectedRequest.getLatitude()),
                                                    Double.parseDouble(selectedRequest.getLongitude()));
                                            if (clientLatLng != null) {
                                                if (clientMarker != null) {
                                                    clientMarker.remove();
                                                    clientMarker = null;
                                                }

                                                if (clientPhotoMarker != null) {
                                                    clientPhotoMarker.remove();
                                                    clientPhotoMarker = null;
                                                }

                                                if (myMarker != null) {
                                                    myMarker.remove();
                                                    myMarker = null;
                                                }

                                                if (currentMarker != null) {
                                                    currentMarker.remove();
                                                    currentMarker = null;
                                                }

                                                for (Polyline polyline : routePolylines) {
                                                    polyline.remove();
                                                }
                                                routePolylines.clear();

                                                findViewById(R.id.infoCardLayout).setVisibility(View.VISIBLE);
                                                directionsFab.show();
                                                drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
                                            } else {
                                                showMessage("Location not found of this user. Try again.");
                                            }
                                        } catch (Exception e1) {
                                            showMessage("Location not found of this user. Try again.");
                                        }
                                        return false;
                                    }
                                });
                                // Starts the load. One of the two callbacks then routes, and Glide
                                // calls both on the main thread.
                                drawable.into(profileIcon);
                            } else {
                                showMessage("Declined");
                                // Clicks the activity's close icon, not the dialog's, which clears
                                // pins and lines and re-pins own position.
                                findViewById(R.id.closeIcon).performClick();
                            }
                            // Remove request from holder if successful; a poll may have
                            // refilled the list, so it is found as itself, not by index.
                            requests.remove(selectedRequest);
                        } else {
                            // A refusal shows the server's msg and restores the buttons so the
                            // guard can try again.
                            showMessage(response.getString("msg"));
                            findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Problem while connecting to server.Please try again.");
                        findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                // Runs after both branches, including those that already restored the buttons. It
                // restarts polling so the next refill reflects the answer.
                scheduleRefresh();
                findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            // Failures only restore the buttons and hide the progress bar.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.acceptLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.declineLayout).setVisibility(View.VISIBLE);
            }
        });
    }

    // build direction url
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";
        String mode = "mode=driving";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        // Output format
        String output = "json";

        // For example, origin (1.5, 2.25) and destination (1.75, 2.5) give
        // .../directions/json?origin=1.5,2.25&destination=1.75,2.5&sensor=false&mode=driving, to
        // which drawRoute appends the key. Coordinates use Double's default text form.
        String directionsurl = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        // Logged before drawRoute adds the key, so the log line carries no key.
        Log.d("url", directionsurl);
        return directionsurl;
    }

    // reverse geocode address from coordinate
    private void reverseGeocode(final LatLng latLng) {
        // Geocoder lookups block, so this runs on a plain background thread and passes the text to
        // the UI thread afterwards. Only the first address line is used. An empty result leaves
        // the address field as it was, and the UI step then shows that earlier value if it is not
        // empty. An IOException is only logged and skips the UI step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(MainActivity.this, Locale.ENGLISH);
                try {
                    List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        if (address.getAddressLine(0) != null) {
                            sb.append(address.getAddressLine(0));
                        }
                        MainActivity.this.address = sb.toString();
                        // ",null" is removed before "null", so "Main,null" becomes "Main"; doing
                        // it the other way would leave "Main,". "Unnamed Road,null" ends up as "
                        // Road".
                        MainActivity.this.address = MainActivity.this.address.replace(",null", "");
                        MainActivity.this.address = MainActivity.this.address.replace("null", "");
                        MainActivity.this.address = MainActivity.this.address.replace("Unnamed", "");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(address)) {
                                addressTextView.setText(address);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    // Handling location changed
    @Override
    public void onLocationChanged(Location location) {
        // Fed by the LocationManager registrations made in requestLocation. Once a selected
        // request has a status other than "request send", each fix triggers a new directions
        // request, so the route follows the guard. A pending request is not routed.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        currentLatLng = new LatLng(currentLat, currentLng);
        if (selectedRequest != null && !selectedRequest.getPanicStatus()
                .equals("request send")) {
            drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Releases the alarm player so it cannot keep sounding while the screen is away; onResume
     * builds a new one. Errors from a player in a bad state are ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        if (alarmMediaPlayer != null) {
            try {
                if (alarmMediaPlayer.isPlaying()) {
                    alarmMediaPlayer.stop();
                }
                alarmMediaPlayer.reset();
                alarmMediaPlayer.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Provider changes are not handled here. onResume checks GPS each time the screen returns.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Rebuilds what onPause tears down and refreshes the drawer header. The accept and decline
     * buttons are disabled while PendingRequestsActivity.refreshNeeded is set. Location updates
     * restart through requestLocation unless GPS is off, in which case the settings prompt shows
     * instead. Polling restarts unless the request dialog is open.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();

        // Disable accept and decline buttons when flagged by the pending requests screen
        if (PendingRequestsActivity.refreshNeeded) {
            findViewById(R.id.acceptLayout).setEnabled(false);
            findViewById(R.id.declineLayout).setEnabled(false);
        } else {
            findViewById(R.id.acceptLayout).setEnabled(true);
            findViewById(R.id.declineLayout).setEnabled(true);
        }

        // The drawer photo loads only when a URL is saved; otherwise the header keeps its layout
        // image.
        String imageUrl = PreferencesHelper.getPreferences(this).getString(AppHelper.PROFILE_PHOTO, "");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(MainActivity.this)
                    .load(imageUrl)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                    .into(navProfileImage);
        }
        // The name joins two saved fields with a space; with neither saved it is a single space.
        String guardName = PreferencesHelper.getPreferences(MainActivity.this).
                getString(AppHelper.FIRST_NAME, "") + " " + PreferencesHelper.getPreferences(MainActivity.this).
                getString(AppHelper.LAST_NAME, "");
        guardNameView.setText(guardName);

        //check gps provider enabled or not
        LocationTracker locationTracker = new LocationTracker(this, true);
        // With GPS off, no updates are registered on this pass, so onLocationChanged stays silent
        // until the screen resumes with GPS on.
        if (!locationTracker.checkGpsEnabled(this)) {
            promptEnableGps();
        } else {
            requestLocation();
        }

        // Schedule polling for panic alerts unless the request dialog is showing
        if (!requestDialogShowing) {
            scheduleRefresh();
        }

        // Set sound player when there is new panic alert
        alarmMediaPlayer = MediaPlayer.create(this, R.raw.sound);
        // Looping keeps the alarm going until accept, decline, a poll with nothing pending, or
        // onPause stops it.
        alarmMediaPlayer.setLooping(true);
        try {
            // Reapplies a map type that may have changed while the screen was away. Before
            // onMapReady this is skipped, and onMapReady applies the type itself.
            if (googleMap != null) {
                boolean isSatellite = PreferencesHelper.getPreferences(MainActivity.this).getBoolean(
                        "satellite_mode", false);
                if (isSatellite) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Stops location updates, the pending route and logout tasks, and the polling loop while the
     * screen is hidden; onResume restarts polling and location. A cancelled LogoutTask skips
     * onPostExecute, so logout is not sent if the screen stops first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();

        if (routeTask != null) {
            routeTask.cancel(true);
        }
        if (logoutTask != null) {
            logoutTask.cancel(true);
        }

        // Nulling both fields also makes a poll response still in flight skip its repost.
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
            refreshRunnable = null;
        }

        stopLocationUpdates();
    }

    /**
     * Registers this activity for network updates, and for GPS updates when no fix is known, then
     * returns the newest last-known fix. Because lastLocation is a field, a fix from an earlier
     * call counts: with the network off and an old fix held, GPS is not registered and the old fix
     * is returned. It writes currentLat and currentLng but not currentLatLng, which callers build
     * themselves. Errors such as a missing permission are logged and the held fix is returned.
     */
    @SuppressLint("MissingPermission")
    public Location requestLocation() {
        try {
            locationManager = (LocationManager) MainActivity.this
                    .getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                // First get location from Network Provider
                if (networkEnabled) {
                    // Passing this activity as the listener sends fixes to onLocationChanged, with
                    // a 100 ms minimum interval and a 5 m minimum distance.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            100, 5, MainActivity.this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            currentLat = lastLocation.getLatitude();
                            currentLng = lastLocation.getLongitude();
                        }
                    }
                }

                // second get the location with GPS
                if (gpsEnabled) {
                    // GPS is asked only when the network gave no fix, so when the network already
                    // gave one, only network updates are registered.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                100, 5, MainActivity.this);
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                currentLat = lastLocation.getLatitude();
                                currentLng = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be a fix from an earlier call, or null if no fix was ever obtained.
        return lastLocation;
    }

    /**
     * Asks for confirmation; Yes starts LogoutTask. No is a neutral button with no listener, so it
     * only closes the dialog.
     */
    public void confirmLogout() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure want to logout?");

        // Setting Positive "Yes" Btn
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in a field so onStop can cancel it.
                        logoutTask = new LogoutTask();
                        logoutTask.execute();
                    }
                });
        // Setting Neutral "No" Btn
        alertDialog.setNeutralButton("No", null);

        // Showing Alert Dialog
        alertDialog.show();
    }

    /**
     * Offers to open the system location settings. The result is not awaited; onResume checks GPS
     * again, and shows this prompt again, each time the screen returns with GPS off.
     */
    public void promptEnableGps() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Enable GPS");
        alertDialog
                .setMessage("We need GPS enabled to get accurate location. Do need to go to settings menu?");

        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        MainActivity.this.startActivity(intent);
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Removes this activity's registrations from the manager that requestLocation set up. Before
     * requestLocation has run, there is nothing to remove.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Renders the custom marker layout, with the given picture in its circular image, into an
     * off-screen bitmap of the layout's natural size; showClientMarker then scales it to 120 by
     * 120. The view is never attached to a window, so measure and layout are called by hand.
     * Without them the measured size would be 0 and Bitmap.createBitmap would throw.
     */
    private Bitmap createMarkerBitmap(Bitmap image) {
        Bitmap result = null;
        LayoutInflater mInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View marker = mInflater.inflate(R.layout.view_custom_marker, null);
        CircleImageView markerImage = (CircleImageView) marker.findViewById(R.id.profile_image);
        FrameLayout mainLayout = (FrameLayout) marker.findViewById(R.id.custom_marker_view);
        markerImage.setImageBitmap(image);
        mainLayout.setBackground(getResources().getDrawable(R.drawable.map_bg_icon));

        // Passing the UNSPECIFIED mode as the whole spec sets no size limit, so the view takes the
        // size its layout asks for.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        marker.buildDrawingCache();
        result = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A new ARGB_8888 bitmap starts fully transparent. The background drawable and then the
        // whole view are drawn on top of it.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = marker.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        marker.draw(canvas);
        return result;
    }

    /**
     * Shows the request list in a full-width dialog and stops polling while it is open. Picking a
     * row runs onStatus below: a "request send" row previews the client's position with accept and
     * decline, and any other status opens the client card and routes there. Closing with the close
     * icon or back restarts polling. Picking a pending row does not restart it;
     * respondToPanicAlert does that after the answer.
     */
    private void showRequestDialog() {
        // Stopped so no poll clears and refills requests while the guard is choosing from it.
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
            refreshRunnable = null;
        }
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The animation style and the width and height are set on the window's attributes before
        // the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.req_dialog_screen);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        RecyclerView reqRecyclerView = (RecyclerView) dialog.findViewById(R.id.reqRecyclerView);
        LinearLayoutManager llManager = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.VERTICAL,
                false);
        requestAdapter = new AllRequestsAdapter(MainActivity.this, requests, new ResultCallback() {
            @Override
            public void onResult(boolean status, String message, int position) {
            }

            @Override
            public void onStatus(int pos) {
                // selectedRequest stays set after the dialog closes, and accept, decline and the
                // profile buttons act on it. activePanicId lets the next poll notice when this
                // request disappears.
                selectedIndex = pos;
                selectedRequest = requests.get(pos);
                activePanicId = selectedRequest.getPanicId();

                // Missing names become empty strings, so the label is at worst a single space.
                final String clientFirstName = TextUtils.isEmpty(requests.get(selectedIndex).getFirstName()) ? "" :
                        requests.get(selectedIndex).getFirstName();
                final String clientLastName = TextUtils.isEmpty(requests.get(selectedIndex).getLastName()) ? "" :
                        requests.get(selectedIndex).getLastName();
                final String clientName = clientFirstName + " " + clientLastName;

                // A status of "request send" gets the accept and decline bar; any other status is
                // routed at once.
                if (requests.get(selectedIndex).getPanicStatus().equals("request send")) {
                    findViewById(R.id.bottomAccRejLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.infoCardLayout).setVisibility(View.GONE);
                    directionsFab.hide();
                    penNameView.setText(clientName);
                    // Panic types "1" to "6" each select a fixed icon. Any other value leaves the
                    // icon from the previous selection.
                    if (requests.get(selectedIndex).getPanicType().equals("1")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_5);
                    } else if (requests.get(selectedIndex).getPanicType().equals("2")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_1);
                    } else if (requests.get(selectedIndex).getPanicType().equals("3")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_2);
                    } else if (requests.get(selectedIndex).getPanicType().equals("4")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_3);
                    } else if (requests.get(selectedIndex).getPanicType().equals("5")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_4);
                    } else if (requests.get(selectedIndex).getPanicType().equals("6")) {
                        profileAccRejIcon.setImageResource(R.drawable.panic_6);
                    }

                    // Tapping the name opens the profile the same way the icon does.
                    penNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            profileAccRejIcon.performClick();
                        }
                    });

                    // Old pins and lines are removed first, so the preview shows only own position
                    // and this client.
                    if (clientMarker != null) {
                        clientMarker.remove();
                        clientMarker = null;
                    }

                    if (clientPhotoMarker != null) {
                        clientPhotoMarker.remove();
                        clientPhotoMarker = null;
                    }

                    if (myMarker != null) {
                        myMarker.remove();
                        myMarker = null;
                    }

                    if (currentMarker != null) {
                        currentMarker.remove();
                        currentMarker = null;
                    }

                    for (Polyline polyline : routePolylines) {
                        polyline.remove();
                    }
                    routePolylines.clear();

                    // With no known own position, no own pin is drawn; the client pin below is
                    // still attempted.
                    if (currentLatLng != null) {
                        currentMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(currentLatLng.latitude, currentLatLng.longitude))
                                .title("You are here."));
                    } else {
                        showMessage("Not able to determine location. Please close app and start again or enable GPS if not disabled.");
                    }

                    // An alert whose location had no comma has no coordinates to show.
                    try {
                        // A parsing failure falls to the catch. The own pin above stays either
                        // way.
                        LatLng mLatLng = new LatLng(
                                Double.parseDouble(selectedRequest.getLatitude()),
                                Double.parseDouble(selectedRequest.getLongitude()));

                        panicTypeId = selectedRequest.getPicture();

                        clientMarker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(new LatLng(mLatLng.latitude, mLatLng.longitude))
                                        .title("Client Location : " + selectedRequest.getPanicAddress()));

                        // The camera centers on the client at zoom 18 for the preview.
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(mLatLng)
                                .zoom(18)
                                .build();

                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } catch (Exception e) {
                        showMessage("Location not found of this user. Try again.");
                    }

                    // Dismissing here fires only the dismiss listener, which clears the flag but
                    // does not restart polling; the restart waits for the answer.
                    dialog.dismiss();
                } else {

                    // Destroy current temporary markers
                    if (clientMarker != null) {
                        clientMarker.remove();
                        clientMarker = null;
                    }

                    if (clientPhotoMarker != null) {
                        clientPhotoMarker.remove();
                        clientPhotoMarker = null;
                    }

                    if (myMarker != null) {
                        myMarker.remove();
                        myMarker = null;
                    }

                    if (currentMarker != null) {
                        currentMarker.remove();
                        currentMarker = null;
                    }

                    for (Polyline polyline : routePolylines) {
                        polyline.remove();
                    }
                    routePolylines.clear();

                    panicTypeId = selectedRequest.getPicture();
                    findViewById(R.id.infoCardLayout).setVisibility(View.VISIBLE);
                    directionsFab.show();
                    findViewById(R.id.bottomAccRejLayout).setVisibility(View.GONE);
                    clientNameView.setText(clientName);

                    // With a picture URL, Glide loads it and the route is requested from its
                    // callbacks. Without one, the route is requested at once below.
                    String photo = requests.get(pos).getPicture();
                    if (photo == null) {
                        photo = "";
                    }
                    if (!TextUtils.isEmpty(photo)) {
                        RequestBuilder<Drawable> drawable = Glide.with(MainActivity.this)
                                .load(photo)
                                .apply(new RequestOptions().centerCrop()
                                        .placeholder(R.drawable.stub));
                        drawable.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                clientPhoto = ((BitmapDrawable) resource).getBitmap();
                                // Same own-position fallback as the accept path: a failed lookup
                                // leaves 0,0 or the last stored coordinates as the origin.
                                if (currentLatLng == null) {
                                    // Request location
                                    Location location = requestLocation();
                                    if (location != null) {
                                        currentLat = location.getLatitude();
                                        currentLng = location.getLongitude();
                                    } else {
                                        showMessage("Not able to determine your location. Please try again.");
                                    }
                                    currentLatLng = new LatLng(currentLat, currentLng);
                                }

                                try {

                                    clientLatLng = new LatLng(
                                            Double.parseDouble(selectedRequest.getLatitude()),
                                            Double.parseDouble(selectedRequest.getLongitude()));
                                    if (clientLatLng != null) {
                                        drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
                                    } else {
                                        showMessage("Location not found of this user. Try again.");
                                    }
                                } catch (Exception e) {
                                    showMessage("Location not found of this user. Try again.");
                                }

                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (currentLatLng == null) {
                                    // Request location
                                    Location location = requestLocation();
                                    if (location != null) {
                                        currentLat = location.getLatitude();
                                        currentLng = location.getLongitude();
                                    } else {
                                        showMessage("Not able to determine your location. Please try again.");
                                    }
                                    currentLatLng = new LatLng(currentLat, currentLng);
                                }

                                try {

                                    clientLatLng = new LatLng(
                                            Double.parseDouble(selectedRequest.getLatitude()),
                                            Double.parseDouble(selectedRequest.getLongitude()));
                                    if (clientLatLng != null) {
                                        drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
                                    } else {
                                        showMessage("Location not found of this user. Try again.");
                                    }
                                } catch (Exception e1) {
                                    showMessage("Location not found of this user. Try again.");
                                }

                                return false;
                            }
                        });
                        drawable.into(profileIcon);
                    } else {

                        if (currentLatLng == null) {
                            // Request location
                            Location location = requestLocation();
                            if (location != null) {
                                currentLat = location.getLatitude();
                                currentLng = location.getLongitude();
                            } else {
                                showMessage("Not able to determine your location. Please try again.");
                            }
                            currentLatLng = new LatLng(currentLat, currentLng);
                        }

                        try {

                            // Reads through selectedIndex, which still points at selectedRequest,
                            // because requests does not change while the dialog is open.
                            clientLatLng = new LatLng(
                                    Double.parseDouble(requests.get(selectedIndex).getLatitude()),
                                    Double.parseDouble(requests.get(selectedIndex).getLongitude()));
                            if (clientLatLng != null) {
                                drawRoute(buildDirectionsUrl(currentLatLng, clientLatLng));
                            } else {
                                showMessage("Location not found of this user. Try again.");
                            }
                        } catch (Exception e) {
                            showMessage("Location not found of this user. Try again.");
                        }
                    }
                    dialog.dismiss();
                    // Polling resumes at once for an accepted request, so the alert list keeps
                    // refreshing while the guard is routed.
                    scheduleRefresh();
                }
            }


        });
        reqRecyclerView.setLayoutManager(llManager);
        reqRecyclerView.setAdapter(requestAdapter);
        // The dialog's own close icon, separate from the activity's. It clears the flag and
        // restarts polling before dismissing.
        dialog.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialogShowing = false;
                scheduleRefresh();
                dialog.dismiss();
            }
        });
        // Back or a touch outside cancels the dialog. Polling restarts here too, because the
        // dismiss listener alone does not restart it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestDialogShowing = false;
                scheduleRefresh();
            }
        });
        // Set before show, so a poll response that lands now is dropped.
        requestDialogShowing = true;
        // An empty list swaps the spinner for the no-requests text; otherwise only the spinner is
        // hidden.
        if (requests.size() == 0) {
            dialog.findViewById(R.id.progressBarReq).setVisibility(View.GONE);
            dialog.findViewById(R.id.noReqTV).setVisibility(View.VISIBLE);
        } else
            dialog.findViewById(R.id.progressBarReq).setVisibility(View.GONE);

        // Dismiss fires however the dialog closes, including after a selection, so this is where
        // the flag is cleared in every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * Polls for this guard's pending and accepted alerts and updates the list, badge, alarm and
     * map. A non-zero pending_count starts the alarm and, unless the accept bar is showing, clicks
     * messageLayout to open the dialog. That click stops polling, so the repost at the end is
     * skipped until the dialog closes. Responses that arrive while the dialog is open are dropped
     * without a repost.
     */
    private void fetchPanicAlerts() {
        // The list keeps the last poll's requests while a poll is in flight, and after a failed
        // one; a response that is not ignored empties and refills it. The dialog adapter is given
        // this list and refreshed after each fill.
        String url = AppHelper.BASE_URL + "panicalerts/getGuardallPanicAlerts?guard_id=" +
                PreferencesHelper.getPreferences(MainActivity.this).getString(AppHelper.GUARD_ID, "");
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Everything, including the repost, is skipped while the dialog is showing; the
                // dialog's close and cancel handlers restart polling instead.
                if (!requestDialogShowing) {
                    requests.clear();
                    // The count defaults to "0" and activePanicFound to false. A null body
                    // therefore hides the badge, pauses the alarm and, if a request was chosen,
                    // resets the map.
                    String pending = "0";
                    boolean activePanicFound = false;
                    if (response != null) {
                        try {
                            String status = response.getString("status");
                            // pending_count is read before status is checked, so a status other
                            // than "1" still sounds the alarm for a non-zero count while leaving
                            // the list empty.
                            pending = response.getString("pending_count");
                            if (status.equals("1")) {
                                JSONArray array = response.getJSONArray("pending");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        GuardDetails model = new GuardDetails();
                                        // A match on the chosen id in either array keeps the
                                        // current map state below.
                                        if (jsonObject.getString("panic_id").equals(activePanicId)) {
                                            activePanicFound = true;
                                        }
                                        model.setPanicId(jsonObject.getString("panic_id"));
                                        model.setClientId(jsonObject.getString("client_id"));
                                        model.setPanicType(jsonObject.getString("panic_type"));
                                        model.setPanicTypeId(jsonObject.getString("panic_type_id"));
                                        model.setCreatedAt(jsonObject.getString("created_at"));
                                        model.setEmail(jsonObject.getString("email"));
                                        model.setFirstName(jsonObject.getString("fname"));
                                        model.setLastName(jsonObject.getString("lname"));
                                        model.setPanicAddress(jsonObject.getString("panic_address"));
                                        model.setMobile(jsonObject.getString("mobile"));
                                        model.setCoverPicture(jsonObject.getString("cov_picture"));
                                        model.setPanicStatus(jsonObject.getString("panic_status"));
                                        model.setGender(jsonObject.getString("gender"));
                                        model.setIdNumber(jsonObject.getString("id_number"));
                                        // c_latlng is split at its first comma, so "1.5,2.25"
                                        // gives latitude "1.5" and longitude "2.25". A value
                                        // without a comma leaves both unset.
                                        String latlng = jsonObject.getString("c_latlng");
                                        if (latlng != null && latlng.contains(",")) {
                                            String lat = latlng.substring(0, latlng.indexOf(","));
                                            String lng = latlng.substring(latlng.indexOf(",") + 1);
                                            model.setLatitude(lat);
                                            model.setLongitude(lng);
                                        }
                                        model.setDistance(jsonObject.getString("distance"));
                                        requests.add(model);
                                    }
                                }
                                // Accepted entries use the same field mapping and join the same
                                // list after the pending ones.
                                array = response.getJSONArray("accepted");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        GuardDetails model = new GuardDetails();
                                        if (jsonObject.getString("panic_id").equals(activePanicId)) {
                                            activePanicFound = true;
                                        }
                                        model.setPanicId(jsonObject.getString("panic_id"));
                                        model.setClientId(jsonObject.getString("client_id"));
                                        model.setPanicType(jsonObject.getString("panic_type"));
                                        model.setPanicTypeId(jsonObject.getString("panic_type_id"));
                                        model.setCreatedAt(jsonObject.getString("created_at"));
                                        model.setEmail(jsonObject.getString("email"));
                                        model.setFirstName(jsonObject.getString("fname"));
                                        model.setLastName(jsonObject.getString("lname"));
                                        model.setPanicAddress(jsonObject.getString("panic_address"));
                                        model.setMobile(jsonObject.getString("mobile"));
                                        model.setCoverPicture(jsonObject.getString("cov_picture"));
                                        model.setPanicStatus(jsonObject.getString("panic_status"));
                                        model.setGender(jsonObject.getString("gender"));
                                        model.setIdNumber(jsonObject.getString("id_number"));
                                        String latlng = jsonObject.getString("c_latlng");
                                        if (latlng != null && latlng.contains(",")) {
                                            String lat = latlng.substring(0, latlng.indexOf(","));
                                            String lng = latlng.substring(latlng.indexOf(",") + 1);
                                            model.setLatitude(lat);
                                            model.setLongitude(lng);
                                        }
                                        model.setDistance(jsonObject.getString("distance"));
                                        requests.add(model);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A missing key or bad value stops parsing. Entries already added stay
                            // in the list and the rest of the response is dropped, which can also
                            // leave activePanicFound false and reset the map.
                            e.printStackTrace();
                        }
                    }
                    // The adapter exists only after the dialog has been opened once; before that,
                    // this step is skipped.
                    if (requestAdapter != null) {
                        requestAdapter.notifyDataSetChanged();
                    }
                    // Check if there a pending panic alert and show dialog
                    if (!pending.equals("0")) {
                        // Any value other than the string "0" lands in this branch. A response that
                        // is null or has no count keeps the default "0", so no alert is sounded.
                        try {
                            alarmMediaPlayer.start();
                        } catch (Exception e) {
                        }
                        // A visible accept bar means a pending request is already being answered,
                        // so the dialog is not opened over it. isFinishing keeps a dialog from
                        // opening on a closing activity.
                        if (!isFinishing() && findViewById(R.id.bottomAccRejLayout)
                                .getVisibility() != View.VISIBLE) {
                            findViewById(R.id.messageLayout).performClick();
                        }
                        // The badge shows the count text exactly as the server sent it.
                        messageCountView.setText(pending);
                        messageCountView.setVisibility(View.VISIBLE);
                    } else {
                        messageCountView.setText("");
                        messageCountView.setVisibility(View.GONE);
                        // The looping alarm stops once nothing is pending, as when a client
                        // cancels. The player may already be released, as for start above.
                        try {
                            if (alarmMediaPlayer.isPlaying()) {
                                alarmMediaPlayer.pause();
                            }
                        } catch (Exception e) {
                        }
                        findViewById(R.id.bottomAccRejLayout).setVisibility(View.GONE);
                    }

                    // Reset all markers when current request is not found anymore
                    if (!TextUtils.isEmpty(activePanicId) && !activePanicFound) {
                        resetMapState();
                        // Clearing the id keeps the reset from repeating on the next poll.
                        activePanicId = "";
                    }

                    // Schedule new call if still not picking up request
                    if (refreshHandler != null && refreshRunnable != null)
                        refreshHandler.postDelayed(refreshRunnable, 10000);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed poll keeps the list as it was and retries after ten seconds if the loop
                // is still live.
                super.onFailure(statusCode, headers, responseString, throwable);
                if (refreshHandler != null && refreshRunnable != null)
                    refreshHandler.postDelayed(refreshRunnable, 10000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (refreshHandler != null && refreshRunnable != null)
                    refreshHandler.postDelayed(refreshRunnable, 10000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (refreshHandler != null && refreshRunnable != null)
                    refreshHandler.postDelayed(refreshRunnable, 10000);
            }
        });
    }

    // Reschedule call to get panic alerts
    private void scheduleRefresh() {
        // Restarts polling from scratch. Any existing runnable is removed, and a new handler and
        // runnable are made, with the first fetch one second later. fetchPanicAlerts keeps the
        // loop going by reposting the runnable ten seconds after each response.
        if (refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
            refreshRunnable = null;
        }
        // Handler() binds to the looper of the thread that calls this method.
        refreshHandler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(getClass().getSimpleName(), "Inside Runnable");
                        fetchPanicAlerts();
                    }
                });
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 1000);
    }

    // Logout
    private void logout() {
        // Sends the guard id and Firebase token to the logout endpoint, then clears saved
        // preferences, opens the login screen, stops the location service and finishes. Each of
        // the three failure overloads does the same, so the guard is logged out locally even when
        // the server cannot be reached. A success with a null body only dismisses the progress
        // dialog and stays on this screen.
        String url = AppHelper.BASE_URL.concat("guards/logout");
        RequestParams params = new RequestParams();
        params.put(AppHelper.GUARD_ID, getGuardId());
        params.put("fcm_token", getFcmToken());
        httpClient = new AsyncHttpClient();
        httpClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                // The dialog is dismissed only while it is still showing on an activity that is
                // not finishing.
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Remove saved login data
                PreferencesHelper.getPreferences(MainActivity.this).edit()
                        .clear().apply();
                // Go back to login screen
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                try {
                    stopService(new Intent(MainActivity.this, LatLongService.class));
                } catch (Exception e) {
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray object) {
                super.onFailure(statusCode, headers, throwable, object);
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Remove saved login data
                PreferencesHelper.getPreferences(MainActivity.this).edit()
                        .clear().apply();
                // Go back to login screen
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                try {
                    stopService(new Intent(MainActivity.this, LatLongService.class));
                } catch (Exception e) {
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Remove saved login data
                PreferencesHelper.getPreferences(MainActivity.this).edit()
                        .clear().apply();
                // Go back to login screen
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                try {
                    stopService(new Intent(MainActivity.this, LatLongService.class));
                } catch (Exception e) {
                }
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // clear() removes every saved preference, including the guard id, the availability
                // flag and the map type choice.
                if (response != null) {
                    // Remove saved login data
                    PreferencesHelper.getPreferences(MainActivity.this).edit()
                            .clear().apply();
                    // Go back to login screen
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    try {
                        stopService(new Intent(MainActivity.this, LatLongService.class));
                    } catch (Exception e) {
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Runs the blocking Firebase instance-id deletion off the main thread, between showing the
     * progress dialog and calling logout. An IOException there is only logged, so logout still
     * goes ahead. logout's response handlers dismiss the progress dialog.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            logout();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background step, and kept in a field so logout
            // can dismiss it.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Returns the map to its idle view after the chosen request vanishes from a poll. It hides the
     * client card and directions button, removes all pins and lines, and re-pins own position at
     * zoom 15. The stored coordinates are used without a new lookup, so with no fix yet the pin
     * and camera go to 0,0.
     */
    private void resetMapState() {
        findViewById(R.id.infoCardLayout).setVisibility(View.GONE);
        directionsFab.hide();

        if (clientMarker != null) {
            clientMarker.remove();
            clientMarker = null;
        }

        if (clientPhotoMarker != null) {
            clientPhotoMarker.remove();
            clientPhotoMarker = null;
        }

        if (myMarker != null) {
            myMarker.remove();
            myMarker = null;
        }

        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }

        for (Polyline polyline : routePolylines) {
            polyline.remove();
        }
        routePolylines.clear();
        currentLatLng = new LatLng(currentLat, currentLng);
        currentMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(currentLatLng.latitude, currentLatLng.longitude))
                .title("You are here."));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
    }

    /**
     * Parses a directions response off the main thread and draws it. doInBackground returns null
     * for bad JSON, which onPostExecute treats the same as no routes.
     */
    private class RouteTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... arg0) {
            List<List<HashMap<String, String>>> routes = null;

            // Parse the directions response
            try {
                JSONObject jsonObject = new JSONObject(arg0[0]);
                DirectionsParser directionsParser = new DirectionsParser();
                routes = directionsParser.parseDirections(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions lineOptions = null;

            // A response that could not be parsed gives null, and leaves the map as it is.
            if (result == null || result.size() < 1) {
                return;
            }

            try {
                DirectionsParser directionsParser = new DirectionsParser();
                // With no map, nothing is drawn here, and the bearing step below fails into its
                // catch.
                if (googleMap != null) {
                    // Traversing through all the routes
                    for (int i = 0; i < result.size(); i++) {
                        ArrayList<LatLng> points = new ArrayList<>();
                        lineOptions = new PolylineOptions();
                        List<HashMap<String, String>> path = result.get(i);
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            // The first two points of each path set routeStart and routeEnd, and
                            // the last path's values win. A path with a single point leaves
                            // routeEnd from before.
                            if (j == 0) {
                                routeStart = position;
                            } else if (j == 1) {
                                routeEnd = position;
                            }
                            points.add(position);
                        }
                        lineOptions.addAll(points);
                        lineOptions.width(10.0f);
                        lineOptions.color(Color.RED);
                    }
                    // End and start come from static fields on DirectionsParser, not from result.
                    // The end gets the client pin; the start gets the own pin and the camera.
                    String durationString = DirectionsParser.duration;
                    String distanceString = DirectionsParser.distance;
                    LatLng latlng = DirectionsParser.endLocation;
                    LatLng latlng2 = DirectionsParser.startLocation;

                    // Show client marker and move camera to own position
                    showClientMarker(latlng);
                    moveCameraTo(latlng2);


                    // PolyUtil.isLocationOnPath, geodesic with a 5 m tolerance, checks whether the
                    // route start lies on an existing line. If it does, the new line is added
                    // beside the old ones; if not, the old lines are removed first. For example, a
                    // start 3 m off a drawn line keeps it, and one 8 m off replaces it.
                    boolean containsRoute = false;

                    if (!routePolylines.isEmpty()) {
                        for (Polyline polyline : routePolylines) {
                            if (PolyUtil.isLocationOnPath(latlng2, polyline.getPoints(), true, 5.0)) {
                                containsRoute = true;
                                break;
                            }
                        }
                    }
                    if (containsRoute) {
                        // Current position is still on a drawn route, add the new route
                        routeLine = googleMap.addPolyline(lineOptions);
                        routePolylines.add(routeLine);
                    } else {
                        // Destroy the old routes

                        for (Polyline polyline : routePolylines) {
                            polyline.remove();
                        }
                        routePolylines.clear();

                        // ... and add new one
                        routeLine = googleMap.addPolyline(lineOptions);
                        routePolylines.add(routeLine);
                    }
                }
                // If no path ever had two points, routeStart or routeEnd can be null here; the
                // resulting exception is caught and logged by the outer handler.
                float bearing = computeBearing(routeStart, routeEnd);

                // Turn the camera along the start of the route
                try {
                    // The camera keeps its zoom and tilt but turns to face along the route and
                    // centers on the route's first point.
                    CameraPosition oldPosition = googleMap.getCameraPosition();
                    if (oldPosition != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(oldPosition)
                                .bearing(bearing)
                                .target(routeStart).build()));
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                                .zoom(15.0f)
                                .bearing(bearing)
                                .target(routeStart).build()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("google map", "====", e);
            }
        }
    }

    /**
     * Initial compass bearing from start to end in degrees, with 0 as north and angles clockwise.
     * It uses the great-circle formula with pi taken as 3.14159. atan2 gives -180 to 180; adding
     * 360 and taking the remainder maps that into 0 to 360.
     */
    private float computeBearing(LatLng start, LatLng end) {
        double lat1 = start.latitude;
        double lng1 = start.longitude;
        double lat2 = end.latitude;
        double lng2 = end.longitude;

        lat1 = lat1 * 3.14159 / 180.0;
        lng1 = lng1 * 3.14159 / 180.0;
        lat2 = lat2 * 3.14159 / 180.0;
        lng2 = lng2 * 3.14159 / 180.0;

        double dLon = lng2 - lng1;

        // From (0,0) to (0,1): dLon is about 0.01745 rad, y is about 0.01745 and x is 0, so atan2
        // gives 90 and the result is 90, east. Toward (0,-1), atan2 gives -90, and (-90 + 360) %
        // 360 is 270, west. Toward (1,0), y is 0 and x is positive, so the result is 0, north.
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));

        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
