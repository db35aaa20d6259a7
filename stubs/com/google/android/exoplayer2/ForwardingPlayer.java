// Stand-in for ExoPlayer 2's ForwardingPlayer: every call goes to the wrapped player, except the
// ones a subclass overrides. seekBack/seekForward use this player's own increments.
package com.google.android.exoplayer2;

public class ForwardingPlayer implements Player {
    private final Player player;

    public ForwardingPlayer(Player player) {
        this.player = player;
    }

    /**
     * Unlike ExoPlayer, the listener is not wrapped, so onEvents receives the inner player rather
     * than this one.
     */
    @Override public void addListener(Listener listener) { player.addListener(listener); }
    @Override public void setMediaItem(MediaItem mediaItem) { player.setMediaItem(mediaItem); }
    @Override public void prepare() { player.prepare(); }
    @Override public void setPlayWhenReady(boolean playWhenReady) { player.setPlayWhenReady(playWhenReady); }
    @Override public void play() { player.play(); }
    @Override public void pause() { player.pause(); }
    @Override public boolean isPlaying() { return player.isPlaying(); }
    @Override public boolean isLoading() { return player.isLoading(); }
    @Override public boolean isPlayingAd() { return player.isPlayingAd(); }
    @Override public int getPlaybackState() { return player.getPlaybackState(); }
    @Override public void seekTo(long positionMs) { player.seekTo(positionMs); }
    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }
    @Override public long getDuration() { return player.getDuration(); }
    /**
     * seekBack and seekForward are not forwarded in this stub; the Player defaults use these
     * increments instead.
     */
    @Override public long getSeekBackIncrement() { return player.getSeekBackIncrement(); }
    @Override public long getSeekForwardIncrement() { return player.getSeekForwardIncrement(); }
    @Override public Object getCurrentManifest() { return player.getCurrentManifest(); }
    @Override public void release() { player.release(); }
}
