/*
 * Wraps one android.hardware.Camera for preview and adds two static helpers that use no instance
 * state: one picks a preview size, the other builds a media file path. startCamera closes any open
 * camera and opens one for the current facing. It then applies an orientation derived from
 * displayRotation and streams frames to the stored callback. switchCamera flips facing and goes
 * through the same path, and setDisplayRotation only takes effect at the next startCamera.
 */
package com.welnetra.common.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;

import com.norbenia.projectframe.util.Logger;

import java.io.File;
import java.io.IOException;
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

    private final Camera.PreviewCallback previewCallback;
    private Camera camera;
    /**
     * Which lens startCamera looks for; it starts at the back lens and only switchCamera changes
     * it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int displayRotation;

    /**
     * 预览用的摄像头，预览帧交给 previewCallback
     */
    public CameraHelper(Context context, Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * 打开当前朝向的摄像头并在 texture 上预览
     */
    public void startCamera(SurfaceTexture texture) {
        if (texture == null) {
            return;
        }
        // Camera.open throws while the same camera is still held, so any open camera is closed
        // first.
        releaseCamera();
        int cameraId = findCamera(facing);
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraHelper", "start camera failed", e);
            // If a step fails after opening, the half-configured camera is released and camera
            // returns to null.
            releaseCamera();
        }
    }

    /**
     * 前后摄像头切换后重新预览
     */
    public void switchCamera(SurfaceTexture texture) {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        startCamera(texture);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches previewCallback after
            // release, and camera is nulled last so later calls see no camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 闪光灯常亮或关闭
     */
    public void setFlashEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // The supported list is null on devices without a flash, and an unsupported mode is
        // skipped without calling setParameters.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 界面方向：0 竖屏，1 横屏（下次 startCamera 时生效）
     */
    public void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with a matching facing; otherwise it falls back to camera 0 if
        // any camera exists, and returns -1 when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A back camera mounted at 90 in portrait (rotation 0) gives (90 - 0 + 360) % 360 = 90; a
        // front camera at 270 gives (360 - 270) % 360 = 90, its mirrored image being counted the
        // other way.
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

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
            // The first pass keeps the supported size with the largest width not above mSize; for
            // mSize 1280 and widths 1920, 1280 and 640, 1920 is rejected and 1280 wins with
            // difference 0. Among equal widths the earlier size stays.
            if (size.width <= mSize && Math.abs(size.width - mSize) < minDiff && sizes.contains(size)) {
                minDiff = Math.abs(size.width - mSize);
                choosenSize = size;
            }
        }

        // Only if no width fits does the second pass take the height nearest h from either side;
        // for h 720, heights 1080 and 480 give 480 (240 against 360).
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
