/*
 * Image helpers: one shrinks a picked photo into the app's avatar folder, the others load images
 * into views with a default placeholder drawable.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norbenia.projectframe.util.BitmapUtils;
import com.norbenia.projectframe.util.FileHelper;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;

import java.io.File;
import java.io.FileInputStream;

/**
 * 图片展示工具类
 */
public class ImageDisplayer {

    /**
     * 将图片按600*800压缩后保存到头像目录
     */
    public static String compressAvatar(Context context, String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            Bitmap bitmap = null;
            // Decodes through the file descriptor with sampling so that a large photo is reduced
            // to about 600 by 800 before it is fully loaded into memory.
            bitmap = BitmapUtils.decodeSampledBitmap(fis.getFD(), 600, 800);
            String filename = FileHelper.getAppFilePath(BaseContext.instance, "avatar");
            // A millisecond timestamp names the output, so two saves in the same millisecond would
            // target the same file.
            String outFilePath = filename + File.separator + System.currentTimeMillis() + ".jpeg";
            return BitmapUtils.saveBitmap(bitmap, outFilePath, 100);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or a decode or save error, yields an empty
            // string rather than an exception.
            return "";
        } finally {
            FileHelper.closeQuietly(fis);
        }
    }

    private static void loadInto(Context context, String url, ImageView view,
                                 int defRes, int errorRes) {
        // The error drawable goes before the placeholder here, in the argument order ImageLoader
        // expects.
        ImageLoader.loadWithPlaceholder(view, url, errorRes, defRes);
    }

    public static void loadDefaultImage(Context context, String url, ImageView view) {
        loadInto(context, url, view,
                R.drawable.big_list_pic_default,
                R.drawable.big_list_pic_default);
    }

}
