package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.widget.LinearLayout;

import com.galsania.avlib.widget.AutoFitTextureView;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.CameraHelper;

import java.io.File;

public class VideoPushView extends AutoFitTextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback{

    private Context mContext;
    private MediaRecorder mMediaRecorder;
    private CameraHelper cameraUtils;
    private File mOutputFile;
    private boolean isPortrait = true;
    private int screenHeight = 0;
    private int screenWidth = 0;

    private static final String TAG = "VideoPushView";
    public VideoPushView(Context context) {
        super(context);
        init(context);
    }

    public VideoPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        this.mContext = context;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        cameraUtils = new CameraHelper(context,this);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        cameraUtils.startCamera(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraUtils.releaseCamera();
        return true;
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder
            cameraUtils.getCamera().lock();
        }
    }

    public void changeCamera() {
        if (null != cameraUtils)
            cameraUtils.switchCamera(VideoPushView.this.getSurfaceTexture());
    }

    public Camera getCamera() {
        return cameraUtils.getCamera();
    }


    public void setFlashLight(boolean state) {
        if (null != cameraUtils)
            cameraUtils.setFlashEnabled(state);
    }


    /**
     * 横屏模式
     */
    public void showLandscapeFullScreen() {
        cameraUtils.releaseCamera();
        cameraUtils.setDisplayRotation(1);
        isPortrait = false;
        setAspectRatio(4, 3);
        cameraUtils.startCamera(VideoPushView.this.getSurfaceTexture());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenHeight, (int) (0.75 * screenHeight));
        layoutParams.setMargins(0, -(int) ((0.75 * screenHeight - screenWidth) / 2), 0, -(int) ((0.75 * screenHeight - screenWidth) / 2));
        setLayoutParams(layoutParams);
    }

    /**
     * 竖屏模式
     */
    public void showPortraitFullScreen() {
        cameraUtils.releaseCamera();
        cameraUtils.setDisplayRotation(0);
        isPortrait = true;
        setAspectRatio(3, 4);
        cameraUtils.startCamera(VideoPushView.this.getSurfaceTexture());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (0.75 * screenHeight), screenHeight);
        layoutParams.setMargins(-(int) ((0.75 * screenHeight - screenWidth) / 2), 0, -(int) ((0.75 * screenHeight - screenWidth) / 2), 0);
        setLayoutParams(layoutParams);
    }



    public void resetPreView() {
        cameraUtils.startCamera(VideoPushView.this.getSurfaceTexture());
    }

    public boolean prepareVideoRecorder() {
        mMediaRecorder = new MediaRecorder();
        // Step 1: Set camera to MediaRecorder
        mMediaRecorder.setCamera(cameraUtils.getCamera());

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

        // Step 4: Set output file
        mOutputFile = CameraHelper.createMediaFile(BaseContext.instance, 2);
        mMediaRecorder.setOutputFile(mOutputFile.getPath());

        // Step 5: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
    }

    public void start(){
        mMediaRecorder.start();
    }

    public void stop(){
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "RuntimeException stopping MediaRecorder: " + e.getMessage());
            }
        }
        releaseMediaRecorder();
    }


}
