/*
 * Stand-in for Glide's RequestBuilder (an AAR that can't be had here): reads the picture off the
 * main thread, then, on the main thread, tells the listener and puts it, centre- or circle-cropped,
 * into the view; the placeholder shows while loading and on failure.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;

public final class RequestBuilder<R> {

    private final Context context;
    private final String model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<Drawable> listener;

    RequestBuilder(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<R> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder<R> listener(RequestListener<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView view) {
        if (options.getPlaceholder() != 0) {
            view.setImageResource(options.getPlaceholder());
        }
        // Forces centre-crop on the view. Glide leaves the scale type alone and chooses its crop
        // from it.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call reads the picture on a new thread with no cache. An earlier request into the
        // same view is not cancelled, as Glide would cancel it.
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            boolean remote = model != null && model.startsWith("http");
            try {
                if (remote) {
                    try (InputStream in = new URL(model).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else if (model != null) {
                    bitmap = BitmapFactory.decodeFile(model);
                }
            } catch (Exception e) {
                failure = e;
            }
            Bitmap loaded = bitmap == null || !options.isCircleCrop() ? bitmap : circle(bitmap);
            Exception cause = failure;
            mainHandler.post(() -> deliver(view, loaded, cause, remote));
        }).start();
    }

    private void deliver(ImageView view, Bitmap bitmap, Exception failure, boolean remote) {
        if (bitmap == null) {
            GlideException e = new GlideException("Failed to load " + model, failure);
            // The target argument is null here. Glide passes the listener the Target the load goes
            // to.
            if ((listener == null || !listener.onLoadFailed(e, model, null, true)) && options.getPlaceholder() != 0) {
                view.setImageResource(options.getPlaceholder());
            }
            return;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        DataSource source = remote ? DataSource.REMOTE : DataSource.LOCAL;
        if (listener == null || !listener.onResourceReady(drawable, model, null, source, true)) {
            view.setImageDrawable(drawable);
        }
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
