/*
 * Runs a live call screen with one device: it opens a P2P link, plays the stream and sends
 * microphone audio to the device for the length of the call. onResume starts the link on a
 * background thread. The link reports back through success or fail, and onStreamReady passes the
 * session to the player after a short delay. For OneKey devices the screen becomes a voice-only
 * ringing call: a 30-second countdown waits for an answer that arrives as an MQTT message in
 * onMessage. A timeout, a hang-up or a stream error each publish a state 0 reply.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.ContentPopupWindow;
import com.galsania.avlib.basemedia.BaseMediaCtrl;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.util.AudioRecorder;
import com.galsania.avlib.util.MqttClientManager;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.util.CountdownTimer;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.TimerCallback;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CallView;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own player listener, link result callback, nav-bar listener and push-message
 * listener, so all of these events arrive on this one instance and share its fields.
 */
public class IntercomActivity extends BaseActivity implements VideoPlayerListener, ResultCallback<StreamSession>, NavView.NavCheckListener, NotifyService.MessageListener {

    private CameraInfo cameraBean;
    private VideoPlayer videoPlayer;
    private NavView navView;
    private ContentPopupWindow qualityPopup;
    /**
     * When it equals "DOORBELL", startPlay updates an existing link instead of starting a new one.
     */
    private String intentString;
    /**
     * Saved password for the device, or the media library default when none is stored; set in
     * setupPlayer and reused by every DeviceVideo built for playback.
     */
    private String devicePwd;
    private AudioRecorder audioRecorder;
    /**
     * Runs the current AudioRecorder; startTalk replaces it and stopIntercom interrupts it.
     */
    private Thread talkThread;
    private CallView callView;
    private TextView deviceNameView;
    private TextView passTimeView;
    /**
     * Created on the first stream and restarted for each later one; its ticks reach speedHandler
     * as speed strings.
     */
    private CountdownTimer netSpeedTimer;
    private Timer elapsedTimer;
    /**
     * elapsedRealtime value at which the call timer started; the base for the HH:MM:SS text.
     */
    private long startTime;
    private Runnable runnable;
    /**
     * Written on the Timer thread and read by runnable on the UI thread.
     */
    private String elapsedText = "00:00:00";
    private Handler countdownHandler = new Handler();
    private Runnable countdownTask = () -> countdownTick();

    /**
     * Seconds a OneKey call may ring before the screen gives up; decremented once per tick.
     */
    private int countdownSeconds = 30;

    /**
     * The counter is decremented before the test, so from 30 the ticks leave 29, 28 ... 1 and
     * reschedule themselves. The thirtieth tick, about 30 seconds after initData posts the first,
     * reaches 0, publishes the unanswered state for OneKey devices and closes the screen. An
     * answer in onMessage removes the pending tick, which stops the chain.
     */
    private void countdownTick() {
        if (--countdownSeconds > 0) {
            countdownHandler.postDelayed(countdownTask, 1000);
        } else {
            countdownHandler.removeCallbacks(countdownTask);
            if (cameraBean.getDeviceType() == DeviceType.OneKey) {
                notifyAnsweringStatus();
            }
            finish();
        }
    }

    /**
     * Maps the device's current code rate to the radio button checked in the popup: "320" to SD,
     * "640" to HD, "1024" to SHD; any other rate falls back to HD.
     */
    public int qualityToResId(CameraInfo cameraBean) {
        switch (cameraBean.getCodeRate()) {
            case "320":
                return R.id.RB_VideoPlayer_SD;
            case "640":
                return R.id.RB_VideoPlayer_HD;
            case "1024":
                return R.id.RB_VideoPlayer_SHD;
        }
        return R.id.RB_VideoPlayer_HD;
    }

    public ContentPopupWindow createQualityPopup() {
        // Each of the three quality buttons reports its click to onClick.
        ContentPopupWindow popup = new ContentPopupWindow(this, R.layout.layout_video_player_quality, 0, -2, -2);
        popup.getContent().setOnClickListener(R.id.RB_VideoPlayer_SD, this);
        popup.getContent().setOnClickListener(R.id.RB_VideoPlayer_HD, this);
        popup.getContent().setOnClickListener(R.id.RB_VideoPlayer_SHD, this);
        return popup;
    }

    /**
     * Sends the video_quality command with the given code; the reply goes to onQualityResponse
     * with the same code and orientation, so the icon chosen later matches the request.
     */
    public void switchVideoQuality(int code, boolean isScream) {
        String cmd = ControlCommands.buildSimpleField("video_quality", code);
        ControlApi.getInstance().sendData("video_quality", cameraBean.getCameraId(),
                cmd, apiResponse -> onQualityResponse(code, isScream, apiResponse));
    }

    private void setupPlayer() {
        // Prepares the player for live call playback before any stream exists. The password looked
        // up here is later passed into buildTalkConfig.
        qualityPopup = createQualityPopup();
        videoPlayer.setPopupWindow(qualityPopup);

        videoPlayer.setVideoPlayerListener(this);
        //视频播放类型 默认实时
        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);
        videoPlayer.setloadViewVis(true);
        videoPlayer.setCamera(cameraBean);
        Map<String, Object> storedPwd = new DevicePwdDao(this).getByDeviceId(cameraBean.getCameraId());
        // With no saved entry for this device, the media library's default password is used.
        devicePwd = storedPwd == null ? BaseMediaCtrl.DEFAULT_DEVICE_PWD : MapUtils.getString(storedPwd, "devicePwd");
        videoPlayer.setDevicePwd(devicePwd);
        videoPlayer.setCameraType(cameraBean.getTypeId());
        videoPlayer.setMuteStatus(false);
        videoPlayer.isCall(true);
        videoPlayer.setDeviceName(cameraBean.getCameraName());
        videoPlayer.setBgImage(cameraBean.getCameraImg());
    }

    @Override
    protected void initData() {
        // OneKey calls wait for an answer under the countdown; other devices begin counting call
        // time at once.
        if (cameraBean.getDeviceType() == DeviceType.OneKey) {
            countdownHandler.postDelayed(countdownTask, 1000);
        } else {
            startElapsedTimer();
        }

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPlaying() {
        // For devices other than OneKey, talking starts only once video is actually playing;
        // playP2PStream starts it directly for OneKey.
        startTalk();
    }

    @Override
    public void onVideoError(int error_code) {
        Logger.info("IntercomActivity", "video error code: " + error_code);
        // Code 0 is ignored. OneKey and doorbell calls close on an error instead of leaving the
        // retry layout up, and OneKey also publishes the unanswered state.
        if (error_code != 0) {
            videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
            videoPlayer.setNetSpeed("0kb/s");
            if (cameraBean.getDeviceType() == DeviceType.OneKey || DeviceType.isDoorbell(cameraBean.getDeviceType())) {
                showToast(getString(R.string.audio_exec));
                if (cameraBean.getDeviceType() == DeviceType.OneKey) {
                    notifyAnsweringStatus();
                }
                finish();
            }

        }
    }

    @Override
    public void onMuteChange(boolean mute) {

    }

    @Override
    public void onProgress(PlaybackProgress progress) {

    }

    @Override
    public void onFpsChange(int bufferLength, int bufferMax) {

    }

    @Override
    public void onScreenChange(boolean fullScreen) {

    }

    @Override
    public void onRecordStatus(int newStatus, String error) {
        // Status 1 is not reported; any other status shows the supplied error text.
        if (newStatus != 1) {
            ToastUtils.show(error);
        }
    }

    @Override
    public void onFlingCtrl(int command) {

    }

    @Override
    public void onVideoPlayerClick(View view) {
        int vid = view.getId();
        // Quality cannot be changed while a recording is running.
        if (vid == R.id.VideoPlayer_Clarity) {
            if (videoPlayer.isRecording()) {
                ToastUtils.show(getString(R.string.is_record_no_opera));
                return;
            }

            showPop(view);
        } else if (vid == R.id.VideoPlayer_Error_Retry) {
            // The retry button doubles as an offline help link, chosen by its current label. With
            // the offline helper text it opens BrowserActivity with the help URL and device;
            // otherwise it restarts the link with the same doorbell choice onResume uses.
            if (getString(R.string.offline_helper).contentEquals(viewHelper.getText(R.id.VideoPlayer_Error_Retry))) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("intent_string", ControlApi.getInstance().offlineHelpUrl);
                intent.putExtra("intent_bean", cameraBean);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_device_Id", cameraBean.getCameraId());
                startActivity(intent);
            } else {
                startPlay("DOORBELL".equals(intentString));
            }

        }

    }

    /**
     * The popup index is reversed into the command code: 0 (SHD) sends 2, 1 (HD) sends 1, 2 (SD)
     * sends 0. Nothing is sent unless isPop is true.
     */
    public void selectQuality(CameraInfo cameraBean, int quality, boolean isPop) {
        boolean isHorizontal = videoPlayer.isScream();
        switch (quality) {

            case 0:
                if (isPop) {
                    switchVideoQuality(2, isHorizontal);
                }
                break;
            case 1:
                if (isPop) {
                    switchVideoQuality(1, isHorizontal);
                }
                break;
            case 2:
                if (isPop) {
                    switchVideoQuality(0, isHorizontal);
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.RB_VideoPlayer_SD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            selectQuality(cameraBean, 2, true);

        } else if (vId == R.id.RB_VideoPlayer_HD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            selectQuality(cameraBean, 1, true);
        } else if (vId == R.id.RB_VideoPlayer_SHD) {
            qualityPopup.dismiss();
            if (!isPlaying()) {
                return;
            }
            selectQuality(cameraBean, 0, true);
        }
    }

    public void showPop(View anchor) {
        // The content is measured with unspecified specs to get its natural size before it is
        // shown. The x offset centres the popup over the anchor and the y offset puts its bottom
        // at the anchor's top. Example: anchor at x 100, 60 wide, popup 200 wide gives 100 + 30 -
        // 100 = 30.
        int[] location = new int[2]; //得到按钮的位置
        anchor.getLocationOnScreen(location);
        //下面开始计算PopWindow的Y轴位置
        qualityPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = qualityPopup.getContentView().getMeasuredHeight();
        int popWidth = qualityPopup.getContentView().getMeasuredWidth();
        qualityPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - popWidth / 2,
                location[1] - popHeight);
        // Checks the button for the current rate so the popup reflects the last successful switch.
        qualityPopup.getContent().setChecked(qualityToResId(cameraBean), true);
    }

    private void onQualityResponse(int n, boolean fullScreen, ApiResponse response) {
        // dispatchResult turns the raw response into a result code before the icon update.
        ControlApi.getInstance().dispatchResult(response, resultCode -> {
            updateQualityIcon(n, fullScreen, resultCode);
        });
    }

    /**
     * 切换码流
     */
    private void updateQualityIcon(int n, boolean fullScreen, FrameConfig.ResultCode resultCode) {
        // The stored code rate changes only on SUCCESS, so after a failure the popup still shows
        // the old selection. Code 0 stores "320", 1 stores "640" and 2 stores "1024" with the
        // fluent icon. FAIL shows its message, and other result codes do nothing.
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            //切换码流
            switch (n) {
                case 0:
                    viewHelper.setImageResource(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                    cameraBean.setCodeRate("320");
                    break;
                case 1:
                    viewHelper.setImageResource(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                    cameraBean.setCodeRate("640");
                    break;
                case 2:
                    viewHelper.setImageResource(R.id.VideoPlayer_Clarity, fullScreen ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                    cameraBean.setCodeRate("1024");
                    break;
            }

        } else if (resultCode == FrameConfig.ResultCode.FAIL) {
            ToastUtils.show(resultCode.getMessage());
        }

    }

    @Override
    public void onUploadImage(String speed, String p) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intercom;
    }

    @Override
    protected void initView() {
        // Wires views and the player. For OneKey it registers for push messages, keeps the player
        // in the layout at 1 by 1 pixel so only audio is noticed, hides nav items 0 and 2, and
        // shows the call view, device name and tips.
        videoPlayer = viewHelper.getView(R.id.device_video_player);
        navView = viewHelper.getView(R.id.nv_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
        callView = viewHelper.getView(R.id.call_view);
        deviceNameView = viewHelper.getView(R.id.tv_device_name);
        passTimeView = viewHelper.getView(R.id.tv_pass_time);
        setupPlayer();
        if (cameraBean.getDeviceType() == DeviceType.OneKey) {
            BaseContext.instance.registerCallback(this);
            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
            layoutParams.width = 1;
            layoutParams.height = 1;
            videoPlayer.setLayoutParams(layoutParams);
            navView.setVisib(0, false);
            navView.setVisib(2, false);
            callView.setImageRes(R.drawable.call_icon_onekey);
            callView.setVisibility(View.VISIBLE);
            deviceNameView.setText(cameraBean.getCameraName());
            viewHelper.setVisible(R.id.tv_tips, true);
            viewHelper.setVisible(R.id.bg, false);
        }

    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.black);
        // cameraBean comes only from this extra, and the view, data, link and callback code all
        // dereference it.
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        intentString = getIntent().getStringExtra("intent_string");
    }

    @Override
    public void success(StreamSession streamSession) {
        // Records this device as the last linked device id before the UI work, which is posted to
        // the main thread.
        PreferenceStore.getInstance(this).putStringCommit("device_id", cameraBean.getCameraId());
        runOnUiThread(() -> onStreamReady(streamSession));
    }

    @Override
    public void fail(long errorCode, String errorMsg) {
        runOnUiThread(() -> showPlayError());

    }

    private void onStreamReady(StreamSession streamSession) {
        // Sessions for another device, or those arriving while the screen is closing, are dropped.
        if (isFinishing() || !streamSession.getUid().equals(cameraBean.getCameraId()))
            return;
        // Playback is delayed 200 ms after the session arrives.
        new Handler().postDelayed(() -> playP2PStream(streamSession), 200);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.LIVE);
        // The speed timer is built once; later sessions only restart it.
        if (netSpeedTimer == null) {
            netSpeedTimer = new CountdownTimer(this, new TimerCallback(), speedHandler);
            netSpeedTimer.setDelay(1000);
            netSpeedTimer.setPeriod(1000);
        }
        netSpeedTimer.start();

    }

    Handler speedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 101010 carry a speed, and their obj is expected to be a
            // String.
            if (msg.what == 101010) {
                String speed = (String) msg.obj;
                videoPlayer.setNetSpeed(speed);
            }
        }
    };

    private void showPlayError() {
        videoPlayer.showErrorLayout(getString(R.string.play_tips_2),
                true);
    }

    private void playP2PStream(StreamSession streamSession) {
        // OneKey dials voice only and starts talking at once. Other devices play video, passing
        // whether the camera has no image, and begin talking from onPlaying.
        if (cameraBean.getDeviceType() == DeviceType.OneKey) {
            videoPlayer.dialVoiceByP2P(buildTalkConfig(cameraBean, streamSession,
                    devicePwd));
            startTalk();
        } else {

            DeviceVideo deviceVideo = buildTalkConfig(cameraBean, streamSession,
                    devicePwd);

            videoPlayer.playVideoByP2P(deviceVideo, false, TextUtils.isEmpty(cameraBean.getCameraImg()));

        }
    }

    private void showNoAudioPermission() {
        showToast(getString(R.string.no_permission_audio));
    }

    /**
     * Every recorder error code is reported the same way, as a missing audio permission, on the UI
     * thread.
     */
    private void onIntercomError(Integer errorCode) {
        runOnUiThread(() -> showNoAudioPermission());
    }

    /**
     * Replaces any earlier recorder: the old one is reset, and a new one is built for the device's
     * sampling type over P2P with its errors routed to onIntercomError. Intercom is enabled on the
     * P2P side before the new thread runs the recorder, and the previous thread is interrupted
     * first.
     */
    private void startTalk() {
        videoPlayer.setTalk(true);
        if (audioRecorder != null) {
            audioRecorder.resetAudio();
        }
        audioRecorder = new AudioRecorder(this, cameraBean.getAudioSamplingFrequencyType(), StreamProtocol.P2P);
        audioRecorder.setErrorCallback(errorCode -> onIntercomError(errorCode));
        if (cameraBean.getDeviceType() == DeviceType.OneKey) {
            // Only OneKey recorders get the push flag.
            audioRecorder.setPushFlag(true);
        }
        MediaControl.getInstance().p2pSetIntercom(cameraBean.getCameraId(), true);
        if (talkThread != null) {
            talkThread.interrupt();
        }

        talkThread = new Thread(audioRecorder);
        talkThread.start();

    }

    /**
     * Describes the stream for the player: channel 0, the session's link handle, direct when the
     * session is ready, and shared when the device's share field is "1".
     */
    public DeviceVideo buildTalkConfig(CameraInfo cameraBean, StreamSession t, String deviceKey) {
        DeviceVideo deviceVideo = new DeviceVideo();
        deviceVideo.setChanel(0);
        deviceVideo.setLinkHandler(t.getLinkHandle());
        deviceVideo.setDirect(t.isReady());
        deviceVideo.setDeviceUUID(cameraBean.getCameraId());
        deviceVideo.setDeviceType(cameraBean.getDeviceType());
        deviceVideo.setShare("1".equals(cameraBean.getShare()));
        deviceVideo.setDevicePwd(deviceKey);
        return deviceVideo;
    }

    @Override
    public void onItemCheckChanged(int which, boolean isSelected) {

        // Nav item 0 takes a screenshot, 1 hangs up and 2 toggles recording. Hanging up stops the
        // intercom before the screen closes.
        if (which == 0) {
            videoPlayer.screenshot(false);
        } else if (1 == which) {
            stopIntercom();
            if (cameraBean.getDeviceType() == DeviceType.OneKey) {
                notifyAnsweringStatus();
            }
            finish();
        } else if (2 == which) { // 录像
            toggleRecord();
        }
    }

    /**
     * Shows the not-playing toast as a side effect, so callers only need to return.
     */
    private boolean isPlaying() {
        boolean isPlay = videoPlayer.getIsPlaying();
        if (!isPlay)
            showToast(getString(R.string.no_play));
        return isPlay;
    }

    private void onRecordConfirm(DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            navView.setCheck(2, true);
            videoPlayer.startRecord();
        }
    }

    /**
     * Every early exit unchecks nav item 2 so its check mark follows the real recording state.
     * When the player is muted on a device that has voice, a dialog asks first and recording
     * starts only from the right-hand confirm button.
     */
    private void toggleRecord() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            navView.setCheck(2, false);
            return;
        }
        if (!isPlaying()) {
            navView.setCheck(2, false);
            return;
        }
        if (videoPlayer.isRecording()) {
            videoPlayer.stopRecord();
            navView.setCheck(2, false);

        } else if (videoPlayer.isMute() && DeviceType.hasVoices(cameraBean.getDeviceType())) {
            DialogManager.getInstance().showMessage(this,
                    getResources().getString(R.string.record_dialog_content),
                    getResources().getString(R.string.global_cancel),
                    getResources().getString(R.string.global_confirm),
                    Boolean.FALSE,
                    buttonPosition -> onRecordConfirm(buttonPosition));
        } else {
            navView.setCheck(2, true);
            videoPlayer.startRecord();
        }
    }

    /**
     * Turns off intercom and closes the device voice, resets the recorder, stops the talk thread
     * and cancels the call timer. Null checks and nulled fields let onPause and onDestroy both
     * call it.
     */
    private void stopIntercom() {
        MediaControl.getInstance().p2pSetIntercom(cameraBean.getCameraId(), false);
        MediaControl.getInstance().p2pToDevieCloseVoice(cameraBean.getCameraId(), 0);
        videoPlayer.setTalk(false);
        if (audioRecorder != null) {
            audioRecorder.resetAudio();
        }

        if (talkThread != null) {
            talkThread.interrupt();
            talkThread = null;
        }
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }


    @Override
    public void onMessage(String data) {
        // 反馈状态
        try {
            // Only REPLY_TO_ANSWERING_STATUS messages are handled. State "1" means the call was
            // answered: the countdown is cancelled, the name and timer appear and the call timer
            // starts. State "0" closes the screen without publishing anything. A parse failure is
            // only logged.
            Map<String, Object> mapData = JsonUtil.toMap(data);
            if ("REPLY_TO_ANSWERING_STATUS".equals(mapData.get("ACTION"))) {
                Map<String, Object> map = MapUtils.getMap(mapData, "VALUE");
                if ("1".equals(MapUtils.getString(map, "state"))) {
                    countdownHandler.removeCallbacks(countdownTask);
                    deviceNameView.setVisibility(View.VISIBLE);
                    passTimeView.setVisibility(View.VISIBLE);
                    viewHelper.setVisible(R.id.tv_tips, false);
                    startElapsedTimer();
                } else if ("0".equals(MapUtils.getString(map, "state"))) {
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void notifyAnsweringStatus() {

        try {
            // Publishes an ACTION of REPLY_TO_ANSWERING_STATUS with VALUE state 0 on the device's
            // data_from_server topic; any failure is printed and not rethrown.
            String topic = "data_from_server/" + cameraBean.getCameraId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ACTION", "REPLY_TO_ANSWERING_STATUS");
            JSONObject value = new JSONObject();
            value.put("state", 0);
            value.put("device_id", "");
            jsonObject.put("VALUE", value);
            MqttClientManager.getInstance().publish(topic, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startElapsedTimer() {
        // Every second the Timer thread rebuilds the text from startTime and posts runnable to the
        // UI thread to show it.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (passTimeView != null)
                    passTimeView.setText(elapsedText);
            }
        };
        startTime = SystemClock.elapsedRealtime();
        elapsedTimer = new Timer("开机计时器");
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Whole seconds, truncated. Example: 3725 s gives 3725 / 3600 = 1, (3725 % 3600) /
                // 60 = 2 and 3725 % 60 = 5, so "01:02:05".
                int mss = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                String h = new DecimalFormat("00").format(mss / 3600);
                String m = new DecimalFormat("00").format((mss % 3600) / 60);
                String s = new DecimalFormat("00").format(mss % 60);
                elapsedText = (new String(h + ":" + m + ":" + s));
                runOnUiThread(runnable);
            }
        }, 0, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link is started again each time the screen resumes, matching the teardown in
        // onPause.
        startPlay("DOORBELL".equals(intentString));
    }

    public void startPlay(final boolean bDoorbell) {
        videoPlayer.onLoading();

        // Linking is skipped while the network receiver is handling a reconnect or reports a
        // disconnect, or when no network is available. The loading view is shown in every case.
        if (!(NetWorkStateReceiver.handlingConnect || NetWorkStateReceiver.disconnected) && NetworkUtil.isNetworkAvailable(this)) {
            BackgroundThread.post(() -> {
                startLink(bDoorbell);
            });

        }
    }

    private void startLink(boolean bDoorbell) {
        // A doorbell call updates the existing link; any other call starts a new one. Both report
        // back to this activity.
        if (bDoorbell) {
            LinkController.getInstance().updateLinkWithCallback(cameraBean.getCameraId(), this);
        } else {
            LinkController.getInstance().startLinkWithCallback(cameraBean.getCameraId(), this);
        }
    }

    @Override
    protected void onPause() {
        // Every device stops video and the speed timer here. OneKey calls are also torn down
        // completely, and their link is destroyed.
        super.onPause();
        videoPlayer.onVideoStop();
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
        }
        if (cameraBean.getDeviceType() == DeviceType.OneKey) {
            stopIntercom();
            LinkController.getInstance().destroyLink(cameraBean.getCameraId());
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the stops in case onPause left them running, ends the intercom and removes the
        // push-message callback.
        super.onDestroy();
        if (netSpeedTimer != null) {
            netSpeedTimer.stop();
        }
        stopIntercom();
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        BaseContext.instance.unregisterCallback(this);
    }

}
