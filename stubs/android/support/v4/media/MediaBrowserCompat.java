/* Stand-in for the support library's MediaBrowserCompat (not on Maven Central): only its
 * MediaItem, which wraps the framework's android.media.browse.MediaBrowser.MediaItem. */
package android.support.v4.media;

import android.media.browse.MediaBrowser;

public final class MediaBrowserCompat {
    public static class MediaItem {
        public static final int FLAG_BROWSABLE = MediaBrowser.MediaItem.FLAG_BROWSABLE;
        public static final int FLAG_PLAYABLE = MediaBrowser.MediaItem.FLAG_PLAYABLE;

        private final MediaDescriptionCompat description;
        private final MediaBrowser.MediaItem item;

        /**
         * A null description throws NullPointerException here, where the support library throws
         * IllegalArgumentException.
         */
        public MediaItem(MediaDescriptionCompat description, int flags) {
            this.description = description;
            this.item = new MediaBrowser.MediaItem(description.getMediaDescription(), flags);
        }

        public MediaBrowser.MediaItem getMediaItem() {
            return item;
        }

        public MediaDescriptionCompat getDescription() {
            return description;
        }

        public String getMediaId() {
            return item.getMediaId();
        }

        public boolean isBrowsable() {
            return item.isBrowsable();
        }

        public boolean isPlayable() {
            return item.isPlayable();
        }
    }
}
