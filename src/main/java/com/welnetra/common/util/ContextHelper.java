package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welnetra.common.service.BackgroundThread;

import java.io.File;

/**
 * 把网络图片（截图）下载保存到应用目录 subDir 下
 */
public class ContextHelper {

    /**
     * Nothing reports success or failure, and a failed load saves nothing.
     */
    public static void saveImage(Context context, String url, String subDir) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Glide delivers the bitmap on the main thread, so the file write is moved to the
                // background thread.
                BackgroundThread.post(() -> {
                    File file = new File(FileUtils.getDirectory(subDir), System.currentTimeMillis() + ".jpg");
                    ImageLoader.saveBitmap(context, bitmap, file, null);
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
