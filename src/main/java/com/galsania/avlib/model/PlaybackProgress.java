/*
 * Tracks the playback state of one stream: its protocol, total duration, current play time and a
 * position index. clean() zeroes the numeric fields so the same instance can be reused.
 */
package com.galsania.avlib.model;

import java.io.Serializable;

public class PlaybackProgress implements Serializable {

    private StreamProtocol agreementType;
    private long duration;//总时长
    private long playTime;//当前播放的进度
    private int position;

    /**
     * Leaves agreementType untouched, so the protocol carries over to the next playback while
     * duration, play time and position restart at zero.
     */
    public void clean() {
        position = 0;
        duration = 0;
        playTime = 0;
    }


    public StreamProtocol getAgreementType() {
        return agreementType;
    }

    public long getDuration() {
        return duration;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getPosition() {
        return position;
    }

    public void setAgreementType(StreamProtocol agreementType) {
        this.agreementType = agreementType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
