/*
 * Reports a recording's elapsed seconds, then either its result or a failure code with a message.
 */
package com.welnetra.common.widget.video.listener;

/**
 * 录像回调
 */
public interface RecordCallback<T> {
    void success(T result);

    void onFail(int code, String msg);

    /**
     * @param seconds 已录制秒数
     */
    void onProgress(int seconds);
}
