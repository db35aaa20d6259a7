// Stand-in for ExoPlayer 2's ExoPlayer and its Builder. Media is not decoded or rendered: the
// player built here keeps real player state (see SimplePlayer).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

public interface ExoPlayer extends Player {

    final class Builder {
        private final Context context;
        private DefaultMediaSourceFactory mediaSourceFactory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public ExoPlayer build() {
            return new SimplePlayer(context, mediaSourceFactory);
        }
    }
}
