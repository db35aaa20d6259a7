/* Stand-in for the support library's MediaDescriptionCompat (not on Maven Central): wraps the
 * framework's android.media.MediaDescription. */
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;

public final class MediaDescriptionCompat {
    private final MediaDescription description;

    MediaDescriptionCompat(MediaDescription description) {
        this.description = description;
    }

    public MediaDescription getMediaDescription() {
        return description;
    }

    public String getMediaId() {
        return description.getMediaId();
    }

    public CharSequence getTitle() {
        return description.getTitle();
    }

    public CharSequence getDescription() {
        return description.getDescription();
    }

    public Uri getMediaUri() {
        return description.getMediaUri();
    }

    public Uri getIconUri() {
        return description.getIconUri();
    }

    /**
     * Descriptions made by this stub's Builder always give null here, because the Builder has no
     * setIconBitmap as the library's Builder does.
     */
    public Bitmap getIconBitmap() {
        return description.getIconBitmap();
    }

    public Bundle getExtras() {
        return description.getExtras();
    }

    public static final class Builder {
        private final MediaDescription.Builder builder = new MediaDescription.Builder();

        public Builder setMediaId(String mediaId) {
            builder.setMediaId(mediaId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.setDescription(description);
            return this;
        }

        public Builder setMediaUri(Uri uri) {
            builder.setMediaUri(uri);
            return this;
        }

        public Builder setIconUri(Uri uri) {
            builder.setIconUri(uri);
            return this;
        }

        public Builder setExtras(Bundle extras) {
            builder.setExtras(extras);
            return this;
        }

        public MediaDescriptionCompat build() {
            return new MediaDescriptionCompat(builder.build());
        }
    }
}
