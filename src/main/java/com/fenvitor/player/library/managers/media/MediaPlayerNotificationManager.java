package com.fenvitor.player.library.managers.media;

/** The playing state of the player's notification; set while the phone's notification shows. */
public class MediaPlayerNotificationManager {
    public static MediaPlayerNotificationManager instance;

    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void forceOnPlayStart() {
        playing = true;
    }
}
