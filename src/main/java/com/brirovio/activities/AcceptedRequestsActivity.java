/*
 * Shows a paged list of panic alerts requested for the guard id stored in preferences, with a
 * fixed status of 3 and ascending sort order. initViews hands the shared alerts list to the
 * adapter. A swipe refresh clears that list and reloads page 1, and an endless scroll listener
 * requests later pages. Each loadPage response appends parsed alerts to the same list and notifies
 * the adapter. Any new load first cancels in-flight requests, and onStop cancels them too. A
 * left-to-right fling anywhere on the screen acts as Back.
 */
package com.brirovio.activities;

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

import app.adapters.PanicAlertAdapter;
import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.EndlessScrollListener;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;
import app.model.GuardDetails;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptedRequestsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private AsyncHttpClient httpClient;
    private ProgressBar progressBar;
    private PanicAlertAdapter adapter;
    /**
     * The adapter is given this list in initViews and is notified after each change, so the list
     * is changed in place (appended by loadPage, cleared on refresh) and never replaced.
     */
    private ArrayList<GuardDetails> alerts = new ArrayList<GuardDetails>();
    private TextView emptyView;
    /**
     * Used only for the first load and reset to 1 on refresh; later page numbers come from the
     * scroll listener's argument, not from this field.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GestureDetector gestureDetector;

    /**
     * Builds a GET URL from the stored guard id (empty string when none is saved), status 3 and
     * the requested page. On success it parses the "data" array and appends one GuardDetails per
     * element to alerts. Callbacks update the progress bar and the swipe spinner.
     */
    private void loadPage(int page) {

        String url = AppHelper.BASE_URL
                + "panicalerts/getGuardPanicAlerts?guard_id=" + PreferencesHelper.getPreferences(this).getString(AppHelper.GUARD_ID, "")
                + "&status=" + 3 + "&page="+page+"&sortorder=asc";

        httpClient.get(url, new JsonHttpResponseHandler() {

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
                        // Status is compared as the string "1". Any other value leaves the list
                        // unchanged, but the empty view and spinners below are still updated. A
                        // missing key throws and goes to the catch.
                        if(response.getString("status").equals("1")) {

                            JSONArray jsonArray = response.getJSONArray("data");
                            if(jsonArray != null){

                                for(int i=0; i<jsonArray.length(); i++){


                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    GuardDetails panicAlert = new GuardDetails();
                                    panicAlert.setPanicId(jsonObject.getString("panic_id"));
                                    panicAlert.setClientId(jsonObject.getString("client_id"));
                                    panicAlert.setPanicType(jsonObject.getString("panic_type"));
                                    panicAlert.setPanicTypeId(jsonObject.getString("panic_type_id"));
                                    panicAlert.setCreatedAt(jsonObject.getString("created_at"));
                                    panicAlert.setEmail(jsonObject.getString("email"));
                                    panicAlert.setFirstName(jsonObject.getString("fname"));
                                    panicAlert.setLastName(jsonObject.getString("lname"));
                                    panicAlert.setPanicAddress(jsonObject.getString("panic_address"));
                                    panicAlert.setMobile(jsonObject.getString("mobile"));
                                    panicAlert.setCoverPicture(jsonObject.getString("cov_picture"));
                                    panicAlert.setPanicStatus(jsonObject.getString("panic_status"));
                                    panicAlert.setGender(jsonObject.getString("gender"));
                                    panicAlert.setIdNumber(jsonObject.getString("id_number"));

                                    // Splits at the first comma, so "12.5,77.6" gives latitude
                                    // "12.5" and longitude "77.6"; a value without a comma leaves
                                    // both unset.
                                    String c_latlng = jsonObject.getString("c_latlng");
                                    if(c_latlng != null && c_latlng.contains(",")){
                                        String lat = c_latlng.substring(0, c_latlng.indexOf(","));
                                        String lon = c_latlng.substring(c_latlng.indexOf(",")+1);
                                        panicAlert.setLatitude(lat);
                                        panicAlert.setLongitude(lon);
                                    }
                                    panicAlert.setDistance(jsonObject.getString("distance"));


                                    alerts.add(panicAlert);
                                }
                            }
                        }


                    }catch(Exception e){
                        // An exception on one element stops parsing there. Alerts appended from
                        // earlier elements stay in the list and are still shown by the code below.
                        e.printStackTrace();
                        showServerIssue();
                    }
                }

                // Decided by the whole accumulated list rather than this page, so an empty later
                // page keeps earlier rows visible and does not show the empty view.
                if(alerts.size() != 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);

                }else{
                    emptyView.setVisibility(View.VISIBLE);

                }

                progressBar.setVisibility(View.GONE);
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            // All three failure overloads only hide the progress bar and stop the refresh spinner;
            // the list and empty view keep their previous state.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Views, layout manager and adapter are set up before the listeners and before the first
     * loadPage, because the response callbacks use progressBar, emptyView, adapter and
     * swipeRefreshLayout.
     */
    private void initViews() {

        gestureDetector = new GestureDetector(this, new GestureListener());
        httpClient = new AsyncHttpClient();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.acceptedSwipeRefreshLayout);

        // Only the action-bar title depends on the FROM_HOME extra (default false); the request is
        // the same either way.
        if(getIntent().getBooleanExtra(AppHelper.FROM_HOME, false)){
            getSupportActionBar().setTitle("Panic Alerts");
        }else{
            getSupportActionBar().setTitle("Accepted Requests");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.acceptedReqRecyclerView);
        emptyView = (TextView) findViewById(R.id.nothingHereTextView);

        layoutManager = new LinearLayoutManager(AcceptedRequestsActivity.this, LinearLayoutManager.VERTICAL, false);

        adapter = new PanicAlertAdapter(AcceptedRequestsActivity.this, alerts);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline no request starts, so the refresh spinner is stopped here; nothing
                // else would end it.
                if(NetworkUtils.getNetworkType(AcceptedRequestsActivity.this) == NetworkUtils.TYPE_NONE){
                    AppHelper.showNoInternetDialog(AcceptedRequestsActivity.this);
                    swipeRefreshLayout.setRefreshing(false);
                }else {

                    // Cancelling first keeps a late response from an older page from appending to
                    // the list that is about to be cleared.
                    if(httpClient != null){
                        httpClient.cancelAllRequests(true);
                    }

                    // The adapter is notified right after clearing so old rows disappear before
                    // the page-1 response arrives.
                    alerts.clear();
                    currentPage = 1;
                    adapter.notifyDataSetChanged();
                    loadPage(currentPage); // should be first page
                }
            }
        });

        // The listener supplies the page number to load. Page 1 is skipped because the initial
        // load and refresh already request it. In-flight requests are cancelled before any page is
        // requested.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (NetworkUtils.getNetworkType(AcceptedRequestsActivity.this) == NetworkUtils.TYPE_NONE) {
                    AppHelper.showNoInternetDialog(AcceptedRequestsActivity.this);
                } else {

                    if(httpClient != null){
                        httpClient.cancelAllRequests(true);
                    }

                    if(page != 1){
                        loadPage(page);
                    }
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // When offline at start, nothing is loaded and the list stays empty until a later refresh
        // or scroll load succeeds.
        if(NetworkUtils.getNetworkType(AcceptedRequestsActivity.this) == NetworkUtils.TYPE_NONE){
            AppHelper.showNoInternetDialog(AcceptedRequestsActivity.this);
        }else{
            loadPage(currentPage);
        }
    }

    /**
     * Every event goes through normal dispatch first, so child views still get touches, and is
     * then fed to the gesture detector so a fling is seen over the whole screen. The method
     * returns false no matter how the event was handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accepted_req_fragment);

        initViews();
    }

    /**
     * Every menu item, including the home/up button, leads to onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pending loads are cancelled when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(httpClient != null){
            httpClient.cancelAllRequests(true);
        }
    }

    /**
     * Detects horizontal flings. Only the left-to-right direction has an effect, which is to go
     * back.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try{
                // A fling with more than 250 px of vertical travel is ignored. Otherwise it needs
                // over 120 px of horizontal travel and a horizontal speed over 200. For example, a
                // fling from x=100 to x=300 at 800 px/s triggers Back.
                if(Math.abs(e1.getY() - e2.getY()) > 250){

                    return false;
                }else {
                    // right to left swipe

                    if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200){

                    }else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200){

                        onBackPressed();
                    }
                }

            }catch(Exception e){

            }

            // Always returns false, so the fling is never reported as consumed.
            return false;
        }
    }
}
