/*
 * Callbacks a video player sends to its host: loading and playing state, taps, screen and mute
 * changes, swipe directions for pan-tilt control, error codes, frame-rate changes, playback
 * progress, recording status and image files to upload.
 */
package com.welnetra.common.widget.video.listener;

import android.view.View;

import com.galsania.avlib.model.PlaybackProgress;

/**
 * 播放器事件回调
 */
public interface VideoPlayerListener {
    void onLoading();

    void onPlaying();

    void onVideoPlayerClick(View view);

    /**
     * @param fullScreen 是否横屏全屏
     */
    void onScreenChange(boolean fullScreen);

    void onMuteChange(boolean mute);

    /**
     * 画面滑动云台控制：1 上，2 下，3 左，4 右
     */
    void onFlingCtrl(int direction);

    /**
     * 播放出错/状态码（超时、8201 连接断开、12306 设备密码错误 ...）
     */
    void onVideoError(int code);

    void onFpsChange(int originFps, int currentFps);

    void onProgress(PlaybackProgress progress);

    /**
     * 录像状态：1 开始，2 成功，其他为失败码
     */
    void onRecordStatus(int code, String msg);

    void onUploadImage(String path, String fileName);
}
