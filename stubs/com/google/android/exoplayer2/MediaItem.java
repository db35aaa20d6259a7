// Stand-in for ExoPlayer 2's MediaItem: the content URI and the ads configuration with its ad tag.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final LocalConfiguration localConfiguration;

    private MediaItem(LocalConfiguration localConfiguration) {
        this.localConfiguration = localConfiguration;
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final AdsConfiguration adsConfiguration;

        LocalConfiguration(Uri uri, AdsConfiguration adsConfiguration) {
            this.uri = uri;
            this.adsConfiguration = adsConfiguration;
        }
    }

    public static final class AdsConfiguration {
        public final Uri adTagUri;

        private AdsConfiguration(Uri adTagUri) {
            this.adTagUri = adTagUri;
        }

        public static final class Builder {
            private final Uri adTagUri;

            public Builder(Uri adTagUri) {
                this.adTagUri = adTagUri;
            }

            public AdsConfiguration build() {
                return new AdsConfiguration(adTagUri);
            }
        }
    }

    public static final class Builder {
        private Uri uri;
        private AdsConfiguration adsConfiguration;

        public Builder setUri(String uri) {
            // Uri.parse rejects a null string, whereas ExoPlayer's setUri accepts null.
            this.uri = Uri.parse(uri);
            return this;
        }

        public Builder setAdsConfiguration(AdsConfiguration adsConfiguration) {
            this.adsConfiguration = adsConfiguration;
            return this;
        }

        public MediaItem build() {
            // ExoPlayer leaves localConfiguration null when no URI is set; this stub always builds
            // one, possibly with a null uri.
            return new MediaItem(new LocalConfiguration(uri, adsConfiguration));
        }
    }
}
