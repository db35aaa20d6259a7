/* Stand-in for the support library's MediaControllerCompat (not on Maven Central): a controller of
 * a session in this process, whose transport controls call the session's callback. */
package android.support.v4.media.session;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

public final class MediaControllerCompat {
    private final MediaSessionCompat session;

    MediaControllerCompat(MediaSessionCompat session) {
        this.session = session;
    }

    public PlaybackStateCompat getPlaybackState() {
        return session.playbackState;
    }

    public MediaMetadataCompat getMetadata() {
        return session.metadata;
    }

    public Bundle getExtras() {
        return session.extras;
    }

    public void addQueueItem(MediaDescriptionCompat description) {
        // There is no check that the session handles queue commands, where the support library
        // throws UnsupportedOperationException.
        callback().onAddQueueItem(description);
    }

    public void removeQueueItem(MediaDescriptionCompat description) {
        callback().onRemoveQueueItem(description);
    }

    public TransportControls getTransportControls() {
        return new TransportControls();
    }

    private MediaSessionCompat.Callback callback() {
        return session.callback != null ? session.callback : new MediaSessionCompat.Callback();
    }

    /**
     * Commands run the session's callback at once on the caller's thread, not later on the
     * session's handler thread as in the support library.
     */
    public final class TransportControls {
        public void prepare() {
            callback().onPrepare();
        }

        public void play() {
            callback().onPlay();
        }

        public void playFromMediaId(String mediaId, Bundle extras) {
            callback().onPlayFromMediaId(mediaId, extras == null ? new Bundle() : extras);
        }

        public void playFromSearch(String query, Bundle extras) {
            callback().onPlayFromSearch(query, extras == null ? new Bundle() : extras);
        }

        public void pause() {
            callback().onPause();
        }

        public void stop() {
            callback().onStop();
        }

        public void seekTo(long position) {
            callback().onSeekTo(position);
        }

        public void skipToNext() {
            callback().onSkipToNext();
        }

        public void skipToPrevious() {
            callback().onSkipToPrevious();
        }

        public void skipToQueueItem(long id) {
            callback().onSkipToQueueItem(id);
        }

        public void sendCustomAction(String action, Bundle args) {
            callback().onCustomAction(action, args == null ? new Bundle() : args);
        }
    }
}
