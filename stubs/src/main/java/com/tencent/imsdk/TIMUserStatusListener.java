// Stand-in for Tencent IM SDK v4: told when the user is pushed offline or the user sig expires.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
