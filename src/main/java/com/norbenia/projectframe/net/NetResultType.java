package com.norbenia.projectframe.net;

/**
 * 网络请求的连接结果
 */
public enum NetResultType {
    /**
     * Only these two outcomes exist. There is no pending or cancelled state.
     */
    NET_CONNECT_SUCCESS,
    NET_CONNECT_FAIL
}
