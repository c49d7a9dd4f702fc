/*
 * Checks on a Robolectric-built rank screen that the ranks a local test server returns fill the
 * list, that the on-duty guard's own rank is the one checked, and that the profile photo whose URL
 * sits in preferences is downloaded into the header image.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.R;
import com.brirovio.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.AppHelper;
import app.location.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class GuardRankActivityTest {

    @Test
    public void theServersRanksShowWithTheGuardsOwnCheckedBesideTheStoredPhoto() throws Exception {
        TestServer.start();
        TestServer.guardOnDuty();
        // The photo URL points at the test server, so the activity has to fetch it over HTTP
        // before the image view holds a bitmap.
        PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppHelper.PROFILE_PHOTO, TestServer.BASE_URL + "uploads/client-1.png").apply();

        GuardRankActivity screen = Robolectric.buildActivity(GuardRankActivity.class).setup().get();
        ListView ranks = screen.findViewById(R.id.ranksListView);
        ImageView photo = screen.findViewById(R.id.userProfileImageView);
        // The list and the photo load separately, so waitFor polls until both are done: four rows
        // and a decoded BitmapDrawable.
        TestServer.waitFor(() -> ranks.getCount() == 4 && photo.getDrawable() instanceof BitmapDrawable);

        // A null convertView makes the adapter inflate fresh rows, so these checks do not depend
        // on what the ListView has laid out.
        View first = ranks.getAdapter().getView(0, null, ranks);
        View second = ranks.getAdapter().getView(1, null, ranks);
        assertEquals("Guard", ((TextView) first.findViewById(R.id.commonTextView)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.commonCheckBox)).isChecked());
        assertEquals("Senior guard", ((TextView) second.findViewById(R.id.commonTextView)).getText().toString());
        assertFalse(((CheckBox) second.findViewById(R.id.commonCheckBox)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.noRankFoundTextView).getVisibility());
    }
}
