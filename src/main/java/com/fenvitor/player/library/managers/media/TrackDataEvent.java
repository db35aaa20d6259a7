/*
 * Ties a block of in-band stream metadata to the stream it came from, and pulls named fields out
 * of its text.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The metadata that a playing stream sends in its own data (StreamTitle='...';StreamUrl='...';). */
public class TrackDataEvent {
    private final Stream stream;
    private final TrackData trackData;

    public TrackDataEvent(Stream stream, TrackData trackData) {
        this.stream = stream;
        this.trackData = trackData;
    }

    public Stream getStream() {
        return stream;
    }

    public TrackData getTrackData() {
        return trackData;
    }

    public static class TrackData {
        private final String metadata;

        public TrackData(String metadata) {
            this.metadata = metadata;
        }

        public String getTitle() {
            return field(metadata, "StreamTitle");
        }

        /** The value of one field of the metadata, or null. */
        public static String field(String metadata, String name) {
            // The reluctant group ends at the first "';", so in "StreamTitle='A -
            // B';StreamUrl='img.jpg';" the title is "A - B". The name goes into the pattern
            // unescaped.
            Matcher matcher = Pattern.compile(name + "='(.*?)';").matcher(metadata);
            // A missing field, or any other text that does not match, gives null.
            return matcher.find() ? matcher.group(1) : null;
        }

        @Override
        public String toString() {
            return metadata;
        }
    }
}
