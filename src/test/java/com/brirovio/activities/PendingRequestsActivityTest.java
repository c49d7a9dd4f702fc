/*
 * Tests the list of pending alerts a guard on duty sees, against a TestServer that setup starts
 * with one guard logged in. Each test raises panics on the server, opens the screen and waits for
 * the expected row count. It then drives paging by scrolling, accept and decline by clicking row
 * buttons, and refresh by a synthetic pull gesture. A final test taps a row to reach the profile
 * screen. The static helpers take any Activity, and list falls back to the accepted list's view
 * id, so they work on either list screen.
 */
package com.brirovio.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.Host;
import com.brirovio.R;
import com.brirovio.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.GuardDetails;

@RunWith(RobolectricTestRunner.class)
public class PendingRequestsActivityTest {

    private String guardId;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        Host.prepare();
        guardId = TestServer.guardOnDuty();
    }

    private void raise(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Client ids cycle 1 to 3, the second value cycles 1 to 6, and each alert sits 0.01
            // degree further south; for i = 4 that is client "2", "5" and latitude -26.24.
            TestServer.raisePanic(String.valueOf(1 + i % 3), String.valueOf(1 + i % 6), -26.2 - i / 100.0, 28.04);
        }
    }

    /** Opens the screen and waits for its first page. */
    private static PendingRequestsActivity open(int rows) throws Exception {
        PendingRequestsActivity screen = Robolectric.buildActivity(PendingRequestsActivity.class).setup().get();
        // The first page loads asynchronously, so this wait only passes once the row count equals
        // rows.
        TestServer.waitFor(() -> list(screen).getCount() == rows);
        return screen;
    }

    static ListView list(Activity screen) {
        View list = screen.findViewById(R.id.pendingReqRecyclerView);
        return (ListView) (list != null ? list : screen.findViewById(R.id.acceptedReqRecyclerView));
    }

    static View row(Activity screen, int position) {
        ListView list = list(screen);
        // Asking the adapter for a fresh view with a null convertView gives a row for any
        // position, even one not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger pulls the list down from its top. */
    static void pullDown(Activity screen) {
        int[] at = new int[2];
        list(screen).getLocationInWindow(at);
        float x = at[0] + 20;
        float y = at[1] + 20;
        // The pull is 200 dp converted to pixels, so the gesture covers the same distance at any
        // screen density.
        float pull = 200 * screen.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // Down, halfway move and up at 0, 50 and 100 ms form one drag that starts 20 pixels inside
        // the list's top-left corner.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + pull / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + pull, 0));
    }

    /** The list is scrolled to its last row. */
    static void scrollToEnd(Activity screen) {
        list(screen).setSelection(list(screen).getCount() - 1);
        // Idling the main looper runs the work the selection change posted, such as a request for
        // the next page.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theFirstPageLoadsAndScrollingToTheEndLoadsTheNext() throws Exception {
        raise(11);
        PendingRequestsActivity screen = open(10);
        // The extra idle lets posted work run first, so a count of 10 shows the first page holds
        // ten rows even with eleven alerts raised.
        shadowOf(getMainLooper()).idle();
        assertEquals(10, list(screen).getCount());

        scrollToEnd(screen);
        TestServer.waitFor(() -> list(screen).getCount() == 11);
    }

    @Test
    public void answeringARowAfterLaterPagesLoadedLoadsNoPageAgain() throws Exception {
        // 25 alerts arrive as pages of 10, 10 and 5, which the two scrolls below load in turn.
        raise(25);
        PendingRequestsActivity screen = open(10);
        scrollToEnd(screen);
        TestServer.waitFor(() -> list(screen).getCount() == 20);
        scrollToEnd(screen);
        TestServer.waitFor(() -> list(screen).getCount() == 25);

        row(screen, 0).findViewById(R.id.declineLayout).performClick();
        TestServer.waitFor(() -> list(screen).getCount() == 24);
        // After the decline, two more scrolls to the end, each followed by half a second of
        // waiting, give the screen the chance to fetch a page again before the rows are checked.
        for (int i = 0; i < 2; i++) {
            scrollToEnd(screen);
            long until = System.currentTimeMillis() + 500;
            TestServer.waitFor(() -> System.currentTimeMillis() > until);
        }

        List<GuardDetails> rows = Host.read(screen, "requests");
        assertEquals(24, rows.size());
        // Counting distinct panic ids catches a repeated row even when the row count alone happens
        // to match.
        assertEquals(24, rows.stream().map(GuardDetails::getPanicId).distinct().count());
    }

    @Test
    public void acceptAndDeclineUpdateTheServerAndRemoveTheirRow() throws Exception {
        raise(2);
        PendingRequestsActivity screen = open(2);
        JSONArray pending = TestServer.alerts(guardId).getJSONArray("pending");

        row(screen, 0).findViewById(R.id.acceptLayout).performClick();
        TestServer.waitFor(() -> list(screen).getCount() == 1);
        assertEquals(pending.getJSONObject(0).getString("panic_id"),
                TestServer.alerts(guardId).getJSONArray("accepted").getJSONObject(0).getString("panic_id"));
        // With one row left, the empty-list message stays hidden; it shows once the last row is
        // declined.
        assertEquals(View.GONE, screen.findViewById(R.id.nothingHereTextView).getVisibility());

        row(screen, 0).findViewById(R.id.declineLayout).performClick();
        TestServer.waitFor(() -> list(screen).getCount() == 0);
        assertEquals(0, TestServer.alerts(guardId).getJSONArray("pending").length());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothingHereTextView).getVisibility());
    }

    @Test
    public void pullingToRefreshReloadsFromTheFirstPage() throws Exception {
        raise(2);
        PendingRequestsActivity screen = open(2);
        String taken = TestServer.alerts(guardId).getJSONArray("pending").getJSONObject(0).getString("panic_id");
        // Setting this alert to status "1" on the server is followed by two new panics, and the
        // refresh is then expected to show 2 - 1 + 2 = 3 rows.
        TestServer.call("panicalerts/updateAcceptRejectPanicAlerts", "panic_id", taken, "status", "1");
        raise(2);

        pullDown(screen);
        TestServer.waitFor(() -> list(screen).getCount() == 3);

        for (int i = 0; i < 3; i++) {
            assertFalse(((TextView) row(screen, i).findViewById(R.id.titleTextView)).getText().toString().isEmpty());
        }
    }

    @Test
    public void tappingARowOpensTheClientsProfile() throws Exception {
        raise(1);
        PendingRequestsActivity screen = open(1);

        row(screen, 0).findViewById(R.id.rootLayout).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProfileActivityV2.class.getName(), next.getComponent().getClassName());
        GuardDetails request = (GuardDetails) next.getSerializableExtra("request");
        assertEquals("Thandi", request.getFirstName());
        // The default of true makes this check fail unless the extra is present and false.
        assertFalse(next.getBooleanExtra("is_from_accepted", true));
    }
}
