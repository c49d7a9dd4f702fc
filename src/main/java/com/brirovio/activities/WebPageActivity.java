/*
 * Shows the URL passed in the "web_url" extra in an AdvancedWebView, with a progress bar shown
 * from page start until the page finishes or fails. The activity passes back presses, activity
 * results and its lifecycle to the web view, and opens a download request in FullImageActivity
 * instead of downloading it.
 */
package com.brirovio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.widget.ContentLoadingProgressBar;

import com.brirovio.R;

import app.base.BaseActivity;
import app.location.AppHelper;
import app.location.StringUtils;

import im.delight.android.webview.AdvancedWebView;

public class WebPageActivity extends BaseActivity implements AdvancedWebView.Listener
{
    /**
     * Launches the screen for a URL through the same "web_url" extra that onCreate reads.
     */
    public static void start(Context context, String url)
    {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("web_url", url);
        context.startActivity(intent);
    }

    private AdvancedWebView webView;
    private ContentLoadingProgressBar progressBar;

    /**
     * Any exception from the progress bar is ignored so a callback cannot crash the page.
     */
    private void hideProgress()
    {
        try{
            progressBar.hide();
        }catch (Exception exc){}
    }
    private void showProgress()
    {
        try{
            progressBar.show();
        }catch (Exception exc){}
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        hideProgress();
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showProgress();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // The download URL is passed to FullImageActivity as an image to show, whatever its MIME
        // type.
        Intent intent = new Intent(this, FullImageActivity.class);
        intent.putExtra(AppHelper.ATTACHMENT_IMAGE, url);
        startActivity(intent);
    }

    @Override
    public void onPageFinished(String url) {
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passed to the web view so results of activities it started reach it.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when the web view does not consume the back press itself, for
        // example by going back in its history.
        if (webView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        webView = (AdvancedWebView) findViewById(R.id.webView);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressBar);

        webView.setListener(this, this);
        showProgress();
        // A missing extra becomes an empty string before loading.
        webView.loadUrl(StringUtils.nullToEmpty(getIntent().getStringExtra("web_url")));
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own teardown.
        webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
