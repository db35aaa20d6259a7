// Stand-in for ExoPlayer 2's Player: the state constants, the listener callbacks the app overrides
// and the calls it makes; the player itself is not rebuilt (see ExoPlayer).
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;

    /** One round of changes, as listeners receive it in onEvents; the app reads the player. */
    final class Events {
    }

    interface Listener {
        default void onTimelineChanged(Timeline timeline, int reason) {}

        default void onPlaybackStateChanged(int playbackState) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayerError(PlaybackException error) {}

        default void onEvents(Player player, Events events) {}

        default void onSeekBackIncrementChanged(long seekBackIncrementMs) {}

        default void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}
    }

    void addListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void setPlayWhenReady(boolean playWhenReady);

    void play();

    void pause();

    boolean isPlaying();

    boolean isLoading();

    boolean isPlayingAd();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    long getSeekBackIncrement();

    long getSeekForwardIncrement();

    /** Seeks back by this player's seek back increment, not before 0. */
    default void seekBack() {
        seekTo(Math.max(0, getCurrentPosition() - getSeekBackIncrement()));
    }

    /** Seeks forward by this player's seek forward increment. */
    default void seekForward() {
        seekTo(getCurrentPosition() + getSeekForwardIncrement());
    }

    Object getCurrentManifest();

    void release();
}
