/*
 * Records a short video from a camera preview, uploads it, and returns the uploaded URL and the
 * recorded length to the calling activity. Tapping start_record begins recording and starts
 * timerHandler, which ticks once a second to advance the progress bar and stops recording when the
 * count passes maxRecordSeconds; tapping the record gif stops it early. Once recordFinished is
 * set, iv_back and iv_camera change roles: back returns to the preview and camera confirms and
 * uploads. The upload callback is routed to the UI thread, and a successful result is handed back
 * through setResult with the URL and a 00:ss style length.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CircleProgressView;
import com.welnetra.common.widget.SmartVideoView;

public class CameraActivity extends BaseActivity implements CircleProgressView.RecordListener {
    private SmartVideoView videoView;
    private CircleProgressView circleView;
    /**
     * True between a finished recording and either a return to preview or the start of an upload;
     * onClick uses it to switch what iv_back and iv_camera do.
     */
    private boolean recordFinished;
    private String outputPath;
    private ProgressBar progressBar;
    private GifView recordGif;
    /**
     * Upper bound in seconds for one recording; initView also uses it as the progress bar maximum.
     */
    private int maxRecordSeconds = 15;
    /**
     * Whole seconds counted by timer message 2; reset to 0 when recording starts or the user goes
     * back to the preview.
     */
    private int recordSeconds;

    @Override
    protected void initData() {
        // Request code 1 is the one matched in onRequestPermissionsResult; this uses videoView,
        // which initView assigns.
        if (checkPermissions(1, Manifest.permission.CAMERA))
            videoView.setCanPreview(true);
    }

    private void postSaveResult(final ResultCode result) {
        // handleSaveResult touches views, so the upload result is posted to the UI thread
        // whichever thread the uploader calls back on.
        runOnUiThread(() -> handleSaveResult(result));
    }

    private void stopRecording() {
        videoView.stopRecording();
        recordFinished = true;
        // Cancels the pending once-a-second tick so recordSeconds stops at the value it reached.
        timerHandler.removeMessages(2);
        viewHelper.setVisible(R.id.circle_view, false);
        viewHelper.setVisible(R.id.record_video_tip, false);
        viewHelper.setVisible(R.id.record_gif, false);
        // The back and confirm icons match the roles onClick gives iv_back and iv_camera while
        // recordFinished is true.
        viewHelper.setImageDrawable(R.id.iv_back, getDrawable(R.drawable.select_vid_btn_back));
        viewHelper.setImageDrawable(R.id.iv_camera, getDrawable(R.drawable.select_vid_btn_ok));
    }

    private void uploadVideo(String sFileName, String sFilePath) {
        showLoading();
        // The file is stored under the Device/videos/ prefix with the recorder's file name; the
        // loading indicator shown here is dismissed in handleSaveResult.
        QCloudUploader.getInstance().upload("Device/videos/" + sFileName, sFilePath, (ResultCode result) -> postSaveResult(result));
    }

    private void handleSaveResult(ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            // On success the result message carries the uploaded file's URL.
            outputPath = result.getMessage();
            // A URL starting with https has https replaced by http before it is returned to the
            // caller.
            if (!StringUtils.isEmpty(outputPath) && outputPath.startsWith("https"))
                outputPath = outputPath.replace("https", "http");

            Intent intent = new Intent();
            intent.putExtra("intent_string", outputPath);
            intent.putExtra("recoding_time", getRecordTime());
            setResult(RESULT_OK, intent);
            finish();
        } else if (result == ResultCode.FAIL) {
            Logger.log(result + "");
            ToastUtils.show(R.string.save_fail);
            // Re-shows the confirm button that onClick hid, so the upload can be tried again;
            // result codes other than SUCCESS and FAIL only dismiss the loading indicator.
            viewHelper.setVisible(R.id.iv_camera, true);
        }
    }

    /**
     * Formats recordSeconds as 00:ss and clamps it to 15 in place when larger, e.g. 7 gives 00:07,
     * and 16, reached when the timer overruns maxRecordSeconds, becomes 15 and gives 00:15.
     */
    public String getRecordTime() {
        if (recordSeconds < 10) {
            return "00:0" + recordSeconds;
        }
        if (recordSeconds > 15) {
            recordSeconds = 15;
        }
        return "00:" + recordSeconds;
    }

    @Override
    protected void initView() {
        CurrentDeviceHolder.getInstance().getCurrentDevice();
        videoView = (SmartVideoView) viewHelper.getView(R.id.video_view);
        progressBar = (ProgressBar) viewHelper.getView(R.id.video_progress);
        progressBar.setMax(maxRecordSeconds);
        recordGif = (GifView) viewHelper.getView(R.id.record_gif);
        recordGif.setOnClickListener(this);
        circleView = (CircleProgressView) viewHelper.getView(R.id.circle_view);
        circleView.setRecordListener(this);
        circleView.setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.iv_back, this);
        viewHelper.setOnClickListener(R.id.start_record, this);
        viewHelper.setOnClickListener(R.id.iv_camera, this);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.black);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            if (recordFinished) {
                viewHelper.setVisible(R.id.start_record, true);
                viewHelper.setVisible(R.id.record_video_tip, true);
                viewHelper.setText(R.id.record_video_tip, getString(R.string.record_video_tip_start));
                viewHelper.setImageDrawable(R.id.iv_back, getDrawable(R.drawable.select_vid_btn_back));
                viewHelper.setImageDrawable(R.id.iv_camera, getDrawable(R.drawable.select_vid_btn_change));
                videoView.openPreview();
                recordSeconds = 0;
                progressBar.setProgress(recordSeconds);
                progressBar.setVisibility(View.GONE);
                recordFinished = false;
            } else
                finish();
        } else if (v.getId() == R.id.iv_camera) {
            if (recordFinished) {
                viewHelper.setVisible(v.getId(), false);
                uploadVideo(videoView.getFileName(), videoView.getOutputFile().getPath());
                // Cleared so a later tap on iv_back finishes the activity instead of returning to
                // the preview.
                recordFinished = false;
            } else {
                // Outside the finished state iv_camera flips between front and back cameras; the
                // camera is released before the preview reopens with the new facing.
                videoView.isFront(!videoView.isFront());
                videoView.releaseCamera();
                videoView.openPreview();
            }
        } else if (v.getId() == R.id.start_record) {
            videoView.startRecording();
            viewHelper.setVisible(v.getId(), false);
            viewHelper.setVisible(R.id.record_gif, true);
            recordGif.setMovieResource(R.raw.record_video1);
            progressBar.setVisibility(View.VISIBLE);
            recordSeconds = 0;
            progressBar.setProgress(recordSeconds);
            progressBar.setVisibility(View.VISIBLE);

            // Message 1 fires once after the first gif has played for its duration and swaps in
            // the second gif; message 2 starts the once-a-second counter.
            timerHandler.sendEmptyMessageDelayed(1, recordGif.getMovieDur());
            timerHandler.sendEmptyMessageDelayed(2, 1000);
            viewHelper.setText(R.id.record_video_tip, getString(R.string.record_video_tip_end));
        } else if (v.getId() == R.id.record_gif) {
            stopRecording();
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread constructing the activity, so
     * both messages run on the main thread where views can be updated.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    recordGif.setMovieResource(R.raw.record_video2);
                    break;
                }
                case 2: {
                    recordSeconds++;
                    // With maxRecordSeconds at 15, the 15th tick sets progress to 15 and schedules
                    // another; the 16th makes recordSeconds 16, which ends the recording.
                    if (recordSeconds > maxRecordSeconds) {
                        removeMessages(2);
                        stopRecording();
                    } else {
                        progressBar.setProgress(recordSeconds);
                        // Each tick schedules the next, so counting continues only while ticks
                        // keep re-posting.
                        timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the recorder and the camera whenever the activity leaves the foreground.
        videoView.releaseMediaRecorder();
        videoView.releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            //照相机权限申请通过
            videoView.openPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRecordProgress(int currentTime) {

    }

    @Override
    public void onRecordFinish() {
        // Called by CircleProgressView; unlike stopRecording it leaves timerHandler messages and
        // the tip and gif views as they are.
        videoView.stopRecording();
        recordFinished = true;
        viewHelper.setVisible(R.id.circle_view, false);
        viewHelper.setImageDrawable(R.id.iv_back, getDrawable(R.drawable.select_vid_btn_back));
        viewHelper.setImageDrawable(R.id.iv_camera, getDrawable(R.drawable.select_vid_btn_ok));
    }

    @Override
    public void onRecordStart() {
        //开始录像
        videoView.startRecording();
    }
}
