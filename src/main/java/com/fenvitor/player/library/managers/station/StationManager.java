package com.fenvitor.player.library.managers.station;

public class StationManager {
    private static StationManager instance;

    public static synchronized StationManager getInstance() {
        if (instance == null) {
            instance = new StationManager();
        }
        return instance;
    }

    /** The id of the station that holds the channel, or null. */
    public String getStationForChannel(String channelId) {
        return ChannelsManager.getInstance().getStationOf(channelId);
    }
}
