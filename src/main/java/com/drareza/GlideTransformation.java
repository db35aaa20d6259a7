package com.drareza;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops one thumbnail out of a "5x4_320x180" tile: 5 columns and 4 rows of thumbnails, one every
 * 10,000 ms, so a tile covers the 200,000 ms that AkamaiActivity.calculateTileNumber spaces tiles
 * by. The position is the offset inside the tile, from getCurrentThumbnailPosition.
 */
public class GlideTransformation extends BitmapTransformation {
    private static final int COLUMNS = 5;
    private static final int ROWS = 4;
    private static final long THUMBNAIL_MS = 10000;
    private final long thumbnailPos;

    public GlideTransformation(long thumbnailPos) {
        this.thumbnailPos = thumbnailPos;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int index = (int) (thumbnailPos / THUMBNAIL_MS);
        int width = toTransform.getWidth() / COLUMNS;
        int height = toTransform.getHeight() / ROWS;
        return Bitmap.createBitmap(toTransform, (index % COLUMNS) * width, (index / COLUMNS) * height,
                width, height);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("GlideTransformation" + thumbnailPos).getBytes(StandardCharsets.UTF_8));
    }
}
