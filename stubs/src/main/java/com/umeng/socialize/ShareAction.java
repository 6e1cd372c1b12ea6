// Stand-in for Umeng share/sign-in: shares media to a platform if its app is installed, and records what was shared.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    /** A share that reached its platform. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        public final BaseMediaObject media;

        Shared(SHARE_MEDIA platform, BaseMediaObject media) {
            this.platform = platform;
            this.media = media;
        }
    }

    private static final List<Shared> shares = new ArrayList<>();

    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public static synchronized List<Shared> lastShares() {
        return new ArrayList<>(shares);
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Without a share board here, open() shares to the first platform of the display list. */
    public void open() {
        share(displayList != null && displayList.length > 0 ? displayList[0] : platform);
    }

    public void share() {
        share(platform);
    }

    /**
     * Umeng hands the share to the platform's app; this only records it when UMShareAPI.installed
     * allows it, and it never calls onCancel.
     */
    private void share(SHARE_MEDIA target) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onStart(target);
            }
            if (!UMShareAPI.installed(activity, target)) {
                if (callback != null) {
                    callback.onError(target, new Throwable("2008 app not installed"));
                }
                return;
            }
            synchronized (ShareAction.class) {
                shares.add(new Shared(target, media));
            }
            if (callback != null) {
                callback.onResult(target);
            }
        });
    }
}
