/*
 * Embeds a compact camera video view that inflates its own layout and forwards playback progress,
 * errors, clicks, uploads and frame-rate changes from the base player to one VideoPlayerListener.
 * A caller first stores a CameraInfo with setCamera and builds a DeviceVideo with getDeviceVideo,
 * which is kept in a field. Playback through playVideoByP2P marks the mode as LIVE, and
 * continuePlay replays the stored DeviceVideo. Status messages arrive in onVideoMessage and are
 * filtered by code and mode. Overlay helpers choose between loading, offline and reload layers
 * based on the camera's online flag.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.util.BitmapUtils;
import com.norbenia.projectframe.util.Logger;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.DragLayout;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

public class SmallVideoPlayer extends BaseVideoPlayer implements View.OnClickListener {


    private static final String TAG = "SmallVideoPlayer";
    /**
     * Window in milliseconds within which a second tap counts as a double tap in isDClick.
     */
    private static final long TIME_INTERVAL = 500L;

    private Context context;
    private PlayMode playerType;

    private DeviceVideo deviceVideo;
    private VideoPlayerListener videoPlayerListener;
    private CameraInfo camera;
    public ViewFinder viewHolder;


    private static final int ctrlDismissTime = 3000;

    /**
     * Runs the delayed ctrlDismiss task that showCtrl schedules and cancels.
     */
    private Handler handler = new Handler();
    private boolean isMute = true;
    private Runnable ctrlDismiss = () -> dismissCtrl();

    public String devicePwd = "123456";  // 设备初始密码

    public SmallVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    private void dismissCtrl() {
        showCtrl(false);
    }

    public void screenshot(ImageView imageView, boolean isSave) {
        String path = FileUtils.newPictureFilePath();
        screenshot(imageView, path, isSave);
        // Decodes the file just written to the new path and sets it as this view's background, so
        // the captured frame stays visible.
        setBackground(new BitmapDrawable(BitmapUtils.decodeFile(path)));
    }

    public void setCurrImage() {
        String path = FileUtils.newPictureFilePath();
        screenshot(null, path, false);
        setBackground(new BitmapDrawable(BitmapUtils.decodeFile(path)));
    }

    public enum PlayMode {
        LIVE, TF_VIDEO, CLOUD_ALARM, CLOUD_PLAYBACK
    }

    /**
     * 视图初始化
     */
    private void initView(Context context) {
        this.context = context;
        viewHolder = ViewFinder.create(context, R.layout.layout_small_video_player, this);
        loadView = viewHolder.getView(R.id.VideoPlayer_Loading);
        viewHolder.setOnClickListener(R.id.iv_play,  this);
        viewHolder.setOnClickListener(R.id.tv_reloading,  this);
        setZoom(false);
        // Taps on the player surface go through double-tap detection, while the play and reload
        // buttons use onClick.
        setOnClickListener(view -> handleViewClick(view));
    }


    /**
     * 显示监控名称
     */
    public void setName(String name) {
        viewHolder.setText(R.id.tv_camera_name, name);
    }

    @Override
    protected void videoSetProgress(PlaybackProgress progress) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onProgress(progress);
        }
    }

    /**
     * 停止视频播放
     */
    @Override
    public void onVideoStop() {
        isPlaying = false;
        videoPlayView.playVideoStop();
    }

    private long mLastClickTime = 0;

    /**
     * 图像双击检测
     */
    public boolean isDClick() {
        // Example: taps at 1000 and 1300 ms differ by 300 ms, which is under 500, so the second
        // returns true. Resetting to 0 means a third tap at 1400 ms is measured against 0 and only
        // starts a new pair, not another double tap.
        long time = System.currentTimeMillis();
        if (TIME_INTERVAL > (time - mLastClickTime)) {
            mLastClickTime = 0;
            return true;
        } else {
            mLastClickTime = time;
        }
        return false;
    }

    private void handleViewClick(View v) {
        if (isDClick()) {
            // 双击
            ((DragLayout) getParent()).onFullScreen(v);
        }
        // The single-click callback still fires after a double tap unless TimeUtil.isFastClick
        // returns true.
        if (!TimeUtil.isFastClick()) {
            if (videoPlayerListener != null) {
                videoPlayerListener.onVideoPlayerClick(v);
            }
        }
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    @Override
    public void onLoading() {
        super.onLoading();
        // Hides the default placeholder image once loading starts, so the spinner is not drawn
        // over it.
        if (viewHolder.getView(R.id.iv_video_def).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.iv_video_def, false);
        }
        if (videoPlayerListener != null) {
            videoPlayerListener.onLoading();
        }
    }

    /**
     * 继续播放
     */
    public void continuePlay() {
        // Does nothing until getDeviceVideo has stored a DeviceVideo.
        if (deviceVideo != null) {
            playVideoByP2P(deviceVideo, isMute, false);
        }
    }

    @Override
    public void playVideoByP2P(DeviceVideo deviceVideo, boolean isLand, boolean IS_JWDL_DEVICE) {
        super.playVideoByP2P(deviceVideo, isLand, IS_JWDL_DEVICE);
        playerType = PlayMode.LIVE;
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
    }

    @Override
    protected void playing() {

    }

    @Override
    public void onVideoMessage(Envelope message) {
        super.onVideoMessage(message);
        Logger.log(TAG, "event code: " + message.getCode());
        switch (message.getCode()) {

            case 8201:   //连接异常
                Logger.log(TAG, "E_EVENT_CODE_MSG_HEARTBEAT_ERROR");
                // Only LIVE or TF_VIDEO sessions react to this code, and only when the message
                // title equals the stored device's UUID, so heartbeat errors for other devices are
                // ignored. The loading countdown is cancelled before the error is reported. This
                // reads the deviceVideo field that getDeviceVideo sets.
                if ((playerType == PlayMode.LIVE || playerType == PlayMode.TF_VIDEO) && message.getTitle().equals(deviceVideo.getDeviceUUID())) {
                    cancelLoadingCountDown();
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onVideoError(8201);
                    }
                }
                break;
            case 12306:  //密码错误
                Logger.log(TAG, "E_EVENT_CODE_CAMERA_PWD_CHECK_FAILED");
                // Reported in every play mode, without the device check.
                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoError(12306);
                }
                break;
            case 12305:
                //视频帧率
                if (playerType == PlayMode.LIVE) {
                    // The payload for this code is cast to FpsInfo, and the listener receives the
                    // original and current rates.
                    final FpsInfo content = (FpsInfo) message.getPayload();
                    float orginFps = content.getOrginFps();  //原始帧率
                    float currentFps = content.getCurrentFps(); //当前播放帧率
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onFpsChange(content.getOrginFps(), content.getCurrentFps());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void videoError(int code) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoError(code);
        }
    }

    @Override
    public void onClick(View v) {
        if (camera != null) {
            // Tags the clicked button with the camera id, so the listener can tell which camera's
            // play or reload control was pressed.
            v.setTag(camera.getCameraId());
        }
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoPlayerClick(v);
        }
    }

    @Override
    protected void uploadImage(String imgPath, String fileName) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onUploadImage(imgPath, fileName);
        }
    }

    public DeviceVideo getDeviceVideo(CameraInfo camera, StreamSession content) {
        // Replaces the stored DeviceVideo that continuePlay and the heartbeat check use. The
        // channel is always 0, and sharing is true only when the camera's share value equals "1".
        deviceVideo = new DeviceVideo();
        deviceVideo.setChanel(0);
        deviceVideo.setLinkHandler(content.getLinkHandle());
        deviceVideo.setDirect(content.isReady());
        deviceVideo.setDeviceUUID(camera.getCameraId());
        deviceVideo.setDeviceType(camera.getDeviceType());
        deviceVideo.setShare("1".equals(camera.getShare()));
        // Every DeviceVideo built here carries the value held in devicePwd at call time.
        deviceVideo.setDevicePwd(devicePwd);
        return deviceVideo;
    }

    public void showCtrl(boolean isShow) {
        // Removing the pending task first means repeated calls restart the 3000 ms timer instead
        // of stacking it. showCtrl(false) only cancels the timer.
        handler.removeCallbacks(ctrlDismiss);
        if (isShow) {
            handler.postDelayed(ctrlDismiss, ctrlDismissTime);
        }
    }

    public void setloadViewVis(boolean loadingVis) {
        // Clears the offline, reload and placeholder layers so that only the loading view, or
        // nothing, remains.
        viewHolder.setVisible(R.id.ll_offline, false);
        viewHolder.setVisible(R.id.ll_reloading, false);
        viewHolder.setVisible(R.id.iv_video_def, false);
        loadView.setVisibility(loadingVis ? VISIBLE : GONE);
    }

    public void showOfflineLayout(String text) {
        viewHolder.setVisible(R.id.ll_offline, true);
        loadView.setVisibility(INVISIBLE);
        // With empty or null text, the previous tip text stays in place.
        if (!TextUtils.isEmpty(text)) {
            viewHolder.setText(R.id.tv_offline_tip, text);
        }
    }

    public CameraInfo getCamera() {
        return camera;
    }

    public void setCamera(CameraInfo camera) {
        this.camera = camera;
    }

    public void checkCameraOnline(boolean loadingVis) {
        // Only "0" counts as offline; any other value, including null, takes the loading path.
        // Needs setCamera first, because a null camera throws here.
        if ("0".equals(camera.getOnline())) { //设备不在线
            showOfflineLayout(context.getString(R.string.camera_offline_help));
        } else {
            setloadViewVis(loadingVis);
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    public void showTryLoading() {
        if ("0".equals(camera.getOnline())) { //设备不在线
            showOfflineLayout(context.getString(R.string.camera_offline_help));
        } else {
            // Hides the spinner and the other layers before showing the reload layer, so only that
            // layer is visible.
            setloadViewVis(false);
            viewHolder.setVisible(R.id.ll_reloading, true);
        }
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor runs initView, so viewHolder and loadView are ready before any public
        // method is used.
        initView(context);
    }

    public SmallVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

}
