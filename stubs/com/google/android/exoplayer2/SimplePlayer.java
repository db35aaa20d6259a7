// Stand-in for the player that ExoPlayer 2's ExoPlayer.Builder builds. Nothing is decoded or
// rendered: prepare() really fetches the media item's URI through the data source factory (with
// its request properties), reads an HLS playlist's subtitle renditions and duration, asks the ads
// loader for the ad tag's ad, and then keeps player state (ready, playing, position from the
// clock, ad playing, ended, source error) and tells the listeners on the main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SimplePlayer implements ExoPlayer {
    static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");

    /**
     * Listeners always run on the main thread here; ExoPlayer delivers them on the looper of the
     * thread that built the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private boolean released;
    private boolean live;
    private Object manifest;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long positionSetAt;
    private long adEndsAt;
    private boolean playingAd;
    private final Runnable tick = this::tick;

    SimplePlayer(Context context, DefaultMediaSourceFactory mediaSourceFactory) {
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        // Only the item is stored, so the old position and manifest remain until prepare() loads
        // again, whereas ExoPlayer starts a new item from position 0.
        this.mediaItem = mediaItem;
    }

    @Override
    public void prepare() {
        // ExoPlayer ignores prepare() unless the player is idle; in this stub each call starts
        // another load.
        if (mediaItem == null || released) return;
        loading = true;
        setState(STATE_BUFFERING);
        MediaItem item = mediaItem;
        new Thread(() -> {
            try {
                Object[] loaded = load(item.localConfiguration.uri);
                long adMs = 0;
                MediaItem.AdsConfiguration ads = item.localConfiguration.adsConfiguration;
                if (ads != null && mediaSourceFactory.getAdsLoaderProvider() != null) {
                    AdsLoader adsLoader = mediaSourceFactory.getAdsLoaderProvider().getAdsLoader(ads);
                    adMs = adsLoader.loadAd(ads.adTagUri);
                }
                long adDurationMs = adMs;
                handler.post(() -> onLoaded(loaded, adDurationMs));
            } catch (IOException e) {
                handler.post(() -> onSourceError(e));
            }
        }).start();
    }

    /** Returns the manifest (or null), the duration in ms and whether the stream is live. */
    private Object[] load(Uri uri) throws IOException {
        String body = mediaSourceFactory.getDataSourceFactory().read(uri.toString());
        if (!body.startsWith("#EXTM3U")) {
            return new Object[] {null, TIME_UNSET, false};
        }
        HlsManifest hlsManifest = null;
        String media = body;
        // Only the first variant listed is loaded; ExoPlayer chooses among variants by bandwidth.
        if (body.contains("#EXT-X-STREAM-INF")) {
            List<HlsMultivariantPlaylist.Rendition> subtitles = new ArrayList<>();
            String variant = null;
            boolean nextIsVariant = false;
            for (String line : body.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=SUBTITLES")) {
                    Matcher m = NAME.matcher(line);
                    if (m.find()) subtitles.add(new HlsMultivariantPlaylist.Rendition(m.group(1)));
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    nextIsVariant = true;
                } else if (nextIsVariant && !line.isEmpty() && !line.startsWith("#") && variant == null) {
                    variant = line;
                }
            }
            hlsManifest = new HlsManifest(new HlsMultivariantPlaylist(subtitles));
            if (variant == null) throw new IOException("No variant in " + uri);
            String variantUrl = java.net.URI.create(uri.toString()).resolve(variant).toString();
            media = mediaSourceFactory.getDataSourceFactory().read(variantUrl);
        }
        double seconds = 0;
        Matcher m = EXTINF.matcher(media);
        while (m.find()) seconds += Double.parseDouble(m.group(1));
        Object result = hlsManifest != null ? hlsManifest : new HlsManifest(
                new HlsMultivariantPlaylist(new ArrayList<>()));
        return new Object[] {result, (long) (seconds * 1000), !media.contains("#EXT-X-ENDLIST")};
    }

    private void onLoaded(Object[] loaded, long adDurationMs) {
        if (released) return;
        manifest = loaded[0];
        durationMs = (Long) loaded[1];
        live = (Boolean) loaded[2];
        loading = false;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (released) return;
            listener.onTimelineChanged(new Timeline(durationMs), TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
        }
        if (adDurationMs > 0) {
            playingAd = true;
            adEndsAt = SystemClock.elapsedRealtime() + adDurationMs;
        }
        setState(STATE_READY);
        handler.postDelayed(tick, 250);
    }

    private void onSourceError(IOException e) {
        if (released) return;
        loading = false;
        setState(STATE_IDLE);
        PlaybackException error = new PlaybackException("Source error", e);
        for (Listener listener : new ArrayList<>(listeners)) {
            if (released) return;
            listener.onPlayerError(error);
        }
    }

    private void tick() {
        if (released) return;
        long now = SystemClock.elapsedRealtime();
        if (playingAd && now >= adEndsAt) {
            playingAd = false;
            positionSetAt = now;
            dispatchEvents();
        }
        if (!live && durationMs > 0 && isPlaying() && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        }
        if (!released && state == STATE_READY) handler.postDelayed(tick, 250);
    }

    private void setState(int newState) {
        freezePosition();
        state = newState;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (released) return;
            listener.onPlaybackStateChanged(state);
            if (released) return;
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        dispatchEvents();
    }

    private void dispatchEvents() {
        // Each change gets its own onEvents call with an empty Events; ExoPlayer gathers a round
        // of changes and records which ones happened.
        Events events = new Events();
        for (Listener listener : new ArrayList<>(listeners)) {
            if (released) return;
            listener.onEvents(this, events);
        }
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionSetAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        freezePosition();
        this.playWhenReady = playWhenReady;
        for (Listener listener : new ArrayList<>(listeners)) {
            if (released) return;
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        dispatchEvents();
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isPlayingAd() {
        return playingAd;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        long max = durationMs > 0 ? durationMs : Long.MAX_VALUE;
        this.positionMs = Math.min(Math.max(0, positionMs), max);
        positionSetAt = SystemClock.elapsedRealtime();
        dispatchEvents();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        // During an ad the frozen content position is returned; ExoPlayer reports the position
        // within the ad there, and getDuration gives the ad's duration.
        if (isPlaying() && !playingAd) position += SystemClock.elapsedRealtime() - positionSetAt;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getSeekBackIncrement() {
        return 5000;
    }

    @Override
    public long getSeekForwardIncrement() {
        return 15000;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
