/*
 * Carries one playback position in seconds, as PlayerManager's progress task measures it.
 */
package com.fenvitor.player.library.managers.media;

public class ProgressEvent {
    /** In seconds. */
    private final double progress;

    public ProgressEvent(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }
}
