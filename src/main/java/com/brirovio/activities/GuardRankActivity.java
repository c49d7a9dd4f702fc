/*
 * Shows the current guard's ranks as a list of check boxes, fetched once from the server when the
 * screen is created. onCreate inflates the layout and calls setupViews, which sets up the toolbar,
 * profile photo and adapter and then calls loadRanks if a network is available. The success
 * handler in loadRanks fills the shared ranks list, and RankAdapter reads that same list by
 * position to build rows. Every touch also passes through a gesture detector, so a rightward fling
 * acts like Back, and onStop cancels any request still running.
 */
package com.brirovio.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brirovio.R;

import cz.msebera.android.httpclient.Header;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.NetworkUtils;
import app.location.PreferencesHelper;
import app.model.ContactInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardRankActivity extends BaseActivity {

    /**
     * Fed from dispatchTouchEvent; its RankFlingListener turns a rightward fling into a Back
     * press.
     */
    private GestureDetector gestureDetector;

    /**
     * Created in setupViews and reused for the rank request, so onStop can cancel whatever it
     * still has running.
     */
    private AsyncHttpClient httpClient;

    private ListView ranksListView;

    private GuardRankActivity.RankAdapter adapter;

    private ProgressBar progressBar;

    private ImageView profileImageView;

    /**
     * Filled only by the success handler in loadRanks and read by RankAdapter. Items are appended
     * and nothing here clears the list, so it holds a single response only because loadRanks runs
     * once per onCreate.
     */
    private ArrayList<ContactInfo> ranks = new ArrayList<>();

    private void setupViews() {
        // Both objects must exist before loadRanks is called at the end of this method, and the
        // detector before the first touch reaches dispatchTouchEvent.
        gestureDetector = new GestureDetector(this, new RankFlingListener());
        httpClient = new AsyncHttpClient();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Rank");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        profileImageView = (ImageView) findViewById(R.id.userProfileImageView);
        // The photo URL is read from shared preferences. When none is stored, the image view keeps
        // what the layout gives it; otherwise Glide loads it center-cropped, with the stub
        // drawable shown until it arrives.
        String imgUrl = PreferencesHelper.getPreferences(GuardRankActivity.this).getString(AppHelper.PROFILE_PHOTO, "");
        if(!TextUtils.isEmpty(imgUrl)) {
            Glide
                    .with(this)
                    .load(imgUrl)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                    .into(profileImageView);
        }
        ranksListView = (ListView) findViewById(R.id.ranksListView);

        // The adapter is attached while ranks is still empty; rows appear only after the request
        // succeeds and notifyDataSetChanged is called.
        adapter = new GuardRankActivity.RankAdapter();
        ranksListView.setAdapter(adapter);
        // With no network the request is never sent, so neither the progress bar nor the no-rank
        // text is shown and the list stays empty.
        if (NetworkUtils.getNetworkType(GuardRankActivity.this) == NetworkUtils.TYPE_NONE)
            AppHelper.showNoInternetDialog(GuardRankActivity.this);
        else {
            loadRanks();
        }
    }

    private void loadRanks() {
        SharedPreferences preferences = PreferencesHelper.getPreferences(GuardRankActivity.this);
        String guardId = preferences.getString(AppHelper.GUARD_ID, "");

        // The stored guard id is the only query parameter; for example, a stored id of 42 gives
        // BASE_URL + "guards/getranklist?guard_id=42".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppHelper.BASE_URL);
        urlBuilder.append("guards/getranklist?");
        urlBuilder.append("guard_id=").append(guardId);

        String url = urlBuilder.toString();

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
                        // Only status "1" carries a data array; any other status shows the
                        // server's msg text and leaves ranks unchanged.
                        if (response.getString("status").equals("1")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            // Each element maps rank_id to id, rank_name to primary and is_rank to
                            // secondary. A missing key throws into the catch below, and elements
                            // added before the failing one stay in ranks.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                ContactInfo item = new ContactInfo();
                                item.setId(dataObject.getString("rank_id"));
                                item.setPrimary(dataObject.getString("rank_name"));
                                item.setSecondary(dataObject.getString("is_rank"));
                                ranks.add(item);
                            }
                        } else {
                            showMessage(response.getString("msg"));

                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        showServerIssue();
                    }
                }
                // Runs after every success callback, whether the response was null, rejected or
                // failed to parse, so an empty ranks list always ends with the no-rank text
                // visible.
                progressBar.setVisibility(View.GONE);
                if (ranks.size() == 0)
                    findViewById(R.id.noRankFoundTextView).setVisibility(View.VISIBLE);
                else {
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.noRankFoundTextView).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The failure callbacks only hide the progress bar; ranks stays empty and the
                // no-rank text keeps the visibility the layout gave it.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the normal view hierarchy first and is then fed to the detector, so a
        // fling over the list still reaches RankFlingListener. The method returns false whatever
        // the views did.
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guard_rank_screen);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in setupViews, is treated as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests are cancelled with interruption allowed, so the rank request does not keep
        // running once the screen is stopped.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    class RankFlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
            try {
                // A fling that moves more than 250 px vertically is ignored. Otherwise it needs
                // more than 120 px of horizontal travel and more than 200 px/s of horizontal
                // speed. For example, x=100 to x=300 at 800 px/s triggers Back, while x=300 to
                // x=100 does nothing.
                if (Math.abs(event1.getY() - event2.getY()) > 250)
                    return false;

                if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                    // left swipe: no action
                } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                    onBackPressed();
                }
            } catch (final Exception e) {
                return false;
            }
            // False on every path, so the gesture is never reported as consumed.
            return false;
        }
    }

    private class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count reads ranks directly, so calling notifyDataSetChanged after the success
            // handler is enough to show the new rows.
            return ranks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // convertView is not used, so a new row is inflated on each call. The box is ticked
            // only when the stored is_rank value equals "1", and the text shows rank_name.
            View v = View.inflate(GuardRankActivity.this, R.layout.custom_rank_row, null);
            CheckBox check = (CheckBox) v.findViewById(R.id.commonCheckBox);
            TextView rank = (TextView) v.findViewById(R.id.commonTextView);
            check.setChecked(ranks.get(pos).getSecondary().equals("1"));
            rank.setText(ranks.get(pos).getPrimary());
            return v;
        }
    }
}
