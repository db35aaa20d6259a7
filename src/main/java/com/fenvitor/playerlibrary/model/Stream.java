/*
 * Holds one playable stream of a channel: its source url, media type, owning channel, whether it
 * is live, and its duration. All fields are set in the constructor and have only getters, so they
 * are not changed afterwards.
 */
package com.fenvitor.playerlibrary.model;

public class Stream {
    public enum TypeEnum {
        /**
         * ChannelsManager maps the JSON "type" string onto these names with valueOf, so the JSON
         * must use exactly these upper-case names. ProgramsUtils keeps only channels that have an
         * AUDIO stream.
         */
        AUDIO, VIDEO, CTL, HTML
    }

    private String id;
    private String name;
    private String description;
    private String url;
    private String image;
    private TypeEnum type;
    /**
     * Points back to the owning channel, so a stream found by id leads to its channel.
     */
    private Channel channel;
    /**
     * Boxed so that null is allowed. ChannelsManager always passes a value, but the media browser
     * test builds a stream with a null duration.
     */
    private Boolean live;
    /** In seconds. */
    private Long duration;

    public Stream(String id, String name, String description, String url, String image, TypeEnum type,
                  Channel channel, Boolean live, Long duration) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.image = image;
        this.type = type;
        this.channel = channel;
        this.live = live;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public TypeEnum getType() {
        return type;
    }

    public Channel getChannel() {
        return channel;
    }

    public Boolean getLive() {
        return live;
    }

    public Long getDuration() {
        return duration;
    }
}
