/*
 * Holds one playback source: an id, a name, an address read from the "url" key, and a selection
 * marker taken as the raw string from the "play" key.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.Field;

public class PlayUrlBean extends BaseBean {
    @Field("id")
    private String id;
    @Field("name")
    private String name;
    @Field("url")
    private String play_url;
    /**
     * Kept as a string; nothing here interprets its values.
     */
    @Field("play")
    private String selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
