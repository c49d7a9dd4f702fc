/*
 * Shows a guard's pending panic alerts as a paged list and lets the guard accept or decline each
 * one. loadPage fetches alerts with status=2 for the GUARD_ID in preferences and appends them to
 * the requests list given to the adapter. setupViews loads page 1, a pull-to-refresh clears the
 * list and reloads page 1, and the endless scroll listener loads later pages. The adapter's
 * callback sends an accept or decline through updatePanicStatus, which on success removes that row
 * and sets the static refreshNeeded flag. A left-to-right fling anywhere on the screen goes back.
 */
package com.brirovio.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.adapters.ContactRequestAdapter;
import app.base.BaseActivity;
import app.listeners.ResultCallback;
import app.location.AppHelper;
import app.location.EndlessScrollListener;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;
import app.model.GuardDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingRequestsActivity extends BaseActivity {

    private ContactRequestAdapter requestsAdapter;
    /**
     * Backing list handed to the adapter: loadPage appends to it, a refresh clears it, and a
     * successful accept or decline removes one entry by index.
     */
    private ArrayList<GuardDetails> requests = new ArrayList<>();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GestureDetector gestureDetector;
    private AsyncHttpClient httpClient;
    private ProgressBar progressBar;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Cleared in setupViews and set true after a successful accept or decline; being static, it
     * outlives this activity for other code to read.
     */
    public static boolean refreshNeeded;
    /**
     * Set to 1 here and on refresh only; later pages come from the scroll listener's own page
     * number.
     */
    private int currentPage = 1;

    /**
     * Turns a fast horizontal fling into back navigation. Vertical travel over 250 px cancels it;
     * otherwise travel over 120 px at a horizontal speed above 200 px/s counts. For example,
     * moving from x=100 to x=300 with 40 px of drift at 800 px/s goes back, while the reverse
     * direction is ignored. It always returns false, so the fling is not consumed.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            try {
                if(Math.abs(event1.getY() - event2.getY()) > 250) {
                    return false;
                }

                if(event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                    // A right to left swipe is ignored
                } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    onBackPressed();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Sends the guard's decision as a GET, where accept maps to status=3 and decline to status=1.
     * position must index the row in requests. That row is removed only when the server answers
     * status "1", and the empty view appears once the last row is gone.
     */
    private void updatePanicStatus(boolean accept, String panicId, int position) {

        String requestUrl;

        if (accept) {
            requestUrl = AppHelper.BASE_URL + "panicalerts/updateAcceptRejectPanicAlerts?panic_id=" + panicId + "&status=3&submit=1";

        } else {
            requestUrl = AppHelper.BASE_URL + "panicalerts/updateAcceptRejectPanicAlerts?panic_id=" + panicId + "&status=1&submit=1";

        }

        httpClient.get(requestUrl, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {

                    try {

                        String status = response.getString("status");

                        if (status.equals("1")) {

                            refreshNeeded = true;

                            if (accept) {
                                showMessage("Accepted");

                            } else {
                                showMessage("Declined");
                            }

                            requests.remove(position);
                            requestsAdapter.notifyDataSetChanged();

                            if(requests.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Any other status shows the server's msg and leaves the row in place.
                            showMessage(response.getString("msg"));
                        }

                    } catch (Exception ex) {
                        // A missing key in the reply ends up here and shows the generic server
                        // message.
                        ex.printStackTrace();
                        showServerIssue();
                    }
                }

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    // Load the details in the specified page
    private void loadPage(final int pageNumber) {

        // For guard "7" and page 2 this builds BASE_URL +
        // "panicalerts/getGuardPanicAlerts?guard_id=7&status=2&page=2&sortorder=asc". Results are
        // only appended, so callers clear requests first when starting over.
        String requestUrl = AppHelper.BASE_URL + "panicalerts/getGuardPanicAlerts?guard_id=";
        SharedPreferences pref = PreferencesHelper.getPreferences(this);
        String guardId = pref.getString(AppHelper.GUARD_ID, "");

        requestUrl = requestUrl + guardId;
        requestUrl = requestUrl + "&status=2&page="
                + pageNumber + "&sortorder=asc";

        httpClient.get(requestUrl, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
                // Each failure overload stops the pull-to-refresh indicator as well as hiding the
                // progress bar.
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null) {

                    try {

                        String responseStatus = response.getString("status");

                        // A status other than "1" adds nothing and falls through to the empty-view
                        // check.
                        if (responseStatus.equals("1")) {

                            JSONArray pendingRequestsArray = response.getJSONArray("data");

                            if(pendingRequestsArray != null) {

                                for (int i = 0; i < pendingRequestsArray.length(); i++) {

                                    // A missing key throws and stops the rest of this page, but
                                    // rows added before it stay in the list.
                                    JSONObject jsonObject = pendingRequestsArray.getJSONObject(i);

                                    GuardDetails details = new GuardDetails();
                                    details.setPanicId(jsonObject.getString("panic_id"));
                                    details.setClientId(jsonObject.getString("client_id"));
                                    details.setPanicType(jsonObject.getString("panic_type"));
                                    details.setPanicTypeId(jsonObject.getString("panic_type_id"));
                                    details.setCreatedAt(jsonObject.getString("created_at"));
                                    details.setEmail(jsonObject.getString("email"));
                                    details.setFirstName(jsonObject.getString("fname"));
                                    details.setLastName(jsonObject.getString("lname"));
                                    details.setPanicAddress(jsonObject.getString("panic_address"));
                                    details.setMobile(jsonObject.getString("mobile"));
                                    details.setProfilePicture(jsonObject.getString("cov_picture"));
                                    details.setPanicStatus(jsonObject.getString("panic_status"));
                                    details.setGender(jsonObject.getString("gender"));
                                    details.setIdNumber(jsonObject.getString("id_number"));

                                    // Get the latitude and the longitude
                                    String latLngStr = jsonObject.getString("c_latlng");

                                    // Splits at the first comma: "12.97,77.59" gives latitude
                                    // "12.97" and longitude "77.59". Without a comma, both stay
                                    // unset.
                                    if (latLngStr != null && latLngStr.contains(",")) {
                                        String latitude = latLngStr.substring(0, latLngStr.indexOf(","));
                                        String longitude = latLngStr.substring(latLngStr.indexOf(",") + 1);

                                        details.setLatitude(latitude);
                                        details.setLongitude(longitude);
                                    }

                                    details.setDistance(jsonObject.getString("distance"));
                                    requests.add(details);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showServerIssue();
                    }
                }

                // Runs after every success reply, so the empty view reflects the whole list, not
                // only this page.
                if(requests.size() != 0) {
                    requestsAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                if(swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Wires the client, list, refresh and paging, then loads page 1. With no network, only the
     * dialog shows and the list waits for a refresh.
     */
    private void setupViews() {

        refreshNeeded = false;

        // Initialize touch gesture listener
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());
        httpClient = new AsyncHttpClient();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mainSwipeRefreshLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Pending Requests");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) findViewById(R.id.pendingReqRecyclerView);
        emptyView = (TextView) findViewById(R.id.nothingHereTextView);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The adapter reports an accept or decline with the alert id and row position; onStatus
        // does nothing.
        requestsAdapter = new ContactRequestAdapter(this, requests, new ResultCallback() {

            @Override
            public void onResult(boolean acceptFlag, String id, int position) {
                updatePanicStatus(acceptFlag, id, position);
            }

            @Override
            public void onStatus(int position) {
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(requestsAdapter);

        // Set up the Swipe Refresh Layout for pulling data
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                if (NetworkUtils.getNetworkType(PendingRequestsActivity.this) == NetworkUtils.TYPE_NONE) {
                    AppHelper.showNoInternetDialog(PendingRequestsActivity.this);

                    swipeRefresh.setRefreshing(false);

                } else {

                    // Cancelling first means a pending page reply is dropped rather than appended
                    // to the list that is about to be cleared.
                    if (httpClient != null) {
                        httpClient.cancelAllRequests(true);
                    }

                    requests.clear();
                    currentPage = 1;

                    requestsAdapter.notifyDataSetChanged();
                    loadPage(currentPage);
                }
            }
        });

        // Set up pagination support
        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (NetworkUtils.getNetworkType(PendingRequestsActivity.this) == NetworkUtils.TYPE_NONE) {
                    AppHelper.showNoInternetDialog(PendingRequestsActivity.this);
                } else {

                    // This cancel stops every request of the shared client, an accept or decline
                    // included.
                    if (httpClient != null) {
                        httpClient.cancelAllRequests(true);
                    }

                    // Page 1 is skipped because setupViews and the refresh already load it.
                    if (page != 1) {
                        loadPage(page);
                    }
                }
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {

            AppHelper.showNoInternetDialog(this);

        } else {
            loadPage(currentPage);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children receive the event first, then the detector sees it to spot flings; returning
        // false reports the event as unhandled, whatever the children did.
        super.dispatchTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_req_screen);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the home/up arrow included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {

        // Stops pending list and status requests so their callbacks do not update views after the
        // screen is no longer visible.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }

        super.onStop();
    }
}
