/*
 * Pairs a stream with a player state, one event for each change that PlayerManager publishes.
 */
package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

public class EntryEvent {
    public enum State {
        PREPARING, STARTED, SEEK, PAUSED, STOPPED, END, ERROR
    }

    private final Stream entry;
    private final State state;

    public EntryEvent(Stream entry, State state) {
        this.entry = entry;
        this.state = state;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        // Prints the state and the stream id, as in "PAUSED 12", or only the state when there is
        // no stream.
        return state + (entry == null ? "" : " " + entry.getId());
    }
}
