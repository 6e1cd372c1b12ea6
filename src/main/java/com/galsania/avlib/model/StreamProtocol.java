/*
 * Picks the streaming protocol, each with an int code: P2P is 0x04 and RTMP is 0x02.
 */
package com.galsania.avlib.model;

/**
 * 视频协议类型
 */
public enum StreamProtocol {

    P2P(0x04), RTMP(0x02);

    private int type;

    StreamProtocol(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
