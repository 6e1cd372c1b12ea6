/*
 * Holds the settings a list needs to request its data: host and path, request parameters, the
 * paging key and current page, the response keys that hold list items, the empty-page type, the
 * load-more, auto-load and cache flags, and extra result callbacks. Callers fill it through
 * setters, and the list-loading code reads it back through getters. isInvalid reports whether a
 * request path was set. paramMap and dataKeys start non-null, and their setters turn null input
 * into an empty map or array.
 */
package com.welnetra.common.widget.universallist.config;

import android.text.TextUtils;

import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;
import com.welnetra.common.widget.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表请求配置：请求地址、参数、分页 key、列表数据在应答中的 key、空页面类型及附加的结果回调
 */
public class ListConfig {
    private String host;
    private String path;
    private Map<String, Object> paramMap = new HashMap<>();
    private String pageKey;
    private String pageNum;
    private String[] dataKeys = new String[0];
    private String tag;
    private EmptyLayout.EmptyType emptyType;
    private boolean loadMoreEnabled;
    /**
     * Defaults to true, while the other boolean flags default to false.
     */
    private boolean autoLoad = true;
    private boolean cacheEnabled;
    private boolean forceNet;
    private String[] cacheKeys;
    private ResponseCallback[] callbacks;

    /**
     * 服务器地址，为空时用默认接口地址
     */
    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * 接口路径
     */
    public void setUrl(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setParams(Map<String, Object> params) {
        // A null map becomes a new empty map, so getParamMap cannot return null. A non-null map is
        // kept by reference, so later changes by the caller, or through getParamMap, change this
        // config.
        this.paramMap = params != null ? params : new HashMap<>();
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * 请求中携带页码的参数名，为空则不分页
     */
    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    /**
     * 最近一次成功加载的页码（"1" 为第一页）
     */
    public void setPageNum(String pageNum) {
        // Kept exactly as the string passed in; nothing in this class advances or parses it.
        this.pageNum = pageNum;
    }

    public String getPageNum() {
        return pageNum;
    }

    /**
     * 应答中列表数据的 key，多个 key 时合并，并用 TAG_TYPE 标出来源
     */
    public void setDataKey(String... keys) {
        // An explicit null array is replaced by an empty one, and a call with no arguments also
        // gives an empty array, so getDataKeys cannot return null.
        this.dataKeys = keys != null ? keys : new String[0];
    }

    public String[] getDataKeys() {
        return dataKeys;
    }

    /**
     * 请求码
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEmptyType(EmptyLayout.EmptyType emptyType) {
        this.emptyType = emptyType;
    }

    public EmptyLayout.EmptyType getEmptyType() {
        return emptyType;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isForceNet() {
        return forceNet;
    }

    public String[] getCacheKeys() {
        return cacheKeys;
    }

    /**
     * 列表应答到达时另外执行的回调
     */
    public void setResultListener(ResponseCallback... callbacks) {
        // Stays null until this is called; calling it with no arguments stores an empty array.
        this.callbacks = callbacks;
    }

    public ResponseCallback[] getCallbacks() {
        return callbacks;
    }

    /**
     * 没有请求路径时配置无效
     */
    public boolean isInvalid() {
        // Only the path is checked, so a null or empty path is invalid even when host and params
        // are set. A path of only spaces passes, because TextUtils.isEmpty checks length only.
        return TextUtils.isEmpty(path);
    }
}
