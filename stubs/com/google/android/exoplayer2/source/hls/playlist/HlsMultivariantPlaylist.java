// Stand-in for ExoPlayer 2's HlsMultivariantPlaylist: the subtitle renditions by name.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMultivariantPlaylist {
    public final List<Rendition> subtitles;

    public HlsMultivariantPlaylist(List<Rendition> subtitles) {
        this.subtitles = subtitles;
    }

    public static final class Rendition {
        public final String name;

        public Rendition(String name) {
            this.name = name;
        }
    }
}
