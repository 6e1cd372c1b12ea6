/*
 * Separates live video from replay, each with an int code: live is 0x01 and replay is 0x00.
 */
package com.galsania.avlib.model;

/**
 * 视频类型：直播，回放
 */
public enum RecordMode {
    LIVE_TYPE(0x01), REPLAY_TYPE(0x00);

    private int type;

    RecordMode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
