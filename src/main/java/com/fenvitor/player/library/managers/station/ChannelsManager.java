/*
 * Parses the stations in the application JSON into Channel and Stream objects, keeps each
 * station's channel list by station id, and sends each list to a per-station BehaviorSubject.
 * Because the subject holds its latest value, a subscriber that comes after loading still gets the
 * list. getObservable loads from ApplicationManager's current application when the station is not
 * yet known, then returns that station's subject. getChannel, getStream and getStationOf scan the
 * stations in map order and return the first match, or null.
 */
package com.fenvitor.player.library.managers.station;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** The channels of each station, parsed from the application's data. */
public class ChannelsManager {
    /**
     * Created lazily by getInstance; because the getter is synchronized, two first calls get the
     * same instance.
     */
    private static ChannelsManager instance;

    /**
     * A LinkedHashMap keeps stations in the order load first put them, so the lookups search
     * stations in that order and the earliest station with a match wins.
     */
    private final Map<String, List<Channel>> channelsByStation = new LinkedHashMap<>();
    /**
     * Holds one subject per station id. subject() can create one before that station has any data,
     * and nothing in this class removes it.
     */
    private final Map<String, BehaviorSubject<List<Channel>>> subjects = new HashMap<>();

    public static synchronized ChannelsManager getInstance() {
        if (instance == null) {
            instance = new ChannelsManager();
        }
        return instance;
    }

    /** Emits the station's channels once they are loaded. */
    public Observable<List<Channel>> getObservable(String stationId) {
        // Loads only when the station is missing and an application exists. With no application,
        // the subject stays empty until a later load call feeds it. If the JSON holds no such
        // station, each call parses the whole application again.
        if (!channelsByStation.containsKey(stationId) && ApplicationManager.getInstance().getApplication() != null) {
            load(ApplicationManager.getInstance().getApplication());
        }
        // A BehaviorSubject replays its latest list to each new subscriber, so callers get the
        // data whether it loaded before or after they subscribe.
        return subject(stationId).asObservable();
    }

    public List<Channel> getChannels(String stationId) {
        // Returns the list held in the map itself, so a caller's changes show in later lookups and
        // emissions; returns null for an unknown station.
        return channelsByStation.get(stationId);
    }

    public Channel getChannel(String channelId) {
        for (List<Channel> channels : channelsByStation.values()) {
            for (Channel channel : channels) {
                // If two stations hold the same channel id, the channel in the earlier station is
                // returned.
                if (channel.getId().equals(channelId)) {
                    return channel;
                }
            }
        }
        return null;
    }

    public Stream getStream(String streamId) {
        for (List<Channel> channels : channelsByStation.values()) {
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(streamId)) {
                        return stream;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Package-private; StationManager.getStationForChannel reaches it through here.
     */
    String getStationOf(String channelId) {
        for (Map.Entry<String, List<Channel>> entry : channelsByStation.entrySet()) {
            for (Channel channel : entry.getValue()) {
                if (channel.getId().equals(channelId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public void load(JSONObject application) {
        JSONArray stations = application.optJSONArray("stations");
        // optJSONArray gives null for a missing or non-array "stations" value, and the null check
        // then ends the loop at once.
        for (int i = 0; stations != null && i < stations.length(); i++) {
            JSONObject station = stations.optJSONObject(i);
            List<Channel> channels = new ArrayList<>();
            JSONArray channelArray = station.optJSONArray("channels");
            for (int c = 0; channelArray != null && c < channelArray.length(); c++) {
                JSONObject json = channelArray.optJSONObject(c);
                // optString without a fallback gives "" for a missing id or name, while
                // description and image fall back to null.
                Channel channel = new Channel(json.optString("id"), json.optString("name"),
                        json.optString("description", null), json.optString("image", null));
                JSONArray streamArray = json.optJSONArray("streams");
                for (int s = 0; streamArray != null && s < streamArray.length(); s++) {
                    JSONObject item = streamArray.optJSONObject(s);
                    // Each stream keeps a back reference to the channel it is built into. type
                    // defaults to AUDIO, but a value that is not exactly an enum name makes
                    // valueOf throw IllegalArgumentException and ends the load there. A missing
                    // live reads as false and a missing duration as 0.
                    channel.getStreams().add(new Stream(item.optString("id"), item.optString("name"),
                            item.optString("description", null), item.optString("url"),
                            item.optString("image", null),
                            Stream.TypeEnum.valueOf(item.optString("type", "AUDIO")), channel,
                            item.optBoolean("live"), item.optLong("duration")));
                }
                channels.add(channel);
            }
            String stationId = station.optString("id");
            // If a station id comes again, its list is replaced but the station keeps its first
            // position in the map.
            channelsByStation.put(stationId, channels);
            // The emit comes after the put, so a subscriber reacting to the list can already find
            // it through getChannels and the lookups.
            subject(stationId).onNext(channels);
        }
    }

    /**
     * Creates the subject on first use and caches it, so getObservable and load for the same id
     * always share one subject.
     */
    private BehaviorSubject<List<Channel>> subject(String stationId) {
        BehaviorSubject<List<Channel>> subject = subjects.get(stationId);
        if (subject == null) {
            subject = BehaviorSubject.create();
            subjects.put(stationId, subject);
        }
        return subject;
    }
}
