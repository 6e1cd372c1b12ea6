/*
 * Mutable holder for one request result or local event, and the type that ProjectContext.postEvent
 * hands to registered screens. Besides the parsed map it keeps the raw string, a result type, a
 * cache key and time, and a typed value.
 */
package com.norbenia.projectframe.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求结果或本地事件：taskId 为请求码/事件名，resultMap 为解析后的应答
 */
public class ApiResponse<T> {
    private String taskId;
    private String resultString;
    private Map<String, Object> resultMap = new HashMap<>();
    private NetResultType netResultType;
    private String cacheKey;
    private long cacheTime;
    /**
     * Typed payload; the caller chooses T.
     */
    private T value;

    public ApiResponse() {
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, Object> resultMap) {
        // Null is replaced with a new empty map, so getResultMap never returns null.
        this.resultMap = resultMap != null ? resultMap : new HashMap<>();
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public NetResultType getNetResultType() {
        return netResultType;
    }

    public void setNetResultType(NetResultType netResultType) {
        this.netResultType = netResultType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Key and time are always set together.
     */
    public void setCacheTime(String cacheKey, long cacheTime) {
        this.cacheKey = cacheKey;
        this.cacheTime = cacheTime;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
