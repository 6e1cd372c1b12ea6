/*
 * Records microphone audio to an MP3 file each time the service is started. Recording stops either
 * when the service is destroyed or when a countdown equal to the maximum duration runs out. The
 * result travels as a RecordingResult event on BaseContext with task id record_success or
 * record_fail, the file name, the full path and the duration in milliseconds. Stopping early, from
 * onDestroy, rejects recordings shorter than five seconds unless the maximum is exactly 5000 ms.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.PcmFormat;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.RecordingResult;
import com.welnetra.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PM3RecordingService extends Service {
    private Mp3Recorder recorder = null;


    private String fileName = null;
    private String filePath = null;

    long recordedMinutes = 0;
    long recordedSeconds = 0;
    private boolean recording;

    private long startTime = 0L;
    private long durationMillis = 0L;
    private TimerTask timerTask = null;
    /**
     * Default cap of five minutes in milliseconds; each start command overwrites it with the
     * IS_MAX_TIME extra.
     */
    private int maxDuration = 5 * 60 * 1000;

    private void reportResult(String taskId, String fileName, String filePath, long duration) {
        RecordingResult result = new RecordingResult();
        result.setTaskId(taskId);
        result.setCacheTime(fileName, 0);
        result.setValue(duration);
        result.setResultString(filePath);
        BaseContext.instance.postEvent(result);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        if (recorder != null) {
            stopRecording(false);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // START_STICKY lets the system recreate the service with a null intent, and that case
            // does not start a new recording.
            return START_STICKY;
        }
        maxDuration = intent.getIntExtra("IS_MAX_TIME", 5 * 60 * 1000);
        DeviceType deviceType = (DeviceType) intent.getExtras().getSerializable("DEVICE_TYPE");
        startRecording();
        return START_STICKY;
    }

    public void generateFileName() {
        // Loops until the voice directory path either does not exist or is a directory; the name
        // itself comes from the current millisecond time.
        do {
            fileName = "record_voice_" + System.currentTimeMillis() + ".mp3";
            filePath = FileUtils.getDirectory("voice");
            File file = new File(filePath);
            if (!file.exists() || file.isDirectory()) {
                break;
            } else {
                continue;
            }
        } while (true);
    }

    public void startRecording() {
        // A recording still running from an earlier start command is stopped before its recorder
        // is replaced.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        generateFileName();
        recorder = new Mp3Recorder(16000, 2, PcmFormat.PCM_16BIT);
        recorder.setRecordListener(new Mp3Recorder.RecordListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onVolume(int maxAmplitude, double dbValue) {

            }

            @Override
            public void onStop() {

            }
        });
        if (!recorder.isRecording()) {
            try {
                recorder.start(filePath, fileName);
                recording = true;
                startTime = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the recorder keeps onDestroy from stopping it again; the failure is
                // reported with zero duration.
                recorder = null;
                reportResult("record_fail", fileName, filePath + "/" + fileName, 0);
            }
        }
        // Each start creates its own countdown; when it finishes it stops the recording only if
        // one is still flagged, passing overLong so the five-second check is skipped.
        CountDownTimer timer = new CountDownTimer(maxDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (recording) {
                    stopRecording(true);
                }
            }
        };
        timer.start();
    }

    public void stopRecording(boolean overLong) {
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        recording = false;
        durationMillis = System.currentTimeMillis() - startTime;
        if (!overLong) {
            recordedMinutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis);
            // Example: 65,300 ms gives 1 minute and 65 minus 60 = 5 seconds; 3,500 ms gives 0
            // minutes and 3 seconds, which fails the check below.
            recordedSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(recordedMinutes);
            // When this rejects a recording it returns early, reporting zero duration, and the
            // recorder field is left set.
            if (maxDuration != 5000 && recordedMinutes == 0 && recordedSeconds < 5) {
                // 录制时间不能少于5秒
                ToastUtils.show("录制时间不能少于5秒！");
                reportResult("record_fail", fileName, filePath + "/" + fileName, 0);
                return;
            }
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recorder = null;
        Logger.info("PM3RecordingService", "MAX_TIME: " + maxDuration + "  fileName: " + fileName);
        reportResult("record_success", fileName, filePath + "/" + fileName, durationMillis);
    }
}
