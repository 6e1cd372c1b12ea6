/*
 * Tracks one device's stream connection: its uid, a link handle, a connect state, readiness and
 * online flags, and a callback typed to the session itself. A new session starts in LINKING with
 * online false, and callers then move it forward through the setters and updateStatus.
 */
package com.galsania.avlib.model;

import com.galsania.avlib.callback.ResultCallback;

/**
 * 视频的会话
 */
public class StreamSession {

    //连接的硬件
    private String uid;
    //连接句柄
    private long linkHandle = 0;
    //视频回调，一个扩展
    private ResultCallback<StreamSession> callback;

    private ConnectState state;

    //当前连接是否就绪
    private boolean ready;

    //在线
    private boolean online = false;

    public String getUid() {
        return uid;
    }

    public long getLinkHandle() {
        return linkHandle;
    }

    public ConnectState getState() {
        return state;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isOnline() {
        return online;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setLinkHandle(long linkHandle) {
        this.linkHandle = linkHandle;
    }

    public void setState(ConnectState state) {
        this.state = state;
    }

    /**
     * Only a status of exactly 6 marks the session online; any other value, including a later
     * status, sets it back to offline.
     */
    public void updateStatus(int state) {
        online = state == 6;
    }

    /**
     * 构造函数
     *
     * @param uid       设备id
     * @param linkHandle 连接句柄
     */
    public StreamSession(String uid, long linkHandle, ResultCallback<StreamSession> callback) {
        this.uid = uid;
        this.linkHandle = linkHandle;
        this.state = ConnectState.LINKING;
        this.callback = callback;
    }

    private StreamSession() {

    }

    /**
     * 连接状态
     */
    public enum ConnectState {

        SUCCESS("Success"), LINKING("Connecting");

        private String msg;

        ConnectState(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Changes the text on the shared enum constant, so every session in that state sees the
         * new message; returns the constant for chaining.
         */
        public ConnectState setMsg(String msg) {
            this.msg = msg;
            return this;
        }
    }

    public ResultCallback<StreamSession> getCallback() {
        return callback;
    }

}
