package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

public class ProgramsUtils {
    /** The channels that hold at least one audio stream, in a new list the caller may sort. */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        List<Channel> audio = new ArrayList<>();
        for (Channel channel : channels) {
            for (Stream stream : channel.getStreams()) {
                if (stream.getType() == Stream.TypeEnum.AUDIO) {
                    audio.add(channel);
                    break;
                }
            }
        }
        return audio;
    }
}
