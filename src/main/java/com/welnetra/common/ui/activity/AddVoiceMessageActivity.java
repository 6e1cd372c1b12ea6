/*
 * Screen that creates or edits a scheduled message task for a device, where messageType picks the
 * content kind: 0 is typed text, 1 is a voice clip recorded on the phone and 2 is a video recorded
 * through CameraActivity. initParams reads the device and an optional existing PlayTask from the
 * intent, initView wires listeners and shows or hides panels by device type, and initData fills
 * the form from the existing task or from defaults. initView and initData both read device, so
 * initParams has to run before them. Voice recording runs in PM3RecordingService, which reports
 * back through onDateReturn. Local recordings are uploaded with QCloudUploader and the returned
 * URL lands in playUrl. The save then goes to ControlApi through saveTimedMessage or
 * saveVoiceMessage, depending on DeviceType.usNewProxy. playUrl, durationText, remindTime,
 * wakeTime, lockUserId and the weekday checkboxes are shared by all of these paths.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.PlayTask;
import com.welnetra.common.bean.RecordingItem;
import com.welnetra.common.bean.RecordingResult;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.service.PM3RecordingService;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddVoiceMessageActivity extends BaseActivity implements TimePickerDialog.TimeSelectListener, View.OnLongClickListener, DialogManager.ClickListener {

    /**
     * Read from the "intent_string" extra in initParams; nearly every branch below depends on its
     * device type.
     */
    private CameraInfo device;
    /**
     * Time of day in "HH:mm" sent with a task; set by the time picker, by the OneKey date-time
     * picker, from the current clock for a new task, or from the task being edited.
     */
    private String wakeTime = "00:00";//12:09 格式
    /**
     * Copy of the device's camera id; only uploadAndPlay uses it.
     */
    private String cameraId;
    /**
     * 0 means text, 1 means voice and 2 means video. It is read from the "intent_int" extra in
     * initView, then replaced by the edited task's message type in initData.
     */
    private int messageType;
    /**
     * URL of the content to save or play: an uploaded recording, a text-to-speech result or a
     * recorded video. Empty or null means nothing has been uploaded yet, and in that case
     * submitVoice uploads recordPath first.
     */
    private String playUrl = "";
    /**
     * Reminder moment in seconds since the epoch (Date.getTime() / 1000). It is multiplied by 1000
     * again when formatted as "yyyyMMdd" in saveTimedMessage.
     */
    private long remindTime;
    private CommonNavBar navBar;

    /**
     * Character limit that the content TextWatcher enforces and shows in the counter views.
     */
    private int maxTextLength = 50;

    /**
     * Counts up while a voice clip is being recorded; its text when stopped becomes durationText.
     */
    private Chronometer defaultTimer;//录音默认状态
    /**
     * Shows the length of a finished recording and counts up during playback; initView points it
     * at the voice chronometer, and initData switches it to the video one for type 2.
     */
    private Chronometer doneTimer;
    /**
     * Set by deleteRecording so it can remove the local file.
     */
    private File recordFile;
    /**
     * Created in initData only for voice messages; holds the local file path or remote URL that
     * toggleVoicePlayback plays.
     */
    private RecordingItem recordingItem;
    /**
     * Position in this array is the weekday code sent to the server: index 0 (Sunday) is sent as
     * "0", index 6 (Saturday) as "6".
     */
    int[] weekCheckBoxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    /**
     * True while idle. toggleRecording flips it, and onClick uses it to block the member picker
     * during a recording.
     */
    private boolean notRecording = true;

    /**
     * True between the player starting and a pause, a completion or an error; onClick, onPause and
     * toggleVoicePlayback read it to pick start or stop.
     */
    private boolean playing = false;
    private MediaPlayer mediaPlayer;
    /**
     * Only used to remove progressTask callbacks before the player changes state.
     */
    private Handler handler4 = new Handler();
    /**
     * Local path of the latest recording, from the "record_success" result; submitVoice uploads it
     * and onDestroy deletes it.
     */
    private String recordPath = "";
    /**
     * Duration in "mm:ss" form, for example "00:07". It is taken from the stopped recording
     * chronometer, from the edited task or from the video recorder's result.
     */
    private String durationText;//时间格式
    private String dateText;//时间格式

    /**
     * True when submitVoice was started by the camera audition button. After the upload,
     * onUploadResultUi then sends the URL to the device for playback instead of saving a task.
     */
    private boolean fromCamera = false;

    /**
     * Task being edited, from the "VOICE_ITEM_DATA" extra; null means a new task is being created.
     */
    private PlayTask voiceItem;
    /**
     * Number of checked weekdays while the repeat switch is on; onRepeatDayToggled switches repeat
     * off when it falls to 0.
     */
    private int repeatCount = 7;

    private EditText contentEdit;
    private Dialog deleteDialog;
    /**
     * Member ids returned by FamilyMemberActivity (request 100); 0 means no member is chosen. The
     * I9M case of saveVoiceMessage sends homeUserId, every other send uses lockUserId.
     */
    private int homeUserId = 0;
    private int lockUserId = 0;
    private Handler handler6 = new Handler();
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int currentPos = mediaPlayer.getCurrentPosition();
                long minute = TimeUnit.MILLISECONDS.toMinutes(currentPos);
                long second = TimeUnit.MILLISECONDS.toSeconds(currentPos);
                TimeUnit.MINUTES.toSeconds(minute);
            }
        }
    };
    /**
     * Remembers the checked weekdays as "index," pairs while the repeat switch is off, so that
     * turning it back on can restore them.
     */
    private StringBuilder weekBuilder;
    /**
     * Key from the recording result; it names the upload object under "Device/voices/".
     */
    private String cacheKey;

    /**
     * This and the next four handlers pass a ControlApi reply through dispatchResult, which
     * delivers a ResultCode to the matching result method.
     */
    private void onTtsResponse(ApiResponse resp) {
        ControlApi.getInstance().dispatchResult(resp, code -> onTtsResult(resp, code));
    }

    private void onRecordUrlResponse(ApiResponse resp) {
        ControlApi.getInstance().dispatchResult(resp, code -> onRecordUrlResult(resp, code));
    }

    private void onPlayUrlResponse(ApiResponse resp) {
        ControlApi.getInstance().dispatchResult(resp, code -> onPlayUrlResult(resp, code));
    }

    /**
     * Loading was shown by saveTimedMessage before the request, so it is dismissed before the
     * result is handled.
     */
    private void onCreateResponse(ApiResponse resp) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resp, code -> onCreateResult(code));
    }

    private void onUpdateResponse(ApiResponse resp) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resp, code -> onTextTaskResult(code));
    }

    /**
     * isPlaying is the current state, so false starts playback and true pauses it. Playback
     * streams recordingItem's path, which may be a local file or the edited task's URL, into a
     * freshly prepared player.
     */
    private void toggleVoicePlayback(boolean isPlaying) {
        if (StringUtils.isEmpty(recordingItem.getFilePath())) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        if (!isPlaying) {
            if (recordingItem.getFilePath() != null) {
                preparePlayer(recordingItem.getFilePath());
            } else {
                resumePlayback();
            }
            // Swaps in the playing icon and hint text; the else branch puts back the idle icon and
            // the "tap to play" hint.
            Glide.with(this).load(R.drawable.voice_play).into((ImageView) viewHelper.getView(R.id.iv_voice_done_icon));
            viewHelper.setText(R.id.tv_play_hint, "正在播放");
        } else {
            pausePlayback();
            // Stops the playback count and resets the label to the full clip length instead of the
            // elapsed time.
            if (doneTimer != null) {
                doneTimer.stop();
                doneTimer.setText(durationText);
            }
            viewHelper.setImageDrawable(R.id.iv_voice_done_icon, getResources().getDrawable(R.drawable.voice_play_n));
            viewHelper.setText(R.id.tv_play_hint, "点击播放");
        }
    }

    /**
     * Used for the text-to-speech audition and by onPause for text messages. A non-null url builds
     * a new player for that source; null resumes the existing one.
     */
    private void togglePlayback(boolean isPlaying, String url) {
        if (!isPlaying) {//播放音频
            if (url != null) {
                preparePlayer(url);
            } else {
                resumePlayback();
            }
        } else {//停止播放
            pausePlayback();
        }
    }

    /**
     * Starts or stops PM3RecordingService with the device type. I10M-series, B1, OneKey and I9MAX
     * devices also get a 15000 ms limit in "IS_MAX_TIME"; other devices get no limit extra.
     */
    private void toggleRecording(boolean start) {
        Intent intent = new Intent(this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_TYPE", device.getDeviceType());
        intent.putExtras(bundle);
        if (DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.B1 == device.getDeviceType() || DeviceType.OneKey == device.getDeviceType()) {
            intent.putExtra("IS_MAX_TIME", 15 * 1000);
        } else if (DeviceType.isI9MAX(device.getDeviceType())) {
            intent.putExtra("IS_MAX_TIME", 15 * 1000);
        }
        ImageView iv_voice = viewHelper.getView(R.id.iv_voice);
        if (start) {
            notRecording = false;
            viewHelper.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            defaultTimer.setVisibility(View.VISIBLE);
            // Rebasing to the current elapsed time makes the chronometer count from 00:00 for each
            // new recording.
            defaultTimer.setBase(SystemClock.elapsedRealtime());
            defaultTimer.start();
            startService(intent);
            Glide.with(this).load(R.drawable.voice_record).into(iv_voice);
        } else {
            defaultTimer.setVisibility(View.INVISIBLE);
            notRecording = true;
            defaultTimer.stop();
            // The stopped chronometer text, for example "00:07", becomes the stored duration and
            // the finished-clip label.
            durationText = defaultTimer.getText().toString().trim();
            doneTimer.setText(durationText);
            String[] split = durationText.split(":");
            int times = Integer.parseInt(split[0]);//分钟数
            int time = Integer.parseInt(split[1]);//秒数
            // Example: "01:05" gives 1 * 60 + 5 = 65 seconds. The finished panel only replaces the
            // record button when the total exceeds 4 seconds, so a clip of 4 seconds or less
            // leaves the record button showing.
            int totalTime = (times * 60) + time;
            if (totalTime > 4) {
                viewHelper.setVisible(R.id.rl_voice_done, true);
                viewHelper.setVisible(R.id.ll_voice, false);
                viewHelper.setVisible(R.id.tv_play_hint, true);
            }
            viewHelper.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            // Stopping with an intent for the same service class ends the recording that the start
            // branch began.
            stopService(intent);
            viewHelper.setImageResource(R.id.iv_voice, R.drawable.audition_icon_recording_n);
        }
    }

    /**
     * Save path for devices where usNewProxy is false; isUpdate chooses between adding a task and
     * updating voiceItem. Weekdays are collected only while the repeat switch is on. Every type
     * needs a title, and text also needs non-empty content without matched symbols. I9MAX and I10M
     * devices also need a chosen member.
     */
    private void saveVoiceMessage(boolean isUpdate) {
        boolean checked = viewHelper.<Switch>getView(R.id.repeat_switch).isChecked();
        List<String> repeatDays = new ArrayList<>();
        if (checked) {
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                CheckBox checkBox = viewHelper.getView(weekCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    repeatDays.add(String.valueOf(i));
                }
            }
        }
        String inputTitle = viewHelper.getText(R.id.et_input_title).toString().trim();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(String.valueOf(remindTime))) {
            showToast(getString(R.string.hint_select_tip_date));
        }
        if (1 == messageType) {
            if (StringUtils.isEmpty(inputTitle)) {
                showToast(getString(R.string.input_voice_title_tips));
                return;
            }
        } else if (2 == messageType) {
            if (StringUtils.isEmpty(inputTitle)) {
                showToast(getString(R.string.input_voice_title_tips));
                return;
            }
        } else {
            if (messageType == 0) {
                if (StringUtils.isEmpty(inputTitle)) {
                    showToast(getString(R.string.input_voice_title_tips));
                    return;
                } else {
                    if (StringUtils.isEmpty(content)) {
                        showToast(getString(R.string.hint_enter_notify_content));
                        return;
                    } else if (containsEmoji(content)) {
                        showToast(getString(R.string.is_special_char));
                        return;
                    }
                }
            }
        }
        // Text sends no duration; voice and video send the "mm:ss" text unchanged.
        String duration = "";
        if (messageType == 0) {
            duration = "";
        } else if (1 == messageType) {
            duration = durationText;
        } else if (2 == messageType) {
            duration = durationText;
        }
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType())) {
            if (lockUserId == 0) {
                showToast(getString(R.string.member_notify_tips));
                return;
            }
        }
        if (!isUpdate) {
            showLoading();
            // The member id is homeUserId for I9M devices and lockUserId otherwise, with "" when
            // it is 0. The device kind is 1 for OD, 2 for I9MAX or I10M and 0 otherwise. The
            // repeat flag is "2" when the switch is on and "1" when it is off.
            ControlApi.getInstance().addMessageTask("AddVoiceMessageActivity",
                    device.getCameraId(), DeviceType.I9M == device.getDeviceType() ? homeUserId != 0 ? String.valueOf(homeUserId) : "" : lockUserId != 0 ? String.valueOf(lockUserId) : "",
                    repeatDays, inputTitle, content, wakeTime, playUrl, device.getDeviceType() == DeviceType.OD ? 1 :
                            (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType()) ? 2 : 0),
                    messageType, duration,
                    String.valueOf(remindTime), checked ? "2" : "1", resp -> handleVoiceSaved(resp));
        } else {
            showLoading();
            if (!StringUtils.isEmpty(this.playUrl) && this.playUrl.startsWith("https")) {
                this.playUrl = this.playUrl.replace("https", "http");
            }
            ControlApi.getInstance().updateVoiceMessage("AddVoiceMessageActivity", voiceItem.getId(),
                    device.getCameraId(), lockUserId != 0 ? String.valueOf(lockUserId) : "",
                    repeatDays, inputTitle, content, wakeTime, playUrl, voiceItem.getStatus(), voiceItem.getMsgType(), duration,
                    String.valueOf(remindTime), checked ? "2" : "1", resp -> handleVoiceUpdated(resp));
        }
    }

    private void pausePlayback() {
        handler4.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    /**
     * A non-empty playUrl means the content already exists remotely. It is then either played on
     * the device (fromCamera) or saved through the path for the device's proxy type, with an
     * update when voiceItem exists. Otherwise the local recording is uploaded first, and
     * onUploadFinished continues the same choice.
     */
    private void submitVoice() {
        if (!TextUtils.isEmpty(playUrl)) {  //以前录制过的
            if (fromCamera) {
                uploadAndPlay(playUrl);
            } else {
                if (voiceItem == null) {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(false);
                    } else {
                        saveVoiceMessage(false);
                    }
                } else {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(true);
                    } else {
                        saveVoiceMessage(true);
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(recordPath)) {
                showToast(getString(R.string.input_voice_tips));
                return;
            }
            // The upload reports through onUploadFinished, which moves handling to the UI thread
            // before onUploadResultUi touches views.
            QCloudUploader.getInstance().upload("Device/voices/" + cacheKey, recordPath, result -> onUploadFinished(result));
        }
    }

    /**
     * Unlike preparePlayer this keeps the current source and position; it does nothing when no
     * player exists.
     */
    private void resumePlayback() {
        handler4.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        }
    }

    /**
     * Day-only picker used for door locks; onStartDatePicked checks and stores the chosen day.
     */
    private void showDatePicker() {
        com.bigkoo.pickerview.TimePickerView.Builder pvTime = new com.bigkoo.pickerview.TimePickerView.Builder(this, (date, v) -> onStartDatePicked(date, v));
        pvTime.setSubmitColor(Color.BLACK);
        pvTime.setCancelColor(Color.BLACK);
        pvTime.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.build().show();
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Date and minute picker used for OneKey devices; onStartDateTimePicked also derives wakeTime.
     */
    private void showDateTimePicker() {
        com.bigkoo.pickerview.TimePickerView.Builder pvTime = new com.bigkoo.pickerview.TimePickerView.Builder(this, (date, v) -> onStartDateTimePicked(date, v));
        pvTime.setSubmitColor(Color.BLACK);
        pvTime.setCancelColor(Color.BLACK);
        pvTime.setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        pvTime.build().show();
    }

    /**
     * True only for I9MAX, I10M-series or OneKey devices that are not B1, and only for voice or
     * video messages; it controls the visibility of the repeat hint.
     */
    private boolean isRepeatSupported() {
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.OneKey == device.getDeviceType()) {
            if (DeviceType.B1 == device.getDeviceType()) {
                return false;
            }
            if (messageType == 0) {//文本
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Hour and minute picker for other devices; the tag "0" comes back in onTimeSelected because
     * this activity is the listener.
     */
    private void showTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, "0");
        timePickerDialog.show();
        timePickerDialog.setListener(this);
    }

    //判断是否含有特殊字符
    public static boolean containsEmoji(String source) {
        Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ue000-\uf8ff]");
        Matcher m = p.matcher(source);
        return m.find();
    }

    /**
     * Releases any earlier player before building a new one, so only one player holds audio
     * resources. prepare() runs synchronously, and an IOException from setDataSource or prepare is
     * only printed, leaving the new player unstarted.
     */
    private void preparePlayer(String source) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (doneTimer != null) {
                        doneTimer.setBase(SystemClock.elapsedRealtime());
                        doneTimer.start();
                    }
                    mediaPlayer.start();
                    playing = true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On completion the label goes back to the full duration, the idle icon returns, and the
        // player is stopped and dropped through stopPlayback.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                doneTimer.stop();
                doneTimer.setText(durationText);
                viewHelper.setImageDrawable(R.id.iv_voice_done_icon, getResources().getDrawable(R.drawable.voice_play_n));
                stopPlayback();
                playing = false;
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. The field is cleared only if it still points at the failed player,
        // so a newer player is not lost.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                doneTimer.stop();
                doneTimer.setText(durationText);
                viewHelper.setImageDrawable(R.id.iv_voice_done_icon, getResources().getDrawable(R.drawable.voice_play_n));
                mp.release();
                if (mp == mediaPlayer) {
                    mediaPlayer = null;
                }
                playing = false;
                return true;
            }
        });
    }

    /**
     * Dismisses the loading shown by saveVoiceMessage's add branch, then finishes on success or
     * shows the server message.
     */
    private void handleVoiceSaved(ApiResponse resp) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resp, code -> onSaveResult(code));
    }

    /**
     * Same pattern as containsEmoji, but deletes every match; the content TextWatcher uses it to
     * filter input as it is typed.
     */
    public static String stripEmoji(String str) {
        return Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ue000-\uf8ff]").matcher(str).replaceAll("");
    }

    /**
     * Counterpart of handleVoiceSaved for saveVoiceMessage's update branch.
     */
    private void handleVoiceUpdated(ApiResponse resp) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resp, code -> onUpdateResult(code));
    }

    /**
     * Phone audition of typed text: the text is sent for speech synthesis, and onTtsResult stores
     * the returned play_url and plays it locally.
     */
    private void playTextAudition() {
        String content = contentEdit.getText().toString();
        if (content.isEmpty()) {
            ToastUtils.show(R.string.voice_content_null);
            return;
        }
        if (containsEmoji(content)) {
            showToast(getString(R.string.is_special_char));
            return;
        }
        ControlApi.getInstance().sendTxt("AddVoiceMessageActivity", content, resp -> onTtsResponse(resp));
    }

    /**
     * Device audition of typed text: the text and current playUrl go to the camera, and only the
     * returned play_url is kept, with nothing played on the phone.
     */
    private void playCameraAudition() {
        String content = contentEdit.getText().toString();
        if (content.isEmpty()) {
            ToastUtils.show(R.string.voice_content_null);
            return;
        }
        if (containsEmoji(content)) {
            showToast(getString(R.string.is_special_char));
            return;
        }
        ControlApi.getInstance().sendPlayback("AddVoiceMessageActivity", device.getCameraId(), content, playUrl, "", resp -> onRecordUrlResponse(resp));
    }

    private void onUploadFinished(ResultCode resultCode) {
        runOnUiThread(() -> onUploadResultUi(resultCode));
    }

    /**
     * Asks the device identified by cameraId to play the given URL, with no text. The reply only
     * updates playUrl.
     */
    private void uploadAndPlay(String content) {
        if (StringUtils.isEmpty(content)) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        ToastUtils.show(getString(R.string.loading));
        ControlApi.getInstance().sendPlayback("AddVoiceMessageActivity", cameraId, null, content, "", resp -> onPlayUrlResponse(resp));
    }

    /**
     * Save path for devices where usNewProxy is true; create and update both call createSchedule,
     * and an update also sends voiceItem's key and its message type. Validation matches
     * saveVoiceMessage. The content sent is the text for type 0 and playUrl for voice or video,
     * and the date is remindTime formatted as "yyyyMMdd".
     */
    private void saveTimedMessage(boolean isUpdate) {
        boolean checked = viewHelper.<Switch>getView(R.id.repeat_switch).isChecked();
        List<String> repeatDays = new ArrayList<>();
        if (checked) {
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                CheckBox checkBox = viewHelper.getView(weekCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    repeatDays.add(String.valueOf(i));
                }
            }
        }
        String inputTitle = viewHelper.getText(R.id.et_input_title).toString().trim();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(String.valueOf(remindTime))) {
            showToast(getString(R.string.hint_select_tip_date));
        }
        if (1 == messageType) {
            if (StringUtils.isEmpty(inputTitle)) {
                showToast(getString(R.string.input_voice_title_tips));
                return;
            }
        } else if (2 == messageType) {
            if (StringUtils.isEmpty(inputTitle)) {
                showToast(getString(R.string.input_voice_title_tips));
                return;
            }
        } else {
            if (messageType == 0) {
                if (StringUtils.isEmpty(inputTitle)) {
                    showToast(getString(R.string.input_voice_title_tips));
                    return;
                } else if (StringUtils.isEmpty(content)) {
                    showToast(getString(R.string.hint_enter_notify_content));
                    return;
                } else if (containsEmoji(content)) {
                    showToast(getString(R.string.is_special_char));
                    return;
                }
            }
        }
        // Only the seconds part of "mm:ss" is sent, so "00:12" gives 12 and "01:07" gives 7. Text,
        // or voice and video with no duration text, send 0.
        String duration = "0";
        if (messageType == 0) {
            duration = "0";
        } else if (1 == messageType) {
            if (!TextUtils.isEmpty(durationText)) {
                duration = durationText.split(":")[1];
            }
        } else if (2 == messageType) {
            if (!TextUtils.isEmpty(durationText)) {
                duration = durationText.split(":")[1];
            }
        } else {
            duration = "";
        }

        // I9MAX and I10M tasks must name a member before saving.
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType())) {
            if (lockUserId == 0) {
                showToast(getString(R.string.member_notify_tips));
                return;
            }
        }
        if (!isUpdate) {
            showLoading();
            ControlApi.getInstance().createSchedule("AddVoiceMessageActivity", device.getCameraId(), inputTitle, 1, lockUserId != 0 ? String.valueOf(lockUserId) : ""
                    , checked ? 2 : 1, DateUtils.format(remindTime * 1000L, "yyyyMMdd"), messageType,
                    messageType == 0 ? content : playUrl,
                    Integer.parseInt(duration), "", resp -> onCreateResponse(resp));
        } else {
            showLoading();
            if (!StringUtils.isEmpty(this.playUrl) && this.playUrl.startsWith("https")) {
                this.playUrl = this.playUrl.replace("https", "http");
            }
            ControlApi.getInstance().createSchedule("AddVoiceMessageActivity", device.getCameraId(), inputTitle
                    , 1,
                    lockUserId != 0 ? String.valueOf(lockUserId) : "", checked ? 2 : 1, DateUtils.format(remindTime * 1000L, "yyyyMMdd"), voiceItem.getMsgType(), messageType == 0 ? content : playUrl,
                    Integer.parseInt(duration), voiceItem.getKey(), resp -> onUpdateResponse(resp));
        }
    }


    /**
     * The left button closes the screen. The right button saves, and isFastClick drops repeated
     * taps. Voice and video go through submitVoice with fromCamera cleared, so a local recording
     * is uploaded before the save; text saves directly.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            if (1 == messageType) {
                fromCamera = false;
                submitVoice();
            } else if (2 == messageType) {
                fromCamera = false;
                submitVoice();
            } else {
                if (voiceItem == null) {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(false);
                    } else {
                        saveVoiceMessage(false);
                    }
                } else {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(true);
                    } else {
                        saveVoiceMessage(true);
                    }
                }
            }
        }
    }

    /**
     * Click listener on each weekday checkbox; the state passed on is the one after the click.
     */
    private void onRepeatDayClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        onRepeatDayToggled(checkBox, checkBox.isChecked());
    }

    /**
     * Reads the switch state after the click. Turning repeat off stores the checked days (days 1
     * and 3 give "1,3,") and clears every box. Turning it on restores the stored days, or checks
     * all seven when none were stored.
     */
    private void onRepeatSwitchChanged(View v) {
        Switch sw = (Switch) v;
        boolean isChecked = sw.isChecked();
        if (!isChecked) {
            if (isRepeatSupported()) {
                viewHelper.setVisible(R.id.tv_repeat_default_3, false);
            }
            repeatCount = 0;
            weekBuilder.setLength(0);
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                CheckBox checkBox = viewHelper.getView(weekCheckBoxIds[i]);
                if (checkBox.isChecked()) {
                    weekBuilder.append(i);
                    weekBuilder.append(",");
                }
            }
            for (int weekCheckBoxId : weekCheckBoxIds) {
                CheckBox checkBox = viewHelper.getView(weekCheckBoxId);
                checkBox.setChecked(false);
            }
        } else {
            if (isRepeatSupported()) {
                viewHelper.setVisible(R.id.tv_repeat_default_3, true);
            }
            repeatCount = 7;
            if (weekBuilder.toString().length() == 0) {
                for (int weekCheckBoxId : weekCheckBoxIds) {
                    CheckBox checkBox = viewHelper.getView(weekCheckBoxId);
                    checkBox.setChecked(true);
                }
            } else {
                // split drops the trailing empty field, so "1,3," gives ["1", "3"] and each entry
                // indexes weekCheckBoxIds.
                String[] split = weekBuilder.toString().split(",");
                for (String s : split) {
                    CheckBox checkBox = viewHelper.getView(weekCheckBoxIds[Integer.parseInt(s)]);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    /**
     * Result of saveTimedMessage's update branch: the screen closes on success, otherwise the
     * server message is shown.
     */
    private void onTextTaskResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * On SUCCESS the code's message carries the uploaded file's URL. It becomes playUrl, and the
     * save or device playback that submitVoice deferred runs now. FAIL shows a save error; any
     * other code is ignored.
     */
    private void onUploadResultUi(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            playUrl = resultCode.getMessage();
            if (!StringUtils.isEmpty(playUrl) && playUrl.startsWith("https")) {
                playUrl = playUrl.replace("https", "http");
            }
            if (!fromCamera) {
                if (voiceItem == null) {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(false);
                    } else {
                        saveVoiceMessage(false);
                    }
                } else {
                    if (DeviceType.usNewProxy(device.getDeviceType())) {
                        saveTimedMessage(true);
                    } else {
                        saveVoiceMessage(true);
                    }
                }
            } else {
                uploadAndPlay(playUrl);
            }
        } else if (resultCode == ResultCode.FAIL) {
            ToastUtils.show(R.string.save_fail);
        }
    }

    /**
     * The synthesized audio URL replaces playUrl and is played on the phone at once.
     */
    private void onTtsResult(ApiResponse resp, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            String playUrl = MapUtils.getString(resp.getResultMap(), "play_url");
            this.playUrl = playUrl;
            togglePlayback(false, playUrl);
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * Reply to playCameraAudition; playback happens on the device, so only the URL is stored.
     */
    private void onRecordUrlResult(ApiResponse resp, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            playUrl = MapUtils.getString(resp.getResultMap(), "play_url");
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * Reply to uploadAndPlay; as with the camera audition, only the URL is kept.
     */
    private void onPlayUrlResult(ApiResponse resp, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            playUrl = MapUtils.getString(resp.getResultMap(), "play_url");
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * This and the next two handlers close the screen on success and show the server message
     * otherwise.
     */
    private void onSaveResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void onUpdateResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void onCreateResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * "today" is midnight of the current day in seconds, made by formatting now as a date string
     * and parsing it back. The current day is allowed and earlier days are rejected. Example:
     * picking yesterday gives a time below that midnight and shows the hint.
     */
    private void onStartDatePicked(Date date, View view) {
        long time = date.getTime() / 1000;
        long today = DateUtils.parseDateToSeconds(DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"), "yyyy年MM月dd日");
        if (today > time) {
            ToastUtils.show(getString(R.string.hint_remind_later_than_current));
            return;
        }
        String timeText = DateUtils.format(date, "yyyy年MM月dd日");
        remindTime = date.getTime() / 1000;
        viewHelper.setText(R.id.voice_time, timeText);
    }

    /**
     * The current time is truncated to the minute, so at 10:30:45 a pick of 10:30 passes and 10:29
     * is rejected. For OneKey devices the picked hour and minute also become wakeTime.
     */
    private void onStartDateTimePicked(Date date, View view) {
        long time = date.getTime() / 1000;
        long now = DateUtils.parseDateToSeconds(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
        if (now > time) {
            ToastUtils.show(getString(R.string.hint_remind_later_than_current));
            return;
        }
        String timeText = DateUtils.format(date, "yyyy-MM-dd HH:mm");
        remindTime = date.getTime() / 1000;
        viewHelper.setText(R.id.voice_time, timeText);
        if (DeviceType.OneKey == device.getDeviceType()) {
            wakeTime = DateUtils.format(date, "HH:mm");
        }
    }

    /**
     * Confirmation dialog from onLongClick. The left button only closes it. The right button drops
     * the voice path or the video URL and shows the record button again, so the next save needs a
     * new recording.
     */
    @Override
    public void onButtonClick(DialogManager.ButtonPosition navBarPosition) {
        if (navBarPosition == DialogManager.ButtonPosition.LEFT) {
            deleteDialog.dismiss();
        } else if (navBarPosition == DialogManager.ButtonPosition.RIGHT) {
            if (messageType == 1) {
                recordPath = "";
                viewHelper.setVisible(R.id.rl_voice_done, false);
            } else if (messageType == 2) {
                playUrl = null;
                viewHelper.setVisible(R.id.rl_video_done, false);
            }
            viewHelper.setVisible(R.id.tv_play_hint, false);
            viewHelper.setVisible(R.id.ll_voice, true);
            deleteDialog.dismiss();
        }
    }

    /**
     * Counts checked days while repeat is on. Reaching 7 keeps the switch on and shows the hint
     * when isRepeatSupported allows it; reaching 0 turns the switch off and hides the hint. With
     * repeat off the tap is undone and the user is asked to enable repeat first.
     */
    public void onRepeatDayToggled(CompoundButton view,boolean isToggled) {
        Switch sw = viewHelper.getView(R.id.repeat_switch);
        if (sw.isChecked()) {
            if (isToggled) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                viewHelper.<Switch>getView(R.id.repeat_switch).setChecked(true);
                viewHelper.setVisible(R.id.tv_repeat_default_3, isRepeatSupported());
            } else if (repeatCount == 0) {
                viewHelper.<Switch>getView(R.id.repeat_switch).setChecked(false);
                viewHelper.setVisible(R.id.tv_repeat_default_3, false);
            }
        } else {
            view.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    /**
     * Deletes only a regular file, so an empty path, as in onDestroy with no recording, deletes
     * nothing. It then stops playback and clears every reference to the recording, so submitVoice
     * asks for a new one.
     */
    public void deleteRecording(String filePath) {
        recordFile = new File(filePath);
        if (recordFile.isFile() && recordFile.exists()) {
            recordFile.delete();
        }
        stopPlayback();
        if (recordingItem != null) {
            recordingItem.setFilePath("");
        }
        recordPath = "";
        playUrl = "";
    }

    /**
     * Acts only while the player is playing; releasing and nulling the player means the next play
     * builds a new one in preparePlayer.
     */
    public void stopPlayback() {
        handler4.removeCallbacks(progressTask);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Edit mode fills the form from voiceItem, and create mode sets defaults. After that both
     * modes set up the panels for the message type. Stored content wins over the stored play URL
     * as the source of playUrl.
     */
    @Override
    protected void initData() {
        if (voiceItem != null) {
            messageType = voiceItem.getMsgType();
            playUrl = TextUtils.isEmpty(voiceItem.getContent()) ? voiceItem.getPlayUrl() : voiceItem.getContent();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (!StringUtils.isEmpty(playUrl) && playUrl.startsWith("http:")) {
                    playUrl = playUrl.replaceFirst("http", "https");
                }
            }
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
            durationText = voiceItem.getDuration() == null ? "00:00" : voiceItem.getDuration();
            // When no duration text is stored, the play time in seconds is formatted instead: 75
            // gives m = 1 and s = 15, so "01:15"; a play time of 0 keeps "00:00".
            if (durationText.equals("00:00")) {
                int playTimeInt = voiceItem.getPlayTime();
                if (playTimeInt != 0) {
                    int m = playTimeInt / 60;
                    int s = playTimeInt % 60;
                    durationText = (m < 10 ? "0" + m : m + "") + ":" + (s < 10 ? "0" + s : s + "");
                }
            }
            defaultTimer = viewHelper.getView(R.id.record_audio_time);
            defaultTimer.setText(voiceItem.getDuration() == null ? "00:00" : voiceItem.getDuration());
            doneTimer.setText(voiceItem.getDuration() == null ? "00:00" : voiceItem.getDuration());
            // A replay value of 2 means repeating; the hint also needs isRepeatSupported. The
            // parseInt fails if getReplay is not numeric.
            viewHelper.setVisible(R.id.tv_repeat_default_3, isRepeatSupported() ? 2 == Integer.parseInt(voiceItem.getReplay()) : false);
        }
        if (voiceItem != null) {
            // Task type 0 keeps a time of day; OneKey devices also show the stored date, falling
            // back to the current time in milliseconds. Type 2 shows a stored date with the same
            // fallback.
            if (voiceItem.getType() == 0) {
                wakeTime = voiceItem.getWakeTime();
                if (DeviceType.OneKey == device.getDeviceType()) {
                    String d = (!TextUtils.isEmpty(voiceItem.getsDate())) ? voiceItem.getsDate() : String.valueOf(System.currentTimeMillis());
                    remindTime = Long.parseLong(d);
                    dateText = DateUtils.formatDateTime(d);
                    viewHelper.setText(R.id.voice_time, dateText);
                } else {
                    remindTime = Long.parseLong(voiceItem.getsDate());
                    viewHelper.setText(R.id.voice_time, wakeTime);
                }
            } else if (voiceItem.getType() == 2) {
                String d = !TextUtils.isEmpty(voiceItem.getsDate()) ? voiceItem.getsDate() : String.valueOf(System.currentTimeMillis());
                remindTime = Long.parseLong(d);
                dateText = DateUtils.formatDate(d);
                viewHelper.setText(R.id.voice_time, dateText);
            }

            viewHelper.setText(R.id.et_input_title, voiceItem.getTitleName());
            if (DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.isI9MAX(device.getDeviceType())) {
                if (2 == Integer.parseInt(voiceItem.getReplay())) {
                    viewHelper.setChecked(R.id.repeat_switch, true);
                } else {
                    viewHelper.setChecked(R.id.repeat_switch, false);
                }
            }
            // Voice and video show the finished panel only when a URL exists; otherwise the record
            // button is shown, as for a new task.
            if (1 == messageType) {
                if (TextUtils.isEmpty(playUrl)) {
                    viewHelper.setVisible(R.id.rl_voice_done, false);
                    viewHelper.setVisible(R.id.ll_voice, true);
                    viewHelper.setVisible(R.id.tv_play_hint, false);
                } else {
                    viewHelper.setVisible(R.id.rl_voice_done, true);
                    viewHelper.setVisible(R.id.ll_voice, false);
                    viewHelper.setVisible(R.id.tv_play_hint, true);
                    doneTimer.setText(durationText);
                }
            } else if (2 == messageType) {
                if (TextUtils.isEmpty(playUrl)) {
                    viewHelper.setVisible(R.id.rl_video_done, false);
                    viewHelper.setVisible(R.id.ll_voice, true);
                    viewHelper.setVisible(R.id.tv_play_hint, false);
                } else {
                    ImageLoader.loadImage(viewHelper.getView(R.id.iv_video_done), playUrl);
                    viewHelper.setVisible(R.id.rl_video_done, true);
                    viewHelper.setVisible(R.id.ll_voice, false);
                    viewHelper.setVisible(R.id.tv_play_hint, true);
                    doneTimer.setText(durationText);
                }
            } else {
                viewHelper.setText(R.id.voice_content, voiceItem.getContent());
            }
            // All weekdays are cleared first so that only the days named in the stored cycle end
            // up checked.
            for (int weekCheckBoxId : weekCheckBoxIds) {
                CheckBox checkBox = viewHelper.getView(weekCheckBoxId);
                checkBox.setChecked(false);
            }

            if (DeviceType.isQT2(device.getDeviceType())
                    || DeviceType.isQSeries(device.getDeviceType())
                    || DeviceType.isI9MAX(device.getDeviceType()) && !DeviceType.isDoorbell(device.getDeviceType())) {
                String cycle = voiceItem.getCycle();
                // The cycle is a bracketed, comma-separated day list, and a 2-character value such
                // as "[]" means no repeat. After the brackets are stripped, a 1-character entry is
                // the index itself and a longer one loses its first character: "[1, 3]" gives "1"
                // and " 3", which checks indexes 1 and 3 and leaves repeatCount at 2.
                if (!StringUtils.isEmpty(cycle) && cycle.length() != 2) {
                    repeatCount = 0;
                    viewHelper.setChecked(R.id.repeat_switch, true);
                    if (isRepeatSupported()) {
                        viewHelper.setVisible(R.id.tv_repeat_default_3, true);
                    }
                    cycle = cycle.substring(1, cycle.length() - 1);
                    String[] split = cycle.split(",");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i].length() == 1) {
                            viewHelper.<CheckBox>getView(weekCheckBoxIds[Integer.parseInt(split[i])]).setChecked(true);
                        } else {
                            viewHelper.<CheckBox>getView(weekCheckBoxIds[Integer.parseInt(split[i].substring(1))]).setChecked(true);
                        }
                        repeatCount++;
                    }
                } else {
                    viewHelper.setChecked(R.id.repeat_switch, false);
                    if (isRepeatSupported()) {
                        viewHelper.setVisible(R.id.tv_repeat_default_3, false);
                    }
                }
            }
        } else {
            // A new task gets a default title for its type and a reminder of today at midnight in
            // seconds. OneKey devices instead get the current minute for the date and for
            // wakeTime, and other non-door-lock devices show the current "HH:mm" as wakeTime.
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.plan_add));
            viewHelper.setText(R.id.et_input_title, getString(messageType == 0 ? R.string.way_text : 1 == messageType ?
                    R.string.way_voice : R.string.way_recording_video));
            remindTime = DateUtils.parseDateToSeconds(DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"), "yyyy年MM月dd日");
            if (DeviceType.isDoorLock(device.getDeviceType())) {
                viewHelper.setText(R.id.voice_time, DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"));
            } else if (DeviceType.OneKey == device.getDeviceType()) {
                viewHelper.setText(R.id.voice_time, DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                wakeTime = DateUtils.format(System.currentTimeMillis(), "HH:mm");
                remindTime = DateUtils.parseDateToSeconds(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            } else {
                viewHelper.setText(R.id.voice_time, DateUtils.format(System.currentTimeMillis(), "HH:mm"));
                wakeTime = DateUtils.format(System.currentTimeMillis(), "HH:mm");
            }
        }
        // Voice uses the voice chronometers; video keeps the voice default chronometer but shows
        // its result on the video one. Some device types get the 15-second hint to match the limit
        // in toggleRecording.
        if (1 == messageType) {
            defaultTimer = viewHelper.getView(R.id.record_voice_time_default);
            doneTimer = viewHelper.getView(R.id.record_voice_time_done);
            viewHelper.setVisible(R.id.rl_text, false);
            viewHelper.setVisible(R.id.ll_voice, true);
            viewHelper.setText(R.id.tv_tips_content, getString(R.string.voice_add_content_voice));
            viewHelper.setOnClickListener(R.id.iv_voice, this);
            if (DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.OneKey == device.getDeviceType()) {
                viewHelper.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_tips_15s));
            } else if (DeviceType.isI9MAX(device.getDeviceType())) {
                viewHelper.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_tips_15s));
            }
        } else if (2 == messageType) {
            defaultTimer = viewHelper.getView(R.id.record_voice_time_default);
            doneTimer = viewHelper.getView(R.id.record_video_time_done);
            viewHelper.setVisible(R.id.rl_text, false);
            viewHelper.setText(R.id.tv_voice_tips, getString(R.string.click_video_record_tips));
            viewHelper.setText(R.id.tv_tips_content, getString(R.string.video_tips));
            viewHelper.setImageResource(R.id.iv_voice, R.drawable.audition_icon_vid_n);
            viewHelper.setOnClickListener(R.id.iv_voice, this);
            if (DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.B1 == device.getDeviceType()
                    || DeviceType.OneKey == device.getDeviceType()) {
                viewHelper.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_tips_15s));
            }
        } else {
            viewHelper.setVisible(R.id.rl_text, true);
            viewHelper.setVisible(R.id.ll_voice, false);
            viewHelper.setText(R.id.tv_tips_content, getString(R.string.voice_add_content));
            viewHelper.setVisible(R.id.ll_record_test_old, true);
            if (DeviceType.OneKey == device.getDeviceType()) {
                viewHelper.setVisible(R.id.phone_audition, false);
                viewHelper.setVisible(R.id.voice_text_count, false);
                viewHelper.setVisible(R.id.voice_text_count2, true);
                viewHelper.setText(R.id.tv_tips_time, "（最长50个字符）");
            }
        }
        // Only voice messages need recordingItem. An existing URL becomes its path so that
        // toggleVoicePlayback can stream it before anything new is recorded.
        if (1 == messageType) {
            createMediaPlayer();
            recordingItem = new RecordingItem();
            if (!TextUtils.isEmpty(playUrl)) {
                recordingItem.setFilePath(playUrl);
            }
        }
    }

    /**
     * Binds views and device-specific visibility; it reads device, so initParams must have run.
     * doneTimer starts on the voice chronometer and initData may replace it. For I9MAX and I10M
     * devices the member row is shown and an edited task's lock member is preloaded.
     */
    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        messageType = getIntent().getIntExtra("intent_int", 0);
        doneTimer = viewHelper.getView(R.id.record_voice_time_done);
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        for (int weekCheckBoxId : weekCheckBoxIds) {
            CheckBox checkBox = viewHelper.getView(weekCheckBoxId);
            checkBox.setOnClickListener(view -> onRepeatDayClick(view));
        }

        // The member and time row is hidden for offline devices, except I9MAX and I10M ones.
        if (!DeviceType.isI9MAX(device.getDeviceType()) && !DeviceType.isI10MSeries(device.getDeviceType()) && !device.isOnLine()) {
            viewHelper.setVisible(R.id.member_time_lay, false);
        }

        contentEdit = viewHelper.getView(R.id.voice_content);
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType())) {
            if (DeviceType.B1 != device.getDeviceType()) {
                viewHelper.setVisible(R.id.ll_data, false);
            }
            viewHelper.setChecked(R.id.repeat_switch, false);
            viewHelper.setVisible(R.id.tv_repeat_default_3, false);
            viewHelper.setVisible(R.id.camera_audition, false);
            viewHelper.setVisible(R.id.member_time_lay, true);
            viewHelper.setOnClickListener(R.id.member_time_lay, this);
            if (voiceItem != null) {
                lockUserId = voiceItem.getLockUserId();
                viewHelper.setText(R.id.tv_user, voiceItem.getLockUserName());
            }
        } else if (DeviceType.OneKey == device.getDeviceType()) {
            viewHelper.setVisible(R.id.ll_data, false);
            viewHelper.setVisible(R.id.member_time_lay, false);
            viewHelper.setVisible(R.id.rl_cycle_remind, false);
            viewHelper.setChecked(R.id.repeat_switch, false);
            viewHelper.setVisible(R.id.tv_repeat_default_3, false);
            viewHelper.setVisible(R.id.camera_audition, false);
            viewHelper.setVisible(R.id.voice_time_lay, false);
            viewHelper.setVisible(R.id.v_sep, false);
            if (contentEdit != null) {
                contentEdit.setBackground(getDrawable(R.drawable.shape_rectangle_gray_radius10));
            }
        } else {
            if (DeviceType.isQT2(device.getDeviceType()) || DeviceType.isQSeries(device.getDeviceType()) || DeviceType.isI9MAX(device.getDeviceType()) && !DeviceType.isDoorbell(device.getDeviceType())) {
                viewHelper.setVisible(R.id.tv_repeat_default_3, false);
                viewHelper.setVisible(R.id.member_time_lay, false);
            } else {
                viewHelper.setVisible(R.id.camera_audition, true);
                viewHelper.setVisible(R.id.voice_time_lay, true);
                viewHelper.setVisible(R.id.member_time_lay, false);
            }
        }

        viewHelper.setOnClickListener(R.id.phone_audition, this);
        viewHelper.setOnClickListener(R.id.camera_audition, this);
        viewHelper.setOnClickListener(R.id.voice_time_lay, this);

        viewHelper.setOnClickListener(R.id.rl_voice_done, this);
        viewHelper.setOnLongClickListener(R.id.rl_voice_done, this);
        viewHelper.setOnClickListener(R.id.rl_video_done, this);
        viewHelper.setOnLongClickListener(R.id.rl_video_done, this);

        // Filters matched symbols as they are typed and enforces maxTextLength. setText inside
        // onTextChanged calls the watcher again, and that nested pass finds nothing to strip, so
        // the recursion stops after one level.
        contentEdit.addTextChangedListener(new TextWatcher() {
            private int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastLength = before + count;
                //不允许输入表情
                String content = contentEdit.getText().toString();

                String regex = stripEmoji(content);
                if (!content.equals(regex)) {
                    contentEdit.setText(regex);
                }
                // Moves the cursor to the end after a possible rewrite and records the resulting
                // length for afterTextChanged.
                contentEdit.setSelection(contentEdit.length());
                lastLength = contentEdit.length();
            }

            int selectionEnd = 0;

            @Override
            public void afterTextChanged(Editable s) {
                // Text beyond the limit is cut from maxTextLength up to the cursor: pasting into
                // 48 characters to reach 53, with the cursor at the end, deletes positions 50 to
                // 53. Both counters then show a value such as "50/50".
                if (lastLength > maxTextLength) {
                    selectionEnd = contentEdit.getSelectionEnd();
                    s.delete(maxTextLength, selectionEnd);
                }
                viewHelper.setText(R.id.voice_text_count, s.length() + "/" + maxTextLength);//显示当前输入的字数

                viewHelper.setText(R.id.voice_text_count2, s.length() + "/" + maxTextLength);//显示当前输入的字数
            }
        });

        viewHelper.setOnClickListener(R.id.repeat_switch, v -> onRepeatSwitchChanged(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_voice_message;
    }

    /**
     * Zero-pads both parts, so h = 9 and m = 5 give "09:05", which becomes wakeTime and the
     * displayed time.
     */
    @Override
    public void onTimeSelected(String timeTag, int h, int m) {
        String hourStr = h < 10 ? "0" + h : "" + h;
        String minute = m < 10 ? "0" + m : "" + m;
        wakeTime = hourStr + ":" + minute;
        viewHelper.setText(R.id.voice_time, wakeTime);
    }

    /**
     * The device extra must be present, because its camera id is read straight away and later
     * setup dereferences device without a check.
     */
    @Override
    protected void initParams() {
        super.initParams();
        weekBuilder = new StringBuilder();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        voiceItem = (PlayTask) getIntent().getSerializableExtra("VOICE_ITEM_DATA");
        cameraId = device.getCameraId();
    }

    /**
     * Only RESULT_OK replies are used. Request 100 returns the chosen member's ids and nickname,
     * and request 200 returns the recorded video URL and its length and shows the finished panel.
     * Request 300 is the video viewer, which can ask to record again by reopening the camera under
     * request 200.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100 && intent != null) {
            homeUserId = intent.getIntExtra("HOME_USER_ID", 0);
            lockUserId = intent.getIntExtra("USER_ID", 0);
            viewHelper.setText(R.id.tv_user, intent.getStringExtra("NICK_NAME"));
        } else if (requestCode == 200 && intent != null) {
            playUrl = intent.getStringExtra("intent_string");
            ImageLoader.loadImage(viewHelper.getView(R.id.iv_video_done), playUrl);
            durationText = intent.getStringExtra("recoding_time");
            doneTimer.setText(durationText);
            viewHelper.setVisible(R.id.tv_play_hint, true);
            viewHelper.setVisible(R.id.rl_video_done, true);
            viewHelper.setVisible(R.id.ll_voice, false);
        } else if (requestCode == 300 && intent != null) {
            if (intent.getBooleanExtra("go_record_page", false)) {
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                CurrentDeviceHolder.getInstance().setCurrentDevice(device.getDeviceType());
                startActivityForResult(cameraIntent, 200);
            }
        }
    }

    /**
     * Finished panels play the voice clip or open the recorded video. Phone audition checks the
     * network and the content, then stops or starts text-to-speech playback. Camera audition
     * uploads and plays the voice on the device, or sends typed text. The time row opens the
     * picker that fits the device, and the member row is refused while recording.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_voice_done || viewId == R.id.rl_video_done) {
            if (messageType == 1) {
                toggleVoicePlayback(playing);
            } else if (2 == messageType) {
                if (TextUtils.isEmpty(playUrl)) {
                    showToast(getString(R.string.record_video_first));
                    return;
                }
                Intent videoIntent = new Intent(this, VideoActivity.class);
                videoIntent.putExtra("videoTotalTime", durationText);
                videoIntent.putExtra("intent_string", playUrl);
                videoIntent.putExtra("videoTitle", viewHelper.getText(R.id.et_input_title).toString().trim());
                startActivityForResult(videoIntent, 300);
            }
        } else if (viewId == R.id.phone_audition) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                showToast(getString(R.string.network_error));
                return;
            }
            if (contentEdit.getText().toString().trim().isEmpty()) {
                ToastUtils.show(R.string.voice_content_null);
                return;
            }
            if (containsEmoji(contentEdit.getText().toString().trim())) {
                showToast(getString(R.string.is_special_char));
                return;
            }
            //播放
            if (playing) {
                stopPlayback();
            } else {
                playTextAudition();
            }
        } else if (viewId == R.id.camera_audition) {
            if (1 == messageType) {
                fromCamera = true;
                submitVoice();
            } else if (messageType == 0) {
                playCameraAudition();
            }
        } else if (viewId == R.id.voice_time_lay) {
            if (voiceItem != null) {
                if (DeviceType.isDoorLock(device.getDeviceType())) {
                    showDatePicker();
                } else if (DeviceType.OneKey == device.getDeviceType()) {
                    showDateTimePicker();
                } else {
                    showTimePicker();
                }
            } else {
                if (DeviceType.isDoorLock(device.getDeviceType())) {
                    showDatePicker();
                } else if (DeviceType.OneKey == device.getDeviceType()) {
                    showDateTimePicker();
                } else {
                    showTimePicker();
                }
            }
        } else if (viewId == R.id.member_time_lay) {//跳转成员
            if (!notRecording) {
                showToastRes(R.string.recording_tip);
                return;
            }
            Intent memberIntent = new Intent(this, FamilyMemberActivity.class);
            memberIntent.putExtra("intent_bean", device);
            memberIntent.putExtra("IS_SELECT", true);
            memberIntent.putExtra("LOCK_USER_ID", lockUserId);
            startActivityForResult(memberIntent, 100);
        }
        //录制音频或视频
        if (viewId == R.id.iv_voice) {
            // This check is separate from the chain above, so the record button is handled even
            // though it matched no earlier branch. Voice recording starts only when RECORD_AUDIO
            // is already granted; otherwise the permissions are requested under code 1. Video
            // opens CameraActivity, whose result arrives as request 200.
            if (1 == messageType) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    toggleRecording(notRecording);
                }
            } else if (2 == messageType) {
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                CurrentDeviceHolder.getInstance().setCurrentDevice(device.getDeviceType());
                startActivityForResult(cameraIntent, 200);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the local recording file; an empty recordPath deletes nothing.
        deleteRecording(recordPath);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the panel's click handler does not also start
        // playback.
        if (v.getId() == R.id.rl_voice_done || v.getId() == R.id.rl_video_done) {
            deleteDialog = null;
            deleteDialog = DialogManager.getInstance().showStyledMessage(this, "", "确定删除吗？", "取消", "确定", false, this);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Leaving the screen stops an active recording and pauses playback through the toggle that
     * matches the message type, so icons and timers are reset as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!notRecording) {
            toggleRecording(false);
        }
        if (playing) {
            if (messageType == 0) {
                togglePlayback(playing, playUrl);
            } else {
                toggleVoicePlayback(playing);
            }
        }
        stopPlayback();
    }

    /**
     * "record_success" stores the new local file, its cache key and length. It clears playUrl so
     * that submitVoice uploads the new file, and resets the recording UI if the service ended on
     * its own. "record_fail" deletes any partial file it names.
     */
    @Override
    public void onDateReturn(ApiResponse apiTask) {
        super.onDateReturn(apiTask);
        if (apiTask.getTaskId().equals("record_success")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            String timeStr = sdf.format(date);
            showToast(getString(R.string.record_finish));
            recordPath = apiTask.getResultString();
            cacheKey = apiTask.getCacheKey();
            long timeSec = ((RecordingResult) apiTask).getValue();
            recordingItem.setFilePath(recordPath);
            playUrl = null;
            recordingItem.setLength((int) timeSec);
            if (!notRecording) {
                toggleRecording(false);
            }
        } else if (apiTask.getTaskId().equals("record_fail")) {
            String filePath = apiTask.getResultString();
            if (!TextUtils.isEmpty(filePath)) {
                deleteRecording(filePath);
            }
        }
    }
}
