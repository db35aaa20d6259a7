/*
 * Loads artwork for a URL and hands a large bitmap and an icon-sized one to a listener. fetch
 * answers from the in-memory cache on the caller's thread when it can. Otherwise it reads the
 * image on a new thread, through the content resolver for content URIs or over the network for
 * others. It scales the image twice and posts back to the main thread, where the pair is cached
 * and the listener is called.
 */
package com.fenvitor.player.library.auto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.fenvitor.player.library.managers.application.ApplicationManager;

import java.io.InputStream;
import java.net.URL;

/** Downloads art, scales it to an art bitmap and an icon, and keeps recent ones in memory. */
public class AlbumArtCache {
    private static final String TAG = "AlbumArtCache";
    private static final int MAX_ART_SIZE = 800;
    private static final int MAX_ICON_SIZE = 128;
    private static AlbumArtCache instance;

    /**
     * Counts entries, not bytes: up to 20 URLs, each holding the art bitmap at index 0 and the
     * icon at index 1.
     */
    private final LruCache<String, Bitmap[]> cache = new LruCache<>(20);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface FetchListener {
        void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
    }

    public static synchronized AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
        }
        return instance;
    }

    /**
     * On a failed read or undecodable data the listener is never called; two fetches of the same
     * uncached URL each start their own download.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap[] cached = cache.get(artUrl);
        if (cached != null) {
            listener.onFetched(artUrl, cached[0], cached[1]);
            return;
        }
        new Thread(() -> {
            Uri uri = Uri.parse(artUrl);
            // Content URIs need the context that ApplicationManager.setContext stored; before
            // that, getContext is null and the call ends in the catch.
            try (InputStream in = "content".equals(uri.getScheme())
                    ? ApplicationManager.getInstance().getContext().getContentResolver().openInputStream(uri)
                    : new URL(artUrl).openStream()) {
                Bitmap source = BitmapFactory.decodeStream(in);
                if (source == null) {
                    Log.w(TAG, "not an image: " + artUrl);
                    return;
                }
                final Bitmap[] bitmaps = {scale(source, MAX_ART_SIZE), scale(source, MAX_ICON_SIZE)};
                handler.post(() -> {
                    cache.put(artUrl, bitmaps);
                    listener.onFetched(artUrl, bitmaps[0], bitmaps[1]);
                });
            } catch (Exception e) {
                Log.e(TAG, "failed to fetch " + artUrl, e);
            }
        }).start();
    }

    /**
     * Shrinks the bitmap to fit a maxSize square and keeps the aspect ratio. A 1600x900 source
     * with 800 gives factor min(0.5, 0.89) = 0.5 and 800x450; with 128 it gives 0.08 and 128x72. A
     * source already within bounds comes back as the same object, so art and icon can be one
     * bitmap.
     */
    private static Bitmap scale(Bitmap source, int maxSize) {
        double factor = Math.min((double) maxSize / source.getWidth(), (double) maxSize / source.getHeight());
        if (factor >= 1) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, (int) (source.getWidth() * factor),
                (int) (source.getHeight() * factor), true);
    }
}
