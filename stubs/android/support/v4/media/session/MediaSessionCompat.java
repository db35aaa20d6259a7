/* Stand-in for the support library's MediaSessionCompat (not on Maven Central): keeps the
 * session's state in this process; its controller's transport controls call the callback. */
package android.support.v4.media.session;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = 1;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = 2;

    private final Token token = new Token();
    private final MediaControllerCompat controller = new MediaControllerCompat(this);
    Callback callback;
    Bundle extras;
    MediaMetadataCompat metadata;
    PlaybackStateCompat playbackState;
    private int flags;
    private boolean active;

    /**
     * Context and tag are ignored, where the support library throws IllegalArgumentException for a
     * null context or an empty tag.
     */
    public MediaSessionCompat(Context context, String tag) {
    }

    public Token getSessionToken() {
        return token;
    }

    public MediaControllerCompat getController() {
        return controller;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        this.playbackState = state;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Only clears the active flag, where the support library frees the session for good.
     */
    public void release() {
        active = false;
    }

    /** Identifies this session to the browser service. */
    public static final class Token {
    }

    public static class Callback {
        public void onPrepare() {
        }

        public void onPlay() {
        }

        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        public void onPlayFromSearch(String query, Bundle extras) {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onSeekTo(long position) {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onSkipToQueueItem(long id) {
        }

        public void onCustomAction(String action, Bundle extras) {
        }

        public void onAddQueueItem(MediaDescriptionCompat description) {
        }

        public void onRemoveQueueItem(MediaDescriptionCompat description) {
        }
    }

    public static final class QueueItem {
        private final MediaDescriptionCompat description;
        private final long id;

        /**
         * Accepts a null description or any id, where the support library throws
         * IllegalArgumentException for a null description or the id -1.
         */
        public QueueItem(MediaDescriptionCompat description, long id) {
            this.description = description;
            this.id = id;
        }

        public MediaDescriptionCompat getDescription() {
            return description;
        }

        public long getQueueId() {
            return id;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof QueueItem && ((QueueItem) other).id == id
                    && ((QueueItem) other).description == description;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(id);
        }
    }
}
