package com.welnetra.common.control;

import android.content.Context;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;

import com.norbenia.projectframe.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera相关工具类。
 */
public class CameraHelper {

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 根据给定的宽度选择最合适的摄像头分辨率。
     *
     * @param preferredSizes 自定义的首选分辨率列表，可为空
     * @param sizes          相机支持的可用分辨率列表
     * @param w              宽度（仅用于日志）
     * @param h              目标高度
     * @param mSize          目标比较宽度
     * @return 最合适的尺寸，如果没有找到适配的分辨率则返回 null
     */
    public static Size chooseCameraSize(List<Size> preferredSizes, List<Size> sizes, final int w, final int h, final int mSize) {

        Logger.debug("CameraHelper","W: " + w + "  h: " + h);

        Size choosenSize = null;

        double minDiff = Double.MAX_VALUE;

        double minHeightDiff = Double.MAX_VALUE;

        if (preferredSizes == null) {
            preferredSizes = sizes;
        }

        for (Size size : preferredSizes) {
            Logger.info("CameraHelper", "size width: " + size.width + "  height: " + size.height);
            if (size.width <= mSize && Math.abs(size.width - mSize) < minDiff && sizes.contains(size)) {
                minDiff = Math.abs(size.width - mSize);
                choosenSize = size;
            }
        }

        if (choosenSize == null) {
            // 根据输入的高度选择最接近的尺寸
            for (Size size : preferredSizes) {
                Logger.info("CameraHelper", "size width: " + size.width + "  height: " + size.height);
                if (Math.abs(size.height - h) < minHeightDiff && sizes.contains(size)) {
                    minHeightDiff = Math.abs(size.height - h);
                    choosenSize = size;
                }
            }
        }
        return choosenSize;
    }


    /**
     * 拍摄照片或录像时创建媒体输出文件。
     *
     * @param type 媒体文件类型（1 图片，2 视频）
     * @return 媒体输出文件，如果存储未挂载、创建目录失败或类型未知返回 null
     */
    public static File createMediaFile(Context context , int type) {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // 创建媒体文件前先检查 SD 卡是否已挂载
            return null;
        }

        final File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath());

        // 目录不存在时创建
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        }

        // 生成带时间戳防重复的文件路径
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
