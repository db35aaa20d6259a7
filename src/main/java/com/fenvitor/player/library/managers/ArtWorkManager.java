/*
 * Turns track metadata into artwork info by pulling out its StreamUrl field, wrapped in an
 * observable so callers can chain it.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.managers.media.TrackDataEvent;

import rx.Observable;

/** Finds the artwork of a track from its metadata text (its StreamUrl field). */
public class ArtWorkManager {
    private static ArtWorkManager instance;

    public static synchronized ArtWorkManager getInstance() {
        if (instance == null) {
            instance = new ArtWorkManager();
        }
        return instance;
    }

    /**
     * Emits one ArtworkInfo on subscription; imageUrl is null when the text has no
     * StreamUrl='...'; field.
     */
    public Observable<ArtworkInfo> getArtWorkInfo(String text) {
        return Observable.just(new ArtworkInfo(TrackDataEvent.TrackData.field(text, "StreamUrl")));
    }

    public static class ArtworkInfo {
        public final String imageUrl;

        public ArtworkInfo(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
