/*
 * Wraps a VideoPlayView in a layout that shows live streams, P2P device streams, TF-card playback
 * and two-way voice, and turns the view's events into calls on subclass hooks. Each play method
 * sets isPlaying and hands its source details to videoPlayView; the view calls back through the
 * PlayerEventListener methods. A loading countdown starts on onLoading and is cancelled by
 * onHideLoading, or reports videoError(0) when it runs out. A separate recording countdown limits
 * clips and reports progress. Screenshots keep their target path in imagePath until the view's
 * reply event arrives, which then triggers the thumbnail animation, a media scan and an optional
 * upload.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.FileHelper;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.callback.PlayerEventListener;
import com.galsania.avlib.model.PlaybackCommand;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordMode;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamQuality;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.widget.VideoPlayView;
import com.welnetra.common.R;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.welnetra.common.widget.video.listener.RecordCallback;

import java.io.File;

/**
 * Subclasses supply the error, playing, upload and progress hooks and may assign loadView, which
 * the loading logic shows and hides when it is not null.
 */
abstract public class BaseVideoPlayer extends RelativeLayout implements PlayerEventListener {
    private static final String TAG = "BaseVideoPlayer";
    public VideoPlayView videoPlayView;
    protected BaseActivity context;

    /**
     * Elapsed recording time in whole seconds, written by the recording countdown and read by
     * stopRecording to reject short clips.
     */
    private long duration = 0;//录像时间
    private long SECOND = 1000;
    private long LOADING_TIME = 20 * SECOND;
    private long RECORDING_TIME = 300 * SECOND;//最长录像5分钟
    private String videoPath;
    private String imagePath;
    /**
     * Read only when a screenshot succeeds; screenshot() overwrites it on every call, so each
     * capture chooses whether to upload.
     */
    private boolean screenshotIsUpload = true;//是否需要上传截图
    private boolean isRetry = false;
    protected boolean isPlaying;
    protected boolean isLoading = false;
    protected boolean isScream = false;
    public boolean isRecording = false;

    private RecordCallback<String> recordCallBack;
    protected PlayInfo playVideo;
    protected DeviceVideo deviceVideo;
    private ImageView screenIv;
    protected View loadView;

    /**
     * Runs for up to 20 seconds at one-second ticks while the stream is loading; if onHideLoading
     * does not cancel it first, onFinish reports a loading failure.
     */
    private CountDownTimer loadingCountDown = new CountDownTimer(LOADING_TIME, SECOND) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Once loading has lasted more than 3 seconds, any recording in progress is stopped,
            // so a stalled stream does not keep recording.
            if (LOADING_TIME - millisUntilFinished > 3000&&isRecording){
                stopRecording();
            }
            if (context == null || context.isFinishing()) {
                cancelLoadingCountDown();
            }
            if (isRetry) {
                if (millisUntilFinished % 5 == 0 && videoPlayView.getAgreementType() == StreamProtocol.RTMP) {
                    firstPlayVideo(playVideo,false);
                }
            }
        }

        @Override
        public void onFinish() {
            // The flags are cleared before videoError runs, so the subclass sees the player as
            // neither loading nor playing.
            isLoading = false;
            isRetry = false;
            cancelLoadingCountDown();
            videoError(0);
            isPlaying=false;
        }

    };

    /**
     * Subclass hooks: videoError on loading timeout, playing when the first frame hides the
     * loader, uploadImage after a successful upload, and videoSetProgress for progress payloads
     * from the view.
     */
    protected abstract void videoError(int code);
    protected abstract void playing();
    protected abstract void uploadImage(String imagepath,String imageName);
    protected abstract void videoSetProgress(PlaybackProgress videoSetProgress);

    /**
     * Limits a recording to 300 seconds; each tick reports the elapsed seconds and the finish
     * stops the recording, which then keeps or deletes the file.
     */
    private CountDownTimer recordCountDown = new CountDownTimer(RECORDING_TIME, SECOND) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (context == null || context.isFinishing()) {
                recordCountDown.cancel();
            }
            // Example: with 294000 ms left, (300000 - 294000) / 1000 gives 6 seconds; the first
            // tick at about 300000 ms gives 0.
            duration = (RECORDING_TIME - millisUntilFinished) / SECOND;
            recordCallBack.onProgress((int) duration);
        }

        @Override
        public void onFinish() {
            stopRecording();
        }
    };

    public BaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The cast throws ClassCastException unless the view is inflated in a BaseActivity, which
        // later calls need for the window, orientation and broadcasts.
        this.context = (BaseActivity) context;
        videoPlayView = new VideoPlayView(context);
        videoPlayView.setOpaque(false);
        addView(videoPlayView);
        // The player registers itself as the listener, so every loading, progress and completion
        // event from the view reaches the overrides below.
        videoPlayView.setOnVideoPlayViewListener(this);
    }

    /**
     * 设置视频播放信息
     *
     * @param playInfo
     */
    public void setVideoInfo(PlayInfo playInfo) {
        this.playVideo = playInfo;
    }

    /**
     * 开始播放视频
     */
    public void firstPlayVideo(PlayInfo playInfo,boolean isGetImage) {
        this.isPlaying = true;
        this.playVideo = playInfo;
        // A new picture path is made only when a frame grab is requested; the path is kept in
        // imagePath for the later screenshot event.
        imagePath=isGetImage? FileUtils.newPictureFilePath():"";
        videoPlayView.playVideoByRTMP(playInfo.getUrl(), playInfo.getPlayType(), imagePath);
    }

    /**
     * 重播视频
     */
    public void onVideoReplay() {
        // Stopping first ends any recording and loading countdown before the same PlayInfo is
        // started again; with no saved PlayInfo the player just stays stopped.
        onVideoStop();
        if (playVideo != null) {
            firstPlayVideo(playVideo,false);
        }
    }

    /**
     * 继续播放
     */
    public void onVideoContinuePlay() {
        this.isPlaying = true;
        com.galsania.avlib.util.Logger.logDebug(TAG, "isCallPlay: " + videoPlayView.isCallPlay()+"  isPlaying:  "+videoPlayView.isPlaying()+"  isPause:  "+videoPlayView.isPause());
        videoPlayView.playVideoContinue();
    }

    /**
     * 停止播放
     */
    public void  onVideoStop() {
        this.isPlaying = false;
        // A recording is closed before the view stops, so the file is finalised and its callback
        // fires while the stream still exists.
        if (isRecording) {
            stopRecording();
        }
        if (isLoading) {
            cancelLoadingCountDown();
        }
        videoPlayView.playVideoStop();
    }

    /**
     * 暂停视频
     */
    public void onVideoPause() {
        this.isPlaying = false;
        videoPlayView.playVideoPause();
        if (isRecording) {
            stopRecording();
        }
    }

    /**
     * 重播或暂停
     */
    public void onReplayPauseChange(ValueCallback<Boolean> valueCallback) {
        // The callback gets the new state: false after resuming, true after pausing.
        if (videoPlayView.isPause()) {
            onVideoContinuePlay();
            valueCallback.onReceiveValue(false);
        } else {
            onVideoPause();
            valueCallback.onReceiveValue(true);
        }
    }

    public RecordMode getPlayType() {
        return videoPlayView.getVideoType();
    }

    public boolean getIsPause() {
        return videoPlayView.isPause();
    }

    public boolean getIsPlaying() {
        return videoPlayView.isPlaying();
    }

    /**
     * //开始录制
     */
    public void startRecording(String rePath, RecordCallback<String> callback) {
        // The callback is saved before any check, because both failure paths below and the later
        // stopRecording report through it.
        this.recordCallBack = callback;
        com.galsania.avlib.util.Logger.logDebug(TAG, "path: " + rePath);
        if (TextUtils.isEmpty(rePath)) {
            recordCallBack.onFail(0, getResources().getString(R.string.record_fail));
            return;
        }
        duration = 0;
        videoPath = rePath;
        // Recording needs a stream that is already playing; the path is still stored even when
        // this check fails.
        if (!videoPlayView.isPlaying()) {
            recordCallBack.onFail(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoNotStart));
            return;
        }
        videoPlayView.playRecordVideoOnOff(true, videoPath);
        // Starting again during a recording restarts the countdown, so the 300 second limit counts
        // from the latest start.
        if (isRecording) {
            recordCountDown.cancel();
        }
        isRecording=true;
        recordCountDown.start();
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        isRecording=false;
        recordCountDown.cancel();
        videoPlayView.playRecordVideoOnOff(false, videoPath);
        // Clips of 5 seconds or less are deleted and reported as too short; longer ones count as
        // saved only if the file has data.
        if (duration <= 5) {
            FileHelper.deleteFile(new File(videoPath));
            recordCallBack.onFail(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoToShort));
        } else {
            if (FileHelper.getFileSize(videoPath)>0){
                // The media scanner broadcast makes the saved clip show up in the device gallery.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
                recordCallBack.success(ProjectContext.appContext.getString(R.string.VideoPlayer_VideoAlreadySave));
            }else {
                recordCallBack.onFail(0, ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySaveFail));
            }
        }
    }

    /**
     * 停止加载倒计时
     */
    protected void cancelLoadingCountDown(){
        // The flag is cleared even if the timer is null, so the next onLoading can start a new
        // countdown.
        isLoading=false;
        if (loadingCountDown!=null){
            loadingCountDown.cancel();
        }
        if (loadView!=null&&loadView.getVisibility()==VISIBLE){
            loadView.setVisibility(GONE);
        }
    }

    /**
     * 通过P2P播放视频
     */
    public void playVideoByP2P(DeviceVideo deviceVideo, boolean isLand, boolean IS_JWDL_DEVICE) {
        // The landscape flag only picks the StreamQuality preset; the last flag is not used here.
        this.isPlaying = true;
        this.deviceVideo=deviceVideo;
        com.galsania.avlib.util.Logger.logDebug(TAG, "通过P2P进行视频播放 -> playVideoByP2P: " + deviceVideo.toString());
        videoPlayView.playVideoByP2P(deviceVideo.getDeviceUUID(), deviceVideo.getDevicePwd(), deviceVideo.getLinkHandler(), deviceVideo.getChanel(), StreamQuality.lowQuality(isLand));
    }
    public void playVideoByP2P(DeviceVideo deviceVideo) {
        this.isPlaying = true;
        this.deviceVideo=deviceVideo;
        videoPlayView.playVideoByP2P(deviceVideo.getDeviceUUID(), deviceVideo.getDevicePwd(), deviceVideo.getLinkHandler(), deviceVideo.getChanel(), StreamQuality.lowQuality(false));

    }

    /**
     * CMD播放
     */
    public void tfVideoCtrl(String Uuid, PlaybackCommand playbackCommand) {
        videoPlayView.playTFVideoCtr(Uuid, playbackCommand);
    }


    /**
     * 改变进度条
     *
     */
    public void changePlayPosition(int progress) {
        videoPlayView.changePlayPosition(progress);
    }

    /**
     * TF卡播放
     * @param deviceVideo
     * @param isRepeat
     */
    public void playTFVideoByP2P(DeviceVideo deviceVideo, boolean isRepeat) {
        this.isPlaying = true;
        this.deviceVideo=deviceVideo;
        // A reset command is sent before the new TF-card file is requested, so playback starts
        // from a known state.
        videoPlayView.playTFVideoCtr(deviceVideo.getDeviceUUID(), PlaybackCommand.reset());
        videoPlayView.playTFVideoByP2P(deviceVideo.getDeviceUUID(), deviceVideo.getDevicePwd(), deviceVideo.getLinkHandler(), deviceVideo.getChanel(), deviceVideo.getFileName(), isRepeat);
    }

    public void dialVoiceByP2P(DeviceVideo deviceVideo) {
        this.isPlaying = true;
        this.deviceVideo=deviceVideo;
        videoPlayView.dialVoiceByP2P(deviceVideo.getDeviceUUID(), deviceVideo.getLinkHandler());
    }

    /**
     * Resume and pause of device playback go through the same command channel as tfVideoCtrl, with
     * isPlaying updated to match.
     */
    public void continuePlayP2P(String deviceUID) {
        this.isPlaying = true;
        tfVideoCtrl(deviceUID, PlaybackCommand.resume());
    }
    public void pauseP2P(String deviceUID){
        this.isPlaying=false;
        tfVideoCtrl(deviceUID,PlaybackCommand.pause());
    }

    @Override
    public void onVideoMessage(Envelope event) {
        com.galsania.avlib.util.Logger.debug("base_EventMessage-----onVideoMessage:" + event.getCode());
        // Codes not listed are ignored.
        switch (event.getCode()) {

            case 330:
                // The payload is cast with no type check, so any other payload type under this
                // code throws ClassCastException.
                videoSetProgress((PlaybackProgress) event.getPayload());
                break;
            case 4117:
                // imagePath is the path set by screenshot() or firstPlayVideo; the scan runs even
                // when playback has since stopped, but the animation and upload only run while
                // playing.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                if (isPlaying) {
                    setImageAnimation();
                    if (screenshotIsUpload) {
                        imageUpload();
                    }
                }
                break;
            case 4118:
                // Screenshot failure only shows a toast; imagePath keeps the failed path.
                ToastUtils.show(ProjectContext.appContext.getString(R.string.VideoPlayer_VideoScreenshotFail));
                break;
        }
    }

    @Override
    public void onLoading() {
        // The guard stops repeated loading events from restarting the countdown and resetting its
        // 20 seconds.
        if (!isLoading) {
            isLoading = true;
            loadingCountDown.start();
            if (loadView!=null&&loadView.getVisibility()!=VISIBLE){
                loadView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onHideLoading() {
        // playing() is called before the countdown is cancelled, so subclasses see the change
        // while isLoading is still true.
        playing();
        cancelLoadingCountDown();
    }

    @Override
    public void onPlayComplete() {
        // On completion the view is stopped directly, without onVideoStop, so a recording or
        // loading countdown is not touched here.
        isPlaying=false;
        videoPlayView.playVideoStop();
    }

    public boolean isScream() {
        return isScream;
    }

    /**
     * Toggles between the two screen modes according to isScream.
     */
    public void changeScreamStatus() {
        if (isScream) {
            showPortraitScreen();
        } else {
            showLandscapeFullScreen();
        }
    }

    protected void showLandscapeFullScreen() {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        // Setting the FLAG_FULLSCREEN bit with OR and clearing it with AND NOT leaves the window's
        // other flags unchanged.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        context.getWindow().setAttributes(params);

        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        isScream = true;
        videoPlayView.invalidate();
    }
    protected void showPortraitScreen() {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        context.getWindow().setAttributes(params);
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isScream = false;
        videoPlayView.invalidate();
    }



    /**
     * 视频截图
     *
     * @param screenIv
     */
    public void screenshot(ImageView screenIv, String screenshotPath, boolean screenshotIsUpload) {
        this.screenshotIsUpload = screenshotIsUpload;
        // The not-playing check only applies when a thumbnail view is given; with a null ImageView
        // the capture is requested anyway.
        if (screenIv != null && !videoPlayView.isPlaying()) {
            ToastUtils.show(getResources().getString(R.string.no_play_screen));
            return;
        }
        // An empty path returns without a toast, and the ImageView and imagePath stay as they
        // were.
        if (TextUtils.isEmpty(screenshotPath)) {
            return;
        }
        imagePath = screenshotPath;
        videoPlayView.playVideoScreenshot(screenshotPath);
        // The ImageView is stored after the request, and the animation on the later success event
        // reads it.
        this.screenIv = screenIv;
    }


    /**
     * 截图上传图片
     */
    private void imageUpload() {
        // The upload key is "Device/pics/" plus the last path segment; for example,
        // /sdcard/pics/a.jpg gives Device/pics/a.jpg.
        if (TextUtils.isEmpty(imagePath)) return;
        String[] split = imagePath.split("/");
        QCloudUploader.getInstance().upload("Device/pics/" + split[split.length - 1], imagePath, checkResult -> onScreenshotResult(checkResult));

    }
    private void onScreenshotResult(ResultCode checkResult) {
        // Result codes other than SUCCESS and FAIL are ignored; on success the result message is
        // passed to the subclass as the image name.
        if(checkResult==ResultCode.SUCCESS){
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
            Logger.log("uploadImage: ",imagePath);
            uploadImage(imagePath,checkResult.getMessage());
        }else if (checkResult==ResultCode.FAIL){
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }


    /**
     * 截图本地保存
     */
    private void imageSaveSD() {
        setImageAnimation();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
        ToastUtils.show(ProjectContext.resources.getString(R.string.VideoPlayer_VideoAlreadySave));

    }

    /**
     * 设置图片动画
     */
    private void setImageAnimation() {
        if (screenIv != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half the width and height, which reduces the memory
            // used by the thumbnail bitmap.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            screenIv.setImageBitmap(bitmap);
            screenIv.setVisibility(VISIBLE);
            screenshotAnimation(screenIv);
        }
    }

    /**
     * 设置截图动画
     *
     * @param iv
     */
    private void screenshotAnimation(ImageView iv) {
        // The thumbnail shrinks to nothing over 300 ms while moving toward the lower left, ending
        // about 75 dp above the bottom of this player.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, -1, 0.5f, -1, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, ScreenUtils.dpToPx(ProjectContext.appContext, 5.0f), 0.0f, getHeight() - ScreenUtils.dpToPx(ProjectContext.appContext, 75));
        translateAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        // With fill-after off the view returns to its start state, so onAnimationEnd hides it to
        // keep the full-size thumbnail from showing again.
        animationSet.setFillAfter(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.setVisibility(GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        iv.startAnimation(animationSet);
    }

    public void setZoom(boolean isPause) {
        // The flag is passed through to the view unchanged.
        videoPlayView.setZoom(isPause);

    }

    public Bitmap getImage(){
        return videoPlayView.getBitmap();
    }

    public void reset() {
        videoPlayView.resetZoom();
    }

    public String getImagePath() {
        // Returns the latest screenshot or frame-grab path; the value set by firstPlayVideo can be
        // replaced by a later screenshot call.
        return imagePath;
    }
}
