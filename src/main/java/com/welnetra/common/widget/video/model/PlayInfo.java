/*
 * Describes a video that is played from an address rather than over a device connection: its URL,
 * its RecordMode play type, a display name, a camera id and a video id. The class has only getters
 * and setters with no checks; videoID reads 0 until set.
 */
package com.welnetra.common.widget.video.model;

import com.galsania.avlib.model.RecordMode;

/**
 * 按地址播放（RTMP/云存储回放）的视频信息
 */
public class PlayInfo {
    private String url;
    private RecordMode playType;
    private String videoName;
    private String cameraId;
    private int videoID;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RecordMode getPlayType() {
        return playType;
    }

    public void setPlayType(RecordMode playType) {
        this.playType = playType;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public int getVideoID() {
        return videoID;
    }

    public void setVideoID(int videoID) {
        this.videoID = videoID;
    }
}
