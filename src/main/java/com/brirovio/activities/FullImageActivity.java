/*
 * Displays the image from the ATTACHMENT_IMAGE extra in a GestureImageView loaded through Picasso,
 * hiding the spinner whether loading succeeds or fails. A Download menu action hands the same URL
 * to the system DownloadManager, which saves it into the public Downloads folder.
 */
package com.brirovio.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.brirovio.R;
import com.brirovio.android.GestureImageView;

import app.location.AppHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullImageActivity extends AppCompatActivity {

    private GestureImageView imageView;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;

    /**
     * The file name is the text after the last "/", so a URL ending in "/files/pic.jpg" saves as
     * "pic.jpg". A string with no "/" is used whole because lastIndexOf returns -1.
     */
    private void downloadImage(String imageUrl){
        Uri downloadUri = Uri.parse(imageUrl);

        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Allows Wi-Fi or mobile data but not roaming. The download shows in the Downloads UI and
        // posts a notification that stays after it completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(fileName)
                .setDescription("Downloading " + fileName)
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_view);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attachment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageView = (GestureImageView) findViewById(R.id.attachmentImageView);

        String attachImage = getIntent().getStringExtra(AppHelper.ATTACHMENT_IMAGE);

        // The spinner is hidden in both callbacks so it does not stay on screen after a failed
        // load.
        RequestCreator request = Picasso.with(FullImageActivity.this).load(attachImage);
        request.noFade();
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses item id 0 and order 9. onOptionsItemSelected treats any item other than home as
        // this download action.
        MenuItem addMenuItem = menu.add(0, 0, 9, "Download");

        addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addMenuItem.setIcon(R.drawable.ic_download);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back. Any other item reads the attachment extra again and starts the download.
        if(item.getItemId() == android.R.id.home){

            onBackPressed();

        }else{
            String attachImage = getIntent().getStringExtra(AppHelper.ATTACHMENT_IMAGE);
            downloadImage(attachImage);
        }
        return super.onOptionsItemSelected(item);
    }
}
