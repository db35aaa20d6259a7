/* Stand-in for the support library's MediaMetadataCompat (not on Maven Central): wraps the
 * framework's android.media.MediaMetadata. */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

public final class MediaMetadataCompat {
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION;
    public static final String METADATA_KEY_MEDIA_ID = MediaMetadata.METADATA_KEY_MEDIA_ID;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;
    public static final String METADATA_KEY_ALBUM_ART_URI = MediaMetadata.METADATA_KEY_ALBUM_ART_URI;
    public static final String METADATA_KEY_ART_URI = MediaMetadata.METADATA_KEY_ART_URI;
    public static final String METADATA_KEY_DISPLAY_ICON = MediaMetadata.METADATA_KEY_DISPLAY_ICON;
    public static final String METADATA_KEY_DISPLAY_ICON_URI = MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI;

    private final MediaMetadata metadata;

    MediaMetadataCompat(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public MediaMetadata getMediaMetadata() {
        return metadata;
    }

    public String getString(String key) {
        CharSequence text = metadata.getText(key);
        return text == null ? null : text.toString();
    }

    public long getLong(String key) {
        return metadata.getLong(key);
    }

    public Bitmap getBitmap(String key) {
        return metadata.getBitmap(key);
    }

    /**
     * Each call wraps the framework description in a new object, whereas the library's class
     * caches its description and returns the same one.
     */
    public MediaDescriptionCompat getDescription() {
        return new MediaDescriptionCompat(metadata.getDescription());
    }

    public static final class Builder {
        private final MediaMetadata.Builder builder;

        public Builder() {
            builder = new MediaMetadata.Builder();
        }

        public Builder(MediaMetadataCompat source) {
            builder = new MediaMetadata.Builder(source.metadata);
        }

        public Builder putString(String key, String value) {
            builder.putString(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            builder.putLong(key, value);
            return this;
        }

        public Builder putBitmap(String key, Bitmap value) {
            builder.putBitmap(key, value);
            return this;
        }

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(builder.build());
        }
    }
}
