/*
 * Checks WebPageActivity under Robolectric by calling the client and listeners the activity set on
 * its WebView directly. The first test fires the download listener and expects FullImageActivity
 * to start with the download URL. The second opens the screen through WebPageActivity.start and
 * checks that the chat URL is loaded and that the progress bar shows while the page loads. It then
 * checks that back steps through the WebView's history before it finishes the activity.
 */
package com.brirovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirovio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.location.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    private static final String CHAT = AppHelper.BASE_URL + "chat/guardWithControlRoomChat?guard_id=4&user_id=30";
    private static final String OTHER = AppHelper.BASE_URL + "clients/trackClient?client_id=2";

    @Test
    public void aDownloadInTheChatPageOpensTheFullImageScreen() {
        WebPageActivity screen = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra("web_url", CHAT)).setup().get();
        String attachment = AppHelper.BASE_URL + "uploads/client-1.png";

        // The shadow returns the download listener that the activity registered, so the test can
        // start a PNG download the way the chat page would.
        shadowOf((WebView) screen.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart(attachment, "Mozilla/5.0", "attachment; filename=client-1.png", "image/png", 120);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(attachment, next.getStringExtra(AppHelper.ATTACHMENT_IMAGE));
    }

    @Test
    public void thePageLoadsWithItsProgressAndBackGoesBackInItsHistoryFirst() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent that start hands to the opener is captured and used to build the screen, so
        // the page URL reaches the activity the same way it does in the app.
        WebPageActivity.start(opener, CHAT);
        WebPageActivity screen = Robolectric.buildActivity(WebPageActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        View progress = screen.findViewById(R.id.progressBar);
        ShadowWebView page = shadowOf(webView);
        WebViewClient client = page.getWebViewClient();

        assertEquals(CHAT, page.getLastLoadedUrl());
        client.onPageStarted(webView, CHAT, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, CHAT);
        assertEquals(View.GONE, progress.getVisibility());

        // After two entries the current page is OTHER, so the first back goes to CHAT and keeps
        // the screen open. With CHAT the only entry left, the second back finishes the screen.
        page.pushEntryToHistory(CHAT);
        page.pushEntryToHistory(OTHER);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(CHAT, webView.getUrl());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
