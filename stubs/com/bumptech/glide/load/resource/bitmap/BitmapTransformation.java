// Stand-in for Glide's BitmapTransformation: turns the loaded bitmap into the one shown.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public abstract class BitmapTransformation {
    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    /**
     * Unlike Glide, the sizes reach transform() without its check for valid dimensions.
     */
    public Bitmap apply(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transform(pool, toTransform, outWidth, outHeight);
    }

    public abstract void updateDiskCacheKey(MessageDigest messageDigest);
}
