/*
 * Loads an image into an ImageView through a builder chain that ends in into. For an empty URL,
 * into shows the error image at once. Otherwise it shows the placeholder, fetches the image on a
 * new thread and posts the result to the main thread. A file path is used when the URL has no
 * "://"; anything else is an OkHttp GET. A per-view token in LATEST makes a later into call on the
 * same view win over an earlier one that finishes last.
 */
package com.app.base.data.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import com.bumptech.glide.request.RequestOptions;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's image loader (Glide can't be had here): shows the placeholder, then fetches the URL over
 * OkHttp (or reads the image file) and shows the image, or the error image when there is none.
 */
public final class ImageLoader {

    /**
     * One client is shared by all loads, so OkHttp can reuse its connections instead of creating
     * them for each image.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The latest request for each view; touched on the main thread only. */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private String url;
    private int placeholder;
    /**
     * This is zero when not set, so setImageResource(0) then clears the view instead of showing an
     * image.
     */
    private int error;
    private RequestOptions options;

    private ImageLoader() {}

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    /** Images are always shown as bitmaps here. */
    public ImageLoader asBitmap() {
        return this;
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int id) {
        placeholder = id;
        return this;
    }

    public ImageLoader error(int id) {
        error = id;
        return this;
    }

    public ImageLoader apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        if (options != null && options.isCircle()) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setOval(0, 0, v.getWidth(), v.getHeight());
                }
            });
            view.setClipToOutline(true);
        }
        // A fresh object serves as the token, and its identity is what gets compared when the
        // result comes back.
        Object request = new Object();
        LATEST.put(view, request);
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(error);
            return;
        }
        view.setImageResource(placeholder);
        new Thread(() -> {
            Bitmap bitmap = null;
            // A plain path such as /sdcard/a.png is decoded as a file; anything with a scheme is
            // downloaded.
            if (!url.contains("://")) {
                bitmap = BitmapFactory.decodeFile(url);
            } else {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } catch (Exception ignored) {
                    // shown as the error image below
                }
            }
            // The result is copied into an effectively final local so that the posted lambda can
            // capture it.
            Bitmap image = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                // If into was called again for this view in the meantime, this older result is
                // dropped so it cannot overwrite the newer image.
                if (LATEST.get(view) != request) {
                    return;
                }
                if (image != null) {
                    view.setImageBitmap(image);
                } else {
                    view.setImageResource(error);
                }
            });
        }).start();
    }
}
