// Stand-in for Glide's BitmapPool; the stand-in reuses no bitmaps.
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface BitmapPool {
}
