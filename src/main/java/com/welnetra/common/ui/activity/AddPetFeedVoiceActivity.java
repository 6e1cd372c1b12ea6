/*
 * Screen for recording, previewing and saving a named feeding voice for one device, either as a
 * new entry or as an edit of an existing one. Tapping the animated view checks the microphone
 * permission and starts or stops a recording service; the service reports back through
 * onDateReturn with "record_success" or "record_fail", which sets voicePath, cacheKey and the
 * preview path. Saving from the nav bar checks the name and timer text, then either updates
 * directly or uploads first and then adds or updates. Every server reply passes through
 * dispatchResult and ends with RESULT_OK and finish on success. The stopped and playing flags
 * drive the recording and preview toggles.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.RecordingItem;
import com.welnetra.common.bean.RecordingResult;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AddPetFeedVoiceActivity extends BaseActivity {
    private CommonNavBar navBar;
    private String feedName;
    private String recordDuration;
    private Chronometer recordTimer;
    private GifView gifView;
    private CameraInfo device;
    private File audioFile;
    /** 录音路径 */
    private String voicePath = "";
    private String cacheKey;
    /**
     * Server URL of the voice, either loaded from the edit data or returned by the upload; add and
     * update requests send this value.
     */
    private String uploadedUrl = "";
    private MediaPlayer mediaPlayer;
    private boolean playing;
    /**
     * True while no recording runs; a tap on the animated view passes it to toggleRecording, so
     * true means start.
     */
    private boolean stopped = true;
    private RecordingItem recordingItem;
    /**
     * Existing entry passed in under "EDIT_VOICE"; non-null switches the screen to edit mode for
     * the nav title, initial data and save path.
     */
    private Map<String, Object> editData;
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                long minute = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                long second = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition);
                long second2 = TimeUnit.MINUTES.toSeconds(minute);
            }
        }
    };

    private void uploadVoice() {
        showLoading();
        // The object key is "Device/voices/" plus the cache key reported with the last successful
        // recording, and the local voicePath is the source.
        QCloudUploader.getInstance().upload("Device/voices/" + cacheKey, voicePath, (ResultCode taskResult) -> {
            onUploadResult(taskResult);
        });
    }

    private void onUploadResult(ResultCode result) {
        // The upload result is handled on the main thread because handling it touches views,
        // toasts and the network callbacks that follow.
        runOnUiThread(() -> handleUploadResult(result));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            feedName = ((EntryView) viewHelper.getView(R.id.pet_feed_time)).getEditText().trim();
            recordDuration = recordTimer.getText().toString().trim();
            if (TextUtils.isEmpty(feedName)) {
                showToast(getString(R.string.input_title_name));
                return;
            } else if (TextUtils.isEmpty(recordDuration) || "00:00".equals(recordDuration)) {
                showToast(getString(R.string.before_recoding));
                return;
            } else if (editData != null && !StringUtils.isEmpty(uploadedUrl)) {
                updatePlan(feedName, recordDuration);
            } else {
                uploadVoice();
            }
        }
    }

    private void handleUploadResult(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            uploadedUrl = result.getMessage();
            // The upload returns its URL in the result message; replace changes every "https"
            // occurrence, so a URL starting with the https scheme is saved with plain http.
            if (!StringUtils.isEmpty(uploadedUrl) && uploadedUrl.startsWith("https")) {
                uploadedUrl = uploadedUrl.replace("https", "http");
            }
            if (!TextUtils.isEmpty(uploadedUrl)) {
                if (editData != null) {
                    updatePlan(feedName, recordDuration);
                } else {
                    addPlan(feedName, recordDuration);
                }
            }
        } else if (result == ResultCode.FAIL) {
            ToastUtils.show(R.string.save_fail);
        }
    }

    private void onAddPlanDone(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onUpdatePlanDone(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onAddPlanResponse(ApiResponse response) {
        dismissLoading();
        // Loading is dismissed before the reply is mapped to a ResultCode; a success closes the
        // screen with RESULT_OK, and a failure shows the server message.
        ControlApi.getInstance().dispatchResult(response, result -> {
            onAddPlanDone(result);
        });
    }

    private void onUpdatePlanResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, result -> {
            onUpdatePlanDone(result);
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gif_view) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Storage and microphone permissions are requested together with request code 1,
                // and this tap does not start recording.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                toggleRecording(stopped);
            }
        } else if (id == R.id.phone_audition) {
            auditionVoice(playing);
        }
    }

    private void auditionVoice(boolean isPlaying) {
        // The path is either a local recording or, in edit mode, the stored URL; an empty path
        // means there is nothing to preview.
        if (StringUtils.isEmpty(recordingItem.getFilePath())) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        // With no player, a new one is built; after a pause the existing player resumes, and a tap
        // during playback pauses it.
        if (!isPlaying) {
            if (mediaPlayer == null) {
                preparePlayer();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    private void toggleRecording(boolean startRecording) {
        Intent intent = new Intent(this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_TYPE", device.getDeviceType());
        intent.putExtras(bundle);
        // I9MAX, TMC1 and OD devices get an "IS_MAX_TIME" extra of 10 * 1000 = 10000 ms, so their
        // recordings are capped at ten seconds.
        if (DeviceType.isI9MAX(device.getDeviceType())
                || DeviceType.TMC1 == device.getDeviceType()
                    || DeviceType.OD == device.getDeviceType()) {
            intent.putExtra("IS_MAX_TIME", 10 * 1000);
        }
        if (startRecording) {
            gifView.setPaused(false);
            stopped = false;
            // The SoundRecorder folder under external storage is created before the service
            // starts, and mkdir only creates the last level.
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + "SoundRecorder");
            if (!folder.exists()) {
                folder.mkdir();
            }
            viewHelper.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            recordTimer.setVisibility(View.VISIBLE);
            // Resetting the base to the current elapsed time makes the timer count from 00:00 for
            // each new recording.
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.start();
            startService(intent);
        } else {
            gifView.setPaused(true);
            viewHelper.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            stopped = true;
            recordTimer.stop();
            // The stop intent carries the same extras as the start intent, and stopping the
            // service ends the recording.
            stopService(intent);
        }
    }

    private void pausePlayback() {
        progressHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playing = false;
    }

    private void addPlan(String name, String duration) {
        ControlApi.getInstance().addMusic("AddPetFeedPlanActivity", device.getCameraId(), name, duration, uploadedUrl, (ApiResponse response) -> {
            onAddPlanResponse(response);
        });
    }

    private void updatePlan(String name, String duration) {
        ControlApi.getInstance().updateMusic("AddPetFeedPlanActivity", (Integer) editData.get("id"), name, duration, uploadedUrl, (ApiResponse response) -> {
            onUpdatePlanResponse(response);
        });
    }

    private void resumePlayback() {
        progressHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playing = true;
        }
    }

    private void preparePlayer() {
        // Any earlier player is released first, so only one MediaPlayer exists at a time.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingItem.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    playing = true;
                }
            });
        } catch (IOException e) {
            // ignore
        }
        // On completion the player is released and set to null, so the next preview tap builds a
        // new player from the start instead of resuming.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                playing = false;
            }
        });
    }

    /**
     * Called with the path the service reports on failure; it deletes any partial file and clears
     * the preview path, URL and voice path so nothing stale is previewed or uploaded.
     */
    public void onRecordFail(String path) {
        audioFile = new File(path);
        if (audioFile.isFile() && audioFile.exists()) {
            audioFile.delete();
        }
        stopPlayback();
        if (recordingItem != null) {
            recordingItem.setFilePath("");
        }
        uploadedUrl = "";
        voicePath = "";
    }

    @Override
    protected void initData() {
        recordingItem = new RecordingItem();
        if (editData != null) {
            uploadedUrl = (String) editData.get("url");
            // On API 26 and above, replaceFirst upgrades only the first "http" of a URL that
            // starts with "http:", turning it into https before it is used as the preview source.
            if (Build.VERSION.SDK_INT >= 26) {
                if (!StringUtils.isEmpty(uploadedUrl) && uploadedUrl.startsWith("http:")) {
                    uploadedUrl = uploadedUrl.replaceFirst("http", "https");
                }
            }
            ((EntryView) viewHelper.getView(R.id.pet_feed_time)).setEditText((String) editData.get("name"));
            recordingItem.setFilePath(uploadedUrl);
            // The stored duration text is shown in the timer, so the "00:00" check passes when
            // saving without re-recording.
            recordTimer.setText((String) editData.get("time"));
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        if (editData == null) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        }
        navBar.setOnNavBarClick((CommonNavBar.NavBarPosition position) -> {
            onNavBarClick(position);
        });
        recordTimer = (Chronometer) viewHelper.getView(R.id.record_audio_time);
        gifView = (GifView) viewHelper.getView(R.id.gif_view);
        gifView.setPaused(true);
        viewHelper.setOnClickListener(R.id.gif_view, this);
        viewHelper.setOnClickListener(R.id.phone_audition, this);
        EntryView entryView = (EntryView) viewHelper.getView(R.id.pet_feed_time);
        entryView.setInputLength(8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pet_feed_voice;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        editData = (Map<String, Object>) getIntent().getSerializableExtra("EDIT_VOICE");
    }

    public void stopPlayback() {
        progressHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset and release run even when playback has already stopped; nulling the field lets
            // auditionVoice and resumePlayback detect that no player exists.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }

    @Override
    protected void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if (response.getTaskId().equals("record_success")) {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date(currentTime);
            simpleDateFormat.format(date);
            Toast.makeText(this, getString(R.string.record_finish), Toast.LENGTH_SHORT).show();
            // The result string is the recorded file path and the cache key later names the upload
            // object; the response is cast to RecordingResult to read the duration.
            voicePath = response.getResultString();
            cacheKey = response.getCacheKey();
            long duration = ((RecordingResult) response).getValue();
            recordingItem.setFilePath(voicePath);
            stopPlayback();
            // The previous URL belonged to the old recording, so it is dropped and the next save
            // uploads the new file.
            uploadedUrl = null;
            recordingItem.setLength((int) duration);
            // If the service ended on its own, for example at the ten-second limit, the UI is
            // still in recording state and is switched back to stopped here.
            if (!stopped) {
                toggleRecording(false);
            }
        } else if (response.getTaskId().equals("record_fail")) {
            // Resetting the timer text makes a later save report that nothing has been recorded.
            recordTimer.setText("00:00");
            String errorPath = response.getResultString();
            if (!TextUtils.isEmpty(errorPath)) {
                onRecordFail(errorPath);
            }
        }
    }


}
