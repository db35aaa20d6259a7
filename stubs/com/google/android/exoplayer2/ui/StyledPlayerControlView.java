// Stand-in for ExoPlayer 2's StyledPlayerControlView: only its visibility listener is used.
package com.google.android.exoplayer2.ui;

public class StyledPlayerControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
