/*
 * Request formats for the media library; XML_STREAM exposes code 0x01 through getType.
 */
package com.galsania.avlib.basemedia;

/**
 * 传给媒体库的请求格式
 */
public enum MediaRequestType {
    XML_STREAM(0x01);

    private int type;

    MediaRequestType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
