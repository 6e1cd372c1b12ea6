/*
 * Makes a blurred copy of a bitmap: the source is shrunk to 40% of each side, RenderScript's
 * intrinsic Gaussian blur runs over that small copy, and the small blurred bitmap is returned, so
 * callers get a result smaller than the one they passed in.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageBlurUtils {

    /**
     * 使用RenderScript实现高斯模糊
     *
     * @param context Context实例
     * @param src     要渲染的图片
     * @param radius  模糊半径，**从0到25**之间取值
     * @return 已渲染的图片
     */
    public static Bitmap blur(Context context, Bitmap src, float radius) {
        float scaleFactor = 0.4f;

        // Each side is rounded, e.g. 1080x720 becomes 432x288, and filtering is off for this
        // resize.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scaleFactor),
                Math.round(src.getHeight() * scaleFactor), false);

        // Copying the scaled bitmap gives an output with the same size and config, so both
        // Allocations match for the blur kernel.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // 设置渲染的模糊程度, 25f是最大模糊度
        blurScript.setRadius(radius);
        // 设置blurScript对象的输入内存
        blurScript.setInput(tmpIn);
        // 将输出数据保存到输出内存中
        blurScript.forEach(tmpOut);
        // 将输出内存中的数据复制到Bitmap中
        tmpOut.copyTo(outputBitmap);
        // Each call creates and then frees its own RenderScript context and allocations.
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
