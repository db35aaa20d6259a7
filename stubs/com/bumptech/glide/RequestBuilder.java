// Stand-in for Glide's RequestBuilder: into() really fetches the URL on a background thread,
// decodes it, applies the transformation and, on the main thread, tells the listener and sets
// the image on the view unless the listener handled it. Nothing is cached.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RequestBuilder<T> {
    private static final BitmapPool POOL = new BitmapPool() {};
    private final View view;
    private final String url;
    private RequestListener<T> listener;
    private BitmapTransformation transformation;
    private int width = Target.SIZE_ORIGINAL;
    private int height = Target.SIZE_ORIGINAL;

    RequestBuilder(View view, String url) {
        this.view = view;
        this.url = url;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder<T> transform(BitmapTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * The strategy is ignored and nothing is cached in this stub; Glide uses it to decide what
     * goes in its disk cache.
     */
    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public void into(ImageView imageView) {
        // The listener gets this empty Target, not the view's target that Glide passes.
        Target<T> target = new Target<T>() {};
        // Unlike Glide, an earlier load into the same view is not cancelled, so an older result
        // may be set after a newer one.
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    throw new java.io.IOException("Response code " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) throw new java.io.IOException("Not an image: " + url);
                if (transformation != null) {
                    bitmap = transformation.apply(POOL, bitmap,
                            width == Target.SIZE_ORIGINAL ? bitmap.getWidth() : width,
                            height == Target.SIZE_ORIGINAL ? bitmap.getHeight() : height);
                }
            } catch (Exception e) {
                failure = e;
            }
            Bitmap result = bitmap;
            Exception error = failure;
            view.post(() -> {
                if (error != null) {
                    if (listener != null) {
                        listener.onLoadFailed(new GlideException(error.toString()), url, target, true);
                    }
                    return;
                }
                Drawable drawable = new BitmapDrawable(imageView.getResources(), result);
                if (listener == null || !listener.onResourceReady((T) drawable, url, target, DataSource.REMOTE, true)) {
                    imageView.setImageDrawable(drawable);
                }
            });
        }).start();
    }
}
