/*
 * Drives a device detail screen for cameras, locks, doorbells and feeders by reading and writing
 * the activity's public views. It builds control commands whose format depends on DeviceType
 * checks such as camNewProxy and useOldProxy, and sends them through the ControlApi singleton.
 * Each response comes back through a dispatchResult callback that updates the same views. Some
 * chains repeat themselves: each online-status response schedules the next query on
 * BackgroundThread, each music-status reply requeries a second later, and a Handler timer retries
 * station streaming for up to 20 ticks. Two-way talk unmutes the player, turns on a P2P intercom
 * and runs the audio recorder on its own thread, so initIntercom must run before any talk starts.
 * Direction buttons go through onTouch, where a tap sends one step and a hold of a second or more
 * starts continuous movement that release stops.
 */
package com.welnetra.common.deviceinfo;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.ContentPopupWindow;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.util.AudioRecorder;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.PlayUrlBean;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.FirmwareUpdateController;
import com.welnetra.common.dialog.ConfirmDialog;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.SteeringView;
import com.welnetra.common.widget.video.bean.DeviceVideo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * One presenter per activity, holding a reference to it and using its public fields (camera,
 * viewHelper, bottomBar, navCtrlBar, videoPlayer) directly. It is the touch listener for the
 * direction arrows and the listener for pushed device reports.
 */
public class DeviceInfoPresenter implements View.OnTouchListener, NotifyService.MessageListener {
    private DeviceInfoActivity activity;
    /**
     * Mute state of the player when talk began; startTalk records it and stopTalk re-mutes only if
     * it was true.
     */
    private boolean mutedBeforeTalk;
    /**
     * Assigned only in initIntercom, and dereferenced by startIntercom and stopIntercom, so talk
     * must not start or stop before initIntercom has run.
     */
    private AudioRecorder talker;
    /**
     * Thread running the recorder during a call; replaced on every startIntercom and cleared by
     * stopIntercom.
     */
    private Thread talkThread;
    /**
     * Time of the last accepted talk toggle, used for the 500 ms debounce in toggleTalk.
     */
    private long lastClickTime;
    /**
     * True from startTalk until stopTalk; applyMusicStopped reads it to leave the music icon alone
     * while a call is active.
     */
    public boolean talking;
    /**
     * Set to 1 when the long-press task fires and to 0 on a short tap.
     */
    private int pressMode;
    /**
     * Most recent long-press runnable; a short release removes it from the handler before it can
     * fire.
     */
    private LongPressTask longPressTask;
    /**
     * Talk timer tick of one second over a total of 24 hours (86,400,000 ms); the timer counts
     * down, and the call time shown is derived as total minus remaining.
     */
    private int tickInterval = 1000;
    private long totalDuration = 24 * 60 * 60 * 1000;
    /**
     * Replaced whole by applyMusicList; musicIndex points into it and is bounds-checked before
     * every lookup except in applyMusicPlayStarted.
     */
    private ArrayList<PlayUrlBean> musicList = new ArrayList<>();
    private int musicIndex = 0;
    /**
     * Makes applyOnlineStatus start playback only on the first "online" response, not on every
     * poll.
     */
    public boolean onlineNotified = false;
    /**
     * Visual style from initIntercom: 1, 2 and 3 pick the numbered drawable sets, and any other
     * value falls back to the default set.
     */
    private int styleIndex = 0;
    /**
     * Shows the running call time; toggleTalk starts and cancels it, so it only runs while
     * talking.
     */
    CountDownTimer talkTimer = new CountDownTimer(totalDuration, tickInterval) {
        @Override
        public void onFinish() {
            activity.viewHelper.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));
            activity.viewHelper.setText(R.id.tv_talk_time, "00:00:00");
            if (activity.fullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, "00:00:00");
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: after 5 s, millisUntilFinished is 86,395,000, so 86,400,000 − 86,395,000 =
            // 5,000 ms is formatted as the elapsed time.
            String talkTime = DateUtils.formatDuration(totalDuration - millisUntilFinished);
            activity.viewHelper.setText(R.id.tv_talk_time, talkTime);
            if (activity.fullScreen) {
                activity.videoPlayer.getViewHolder().setText(R.id.tv_full_talk_time, talkTime);
            } else {
                activity.videoPlayer.getViewHolder().setVisible(R.id.tv_full_talk_time, false);
            }
        }
    };
    /**
     * Time of the last ACTION_DOWN; onTouch compares the release against it to tell a tap from a
     * hold.
     */
    private long pressStartTime = 0L;
    /**
     * Station-stream retry counter used by tickPolling; starts at 1 and stopTimer puts it back to
     * 1.
     */
    private int retryCount = 1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter; it serves both the long-press task and the retry timer.
     */
    private Handler handler = new Handler();
    /**
     * Checked by tickPolling so that a tick already running after stopTimer does not post another
     * one.
     */
    private boolean timerStopped = false;
    private Runnable timerTask;

    /**
     * Registers the presenter with BaseContext so onMessage receives pushed messages; timerTask is
     * a single runnable so stopTimer can remove it by identity.
     */
    public DeviceInfoPresenter(DeviceInfoActivity activity) {
        timerTask = () -> tickPolling();
        this.activity = activity;
        BaseContext.instance.registerCallback(this);
    }

    /**
     * Builds the P2P audio recorder with the camera's sampling frequency and routes its errors to
     * a toast; it must be called before startTalk or stopTalk.
     */
    public void initIntercom(CameraInfo camera, int styleIndex) {
        this.styleIndex = styleIndex;
        talker = new AudioRecorder(activity, camera.getAudioSamplingFrequencyType(), StreamProtocol.P2P);
        talker.setErrorCallback(errorCode -> onAudioError(errorCode));
    }

    /**
     * Shows or hides nav-bar and bottom-bar slots by device type; the branches are exclusive and
     * are checked in this order, so a type that matches an earlier test never reaches a later one.
     */
    public void updateControlVisibility(DeviceType deviceType) {
        if (DeviceType.isI9MAX(deviceType) || DeviceType.I20M == deviceType) {
            activity.bottomBar.setVisib(2, false);
            activity.bottomBar.setVisib(3, false);
        } else if (DeviceType.OD == deviceType) {
            updateTalkControls(true, false);
            activity.navCtrlBar.setVisib(2, false);
            activity.navCtrlBar.setVisib(3, false);
            activity.navCtrlBar.setVisib(4, false);
            activity.bottomBar.setVisibility(View.GONE);
        } else if (DeviceType.isCHMSeries(deviceType)) {
            updateTalkControls(true, false);
            activity.bottomBar.setVisibility(View.GONE);
            activity.navCtrlBar.setVisib(2, false);
            activity.navCtrlBar.setVisib(3, false);
        } else if (DeviceType.isS50OrF5Series(deviceType) || DeviceType.I10M == deviceType) {
            activity.bottomBar.setText(3, activity.getString(R.string.lock_msg));
        } else {
            // Default path: resets the bottom panels with the direction panel hidden, then hides
            // nav slots 2–4 and bottom slots 0, 1, 3 and 4.
            updateBottomControls(false, deviceType);
            activity.navCtrlBar.setVisib(2, false);
            activity.navCtrlBar.setVisib(3, false);
            activity.navCtrlBar.setVisib(4, false);
            activity.bottomBar.setVisib(0, false);
            activity.bottomBar.setVisib(1, false);
            activity.bottomBar.setVisib(3, false);
            activity.bottomBar.setVisib(4, false);
            // Runs after slot 1 was hidden above, so A-series devices get the talk slot back;
            // moving it above the hiding would undo it.
            if (DeviceType.isASeries(deviceType)) {
                activity.bottomBar.setVisib(1, true);
            }
        }
    }

    /**
     * Starts or ends a call, but only while the stream is playing and at most once per 500 ms.
     */
    public void toggleTalk() {
        if (!activity.streamPlaying) {
            return;
        }
        // Example: an accepted click at t=1000 followed by one at t=1300 gives 300 < 500, so the
        // second is ignored and lastClickTime stays at 1000.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Ending a call also cancels the timer; the displayed time is reset by stopTalk, since
        // cancel does not call onFinish.
        if (talking) {
            stopTalk();
            talkTimer.cancel();
        } else {
            startTalk();
            talkTimer.start();
            activity.viewHelper.setText(R.id.tv_start_talk, activity.getString(R.string.being_talk));
            // stopMusic is sent after startTalk has set talking to true, so a successful stop
            // reply does not reset the music icon during the call.
            stopMusic();
        }
    }

    /**
     * Marks the call active, switches the talk icons to hang-up, unmutes the player if needed and
     * opens the intercom.
     */
    public void startTalk() {
        talking = true;
        activity.videoPlayer.setTalk(true);
        activity.viewHelper.setGone(R.id.tv_talk_time, false);
        activity.viewHelper.setImageResource(R.id.iv_talk, 1 == styleIndex ? R.drawable.cam_btn_hangup1 : 2 == styleIndex ? R.drawable.cam_btn_hangup2 : 3 == styleIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n);
        activity.videoPlayer.getViewHolder().setImageResource(R.id.iv_full_talk, R.drawable.fullscreen_icon_hangup);
        // The assignment stores the current mute state and the test uses it, so the player is
        // unmuted only when it was muted, and stopTalk knows to restore it.
        if (mutedBeforeTalk = activity.isMute()) {
            activity.videoPlayer.setMute(false, activity.getDevicePwd());
        }
        startIntercom();
    }

    /**
     * Sends a feed command; on success applyFeedResult reloads the feeding statistics.
     */
    public void feedPet(String str, String password) {
        activity.showLoading();
        ControlApi.getInstance().feedPet("DeviceInfoPre", str, password, data -> onFeedResult(str, data));
    }

    /**
     * Moves one track back, wrapping to the last track: with 3 tracks, index 0 becomes −1 and then
     * 2. On an empty list the index becomes 0 and playCurrentMusic returns without sending.
     */
    public void playPreviousMusic() {
        --musicIndex;
        if (musicIndex < 0) {
            musicIndex = Math.max(musicList.size() - 1, 0);
        }
        playCurrentMusic();
    }

    /**
     * Sends a play command for musicList[musicIndex]; an empty list or an out-of-range index sends
     * nothing.
     */
    public void playCurrentMusic() {
        if (musicList.size() == 0 || musicList.size() <= musicIndex) {
            return;
        }
        // Devices passing camNewProxy get a voice-broadcast command with mode 3; others get a
        // start-broadcast command that also carries the track id.
        String playCommand = DeviceType.camNewProxy(activity.camera.getDeviceType()) ? ControlCommands.buildVoiceBroadcast(3, musicList.get(musicIndex).getPlay_url(), 5) : ControlCommands.startVoiceBroadcast(musicList.get(musicIndex).getPlay_url(), "5", musicList.get(musicIndex).getId());
        ControlApi.getInstance().sendData("playMusic", activity.camera.getCameraId(), playCommand, data -> onMusicPlayResult(data));
    }

    /**
     * Moves one track forward, wrapping to 0 only when the index reaches the size: with 3 tracks,
     * index 2 becomes 3 and then 0.
     */
    public void playNextMusic() {
        ++musicIndex;
        if (musicIndex == musicList.size()) {
            musicIndex = 0;
        }
        playCurrentMusic();
    }

    /**
     * Nav slot 2: 0 shows the not-charging icon and text, 1 the charging text, and any other value
     * the full text; every nonzero value uses the recharge icon.
     */
    public void updateChargeState(int chargeStatus) {
        activity.navCtrlBar.setImage(2, chargeStatus == 0 ? R.drawable.lock_icon_unrecharge : R.drawable.lock_icon_recharge);
        activity.navCtrlBar.setText(2, activity.getString(chargeStatus == 0 ? R.string.no_charge_power : chargeStatus == 1 ? R.string.charge_power_ing : R.string.charge_power_full));
    }

    /**
     * Maps a UI level to a device quality code (0→2, 1→1, 2→0) and sends it only when sendToDevice
     * is true; callers that only sync from device reports pass false, so nothing is sent.
     */
    public void applyQualityLevel(CameraInfo camera, int level, boolean sendToDevice) {
        boolean scream = activity.videoPlayer.isScream();
        switch (level) {
            case 0:
                if (sendToDevice) {
                    sendVideoQuality(2, scream);
                    break;
                }
                break;
            case 1:
                if (sendToDevice) {
                    sendVideoQuality(1, scream);
                    break;
                }
                break;
            case 2:
                if (sendToDevice) {
                    sendVideoQuality(0, scream);
                    break;
                }
                break;
        }
    }

    /**
     * Sends a lock-related switch and, on success, flips the matching bar slot on the main looper
     * through applyControlResult.
     */
    public void sendLockCommand(int position, String cameraId, String key, String value) {
        activity.showLoading();
        // For devices not on the old proxy, values other than "ok_unlock" go through
        // Integer.parseInt, so they must be numeric strings.
        String unlockCommand = DeviceType.useOldProxy(activity.camera.getDeviceType())
                ? ControlCommands.buildSimpleField(key, value)
                : ControlCommands.buildFromPairs(new String[]{key}, "ok_unlock".equals(key) ? value : Integer.valueOf(Integer.parseInt(value)));
        ControlApi.getInstance().sendData("DeviceInfoPre", cameraId, unlockCommand, data -> onLockCommandResult(key, position, value, data));
    }

    /**
     * Sends an integer setting; the reply goes to onSleepCommandResult, which dismisses loading
     * and applies the open state for this value.
     */
    public void sendSettingCommand(String cameraId, String key, int value) {
        activity.showLoading();
        String settingCommand = DeviceType.camNewProxy(activity.camera.getDeviceType())
                ? ControlCommands.buildFromPairs(new String[]{key}, value)
                : ControlCommands.buildSimpleField(key, Integer.valueOf(value));
        ControlApi.getInstance().sendData("DeviceInfoPre", cameraId, settingCommand, data -> onSleepCommandResult(value, data));
    }

    /**
     * Sends light_switch as 1 or 0; flag is unboxed, so it must not be null, and on success bottom
     * slot 2 follows it.
     */
    public void sendLightCommand(String cameraId, Boolean flag) {
        activity.showLoading();
        String lightCommand = ControlCommands.buildSimpleField("light_switch", flag ? 1 : 0);
        ControlApi.getInstance().sendData("DeviceInfoPre", cameraId, lightCommand, data -> onLightCommandResult(flag, data));
    }

    /**
     * Switches the bottom bar to the direction panel: it clears the other slots, hides every other
     * panel and shows the arrows only when showControl is true.
     */
    public void updateBottomControls(boolean showControl, DeviceType deviceType) {
        activity.bottomBar.setCheck(0, showControl);
        activity.bottomBar.setCheck(1, false);
        activity.bottomBar.setCheck(3, false);
        activity.bottomBar.setCheck(4, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.device_opera_music, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, false);
        activity.viewHelper.setVisible(R.id.device_pet_eat, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, showControl);
        if (showControl) {
            // Style 0 uses the custom steering view with the presenter as its listener; its views
            // carry direction tags that onTouch reads.
            if (styleIndex == 0) {
                activity.viewHelper.setVisible(R.id.sv_device_cloud_ctrl_custom, true);
                SteeringView steeringView = (SteeringView) activity.viewHelper.getView(R.id.steering_view);
                steeringView.setListener(this);
            } else {
                // Other styles use four arrow images that send their touches to onTouch, with
                // selectors picked by style.
                activity.viewHelper.setVisible(R.id.device_cloud_ctrl, true);
                activity.viewHelper.setOnTouchListener(R.id.iv_cloud_left, this);
                activity.viewHelper.setOnTouchListener(R.id.iv_cloud_up, this);
                activity.viewHelper.setOnTouchListener(R.id.iv_cloud_right, this);
                activity.viewHelper.setOnTouchListener(R.id.iv_cloud_down, this);
                // The fallback for styles outside 1–3 reuses the style-1 selectors.
                activity.viewHelper.setImageResource(R.id.iv_cloud_left, 1 == styleIndex ? R.drawable.selector_cloud_ctrl_left_1 : 2 == styleIndex ? R.drawable.selector_cloud_ctrl_left_2 : 3 == styleIndex ? R.drawable.selector_cloud_ctrl_left_3 : R.drawable.selector_cloud_ctrl_left_1);
                activity.viewHelper.setImageResource(R.id.iv_cloud_up, 1 == styleIndex ? R.drawable.selector_cloud_ctrl_up_1 : 2 == styleIndex ? R.drawable.selector_cloud_ctrl_up_2 : 3 == styleIndex ? R.drawable.selector_cloud_ctrl_up_3 : R.drawable.selector_cloud_ctrl_up_1);
                activity.viewHelper.setImageResource(R.id.iv_cloud_right, 1 == styleIndex ? R.drawable.selector_cloud_ctrl_right_1 : 2 == styleIndex ? R.drawable.selector_cloud_ctrl_right_2 : 3 == styleIndex ? R.drawable.selector_cloud_ctrl_right_3 : R.drawable.selector_cloud_ctrl_right_1);
                activity.viewHelper.setImageResource(R.id.iv_cloud_down, 1 == styleIndex ? R.drawable.selector_cloud_ctrl_down_1 : 2 == styleIndex ? R.drawable.selector_cloud_ctrl_down_2 : 3 == styleIndex ? R.drawable.selector_cloud_ctrl_down_3 : R.drawable.selector_cloud_ctrl_down_1);
            }
        }
    }

    /**
     * Switches the bottom bar to the CH status panel and hides all operation panels.
     */
    public void updateChStatusControls(boolean showArea, DeviceType type) {
        activity.bottomBar.setCheck(0, showArea);
        activity.bottomBar.setCheck(1, false);
        activity.bottomBar.setCheck(3, false);
        activity.bottomBar.setCheck(4, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.device_opera_music, false);
        activity.viewHelper.setVisible(R.id.device_pet_eat, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.ch_status_ctrl_lay, showArea);
        // CH2M shows the countdown view even when showArea is false.
        if (DeviceType.CH2M == type) {
            activity.viewHelper.setVisible(R.id.count_down_view, true);
        }
    }

    /**
     * Switches the bottom bar to the music panel, restyles its buttons for the current style and
     * shows the current track name.
     */
    public void updateMusicControls(boolean show) {
        activity.bottomBar.setCheck(0, false);
        activity.bottomBar.setCheck(1, false);
        activity.bottomBar.setCheck(3, show);
        activity.bottomBar.setCheck(4, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.device_pet_eat, false);
        activity.viewHelper.setVisible(R.id.device_opera_music, show);
        // Non-default styles move the list icon to a 20 dp right margin and center it vertically.
        if (styleIndex != 0) {
            ImageView listView = (ImageView) activity.viewHelper.getView(R.id.iv_music_list);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.rightMargin = ScreenUtils.dpToPx(activity, 20f);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            listView.setLayoutParams(params);
        }
        activity.viewHelper.setImageResource(R.id.iv_music_list, 1 == styleIndex ? R.drawable.select_cam_music_list_1 : 2 == styleIndex ? R.drawable.select_cam_music_list_2 : 3 == styleIndex ? R.drawable.select_cam_music_list_3 : R.drawable.select_cam_music_list);
        activity.viewHelper.setImageResource(R.id.iv_play_music_last_one, 1 == styleIndex ? R.drawable.select_cam_music_last_1 : 2 == styleIndex ? R.drawable.select_cam_music_last_2 : 3 == styleIndex ? R.drawable.select_cam_music_last_3 : R.drawable.select_cam_music_last);
        activity.viewHelper.setImageResource(R.id.iv_play_music_status, 1 == styleIndex ? R.drawable.select_cam_music_play_1 : 2 == styleIndex ? R.drawable.select_cam_music_play_2 : 3 == styleIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);
        activity.viewHelper.setImageResource(R.id.iv_play_music_next_one, 1 == styleIndex ? R.drawable.select_cam_music_next_1 : 2 == styleIndex ? R.drawable.select_cam_music_next_2 : 3 == styleIndex ? R.drawable.select_cam_music_next_3 : R.drawable.select_cam_music_next);
        activity.viewHelper.setTextColor(R.id.tv_music_name, activity.getResources().getColor(1 == styleIndex ? R.color.scene_1 : R.color.default_main_text));
        // With no track at musicIndex a "no music" toast is shown and the name label keeps its old
        // text.
        if (musicList.size() == 0 || musicList.size() <= musicIndex) {
            activity.showToast(activity.getString(R.string.no_music));
            return;
        }
        activity.viewHelper.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());
    }

    /**
     * Switches the bottom bar to the feeder panel, sharing slot 0 with the direction panel.
     */
    public void updateEatControls(boolean eat) {
        activity.bottomBar.setCheck(0, eat);
        activity.bottomBar.setCheck(1, false);
        activity.bottomBar.setCheck(3, false);
        activity.bottomBar.setCheck(4, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.device_opera_music, false);
        activity.viewHelper.setVisible(R.id.device_pet_eat, eat);
    }

    /**
     * Handles pushed JSON messages; only DEVICE_REPORT messages for lock-capable types change
     * anything, and a JSON parse failure is only printed.
     */
    @Override
    public void onMessage(String msg) {
        try {
            Map json = JsonUtil.toMap(msg);
            // S50/F5-series devices and those with lock status accept reports; each field below is
            // applied only when present and non-empty.
            if ("DEVICE_REPORT".equals((String) json.get("type")) && (DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) || DeviceType.hasLockStatus(activity.camera.getDeviceType()))) {
                Map data = (Map) json.get("data");
                if (data != null) {
                    if (data.get("lock_status") != null) {
                        String lockStatus = MapUtils.getString(data, "lock_status");
                        if (!StringUtils.isEmpty(lockStatus)) {
                            updateLockState(lockStatus);
                        }
                    }
                    // The inside-lock switch drives bottomBarMore slot 1, the same slot
                    // handleDeviceStatus updates.
                    if (data.get("c_inside_locked_switch") != null) {
                        String insideLocked = MapUtils.getString(data, "c_inside_locked_switch");
                        if (!StringUtils.isEmpty(insideLocked)) {
                            activity.bottomBarMore.setCheck(1, "1".equals(insideLocked));
                        }
                    }
                    // Charge status is applied only for types with lock status and is parsed as an
                    // integer for updateChargeState.
                    if (DeviceType.hasLockStatus(activity.camera.getDeviceType()) && data.get("charge_status") != null) {
                        String chargeStatus = MapUtils.getString(data, "charge_status");
                        if (!StringUtils.isEmpty(chargeStatus)) {
                            updateChargeState(Integer.parseInt(chargeStatus));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the quality popup centered above the anchor and checks the radio button matching the
     * camera's current code rate.
     */
    public void showQualityPopup(View anchor, ContentPopupWindow popupWindow, CameraInfo camera) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Measuring with spec 0 (unspecified) gives the content's natural size before it is shown,
        // which the offsets below need.
        popupWindow.getContentView().measure(0, 0);
        int popupHeight = popupWindow.getContentView().getMeasuredHeight();
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        // Example: anchor at x=100, width 60, popup width 200 gives x = 100 + 30 − 100 = 30;
        // anchor top 800 with popup height 150 gives y = 650.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight);
        popupWindow.getContent().setChecked(getQualityId(activity.camera), true);
    }

    /**
     * Switches the bottom bar to the location panel using slot 4.
     */
    public void updateLocationControls(boolean location) {
        activity.bottomBar.setCheck(0, false);
        activity.bottomBar.setCheck(1, false);
        activity.bottomBar.setCheck(3, false);
        activity.bottomBar.setCheck(4, location);
        activity.viewHelper.setVisible(R.id.device_opera_music, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, location);
    }

    /**
     * Switches the bottom bar to the talk panel and sets the talk button image from the current
     * talking state.
     */
    public void updateTalkControls(boolean show, boolean flag) {
        activity.bottomBar.setCheck(0, false);
        activity.bottomBar.setCheck(1, show);
        activity.bottomBar.setCheck(3, false);
        activity.bottomBar.setCheck(4, false);
        activity.viewHelper.setVisible(R.id.device_opera_music, false);
        activity.viewHelper.setVisible(R.id.device_opera_Bottom, false);
        activity.viewHelper.setVisible(R.id.device_opera_location, false);
        activity.viewHelper.setVisible(R.id.device_pet_eat, false);
        activity.viewHelper.setVisible(R.id.ch_status_ctrl_lay, false);
        activity.viewHelper.setVisible(R.id.device_opera_talk, show);
        // V1P and V3 use a smaller label, a 36 px top margin, device_btn icons and anchor the talk
        // panel above the bottom card.
        if (DeviceType.V1P == activity.camera.getDeviceType() || DeviceType.V3 == activity.camera.getDeviceType()) {
            ((TextView) activity.viewHelper.getView(R.id.tv_start_talk)).setTextSize(14.0F);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.viewHelper.getView(R.id.tv_start_talk).getLayoutParams();
            // setMargins takes pixels, so 36 is not scaled by screen density.
            params.setMargins(params.leftMargin, 36, params.rightMargin, params.bottomMargin);
            activity.viewHelper.getView(R.id.tv_start_talk).setLayoutParams(params);
            if (talking) {
                activity.viewHelper.setImageResource(R.id.iv_talk, R.drawable.device_btn_hangup);
            } else {
                activity.viewHelper.setImageResource(R.id.iv_talk, R.drawable.device_btn_tack);
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) activity.viewHelper.getView(R.id.device_opera_talk).getLayoutParams();
            layoutParams.bottomToTop = R.id.bottom_card_view;
            activity.viewHelper.getView(R.id.device_opera_talk).setLayoutParams(layoutParams);
        } else {
            ((TextView) activity.viewHelper.getView(R.id.tv_start_talk)).setTextSize(16.0F);
            // Other types use a 16 sp label on a white background with style-specific call or
            // hang-up icons.
            activity.viewHelper.setBackgroundColor(R.id.talk_lay, activity.getColor(R.color.color_white));
            if (talking) {
                activity.viewHelper.setImageResource(R.id.iv_talk, 1 == styleIndex ? R.drawable.cam_btn_hangup1 : 2 == styleIndex ? R.drawable.cam_btn_hangup2 : 3 == styleIndex ? R.drawable.cam_btn_hangup3 : R.drawable.cam_btn_hangup_n);
            } else {
                activity.viewHelper.setImageResource(R.id.iv_talk, 1 == styleIndex ? R.drawable.cam_btn_call1 : 2 == styleIndex ? R.drawable.cam_btn_call2 : 3 == styleIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n);
            }
        }
    }

    /**
     * Starts the station retry loop with the first tick one second later; calling it twice without
     * stopTimer leaves two tick chains posted.
     */
    public void startTimer() {
        Logger.info("Joint debugging", "start timer");
        timerStopped = false;
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Stops the retry loop and resets the counter so the next startTimer gets the full number of
     * ticks.
     */
    public void stopTimer() {
        timerStopped = true;
        retryCount = 1;
        Logger.info("Joint debugging", "stop timer");
        handler.removeCallbacks(timerTask);
    }

    /**
     * Sends a stop-music command; with no music list there is nothing to stop, and an out-of-range
     * index is reset to 0 first so the lookup below cannot fail.
     */
    public void stopMusic() {
        if (musicList.isEmpty()) {
            return;
        }
        if (musicIndex < 0 || musicIndex >= musicList.size()) {
            musicIndex = 0;
        }
        // Devices passing camNewProxy get a voice broadcast with mode 0 for the current track;
        // others get a voice-control command with "0".
        String musicCommand = DeviceType.camNewProxy(activity.camera.getDeviceType()) ? ControlCommands.buildVoiceBroadcast(0, musicList.get(musicIndex).getPlay_url(), 5) : ControlCommands.buildVoiceControl("0");
        ControlApi.getInstance().sendData("stopMusic", activity.camera.getCameraId(), musicCommand, data -> onMusicStopResult(data));
    }

    // 喂食器：查询喂食信息前先显示空的统计
    public void initFeed() {
        // These placeholders stay until applyFeedingInfo fills in the real values.
        activity.viewHelper.setText(R.id.tv_today_feed, "0" + activity.getString(R.string.num_unit));
        activity.viewHelper.setText(R.id.tv_last_feed, activity.getString(R.string.no_data_record));
        activity.viewHelper.setText(R.id.tv_next_feed, activity.getString(R.string.no_data_record));
    }

    // RA2/BS 摄像头经基站取流：重新建立到设备的链路
    public void playByStation() {
        // Logs the station and camera ids, then asks the activity to connect the video again.
        logStationInfo(retryCount);
        activity.connectVideo();
    }

    /**
     * Shows loading and asks for feeding statistics; applyFeedingInfo fills the panel on success.
     */
    public void queryFeedingInfo(String str) {
        activity.showLoading();
        ControlApi.getInstance().queryFeedingInfo("DeviceInfoPre", str, data -> onFeedingInfo(data));
    }

    /**
     * Keeps moving in one direction while a direction button is held down.
     */
    class LongPressTask implements Runnable {
        /**
         * Direction code 1–4, or 0 when the view had no known tag.
         */
        int direction;

        LongPressTask(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            // Fires one second after ACTION_DOWN if the finger is still down, switching to
            // continuous movement (mode 1).
            pressMode = 1;
            sendDirection(direction, pressMode);
        }
    }

    /**
     * Logs the station and camera ids; the retryCount argument is not part of the message.
     */
    public void logStationInfo(int retryCount) {
        Logger.info("DeviceInfoPre", "RA2设备基站ID" + activity.camera.getStationId() + ";设备ID" + activity.camera.getCameraId());
    }

    /**
     * Maps signal strength to one of four icons: ≤15, ≤30, ≤45 and ≤100. For example 40 gives
     * wifi3; values above 100 leave the icon unchanged, and the string must be numeric.
     */
    public void updateWifiIcon(int position, String wifiStrength) {
        if (!StringUtils.isEmpty(wifiStrength)) {
            activity.camera.getDeviceType();
            int strength = Integer.valueOf(wifiStrength);
            if (strength <= 15) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_wifi1);
            } else if (strength <= 30) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_wifi2);
            } else if (strength <= 45) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_wifi3);
            } else if (strength <= 100) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_wifi4);
            }
        }
    }

    /**
     * Sends a single or continuous move; fast repeated clicks are dropped, and nothing is sent
     * while the player is not playing.
     */
    public void sendDirection(int direction, int moveType) {
        if (TimeUtil.isFastClick()) {
            return;
        }
        if (!activity.videoPlayer.getIsPlaying()) {
            ToastUtils.show(activity.getString(R.string.no_play));
            return;
        }
        // Direction 0 comes from an unknown tag and sends nothing.
        if (direction > 0) {
            // On camNewProxy devices continuous moves add 4 to the direction, so a held left (3)
            // sends 7 and a tapped left sends 3; other devices pass the mode to the start command.
            String moveCommand = DeviceType.camNewProxy(activity.camera.getDeviceType()) ? ControlCommands.buildFromPairs(new String[]{"set_pdz"}, 1 == moveType ? direction + 4 : direction) : ControlCommands.buildPdzStart(direction, moveType);
            // Only failures are reported, as a toast; success changes no view.
            ControlApi.getInstance().sendDataArray("CPCtrl", activity.camera.getCameraId(), moveCommand, data -> ControlApi.getInstance().dispatchResult(data, result -> {
                if (result == ResultCode.FAIL) {
                    ToastUtils.show(result.getMessage());
                }
            }));
        }
    }

    /**
     * Stops continuous movement without waiting for a reply; on camNewProxy devices this is
     * set_pdz with 0.
     */
    public void sendCtrlStop() {
        String stopCommand = DeviceType.camNewProxy(activity.camera.getDeviceType()) ? ControlCommands.buildFromPairs(new String[]{"set_pdz"}, 0) : ControlCommands.buildPdzStop();
        ControlApi.getInstance().sendDataAsync("CtrlStop", activity.camera.getCameraId(), stopCommand);
    }

    /**
     * Asks for the device's play status; the reply goes through applyMusicStatusCallback, which
     * schedules this query again one second later.
     */
    public void queryMusicFile() {
        String musicCommand = DeviceType.camNewProxy(activity.camera.getDeviceType())
                ? ControlCommands.buildOptionalSubdevGdc("", new String[]{"voice_broadcast"})
                : ControlCommands.voiceQueryAudioPlay();
        ControlApi.getInstance().getDeviceStatus("getMusic", activity.camera.getCameraId(), musicCommand, data -> onMusicPlayStatus(data));
    }

    /**
     * Ends the call: clears the talk flag, resets the talk UI only when its panel is showing,
     * restores mute and closes the intercom.
     */
    public void stopTalk() {
        talking = false;
        activity.videoPlayer.setTalk(false);
        // When the talk panel is hidden the labels and icons are left as they are;
        // updateTalkControls rebuilds the icon from the talking flag when the panel is shown
        // again.
        if (activity.viewHelper.getView(R.id.device_opera_talk).getVisibility() == View.VISIBLE) {
            if (DeviceType.V1P == activity.camera.getDeviceType() || DeviceType.V3 == activity.camera.getDeviceType()) {
                activity.viewHelper.setImageResource(R.id.iv_talk, R.drawable.device_btn_tack);
            } else {
                activity.viewHelper.setImageResource(R.id.iv_talk, 1 == styleIndex ? R.drawable.cam_btn_call1 : 2 == styleIndex ? R.drawable.cam_btn_call2 : 3 == styleIndex ? R.drawable.cam_btn_call3 : R.drawable.cam_btn_call_n);
            }
            activity.viewHelper.setText(R.id.tv_start_talk, activity.getString(R.string.open_being_talk));
            activity.viewHelper.setText(R.id.tv_talk_time, "00:00:00");
            activity.viewHelper.setGone(R.id.tv_talk_time, true);
            activity.videoPlayer.showCtrl(true);
            activity.videoPlayer.getViewHolder().setImageResource(R.id.iv_full_talk, R.drawable.fullscreen_icon_conversation);
        }
        // Re-mutes only when startTalk found the player muted, returning it to its state before
        // the call.
        if (mutedBeforeTalk) {
            activity.videoPlayer.setMute(true, activity.getDevicePwd());
        }
        stopIntercom();
    }

    /**
     * Builds the quality popup; its three radio buttons send clicks to the activity, which handles
     * the chosen quality.
     */
    public ContentPopupWindow createQualityPopup() {
        ContentPopupWindow popupWindow = new ContentPopupWindow(activity, R.layout.layout_video_player_quality, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.getContent().setOnClickListener(R.id.RB_VideoPlayer_SD, activity);
        popupWindow.getContent().setOnClickListener(R.id.RB_VideoPlayer_HD, activity);
        popupWindow.getContent().setOnClickListener(R.id.RB_VideoPlayer_SHD, activity);
        return popupWindow;
    }

    /**
     * Like updateControlVisibility but for navigation slots; the branches are exclusive and are
     * checked in order.
     */
    public void updateNavVisibility(DeviceType deviceType) {
        if (DeviceType.OD == deviceType) {
            updateTalkControls(true, false);
            activity.navCtrlBar.setVisib(3, false);
            activity.navCtrlBar.setVisib(4, false);
            activity.bottomBar.setVisibility(View.GONE);
        } else if (DeviceType.isCHMSeries(deviceType)) {
            updateTalkControls(true, false);
            activity.bottomBar.setVisibility(View.GONE);
            activity.navCtrlBar.setVisib(3, false);
        } else if (!DeviceType.isS50OrF5Series(deviceType) && DeviceType.I10M != deviceType) {
            activity.navCtrlBar.setVisib(3, false);
            activity.navCtrlBar.setVisib(4, false);
            activity.bottomBar.setVisib(4, false);
        } else {
            activity.bottomBar.setText(3, activity.getString(R.string.lock_msg));
        }
    }

    /**
     * Sends a quality code, using the simple-field form unless the type passes usNewProxy or
     * camNewProxy; screenState picks the full-screen or normal icon in applyQualityIcon.
     */
    public void sendVideoQuality(int qualityCode, boolean screenState) {
        String qualityCommand = !DeviceType.usNewProxy(activity.camera.getDeviceType()) && !DeviceType.camNewProxy(activity.camera.getDeviceType())
                ? ControlCommands.buildSimpleField("video_quality", Integer.valueOf(qualityCode))
                : ControlCommands.buildFromPairs(new String[]{"video_quality"}, Integer.valueOf(qualityCode));
        activity.showLoading();
        ControlApi.getInstance().sendData("video_quality", activity.camera.getCameraId(), qualityCommand, data -> onVideoQualitySet(qualityCode, screenState, data));
    }

    /**
     * Turns arrow presses into movement: a release within one second sends one step, and a longer
     * hold lets the long-press task start continuous movement, which release then stops.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.videoPlayer.showCtrl(true);
        int viewId = view.getId();
        // direction codes: 1 up, 2 down, 3 left, 4 right
        int direction;
        // Arrow ids map to direction codes: left 3, up 1, right 4, down 2.
        if (viewId == R.id.iv_ctrl_left || viewId == R.id.iv_cloud_left) {
            direction = 3;
        } else if (viewId == R.id.iv_ctrl_top || viewId == R.id.iv_cloud_up) {
            direction = 1;
        } else if (viewId == R.id.iv_ctrl_right || viewId == R.id.iv_cloud_right) {
            direction = 4;
        } else if (viewId == R.id.iv_ctrl_bottom || viewId == R.id.iv_cloud_down) {
            direction = 2;
        } else {
            // other views carry their direction index in the tag
            int tag = (Integer) view.getTag();
            // Tags 0–3 map to left, up, right and down; any other tag gives 0, which sendDirection
            // ignores. The tag must be an Integer or the cast above fails.
            if (tag == 0) {
                direction = 3;
            } else if (tag == 1) {
                direction = 1;
            } else if (tag == 2) {
                direction = 4;
            } else if (tag == 3) {
                direction = 2;
            } else {
                direction = 0;
            }
        }
        // Only the arrow images get pressed-state feedback; tagged views do not.
        boolean isCtrlButton = viewId == R.id.iv_ctrl_left || viewId == R.id.iv_ctrl_top || viewId == R.id.iv_ctrl_right
                || viewId == R.id.iv_ctrl_bottom || viewId == R.id.iv_cloud_left || viewId == R.id.iv_cloud_up
                || viewId == R.id.iv_cloud_right || viewId == R.id.iv_cloud_down;
        int action = event.getAction();
        // Schedules the long-press task one second after the finger goes down.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isCtrlButton) {
                view.setPressed(true);
            }
            // pressStartTime is assigned inside the logging call, so removing the log line would
            // also remove the assignment.
            Logger.debug(pressStartTime = System.currentTimeMillis());
            longPressTask = new LongPressTask(direction);
            handler.postDelayed(longPressTask, 1000L);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isCtrlButton) {
                view.setPressed(false);
            }
            Logger.debug(System.currentTimeMillis() - pressStartTime);
            // Example: down at t=0 and up at t=400 cancels the pending task and sends one step; up
            // at t=1500 means the task already ran at t=1000, so a stop is sent.
            if (System.currentTimeMillis() - pressStartTime < 1000L) {
                if (longPressTask != null) {
                    handler.removeCallbacks(longPressTask);
                }
                pressMode = 0;
                sendDirection(direction, 0);
            } else {
                // Releases of one second or more get only a stop, since the long-press task
                // already started movement.
                sendCtrlStop();
            }
        }
        // Returning true consumes the whole gesture so later MOVE, UP and CANCEL events keep
        // arriving here.
        return true;
    }

    /**
     * Shows a battery percentage at the given nav slot with a label chosen by type, red text at 20
     * or below and an icon picked from 20-point buckets; an empty value changes nothing.
     */
    public void updateBatteryInfo(int position, String powerValue) {
        if (!StringUtils.isEmpty(powerValue)) {
            int powerNum = Integer.valueOf(powerValue);
            // Types that are neither I9MAXH nor in the I10M series get reserve_power for D6 and
            // car_eye_power otherwise. Among the rest, S50/F5 types pick the label by V3 or V1P,
            // and the others show a plain "electric" label without the number.
            if (!DeviceType.isI9MAXH(activity.camera.getDeviceType()) && !DeviceType.isI10MSeries(activity.camera.getDeviceType())) {
                if (DeviceType.D6 == activity.camera.getDeviceType()) {
                    activity.navCtrlBar.setText(position, activity.getString(R.string.reserve_power, String.valueOf(powerNum)));
                } else {
                    activity.navCtrlBar.setText(position, activity.getString(R.string.car_eye_power, String.valueOf(powerNum)));
                }
            } else if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType())) {
                activity.navCtrlBar.setText(position, activity.getString(DeviceType.V3 == activity.camera.getDeviceType() ? R.string.second_power
                        : DeviceType.V1P == activity.camera.getDeviceType() ? R.string.F5_power : R.string.dry_battery,
                        String.valueOf(powerNum)));
            } else {
                activity.navCtrlBar.setText(position, activity.getString(R.string.electric));
            }
            activity.camera.getDeviceType();
            if (powerNum <= 20) {
                activity.navCtrlBar.setTextStateColor(position, activity.getResources().getColorStateList(R.color.color_FF4141));
            } else {
                activity.navCtrlBar.setTextStateColor(position, activity.getResources().getColorStateList(R.color.color_333333));
            }
            // Buckets: 0 gives power0, 1–20 power20, 21–40 power40, 41–60 power60, 61–80 power80
            // and 81–100 power100. For example 35 gives power40; values above 100 keep the old
            // icon.
            if (powerNum == 0) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power0);
            } else if (powerNum <= 10) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power20);
            } else if (powerNum <= 20) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power20);
            } else if (powerNum <= 30) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power40);
            } else if (powerNum <= 40) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power40);
            } else if (powerNum <= 50) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power60);
            } else if (powerNum <= 60) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power60);
            } else if (powerNum <= 70) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power80);
            } else if (powerNum <= 80) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power80);
            } else if (powerNum <= 90) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power100);
            } else if (powerNum <= 100) {
                activity.navCtrlBar.setImage(position, R.drawable.device_icon_power100);
            }
        }
    }

    /**
     * Starts or continues the online-status loop: applyOnlineStatus posts another query after each
     * response it handles.
     */
    public void queryOnlineStatus(String cameraId) {
        ControlApi.getInstance().queryDeviceStatus("DeviceInfoPre", cameraId, data -> onOnlineStatus(data));
    }

    /**
     * Checks the firmware version; applyVersionInfo may open the update flow.
     */
    public void queryFirmwareVersion() {
        ControlApi.getInstance().checkFirmware("DeviceInfoPre", activity.camera.getCameraId(), data -> onVersionInfo(data));
    }

    /**
     * Reads the current video quality and syncs the code rate and quality level without sending
     * anything back.
     */
    public void queryVideoQualityInfo() {
        String getCommand = DeviceType.camNewProxy(activity.camera.getDeviceType()) ?
                ControlCommands.buildOptionalSubdevGdc("", new String[]{"video_quality"}) :
                ControlCommands.buildGetSimpleFields("video_quality");
        activity.showLoading();
        ControlApi.getInstance().getDeviceStatus("DeviceInfoPre", activity.camera.getCameraId(), getCommand, data -> onVideoQualityResult(data));
    }

    /**
     * Uses the same online-status query but applies only the cloud expiry fields through
     * applyCloudExpireInfo.
     */
    public void queryCameraExpire(CameraInfo cameraInfo) {
        ControlApi.getInstance().queryDeviceStatus("DeviceInfoPre", cameraInfo.getCameraId(), data -> queryExpireInfo(data));
    }

    /**
     * Asks for battery, signal, LED, quality and lock fields; the set depends on proxy and device
     * type, and handleDeviceStatus applies the answer.
     */
    public void queryDeviceStatusInfo(String cameraId) {
        String deviceInfoCommand;

        // Old-proxy devices take a comma-separated field list; the others take a field array with
        // a null sub-device. Doorbells and V1P ask for fewer fields.
        if (DeviceType.useOldProxy(activity.camera.getDeviceType())) {
            deviceInfoCommand = DeviceType.isDoorbell(activity.camera.getDeviceType())
                    ? ControlCommands.buildGetSimpleFields("electricity_value,video_quality,wifi_strength")
                    : ControlCommands.buildGetSimpleFields("lock_elec_dry,lock_elec_value,electricity_value,wifi_strength,lock_led_switch,video_quality,lock_status,c_inside_locked_switch");
        } else if (DeviceType.isDoorbell(activity.camera.getDeviceType())) {
            deviceInfoCommand = ControlCommands.buildOptionalSubdevGdc(null, new String[]{"electricity_value", "video_quality", "wifi_strength"});
        } else if (DeviceType.V1P == activity.camera.getDeviceType()) {
            deviceInfoCommand = ControlCommands.buildOptionalSubdevGdc(null, new String[]{"video_quality", "electricity_value", "wifi_strength", "lock_led_switch"});
        } else {
            deviceInfoCommand = ControlCommands.buildOptionalSubdevGdc(null, new String[]{"lock_elec_dry", "lock_elec_value", "electricity_value", "wifi_strength", "lock_led_switch", "video_quality", "lock_status", "c_inside_locked_switch"});
        }
        ControlApi.getInstance().getDeviceStatus("DeviceInfoPre", cameraId, deviceInfoCommand, data -> onDeviceStatus(cameraId, data));
    }

    /**
     * Collects the playback parameters for the player: channel 0, the session's link handle,
     * direct mode when the session is ready, and shared when the camera's share flag is "1".
     */
    public DeviceVideo buildVideoParams(CameraInfo cameraInfo, StreamSession streamSession, String devicePwd) {
        DeviceVideo deviceVideo = new DeviceVideo();
        deviceVideo.setChanel(0);
        deviceVideo.setLinkHandler(streamSession.getLinkHandle());
        deviceVideo.setDirect(streamSession.isReady());
        deviceVideo.setDeviceUUID(cameraInfo.getCameraId());
        deviceVideo.setDeviceType(cameraInfo.getDeviceType());
        deviceVideo.setShare("1".equals(cameraInfo.getShare()));
        deviceVideo.setDevicePwd(devicePwd);
        return deviceVideo;
    }

    /**
     * Loads the music list; applyMusicList replaces musicList but leaves musicIndex as it was.
     */
    public void queryMusicList() {
        ControlApi.getInstance().getMusicList("getMusic", data -> handleMusicList(data));
    }

    /**
     * Asks for light_switch, always in the simple-field form; applyLightSwitch sets bottom slot 2
     * from it.
     */
    public void queryLightState(String cameraId) {
        String lightStatusCommand = ControlCommands.buildGetSimpleFields("light_switch");
        ControlApi.getInstance().getDeviceStatus("DeviceInfoPre", cameraId, lightStatusCommand, data -> onLightState(data));
    }

    /**
     * Wakes or queries the device; on success it starts the online-status loop for this camera.
     */
    public void startLockAwake(String cameraId) {
        Logger.info("DeviceInfoPre", "loading lockAwake。。。");
        ControlApi.getInstance().queryDevice("DeviceInfoPre", cameraId, data -> onLockAwake(cameraId, data));
    }

    /**
     * Reads sleep_switch and video_quality together; applySleepSwitch applies both.
     */
    public void querySleepAndQuality() {
        String command = DeviceType.camNewProxy(activity.camera.getDeviceType())
                ? ControlCommands.buildOptionalSubdevGdc("", new String[]{"sleep_switch", "video_quality"})
                : ControlCommands.buildGetSimpleFields("sleep_switch,video_quality");
        ControlApi.getInstance().getDeviceStatus("DeviceInfoPre", activity.camera.getCameraId(), command, data -> onSleepAndQuality(data));
    }

    /**
     * Like updateBatteryInfo but with 25-point thresholds and a caller-supplied label; red at 25
     * or below.
     */
    public void updatePowerText(int index, String powerValue, int resId) {
        if (!StringUtils.isEmpty(powerValue)) {
            int powerNum = Integer.valueOf(powerValue);
            activity.camera.getDeviceType();
            activity.navCtrlBar.setText(index, activity.getString(resId, String.valueOf(powerNum)));
            if (powerNum <= 25) {
                activity.navCtrlBar.setTextStateColor(index, activity.getResources().getColorStateList(R.color.color_FF4141));
            } else {
                activity.navCtrlBar.setTextStateColor(index, activity.getResources().getColorStateList(R.color.color_333333));
            }
            // Buckets: 0 gives power0, 1–25 power20, 26–40 power40, 41–50 power60, 51–75 power80
            // and 76–100 power100. For example 60 gives power80.
            if (powerNum == 0) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power0);
            } else if (powerNum <= 25) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power20);
            } else if (powerNum <= 40) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power40);
            } else if (powerNum <= 50) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power60);
            } else if (powerNum <= 75) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power80);
            } else if (powerNum <= 100) {
                activity.navCtrlBar.setImage(index, R.drawable.device_icon_power100);
            }
        } else {
            // With no value the label shows 100 and the icon and color keep their previous state.
            activity.navCtrlBar.setText(index, activity.getString(resId, String.valueOf(100)));
        }
    }

    /**
     * Maps the stored code rate to a radio id: "1024" to SHD, "640" to HD, "320" to SD, and any
     * other string to HD. A null code rate would fail in the string switch.
     */
    public int getQualityId(CameraInfo cameraInfo) {
        switch (cameraInfo.getCodeRate()) {
            case "1024":
                return R.id.RB_VideoPlayer_SHD;
            case "640":
                return R.id.RB_VideoPlayer_HD;
            case "320":
                return R.id.RB_VideoPlayer_SD;
            default:
                return R.id.RB_VideoPlayer_HD;
        }
    }

    /**
     * Nav slot 1: "0" door not closed, "1" open, "2" closed, "3" locked inside, and any other
     * value the untilock icon with lock_out text.
     */
    public void updateLockState(String lockStatus) {
        if (!StringUtils.isEmpty(lockStatus)) {
            activity.navCtrlBar.setImage(1, "0".equals(lockStatus) ? R.drawable.device_icon_opendoor
                    : "1".equals(lockStatus) ? R.drawable.device_icon_open
                    : "2".equals(lockStatus) ? R.drawable.device_icon_close
                    : "3".equals(lockStatus) ? R.drawable.device_icon_antilock : R.drawable.device_icon_untilock);
            activity.navCtrlBar.setText(1, activity.getString("0".equals(lockStatus) ? R.string.door_not_close
                    : "1".equals(lockStatus) ? R.string.open_lock
                    : "2".equals(lockStatus) ? R.string.close_lock
                    : "3".equals(lockStatus) ? R.string.lock_in : R.string.lock_out));
        }
    }

    /**
     * Applies a device-status reply field by field: each non-empty value is cached in
     * ProjectContext.security and shown in the slot its device type uses. The slot numbers differ
     * between types, so the branches must stay in step with the visibility methods.
     */
    private void handleDeviceStatus(ApiResponse res, String cameraId, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String electricity = MapUtils.getString(res.getResultMap(), "electricity_value");
            if (!StringUtils.isEmpty(electricity)) {
                // This cached value is what showUpdatePrompt reads to skip firmware updates on low
                // battery.
                ProjectContext.security.putString(cameraId + "electricity_value", electricity);
                // S50/F5 types show it at slot 2 with the main or lithium label, doorbells and
                // I10M use updateBatteryInfo at slot 2, D6 skips it, and the rest show it at slot
                // 1 as lock power.
                if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType())) {
                    updatePowerText(2, electricity, DeviceType.V3 == activity.camera.getDeviceType() ? R.string.main_power : R.string.lithium_battery);
                } else if (DeviceType.isDoorbell(activity.camera.getDeviceType()) || DeviceType.I10M == activity.camera.getDeviceType()) {
                    updateBatteryInfo(2, electricity);
                } else if (DeviceType.D6 != activity.camera.getDeviceType()) {
                    updatePowerText(1, electricity, R.string.door_lock_power);
                }
            }

            // S50M-series devices also take the lock state from this reply, not only from pushed
            // reports.
            if (DeviceType.isS50MSeries(activity.camera.getDeviceType())) {
                String lockStatus = MapUtils.getString(res.getResultMap(), "lock_status");
                if (!StringUtils.isEmpty(lockStatus)) {
                    updateLockState(lockStatus);
                }
            }

            // Lock power is shown at slot 3 for D6 and slot 2 otherwise, and not at all for
            // S50/F5, B1 and I10M.
            String lockPower = MapUtils.getString(res.getResultMap(), "lock_elec_value");
            if (!StringUtils.isEmpty(lockPower)) {
                ProjectContext.security.putString(cameraId + "lock_elec_value", lockPower);
                if (!DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) && DeviceType.B1 != activity.camera.getDeviceType() && DeviceType.I10M != activity.camera.getDeviceType()) {
                    updateBatteryInfo(DeviceType.D6 == activity.camera.getDeviceType() ? 3 : 2, lockPower);
                }
            }

            // The dry-battery value is shown only for S50/F5 types, at slot 3.
            String dryPower = MapUtils.getString(res.getResultMap(), "lock_elec_dry");
            if (!StringUtils.isEmpty(dryPower)) {
                ProjectContext.security.putString(cameraId + "lock_elec_dry", dryPower);
                if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType())) {
                    updateBatteryInfo(3, dryPower);
                }
            }

            // Signal strength is cached under a key without the camera id and shown at slot 4 for
            // S50/F5 and D6, and slot 3 otherwise.
            String wifi_strength = MapUtils.getString(res.getResultMap(), "wifi_strength");
            if (!StringUtils.isEmpty(wifi_strength)) {
                ProjectContext.security.putString("wifi_strength", wifi_strength);
                updateWifiIcon(DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) || DeviceType.D6 == activity.camera.getDeviceType() ? 4 : 3, wifi_strength);
            }

            // The LED switch checks the type's LED slot only for the value 1; a missing or other
            // value unchecks it. Any non-empty value must be numeric.
            String light_switch = MapUtils.getString(res.getResultMap(), "lock_led_switch");
            if (!StringUtils.isEmpty(light_switch) && 1 == Integer.parseInt(light_switch)) {
                if (DeviceType.V1P == activity.camera.getDeviceType()) {
                    activity.bottomBar.setCheck(3, true);
                } else if (DeviceType.V3 == activity.camera.getDeviceType()) {
                    activity.cardBottomBar1.setCheck(2, true);
                } else if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) || DeviceType.hasMoreOpera(activity.camera.getDeviceType())) {
                    activity.bottomBarMore.setCheck(0, true);
                } else {
                    activity.bottomBar.setCheck(2, true);
                }
            } else if (DeviceType.V1P == activity.camera.getDeviceType()) {
                activity.bottomBar.setCheck(3, false);
            } else if (DeviceType.V3 == activity.camera.getDeviceType()) {
                activity.cardBottomBar1.setCheck(2, false);
            } else if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) || DeviceType.hasMoreOpera(activity.camera.getDeviceType())) {
                activity.bottomBarMore.setCheck(0, false);
            } else {
                activity.bottomBar.setCheck(2, false);
            }

            // Device quality "0" maps to code rate 320 and level 2, "1" to 640 and level 1, "2" to
            // 1024 and level 0; any other value is treated as "0". sendToDevice is false, so
            // nothing is sent back.
            String video_quality = MapUtils.getString(res.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(video_quality)) {
                activity.camera.setCodeRate("0".equals(video_quality) ? "320" : "1".equals(video_quality) ? "640" : "2".equals(video_quality) ? "1024" : "320");
                applyQualityLevel(activity.camera, "0".equals(video_quality) ? 2 : "1".equals(video_quality) ? 1 : "2".equals(video_quality) ? 0 :
                        2, false);
            }

            // The inside-lock switch checks bottomBarMore slot 1 only for "1".
            String insideLocked = MapUtils.getString(res.getResultMap(), "c_inside_locked_switch");
            if (!StringUtils.isEmpty(insideLocked)) {
                activity.bottomBarMore.setCheck(1, "1".equals(insideLocked));
            }
        }
    }

    /**
     * Starts the firmware update flow unless there is no newer version or the status is "1" or
     * "2".
     */
    private void showUpdatePrompt(String latestVersion, String currentVersion, String updateDescription, String updateStatus) {
        if (TextUtils.isEmpty(latestVersion) || "1".equals(updateStatus) || "2".equals(updateStatus)) {
            return;
        }
        // I9MAX and I10M-series devices skip the prompt when the cached battery is 25 or below,
        // for example "20"; with no cached value the prompt goes ahead.
        if (DeviceType.isI9MAX(activity.camera.getDeviceType()) || DeviceType.isI10MSeries(activity.camera.getDeviceType())) {
            String powerValue = ProjectContext.security.getString(activity.camera.getCameraId() + "electricity_value");
            if (!StringUtils.isEmpty(powerValue)) {
                if (Integer.valueOf(powerValue) <= 25) {
                    return;
                }
            }
        }
        // The last flag is true for devices not on the old proxy; the listener callbacks have
        // empty bodies, so progress changes nothing on this screen.
        FirmwareUpdateController.getInstance().startUpdate(
                activity,
                activity.camera.getCameraId(),
                activity.camera.getDeviceType(),
                currentVersion,
                latestVersion,
                updateDescription,
                updateStatus,
                false,
                !DeviceType.useOldProxy(activity.camera.getDeviceType()),
                new FirmwareUpdateController.UpdateListener() {
                    @Override
                    public void onUpdateDone() {
                    }

                    @Override
                    public void onVersionChanged(String str) {
                    }

                    @Override
                    public void onStateChanged(boolean z) {
                    }
                });
    }

    /**
     * lock_led_switch checks the LED slot on the bar used by the device type; any other key checks
     * bottomBarMore. "1" means checked.
     */
    private void applySwitchState(String key, int position, String switchState) {
        if ("lock_led_switch".equals(key)) {
            if (DeviceType.V1P == activity.camera.getDeviceType()) {
                activity.bottomBar.setCheck(position, "1".equals(switchState));
            } else if (DeviceType.V3 == activity.camera.getDeviceType()) {
                activity.cardBottomBar1.setCheck(position, "1".equals(switchState));
            } else if (DeviceType.isS50OrF5Series(activity.camera.getDeviceType()) || DeviceType.hasMoreOpera(activity.camera.getDeviceType())) {
                activity.bottomBarMore.setCheck(position, "1".equals(switchState));
            } else {
                activity.bottomBar.setCheck(position, "1".equals(switchState));
            }
        } else {
            activity.bottomBarMore.setCheck(position, "1".equals(switchState));
        }
    }

    /**
     * Wraps the play-status reply so applyMusicStatusCallback gets both the response and its
     * result code.
     */
    private void onMusicPlayStatus(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyMusicStatusCallback(res, result));
    }

    /**
     * On success the switch is updated through a main-looper Handler, so the view change runs on
     * the UI thread whatever thread delivers the result; other results show their message.
     */
    private void applyControlResult(String key, int position, String switchState, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            new Handler(Looper.getMainLooper()).post(() -> applySwitchState(key, position, switchState));
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * Opens the cloud service page in the in-app browser with the camera and its id; the clicked
     * view is not used.
     */
    private void openCloudBrowser(View view) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("intent_string", ControlApi.getInstance().cloudServiceUrl);
        intent.putExtra("intent_bean", activity.camera);
        intent.putExtra("intent_boolean", true);
        intent.putExtra("intent_type", "2");
        intent.putExtra("intent_device_Id", activity.camera.getCameraId());
        intent.putExtra("SHOW_TITLE", true);
        activity.startActivity(intent);
    }

    /**
     * Once the wake query succeeds, the online-status loop starts.
     */
    private void refreshOnSuccess(String cameraId, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            queryOnlineStatus(cameraId);
        }
    }

    /**
     * Opens the same cloud service page as openCloudBrowser, for the expired-service dialog.
     */
    private void openExpiredBrowser(View view) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("intent_string", ControlApi.getInstance().cloudServiceUrl);
        intent.putExtra("intent_boolean", true);
        intent.putExtra("intent_type", "2");
        intent.putExtra("intent_bean", activity.camera);
        intent.putExtra("intent_device_Id", activity.camera.getCameraId());
        intent.putExtra("SHOW_TITLE", true);
        activity.startActivity(intent);
    }

    /**
     * Each requeryOnline variant is posted to BackgroundThread by a different branch of
     * applyOnlineStatus, and each issues the same online query.
     */
    private void requeryOnline() {
        queryOnlineStatus(activity.camera.getCameraId());
    }

    /**
     * Passes the requested code and screen state through so applyQualityIcon can set the matching
     * icon.
     */
    private void onVideoQualitySet(int qualityCode, boolean screenState, ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyQualityIcon(qualityCode, screenState, result));
    }

    private void requeryOnlineAfterOffline() {
        queryOnlineStatus(activity.camera.getCameraId());
    }

    /**
     * Wraps the online-status reply so applyOnlineStatus gets both the response and its result
     * code.
     */
    private void onOnlineStatus(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyOnlineStatus(res, result));
    }

    private void requeryOnlineAfterRetry() {
        queryOnlineStatus(activity.camera.getCameraId());
    }

    private void onVersionInfo(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyVersionInfo(res, result));
    }

    private void requeryOnlineAfterError() {
        queryOnlineStatus(activity.camera.getCameraId());
    }

    /**
     * Loading is dismissed before the result is checked, so it closes on failure as well.
     */
    private void onVideoQualityResult(ApiResponse res) {
        activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(res, result -> applyVideoQuality(res, result));
    }

    /**
     * Applies an online-status reply and schedules the next query on BackgroundThread. Online and
     * offline post it right away; any other status or a failed query quits the thread first and
     * posts it after 500 ms.
     */
    private void applyOnlineStatus(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String onlineStatus = MapUtils.getString(res.getResultMap(), "online");
            // Nav slot 0: "1" is online, "2" is sleeping, and any other value, including a missing
            // one, is offline.
            activity.navCtrlBar.setImage(0, "1".equals(onlineStatus) ? R.drawable.cam_icon_online_h : "2".equals(onlineStatus) ? R.drawable.cam_icon_online_d : R.drawable.cam_icon_online_n);
            activity.navCtrlBar.setText(0, "1".equals(onlineStatus) ? activity.getString(R.string.online) : "2".equals(onlineStatus) ? activity.getString(R.string.device_sleep) : activity.getString(R.string.offline));

            String tip = MapUtils.getString(res.getResultMap(), "tip");
            String expiredTip = MapUtils.getString(res.getResultMap(), "msg");
            String imageExpire = MapUtils.getString(res.getResultMap(), "alarm_expire");
            String videoExpire = MapUtils.getString(res.getResultMap(), "video_expire");
            MapUtils.getString(res.getResultMap(), "scene_id");
            if ("1".equals(tip)) {
                showCloudTipDialog(expiredTip);
            }
            // If either expiry is "1", IS_EXPIRE is stored as false. Otherwise a "2" in either
            // shows the expired dialog, with video wording when alarm_expire is empty.
            if (!"1".equals(imageExpire) && !"1".equals(videoExpire)) {
                if ("2".equals(imageExpire) || "2".equals(videoExpire)) {
                    if (StringUtils.isEmpty(imageExpire)) {
                        showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue_video), activity.getString(R.string.cloud_server_overdue_tips_video));
                    } else {
                        showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue), activity.getString(R.string.cloud_server_overdue_tips));
                    }
                }
            } else {
                ProjectContext.security.putBoolean("IS_EXPIRE", false);
            }
            // Playback starts and the status is recorded only on the first online reply since
            // onlineNotified was last false.
            if ("1".equals(onlineStatus)) {
                if (!onlineNotified) {
                    onlineNotified = true;
                    activity.startPlayWithPassword();
                    activity.camera.setOnline(onlineStatus);
                }
                BackgroundThread.post(() -> requeryOnline());
                BackgroundThread.ensureStarted();
            } else if ("0".equals(onlineStatus)) {
                activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), false);
                BackgroundThread.post(() -> requeryOnlineAfterOffline());
                BackgroundThread.ensureStarted();
            } else {
                // Other statuses, such as "2", are recorded on the camera before the delayed
                // requery.
                activity.camera.setOnline(onlineStatus);
                BackgroundThread.quitThread();
                BackgroundThread.postDelayed(() -> requeryOnlineAfterRetry(), 500L);
            }
        } else {
            // A failed query is retried after 500 ms on a restarted background thread.
            BackgroundThread.quitThread();
            BackgroundThread.postDelayed(() -> requeryOnlineAfterError(), 500L);
        }
    }

    /**
     * Enables P2P intercom for the camera, then runs the recorder on a new thread after
     * interrupting any previous one.
     */
    private void startIntercom() {
        activity.camera.getCameraId();
        MediaControl.getInstance().p2pSetIntercom(activity.camera.getCameraId(), true);
        // Interrupting the old thread keeps a second start from leaving two recorder threads
        // running.
        if (talkThread != null) {
            talkThread.interrupt();
        }
        talkThread = new Thread(talker);
        talkThread.start();
    }

    /**
     * Wraps the expiry reply so applyCloudExpireInfo gets both the response and its result code.
     */
    private void queryExpireInfo(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyCloudExpireInfo(res, result));
    }

    /**
     * Fills the feeder panel from the reply's data map: planned total, today's count, last and
     * next feed, and snacks. Empty last or next values show "no data".
     */
    private void applyFeedingInfo(ApiResponse res, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            // The progress bar uses "all" as the maximum and "now" as the progress, so both must
            // be numeric strings.
            Map resultMap = MapUtils.getMap(res.getResultMap(), "data");
            activity.viewHelper.setText(R.id.tv_plan_total, activity.getString(R.string.plan_pet_eat, resultMap.get("all")));
            activity.viewHelper.setText(R.id.tv_today_feed, String.valueOf(resultMap.get("now")) + activity.getString(R.string.num_unit));
            activity.viewHelper.setText(R.id.tv_last_feed, StringUtils.isEmpty((String) resultMap.get("last")) ? activity.getString(R.string.no_data_record) : activity.getString(R.string.last_pet_eat, resultMap.get("last")));
            activity.viewHelper.setText(R.id.tv_already_peed, activity.getString(R.string.already_pet_eat, resultMap.get("snack")) + activity.getString(R.string.num_unit));
            activity.viewHelper.setText(R.id.tv_next_feed, StringUtils.isEmpty((String) resultMap.get("next")) ? activity.getString(R.string.no_data_record) : activity.getString(R.string.next_pet_eat, resultMap.get("next")));
            ((CircleProgressBar) activity.viewHelper.getView(R.id.c_progress_bar)).setMaxProgress(Integer.valueOf((String) resultMap.get("all")));
            ((CircleProgressBar) activity.viewHelper.getView(R.id.c_progress_bar)).setProgress(Integer.valueOf((String) resultMap.get("now")));
        }
    }

    /**
     * Keeps the camera id with the reply, since the status values are cached under keys that start
     * with it.
     */
    private void onDeviceStatus(String cameraId, ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> handleDeviceStatus(res, cameraId, result));
    }

    /**
     * Wraps the music-list reply so applyMusicList gets both the response and its result code.
     */
    private void handleMusicList(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyMusicList(res, result));
    }

    /**
     * On success the statistics are queried again so the panel shows the new feed; on failure the
     * message is shown.
     */
    private void applyFeedResult(String str, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            queryFeedingInfo(str);
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void onLightState(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyLightSwitch(res, result));
    }

    /**
     * Reads the current version, latest version, description and update status and hands them to
     * showUpdatePrompt.
     */
    private void applyVersionInfo(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String currentVersion = MapUtils.getString(res.getResultMap(), "current_version");
            String latestVersion = MapUtils.getString(res.getResultMap(), "latest_version");
            String updateDescription = MapUtils.getString(res.getResultMap(), "update_description");
            String updateStatus = MapUtils.getString(res.getResultMap(), "update_status");
            showUpdatePrompt(latestVersion, currentVersion, updateDescription, updateStatus);
        }
    }

    private void onSleepAndQuality(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applySleepSwitch(res, result));
    }

    /**
     * On success bottom slot 2 follows the requested state; FAIL shows a toast, and other codes
     * change nothing.
     */
    private void applyLightCheck(Boolean flag, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            activity.bottomBar.setCheck(2, flag);
        } else if (result == ResultCode.FAIL) {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * Recorder errors come from the talk thread, so the toast is posted to the UI thread; every
     * error code produces the same no-permission message.
     */
    private void onAudioError(Integer errorCode) {
        activity.runOnUiThread(() -> showNoAudioPermission());
    }

    /**
     * Bottom slot 2 is checked only when light_switch is "1".
     */
    private void applyLightSwitch(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String lightSwitch = MapUtils.getString(res.getResultMap(), "light_switch");
            activity.bottomBar.setCheck(2, "1".equals(lightSwitch));
        }
    }

    /**
     * Keeps the camera id so a successful wake can start the online query for it.
     */
    private void onLockAwake(String cameraId, ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> refreshOnSuccess(cameraId, result));
    }

    /**
     * Applies only the tip and expiry fields: tip "1" shows the cloud tip dialog, and the expiry
     * rules match those in applyOnlineStatus.
     */
    private void applyCloudExpireInfo(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String tip = MapUtils.getString(res.getResultMap(), "tip");
            String expiredTip = MapUtils.getString(res.getResultMap(), "msg");
            String imageExpire = MapUtils.getString(res.getResultMap(), "alarm_expire");
            String videoExpire = MapUtils.getString(res.getResultMap(), "video_expire");
            MapUtils.getString(res.getResultMap(), "timezone");
            if ("1".equals(tip)) {
                showCloudTipDialog(expiredTip);
            }
            if ("1".equals(imageExpire) || "1".equals(videoExpire)) {
                ProjectContext.security.putBoolean("IS_EXPIRE", false);
            } else if ("2".equals(imageExpire) || "2".equals(videoExpire)) {
                if (StringUtils.isEmpty(imageExpire)) {
                    showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue_video), activity.getString(R.string.cloud_server_overdue_tips_video));
                } else {
                    showCloudExpiredDialog(activity.getString(R.string.cloud_server_overdue), activity.getString(R.string.cloud_server_overdue_tips));
                }
            }
        }
    }

    /**
     * Turns off the intercom and device voice, resets the recorder, then interrupts and drops the
     * talk thread so the next startIntercom creates a new one.
     */
    private void stopIntercom() {
        MediaControl.getInstance().p2pSetIntercom(activity.camera.getCameraId(), false);
        MediaControl.getInstance().p2pToDevieCloseVoice(activity.camera.getCameraId(), 0);
        talker.resetAudio();
        if (talkThread != null) {
            talkThread.interrupt();
            talkThread = null;
        }
    }

    private void showNoAudioPermission() {
        activity.showToast(activity.getString(R.string.no_permission_audio));
    }

    /**
     * Loading closes for success and failure; on success the new list replaces the old one.
     */
    private void applyMusicList(ApiResponse res, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            musicList = MapUtils.getList(res.getResultMap(), "data", PlayUrlBean.class);
        } else {
            Logger.error(result.getMessage());
        }
    }

    /**
     * Shows the cloud tip dialog; its button opens the cloud service browser.
     */
    private void showCloudTipDialog(String msg) {
        new ConfirmDialog(activity, R.layout.dialog_cloud_view, null, msg, view -> openCloudBrowser(view))
                .show();
    }

    /**
     * Status "2" marks music as playing and "0" as stopped; the panel's icon and name change only
     * while the panel is visible. The music controller gets the id and status for any successful
     * reply.
     */
    private void applyMusicStatus(ResultCode result, ApiResponse res) {
        if (result == ResultCode.SUCCESS) {
            String playFlag = MapUtils.getString(res.getResultMap(), "status");
            String musicName = MapUtils.getString(res.getResultMap(), "name");
            String musicId = MapUtils.getString(res.getResultMap(), "play_id");
            if ("2".equals(playFlag)) {
                activity.musicPlaying = true;
                if (activity.viewHelper.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {
                    activity.viewHelper.setImageResource(R.id.iv_play_music_status, 1 == styleIndex ? R.drawable.select_cam_music_suspend_1 : 2 == styleIndex ? R.drawable.select_cam_music_suspend_2 : 3 == styleIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend);
                    if (musicList != null && !musicList.isEmpty()) {
                        // Finds the reported play_id in the list so musicIndex and the shown name
                        // follow the device; if no entry matches, the reported name is shown.
                        for (int i = 0; i < musicList.size(); i++) {
                            PlayUrlBean bean = musicList.get(i);
                            if (musicId.equals(bean.getId())) {
                                musicIndex = i;
                                musicName = bean.getName();
                            }
                        }
                        activity.viewHelper.setText(R.id.tv_music_name, musicName);
                    }
                }
            } else if ("0".equals(playFlag)) {
                activity.musicPlaying = false;
                if (activity.viewHelper.getView(R.id.device_opera_music).getVisibility() == View.VISIBLE) {
                    activity.viewHelper.setImageResource(R.id.iv_play_music_status, 1 == styleIndex ? R.drawable.select_cam_music_play_1 : 2 == styleIndex ? R.drawable.select_cam_music_play_2 : 3 == styleIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);
                }
            }
            activity.musicController.updateMusic(musicId, playFlag);
        } else {
            Logger.error(result.getMessage());
        }
    }

    private void onFeedResult(String str, ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyFeedResult(str, result));
    }

    /**
     * Shows the expired dialog only when the stored value for this camera id is -1, and stores 1
     * first, so later calls for the same camera show nothing.
     */
    private void showCloudExpiredDialog(String title, String msg) {
        if (-1 == ProjectContext.security.getInt(activity.camera.getCameraId())) {
            ProjectContext.security.putInt(activity.camera.getCameraId(), 1);
            new ConfirmDialog(activity, R.layout.dialog_cloud_expoler_view, title, msg, view -> openExpiredBrowser(view))
                    .show();
        }
    }

    // polls once per second, giving up after 20 rounds
    private void tickPolling() {
        // Only RA2 and BS types retry. Starting from 1, the counts 1 through 19 each post another
        // tick, and the tick with count 20 stops the timer and reports video error -1, about 20 s
        // after startTimer. For other types the first tick does nothing and the loop ends.
        if ("RA2".equals(activity.camera.getTypeId()) || "BS".equals(activity.camera.getTypeId())) {
            // The counter still advances when timerStopped is set, but no further tick is posted.
            if (this.retryCount < 20) {
                if (!timerStopped) {
                    logStationInfo(this.retryCount);
                    handler.postDelayed(timerTask, 1000);
                }
                this.retryCount++;
            } else {
                stopTimer();
                activity.onVideoError(-1);
            }
        }
    }

    /**
     * Posted one second after each play-status reply, which keeps the status loop running.
     */
    private void requeryMusicFile() {
        queryMusicFile();
    }

    private void onMusicPlayResult(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyMusicPlayStarted(result));
    }

    /**
     * The UI update runs on the UI thread, and the background thread is restarted before the next
     * query is scheduled, so only the new one-second requery stays pending.
     */
    private void applyMusicStatusCallback(ApiResponse res, ResultCode result) {
        activity.runOnUiThread(() -> applyMusicStatus(result, res));
        BackgroundThread.quitThread();
        BackgroundThread.postDelayed(() -> requeryMusicFile(), 1000L);
    }

    /**
     * Loading is dismissed before dispatch; the requested state goes to applyVideoOpenState.
     */
    private void onSleepCommandResult(int state, ApiResponse res) {
        activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(res, result -> applyVideoOpenState(state, result));
    }

    /**
     * On success the current track name and the pause icon are shown; on failure musicPlaying is
     * cleared and the message is logged and shown.
     */
    private void applyMusicPlayStarted(ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            activity.musicPlaying = true;
            activity.viewHelper.setText(R.id.tv_music_name, musicList.get(musicIndex).getName());
            activity.viewHelper.setImageResource(R.id.iv_play_music_status, 1 == styleIndex ? R.drawable.select_cam_music_suspend_1 : 2 == styleIndex ? R.drawable.select_cam_music_suspend_2 : 3 == styleIndex ? R.drawable.select_cam_music_suspend_3 : R.drawable.select_cam_music_suspend);
        } else {
            activity.musicPlaying = false;
            Logger.error(result.getMessage());
            ToastUtils.show(result.getMessage());
        }
    }

    private void onLockCommandResult(String key, int position, String switchState, ApiResponse res) {
        activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(res, result -> applyControlResult(key, position, switchState, result));
    }

    /**
     * A successful stop resets the play icon unless a call is active; failures are only logged.
     */
    private void applyMusicStopped(ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            if (talking) {
                return;
            }
            if (activity != null) {
                if (activity.viewHelper != null)
                    activity.viewHelper.setImageResource(R.id.iv_play_music_status, 1 == styleIndex ? R.drawable.select_cam_music_play_1 : 2 == styleIndex ? R.drawable.select_cam_music_play_2 : 3 == styleIndex ? R.drawable.select_cam_music_play_3 : R.drawable.select_cam_music_play);
            }
        } else {
            Logger.error(result.getMessage());
        }
    }

    private void onLightCommandResult(Boolean flag, ApiResponse res) {
        activity.dismissLoading();
        ControlApi.getInstance().dispatchResult(res, result -> applyLightCheck(flag, result));
    }

    /**
     * Syncs quality as handleDeviceStatus does, then applies the sleep switch. With no
     * sleep_switch the offline help is shown, passing null instead of false for shared cameras.
     */
    private void applySleepSwitch(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String sleepSwitch = MapUtils.getString(res.getResultMap(), "sleep_switch");
            String videoQuality = MapUtils.getString(res.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(videoQuality)) {
                activity.camera.setCodeRate("0".equals(videoQuality) ? "320" : "1".equals(videoQuality) ? "640" : "2".equals(videoQuality) ? "1024" : "320");
                applyQualityLevel(activity.camera, "0".equals(videoQuality) ? 2 : "1".equals(videoQuality) ? 1 : "2".equals(videoQuality) ? 0 : 2, false);
            }
            if (StringUtils.isEmpty(sleepSwitch)) {
                if (activity.camera.getIsShare()) {
                    activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), null);
                } else {
                    activity.videoPlayer.showErrorLayout(activity.getString(R.string.camera_offline_help), false);
                }
            } else {
                // The sleep value is stored as given and must be numeric; player open state is
                // true only for 1.
                activity.camera.setIsOpen(sleepSwitch);
                activity.videoPlayer.isOpen(1 == Integer.valueOf(sleepSwitch));
            }
        }
    }

    private void onMusicStopResult(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyMusicStopped(result));
    }

    /**
     * On success the clarity icon and code rate follow the sent code: 0 gives SD and "320", 1 HD
     * and "640", 2 fluent and "1024". FAIL shows a toast.
     */
    private void applyQualityIcon(int qualityCode, boolean screenState, ResultCode result) {
        activity.dismissLoading();
        if (result == ResultCode.SUCCESS) {
            if (qualityCode == 0) {
                activity.viewHelper.setImageResource(R.id.VideoPlayer_Clarity, screenState ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd);
                activity.camera.setCodeRate("320");
            } else if (qualityCode == 1) {
                activity.viewHelper.setImageResource(R.id.VideoPlayer_Clarity, screenState ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd);
                activity.camera.setCodeRate("640");
            } else if (qualityCode == 2) {
                activity.viewHelper.setImageResource(R.id.VideoPlayer_Clarity, screenState ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent);
                activity.camera.setCodeRate("1024");
            }
        } else if (result == ResultCode.FAIL) {
            activity.showToast(result.getMessage());
        }
    }

    private void onFeedingInfo(ApiResponse res) {
        ControlApi.getInstance().dispatchResult(res, result -> applyFeedingInfo(res, result));
    }

    /**
     * Same quality mapping as handleDeviceStatus, with nothing sent back; failures show a toast.
     */
    private void applyVideoQuality(ApiResponse res, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            String videoQuality = MapUtils.getString(res.getResultMap(), "video_quality");
            if (!StringUtils.isEmpty(videoQuality)) {
                activity.camera.setCodeRate("0".equals(videoQuality) ? "320" : "1".equals(videoQuality) ? "640" : "2".equals(videoQuality) ? "1024" : "320");
                applyQualityLevel(activity.camera, "0".equals(videoQuality) ? 2 : "1".equals(videoQuality) ? 1 : "2".equals(videoQuality) ? 0 : 2, false);
            }
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * On success the player and camera take the new state: 0 starts playback with the password,
     * and any other value stops the video.
     */
    private void applyVideoOpenState(int state, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            activity.videoPlayer.isOpen(1 == state);
            activity.camera.setIsOpen(String.valueOf(state));
            if (state == 0) {
                activity.startPlayWithPassword();
            } else {
                activity.videoPlayer.onVideoStop();
            }
        }
    }

}
