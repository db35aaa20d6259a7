// Stand-in for ExoPlayer 2's Timeline: the listeners receive it, the app reads nothing from it.
package com.google.android.exoplayer2;

public class Timeline {
    public final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }
}
