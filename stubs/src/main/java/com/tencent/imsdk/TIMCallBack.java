// Stand-in for Tencent IM SDK v4: the result callback of an IM call.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
