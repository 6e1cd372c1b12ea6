/*
 * Shows one camera's live video with a default image, a loading view, an error layout and a
 * link-type label, and keeps no other state. The caller sets the camera with setCamera and then
 * calls setLink, which works out devicePwd from a password map (or asks for it in a dialog) and
 * asks LinkController for a link, with this view as the callback. success and fail move to the UI
 * thread; a matching success builds a DeviceVideo and plays it muted 200 ms later. Playback errors
 * and message codes show the error layout, whose button either links again or, after code 12306,
 * opens the password dialog. mContext must be a BaseActivity and mCamera must be set before
 * callbacks or clicks arrive.
 */
package com.welnetra.common.widget.avlib.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamSession;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.util.ImageDisplayer;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;

import java.util.Map;

/**
 * 单纯的视频显示控件,不做其他多余的业务
 */

public class PureVideoPlayer extends BaseVideoPlayer implements View.OnClickListener, ResultCallback<StreamSession> {
    /**
     * Wraps the inflated layout; every child view is looked up and shown or hidden through it.
     */
    public ViewFinder viewHolder;
    private Context mContext;

    /**
     * Last code stored by onVideoMessage (8201 or 12306); onClick reads it to choose between the
     * password dialog and a plain retry, and it keeps its value until another such code arrives.
     */
    private int errorCode;
    private CameraInfo mCamera;

    /**
     * Replaced by the device type of each video passed to playVideoByP2P.
     */
    private DeviceType deviceType = DeviceType.A5;
    /**
     * Set to LIVE by onLinkSuccess through setPlayType.
     */
    private PlayerType playerType;
    /**
     * Password copied into every DeviceVideo; setLink replaces it from the map or with this
     * default literal, and onPwdConfirmed replaces it with dialog input.
     */
    private String devicePwd = "123456";
    private DevicePwdListener devicePwdListener;
    /**
     * Time in milliseconds of the last tap on pure_player, compared with the next tap to detect a
     * double tap.
     */
    long firstClick;

    public PureVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 视图初始化
     */
    private void initView(Context context) {
        mContext = context;
        // Inflates the layout into this view; loadView is an inherited field that showErrorLayout
        // hides.
        viewHolder = ViewFinder.create(context, R.layout.layout_pure_video_player, this);
        loadView = viewHolder.getView(R.id.VideoPlayer_Pure_Loading);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Pure_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.pure_player, this);
    }

    /**
     * LinkController callback, which may run off the main thread, so the UI work is posted with
     * runOnUiThread on the BaseActivity cast of mContext.
     */
    @Override
    public void fail(long errno, String uuid) {
        com.galsania.avlib.util.Logger.info("调取失败,设备ID" + uuid + "错误码" + errno);
        ((BaseActivity) mContext).runOnUiThread(() -> showConnectError(uuid, errno));
    }

    /**
     * Does nothing if the activity is finishing or the uuid is not mCamera's. Codes 12297 and
     * 12304 show no_permission with no button; every other code shows play_tips_2 with a retry
     * button.
     */
    private void showConnectError(String uuid, long errno) {
        if (((BaseActivity) mContext).isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(uuid) && uuid.equals(mCamera.getCameraId())) {
            if (errno == 12297 || errno == 12304) {
                showErrorLayout(getResources().getString(R.string.no_permission), "", false);
            } else {
                showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
            }
        }
    }

    @Override
    public void success(final StreamSession content) {
        com.galsania.avlib.util.Logger.info("调取成功,设备ID" + content.getUid());
        ((BaseActivity) mContext).runOnUiThread(() -> onLinkSuccess(content));
    }

    /**
     * Sessions for another camera are ignored. Playback starts 200 ms later through a Handler on
     * the current looper, but the play type is set to LIVE at once.
     */
    private void onLinkSuccess(StreamSession content) {
        if (((BaseActivity) mContext).isFinishing()) {
            return;
        }
        if (content.getUid().equals(mCamera.getCameraId())) {
            new Handler().postDelayed(() -> playDeviceVideo(content), 200);
            setPlayType(PlayerType.LIVE);
        }
    }

    /**
     * The DeviceVideo takes the devicePwd that is current when the delayed task runs, and it is
     * played muted with option false.
     */
    private void playDeviceVideo(StreamSession content) {
        DeviceVideo deviceVideo = getDeviceVideo(mCamera, content);
        playVideoByP2P(deviceVideo, true, false);
    }

    /**
     * Removes the default image and the error layout once frames play. The link-type label is
     * shown only when the is_show_link_type flag is set and the protocol is P2P. The visibility
     * checks skip setVisible calls that would change nothing.
     */
    @Override
    protected void playing() {
        if (viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, false);
        }
        if (viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }
        if (ProjectContext.security.getBoolean("is_show_link_type")) {
            if (videoPlayView.getAgreementType() == StreamProtocol.P2P) {
                if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() != View.VISIBLE) {
                    viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, true);
                }
            }
        }
    }

    /**
     * Stops playback before it shows the generic error with a retry button, so the retry starts
     * from a stopped player.
     */
    @Override
    protected void videoError(int code) {
        onVideoStop();
        Logger.log("播放错误" + code + "   " + mCamera.getCameraId());
        showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
    }

    /**
     * No-op: this player uploads no snapshots.
     */
    @Override
    public void uploadImage(String imgPath, String fileName) {
    }

    /**
     * No-op: no progress is shown.
     */
    @Override
    protected void videoSetProgress(PlaybackProgress progress) {
    }

    /**
     * No-op: the mute state is set only by the mute argument of playVideoByP2P.
     */
    public void setMute(boolean mute) {
    }

    /**
     * After the base loading step, shows the default image as a backdrop and hides the error
     * layout and the link label, so a retry does not show an old failure.
     */
    @Override
    public void onLoading() {
        super.onLoading();
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        if (viewHolder.getView(R.id.VideoPlayer_Pure_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
        }
        if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }

    @Override
    public void onVideoMessage(Envelope message) {
        super.onVideoMessage(message);
        // Codes 8201 and 12306 record errorCode, cancel the loading countdown, stop and show an
        // error; 12306 uses play_tips_3 and a Sure button, whose click then opens the password
        // dialog. Code 12294 only tells the listener, with the camera and the current password,
        // and does not touch the UI. Other codes reach only super.
        switch (message.getCode()) {
            case 8201:
                errorCode = 8201;
                cancelLoadingCountDown();
                onVideoStop();
                showErrorLayout(getResources().getString(R.string.play_tips_2), getResources().getString(R.string.retry), true);
                break;
            case 12294:
                if (devicePwdListener != null) {
                    devicePwdListener.onPasswordRequired(mCamera, devicePwd);
                }
                break;
            case 12306:
                errorCode = 12306;
                cancelLoadingCountDown();
                onVideoStop();
                showErrorLayout(getResources().getString(R.string.play_tips_3), getResources().getString(R.string.Common_btn_Sure), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void pauseP2P(String tag) {
        super.pauseP2P(tag);
    }

    @Override
    public void continuePlayP2P(String tag) {
        super.continuePlayP2P(tag);
    }

    /**
     * Sets the label text from isDirect (link_type_1 when direct); the label becomes visible only
     * later, in playing().
     */
    @Override
    public void playVideoByP2P(DeviceVideo deviceVideo, boolean mute, boolean option) {
        super.playVideoByP2P(deviceVideo, mute, option);
        deviceType = deviceVideo.getDeviceType();
        //显示连接方式
        viewHolder.setText(R.id.VideoPlayer_Pure_LinkType, getResources().getString(deviceVideo.isDirect() ? R.string.link_type_1 : R.string.link_type_2));
    }

    /**
     * camera must not be null, because its name is shown at once and most later handlers read
     * mCamera.
     */
    public void setCamera(CameraInfo camera) {
        mCamera = camera;
        viewHolder.setText(R.id.device_name, mCamera.getCameraName());
    }

    public CameraInfo getCamera() {
        return mCamera;
    }

    public void setLoadingText(String text) {
        viewHolder.setText(R.id.VideoPlayer_Pure_Loading_Text, text);
    }

    public void setPlayType(PlayerType type) {
        playerType = type;
    }

    public void setBgImage(String url) {
        ImageDisplayer.loadDefaultImage(context, url, (ImageView) viewHolder.getView(R.id.VideoPlayer_Pure_DefaultImage));
    }

    /**
     * Does nothing while the network is switching, disconnected or unavailable. The map is keyed
     * by camera id. For a shared camera (share "1") an entry whose isFirst is not "1" gives its
     * devicePwd and a link, while isFirst "1" or a null entry opens the dialog and links only
     * after it is confirmed; other cameras check isChangePwd the same way. An empty or missing
     * map, or no entry, uses the default literal.
     */
    public void setLink(boolean needDelay, Map<String, Map<String, Object>> devicePwdMap) {
        //正在切换网络或者网络断开
        if (NetWorkStateReceiver.handlingConnect || NetWorkStateReceiver.disconnected) {
            return;
        }
        //没有网络
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return;
        }
        if (devicePwdMap == null || devicePwdMap.size() == 0) {
            devicePwd = "123456";
            setLink(needDelay);
            return;
        }

        if (devicePwdMap.containsKey(mCamera.getCameraId())) {
            final Map<String, Object> stringStringMap = devicePwdMap.get(mCamera.getCameraId());
            if ("1".equals(mCamera.getShare())) {
                if (stringStringMap != null && !"1".equals(MapUtils.getString(stringStringMap, "isFirst"))) {
                    // An empty stored devicePwd falls back to the default literal; for example
                    // {isFirst:"0", devicePwd:""} links with the default.
                    devicePwd = "".equals(MapUtils.getString(stringStringMap, "devicePwd")) ? "123456" : MapUtils.getString(stringStringMap, "devicePwd");
                    setLink(needDelay);
                } else {
                    showPwdDialog(false);
                }
            } else {
                if (stringStringMap != null && !"1".equals(MapUtils.getString(stringStringMap, "isChangePwd"))) {
                    devicePwd = "".equals(MapUtils.getString(stringStringMap, "devicePwd")) ? "123456" : MapUtils.getString(stringStringMap, "devicePwd");
                    setLink(needDelay);
                } else {
                    showPwdDialog(false);
                }
            }
        } else {
            devicePwd = "123456";
            setLink(needDelay);
        }
    }

    /**
     * Always channel 0; direct follows session.isReady(), and the password comes from the
     * devicePwd field, not from the camera.
     */
    public DeviceVideo getDeviceVideo(CameraInfo camera, StreamSession content) {
        DeviceVideo deviceVideo = new DeviceVideo();
        deviceVideo.setChanel(0);
        deviceVideo.setLinkHandler(content.getLinkHandle());
        deviceVideo.setDirect(content.isReady());
        deviceVideo.setDeviceUUID(camera.getCameraId());
        deviceVideo.setDeviceType(camera.getDeviceType());
        deviceVideo.setShare("1".equals(camera.getShare()));
        deviceVideo.setDevicePwd(devicePwd);
        return deviceVideo;
    }

    /**
     * With needDelay the request waits 3000 ms on a Handler of the calling thread, which must have
     * a Looper.
     */
    private void setLink(boolean needDelay) {
        if (needDelay) {
            new Handler().postDelayed(() -> requestLink(), 3000);
        } else {
            requestLink();
        }
    }

    /**
     * The result comes back through success or fail on this view.
     */
    private void requestLink() {
        LinkController.getInstance().startLinkWithCallback(mCamera
                .getCameraId(), this);
    }

    /**
     * Without a network nothing changes and the error layout stays. Otherwise loading is shown
     * first and the existing link is updated rather than started again.
     */
    private void retryLink() {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return;
        }
        onLoading();
        LinkController.getInstance().updateLinkWithCallback(mCamera
                .getCameraId(), this);
    }

    /**
     * Asks the play view directly, not the inherited isPlaying flag.
     */
    @Override
    public boolean getIsPlaying() {
        return videoPlayView.isPlaying();
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
    }

    public void showDefaultImage() {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
    }

    public void hidErrorLayout() {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, false);
    }

    /**
     * 显示错误信息
     */
    public void showErrorLayout(String text, String btnText, boolean needRetry) {
        viewHolder.setVisible(R.id.VideoPlayer_Pure_DefaultImage, true);
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Layout, true);
        loadView.setVisibility(INVISIBLE);
        viewHolder.setText(R.id.VideoPlayer_Pure_Error_Tips, text);
        if (!TextUtils.isEmpty(btnText)) {
            viewHolder.setText(R.id.VideoPlayer_Pure_Error_Retry, btnText);
        }
        viewHolder.setVisible(R.id.VideoPlayer_Pure_Error_Retry, needRetry);
        if (viewHolder.getView(R.id.VideoPlayer_Pure_LinkType).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Pure_LinkType, false);
        }
    }

    /**
     * The retry button opens the password dialog after 12306 and otherwise calls retryLink. A tap
     * on the player is ignored when the camera state is "0". Two taps less than 300 ms apart (e.g.
     * at 1000 and 1200 ms) open DeviceInfoActivity and then end local playback. firstClick is
     * updated on every tap, so a third quick tap opens it again.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.VideoPlayer_Pure_Error_Retry) {//点击重试
            if (errorCode == 12306) {
                showPwdDialog(true);
            } else {
                retryLink();
            }
        } else if (i == R.id.pure_player) {
            if ("0".equals(mCamera.getCameraState())) {
                return;
            }
            if (System.currentTimeMillis() - firstClick < 300) {
                Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                // The CameraInfo object goes into the Intent, so it must be Serializable or
                // Parcelable.
                intent.putExtra("intent_string", mCamera);
                intent.putExtra("intent_boolean", true);
                // Only S1 devices also get the camera id as intent_type.
                if (DeviceType.S1.equals(mCamera.getDeviceType())) {
                    intent.putExtra("intent_type", mCamera.getCameraId());
                }

                mContext.startActivity(intent);
                onPlayComplete();

            }
            firstClick = System.currentTimeMillis();
        }
    }

    /**
     * needDelay is passed to the dialog; the confirmed input comes back through onPwdConfirmed.
     */
    public void showPwdDialog(boolean needDelay) {
        new AddDeviceDialog(mContext, 2, needDelay, (dialog, sysPwd) -> onPwdConfirmed(dialog, sysPwd));
    }

    /**
     * Empty input shows a toast and leaves the dialog open. Otherwise the input becomes devicePwd
     * and the link starts with no delay.
     */
    private void onPwdConfirmed(Dialog dialog, String sysPwd) {
        if (!TextUtils.isEmpty(sysPwd)) {
            devicePwd = sysPwd;
            dialog.dismiss();
            setLink(false);
        } else {
            ToastUtils.show(getResources().getString(R.string.pwd_null));
        }
    }

    /**
     * Told when message 12294 arrives, with the camera and the password then in use.
     */
    public interface DevicePwdListener {
        /**
         * 提示用户需要设置密码
         */
        void onPasswordRequired(CameraInfo camera, String pwd);
    }

    public void setPwdListener(DevicePwdListener devicePwdListener) {
        this.devicePwdListener = devicePwdListener;
    }

    public enum PlayerType {
        LIVE, TF_VIDEO, CLOUD_ALARM, CLOUD_PLAYBACK
    }


    /**
     * Every constructor ends in initView, so viewHolder and loadView exist before any other call.
     */
    public PureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PureVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
