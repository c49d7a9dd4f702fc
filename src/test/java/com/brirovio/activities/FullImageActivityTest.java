package com.brirovio.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brirovio.R;
import com.brirovio.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

import app.location.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

    @Test
    public void thePictureLoadsAndDownloadAsksForItsFile() throws Exception {
        TestServer.start();
        String url = TestServer.BASE_URL + "uploads/client-3.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class)
                .putExtra(AppHelper.ATTACHMENT_IMAGE, url);

        FullImageActivity screen = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        View progress = screen.findViewById(R.id.progressBar);
        // Picasso hands its results on in batches a moment apart, so the clock has to run.
        TestServer.waitFor(() -> {
            // Each poll of waitFor moves the main looper's clock 50 ms forward.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return progress.getVisibility() == View.GONE;
        });
        assertEquals(64, ((ImageView) screen.findViewById(R.id.attachmentImageView)).getDrawable().getIntrinsicWidth());

        shadowOf(screen).clickMenuItem(0);

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        // The request's title is the last path segment of the URL.
        assertEquals("client-3.png", request.getTitle().toString());
        assertEquals(url, request.getUri().toString());
    }
}
