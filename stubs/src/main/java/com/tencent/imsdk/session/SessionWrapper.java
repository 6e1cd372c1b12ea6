// Stand-in for Tencent IM SDK v4: tells whether this is the app's main process (always, here).
package com.tencent.imsdk.session;

import android.content.Context;

public class SessionWrapper {
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
