/*
 * Decodes images with BitmapFactory, optionally downsampled to save memory, and writes bitmaps to
 * disk as JPEG. decodeSampledBitmap reads the descriptor twice: once for the image bounds only,
 * then for the pixels at the chosen sample size.
 */
package com.norbenia.projectframe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码与保存
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按不小于 reqWidth*reqHeight 的 2 的幂采样解码
     */
    public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int sample = 1;
        // Doubles the sample only while the halved size still meets both requested sizes, so the
        // result never drops below them; 4000x3000 with 1000x1000 stops at 2, decoding 2000x1500,
        // because 3000/4 is 750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // Must be reset, or the second decode also returns bounds only and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * 以 JPEG 保存，成功返回路径，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // A failed mkdirs is not checked here; if the directory is missing, opening the stream
            // throws IOException, and the method returns null.
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // quality is passed straight to compress and is expected in the 0–100 range; a false
            // return from compress also gives null.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }
}
