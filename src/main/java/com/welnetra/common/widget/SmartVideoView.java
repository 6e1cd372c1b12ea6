/*
 * A camera preview view that, while recording, passes each preview frame and the microphone audio
 * to a media control, which writes them to a time-named MP4 file. When the surface texture becomes
 * available, the preview opens only if setCanPreview(true) was called first. The camera is
 * released when the texture is destroyed. openPreview picks the camera by facing and chooses a
 * frame size, which the frame callback and prepareVideoRecorder then reuse, so the preview must be
 * open before either runs. startRecording names a fresh file, turns file output on and starts
 * audio; stopRecording turns these off.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norbenia.projectframe.util.Logger;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.util.AudioRecorder;
import com.welnetra.common.control.CameraHelper;
import com.welnetra.common.control.ControlHolder;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmartVideoView extends TextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    private static final String TAG = "SmartVideoView";
    private ControlHolder helper;
    private Camera camera;
    /**
     * mIsFront picks the camera and the orientation hint, isRecording gates frame forwarding, and
     * mCanPreview gates the automatic preview start.
     */
    private boolean mIsFront, isRecording = false, mCanPreview = false;
    private MediaRecorder mMediaRecorder;
    private File mOutputFile;
    private String fileName;
    private AudioRecorder audioAcquisition;
    /**
     * Set only in openPreview and read when frames are forwarded and when the recorder is built,
     * so it is null until a preview has opened.
     */
    private Camera.Size optimalSize;
    /**
     * Chooses the display rotation in openPreview: 270 when true, 90 otherwise.
     */
    private boolean isHorizontal;

    public SmartVideoView(Context context) {
        super(context);
        initView(context);
    }

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmartVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A file name is made here so getFileName and getOutputFile return a value before any
     * recording starts; audio errors are only logged.
     */
    private void initView(Context context) {
        this.setSurfaceTextureListener(this);
        nameOutputFile();
        audioAcquisition = new AudioRecorder(context, AudioRecorder.AudioMode.PUSH, StreamProtocol.RTMP);
        audioAcquisition.setCommunicationMode(false);
        audioAcquisition.setErrorCallback(error -> Logger.debug(TAG, "setAudioErrorCallBack"));
    }

    /** Each recording gets a file of its own, named by the time it starts. */
    private void nameOutputFile() {
        // Names have one-second resolution, so two recordings started within the same second get
        // the same name. Locale.US keeps the digits ASCII whatever the device locale.
        fileName = "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        mOutputFile = new File(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES) + File.separator + fileName);
    }

    private void onStartAudio() {
        // The audio recorder runs as a task on the background thread; stopRecording removes that
        // task again.
        BackgroundThread.post(audioAcquisition);
    }

    /**
     * The argument is a facing constant, not a camera index; the first camera with that facing is
     * opened, and null is returned if none matches.
     */
    private Camera openCamera(int cameraId) {
        int cameraNumber = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int index = 0; index < cameraNumber; index++) {
            Camera.getCameraInfo(index, info);
            if (info.facing == cameraId) {
                return Camera.open(index);
            }
        }
        return null;
    }

    private boolean prepareVideoRecorder() {
        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so the recorder can use it;
        // releaseMediaRecorder locks it back on failure.
        camera.unlock();
        mMediaRecorder.setCamera(camera);

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Starts from the high-quality profile and overrides its values. For example, the video
        // bitrate becomes 200 * 1024 = 204800 bps and the audio bitrate 60 * 1024 = 61440 bps.
        CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        Logger.debug(TAG, "quality: " + cp.quality);
        cp.videoFrameWidth = optimalSize.width;
        cp.videoFrameHeight = optimalSize.height;
        cp.videoFrameRate = 24;
        cp.videoBitRate = 200 * 1024;
        cp.audioSampleRate = 16000;
        cp.audioBitRate = 60 * 1024;
        // A 270-degree hint for the front camera and 90 for the back camera.
        mMediaRecorder.setOrientationHint(mIsFront ? 270 : 90);
        Logger.debug(TAG, "profile videoCodec: " + cp.videoCodec + " audioCodec: " + cp.audioCodec);
        mMediaRecorder.setProfile(cp);
        nameOutputFile();
        mMediaRecorder.setOutputFile(mOutputFile.getPath());
        try {
            mMediaRecorder.prepare();
            // Camera is available and unlocked, MediaRecorder is prepared,
            // now you can start recording
            return true;
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public File getOutputFile() {
        return mOutputFile;
    }

    public boolean isFront() {
        return mIsFront;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames reach the media control only while recording, sized by the preview size chosen in
        // openPreview.
        if (isRecording) {
            MediaControl.getInstance().inputVideoData(!mIsFront, optimalSize.width, optimalSize.height, 7, 300, data, data.length);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Without the flag, nothing opens here and the caller must call openPreview itself.
        if (mCanPreview) openPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the surface texture itself once the camera is
        // closed.
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void openPreview() {
        camera = openCamera(mIsFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            Logger.info(TAG, "no camera with the requested facing");
            return;
        }
        camera.setDisplayOrientation(isHorizontal ?270 : 90);
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // Uses the measured height, then the measured width, so the view must already be measured
        // when this runs.
        Camera.Size optimalPreviewSize = CameraHelper.chooseCameraSize(parameters.getSupportedVideoSizes(), previewSizes, getMeasuredHeight(), getMeasuredWidth(), 640);
        optimalSize = optimalPreviewSize;
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        Logger.info(TAG, "width: " + optimalSize.width + "  height: " + optimalSize.height);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // The ratio is height:width. For example, a 640x480 preview gives "480:640", a portrait
        // shape that matches the 90-degree rotation. The parent must be a ConstraintLayout, or the
        // cast fails.
        layoutParams.dimensionRatio = optimalSize.height + ":" + optimalSize.width;
        this.setLayoutParams(layoutParams);
        camera.cancelAutoFocus();
        // Continuous video focus is set only for the back camera.
        if (!mIsFront) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            // If the texture is not ready, the IOException is logged and the preview does not
            // start.
            camera.setPreviewTexture(getSurfaceTexture());
            camera.startPreview();
        } catch (RuntimeException e) {
            Logger.info(TAG, "setParameters failed  " + e.getMessage());
        } catch (IOException e) {
            Logger.info(TAG, "Surface texture is unavailable or unsuitable " + e.getMessage());
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            // Setting the field to null lets openPreview open it again.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            // Calls camera.lock, so the camera must still be open when this runs.
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            camera.lock();
        }
    }

    public void setCanPreview(boolean canPreview) {
        mCanPreview = canPreview;
    }

    public void startRecording() {
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // Each recording gets a new file; file output starts before isRecording lets frames
        // through.
        nameOutputFile();
        MediaControl.getInstance().pushToFileCtrl(true, mOutputFile.getPath());
        onStartAudio();
        isRecording = true;
    }

    public void stopRecording() {
        // Audio stops and its thread quits before frame forwarding stops; file output is closed
        // last, with the same path it was opened with.
        audioAcquisition.resetAudio();
        BackgroundThread.removeCallbacks(audioAcquisition);
        BackgroundThread.quitThread();
        isRecording = false;
        MediaControl.getInstance().pushToFileCtrl(false, mOutputFile.getPath());
    }

    /**
     * Must be set before openPreview, which reads it to pick the camera.
     */
    public void isFront(boolean front) {
        mIsFront = front;
    }
}
