/*
 * Finds the position of a stream or channel in a list by comparing ids rather than object
 * identity, and returns -1 when nothing matches.
 */
package com.fenvitor.player.library.ui.engine;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

public class Util {
    public static int getIndexOfStream(List<Stream> streams, Stream stream) {
        for (int i = 0; i < streams.size(); i++) {
            // A different object with the same id counts as found, and the first match wins. A
            // list entry with a null id throws NullPointerException.
            if (streams.get(i).getId().equals(stream.getId())) {
                return i;
            }
        }
        return -1;
    }

    public static int getIndexOfChannel(List<Channel> channels, Channel channel) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(channel.getId())) {
                return i;
            }
        }
        return -1;
    }
}
