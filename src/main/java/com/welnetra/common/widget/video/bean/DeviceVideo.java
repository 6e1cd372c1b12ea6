/*
 * A Serializable bundle of what a player needs to open a device's video: the device id and
 * password, a channel number, a connection handle, the device type, direct, share and play flags,
 * and a file name. The class has only plain getters, setters and toString; no value is checked or
 * derived. Unset numbers read as 0, unset flags as false and unset objects as null.
 */
package com.welnetra.common.widget.video.bean;

import com.welnetra.common.bean.DeviceType;

import java.io.Serializable;

/**
 * 播放器要打开的设备视频：设备 UUID、密码、通道、P2P 连接句柄等
 */
public class DeviceVideo implements Serializable {
    private String deviceUUID;
    private String devicePwd;
    private int chanel;
    private long linkHandler;
    /**
     * Serializing this object also writes deviceType, so DeviceType must itself be serializable or
     * writing fails with NotSerializableException.
     */
    private DeviceType deviceType;
    private boolean direct;
    private boolean share;
    private boolean isPlay;
    private String fileName;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public int getChanel() {
        return chanel;
    }

    public void setChanel(int chanel) {
        this.chanel = chanel;
    }

    public long getLinkHandler() {
        return linkHandler;
    }

    public void setLinkHandler(long linkHandler) {
        this.linkHandler = linkHandler;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * NVR 通道是否开启
     */
    public boolean IsPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Every field except devicePwd is printed, so the password stays out of logs that use this
     * text. linkHandler prints as a plain number, e.g. 0 when it was never set.
     */
    @Override
    public String toString() {
        return "DeviceVideo{deviceUUID='" + deviceUUID + "', chanel=" + chanel + ", linkHandler=" + linkHandler
                + ", deviceType=" + deviceType + ", direct=" + direct + ", share=" + share + ", isPlay=" + isPlay
                + ", fileName='" + fileName + "'}";
    }
}
