package com.galsania.avlib.callback;

/**
 * 结果回调接口
 */
public interface ResultCallback<T> {
    /**
     * 请求成功后执行的操作
     * @param dataObj 请求得到的数据实体对象
     */
    void success(T dataObj);

    /**
     * 请求错误时执行的操作
     * @param code 错误代码
     * @param msg 错误信息
     */
    void fail(long code, String msg);
}
