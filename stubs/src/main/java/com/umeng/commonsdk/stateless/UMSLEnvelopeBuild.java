// Stand-in for the Umeng common SDK: holds the application context (set by UMShareAPI.get).
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {
    public static Context mContext;
}
