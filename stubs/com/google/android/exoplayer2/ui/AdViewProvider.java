// Stand-in for ExoPlayer 2's AdViewProvider: the view that ads would be shown over.
package com.google.android.exoplayer2.ui;

public interface AdViewProvider {
}
