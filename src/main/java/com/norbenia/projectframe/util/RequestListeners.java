/*
 * Holds the callback interface through which a request result arrives as one ApiResponse; it has a
 * single method, so a lambda can be passed.
 */
package com.norbenia.projectframe.util;

import com.norbenia.projectframe.net.ApiResponse;

/**
 * 请求监听
 */
public final class RequestListeners {
    private RequestListeners() {
    }

    /**
     * 请求结果/事件回调
     */
    @FunctionalInterface
    public interface ResponseCallback {
        void onDateReturn(ApiResponse apiResponse);
    }
}
