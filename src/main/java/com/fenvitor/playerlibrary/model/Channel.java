/*
 * Holds one channel: its id, name, optional description and image, and the streams it offers.
 */
package com.fenvitor.playerlibrary.model;

import java.util.ArrayList;
import java.util.List;

public class Channel {
    private String id;
    private String name;
    private String description;
    private String image;
    /**
     * Starts empty and is never reassigned. The getter returns this list itself, and
     * ChannelsManager.load fills it by adding to getStreams().
     */
    private List<Stream> streams = new ArrayList<>();

    public Channel(String id, String name, String description, String image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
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

    public String getImage() {
        return image;
    }

    public List<Stream> getStreams() {
        return streams;
    }
}
