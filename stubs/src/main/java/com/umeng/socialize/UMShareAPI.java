// Stand-in for Umeng share/sign-in: tells whether a platform's app is installed and signs in (never signed in unless a test supplies a profile).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> signedIn = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test hook: the profile the platform answers a sign-in with (null = not signed in). */
    public static void setSignInResult(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            signedIn.remove(platform);
        } else {
            signedIn.put(platform, profile);
        }
    }

    static boolean installed(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed(activity, platform);
    }

    /**
     * Unlike the Umeng SDK, which opens the platform's app for the user to authorize, this stub
     * never leaves the activity: it answers on the main thread from the profile set through
     * setSignInResult.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        main.post(() -> {
            listener.onStart(platform);
            Map<String, String> profile = signedIn.get(platform);
            if (!installed(activity, platform)) {
                listener.onError(platform, ACTION_GET_PROFILE, new Throwable("2008 app not installed"));
            } else if (profile == null) {
                listener.onError(platform, ACTION_GET_PROFILE, new Throwable("not signed in"));
            } else {
                listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
            }
        });
    }

    /**
     * Empty here; no pending sign-in waits on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }
}
