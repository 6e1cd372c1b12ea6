/*
 * Measures this app's own upload and download throughput by sending one file each way through
 * FileTransfer while sampling the app's per-UID byte counters from TrafficStats. Pressing the
 * speed button resets the two finished flags and calls startTest, which schedules the sampling
 * messages on speedHandler, a 16-second timeout, and both transfers. Messages 1 and 2 reschedule
 * themselves every second until their direction's flag is set. Message 3 comes from each transfer
 * callback and from the timeout, and shows the result only once both flags are true.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.FileTransfer;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.widget.CommonNavBar;

public class NetworkSpeedActivity extends BaseActivity {

    private CommonNavBar navBar;
    private GifView speedGif;
    /**
     * Last TrafficStats readings in KB; each sample subtracts these to get the KB moved since the
     * previous sample.
     */
    private long lastRxKb = 0;
    private long lastTxKb = 0;
    /**
     * Running sums of the per-sample deltas; totalTxKb feeds the final figure shown in speed_tv.
     */
    private long totalRxKb = 0;
    private long totalTxKb = 0;
    private int downloadSampleCount = 0;
    /**
     * Divisor for the final upload figure; starting at 1 means it is n + 1 after n samples, e.g.
     * 10 samples totalling 3000 KB show 3000 / 11 = 272.
     */
    private int uploadSampleCount = 1;
    /**
     * Set by the transfer callbacks, the timeout and stopTest; message 3 acts only when both are
     * true, and each sampling loop stops rescheduling once its flag is set.
     */
    private boolean uploadFinished;
    private boolean downloadFinished;

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            stopTest();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_speed;
    }

    @Override
    protected void initData() {
        lastRxKb = getRxKb();
        lastTxKb = getTxKb();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.network_speed));
        navBar.setOnNavBarClick(position -> handleNavClick(position));
        speedGif = (GifView) viewHelper.getView(R.id.speed_gif);
    }

    public void startTest() {
        // Fresh baseline, so the first sample counts only traffic since the button press.
        lastRxKb = getRxKb();
        lastTxKb = getTxKb();

        // Both samplers first run after 200 ms, so the first displayed value covers roughly 200 ms
        // rather than a full second.
        speedHandler.sendEmptyMessageDelayed(1, 200);
        speedHandler.sendEmptyMessageDelayed(2, 200);

        // After 16 s testThread cancels any transfer still running and forces the result display.
        speedHandler.postDelayed(testThread, 16 * 1000);

        Context applicationContext = getApplicationContext();
        // The app's own installed package file is the upload payload.
        String filePath = applicationContext.getPackageResourcePath();
        FileTransfer.uploadFile(ControlApi.getInstance().uploadUrl, filePath, new FileTransfer.TransferListener() {
            @Override
            public void onFinish() {
                uploadFinished = true;
                speedHandler.sendEmptyMessage(3);
            }

            @Override
            public void onError() {
                uploadFinished = true;
                speedHandler.sendEmptyMessage(3);
            }
        });
        FileTransfer.downloadFile(AppSettings.speedTestUrl(), new FileTransfer.TransferListener() {
            @Override
            public void onFinish() {
                downloadFinished = true;
                speedHandler.sendEmptyMessage(3);
            }

            @Override
            public void onError() {
                downloadFinished = true;
                speedHandler.sendEmptyMessage(3);
            }
        });
    }

    Handler speedHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // super.dispatchMessage has already run any posted Runnable such as testThread; those
            // messages have what 0 and match no branch below.
            if (msg.what == 1) {
                updateDownloadSpeed();
            } else if (msg.what == 2) {
                updateUploadSpeed();
            } else if (msg.what == 3) {
                // Skip when the activity is closing, since its views are going away.
                if (isFinishing()) return;
                if (uploadFinished && downloadFinished) {
                    // Drop pending samples and the timeout before restoring the idle UI.
                    speedHandler.removeMessages(2);
                    speedHandler.removeMessages(1);
                    speedHandler.removeCallbacks(testThread);
                    speedGif.setVisibility(View.GONE);
                    viewHelper.setVisible(R.id.speed_gif_layout, false);
                    viewHelper.setEnabled(R.id.speed_btn, true);
                    // Integer average in KB of the upload deltas; see uploadSampleCount for the
                    // divisor.
                    viewHelper.setText(R.id.speed_tv, totalTxKb / uploadSampleCount + "");
                    viewHelper.setVisible(R.id.text_lay, true);
                    viewHelper.setVisible(R.id.text_img, true);

                }
            }
        }
    };

    /**
     * Used only as a Runnable through postDelayed, so run executes on speedHandler's thread; the
     * Thread itself is never started.
     */
    Thread testThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;

            // If both transfers already finished, message 3 has already been sent and nothing is
            // left to do.
            if (!uploadFinished || !downloadFinished) {
                FileTransfer.cancelTransfers();
                uploadFinished = true;
                downloadFinished = true;
                speedHandler.sendEmptyMessage(3);
            }
        }
    });

    private void updateDownloadSpeed() {
        long newRxKb = getRxKb();
        // Delta since the previous sample, about one second earlier; e.g. readings of 5000 then
        // 5300 show "300 k/s". It counts all of this app's received traffic, not only the test
        // download.
        long apkRxKb = newRxKb - lastRxKb;


        totalRxKb += apkRxKb;
        downloadSampleCount++;

        viewHelper.setText(R.id.down_speed, apkRxKb + " k/s");
        lastRxKb = newRxKb;
        // The loop ends at the first sample taken after downloadFinished becomes true.
        if (!downloadFinished) {
            speedHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void updateUploadSpeed() {
        long newTxKb = getTxKb();
        long apkTxKb = newTxKb - lastTxKb;

        totalTxKb += apkTxKb;
        uploadSampleCount++;
        viewHelper.setText(R.id.up_speed, apkTxKb + " k/s");
        lastTxKb = newTxKb;
        if (!uploadFinished) {
            speedHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }


    /**
     * Integer division drops any remainder under 1024 bytes.
     */
    public long getRxKb() {
        // 获取当前应用接收数据大小，除以 1024 转换为 kb
        return TrafficStats.getUidRxBytes(android.os.Process.myUid()) / 1024;
    }

    public long getTxKb() {
        // 获取当前应用上传数据大小
        return TrafficStats.getUidTxBytes(android.os.Process.myUid()) / 1024;
    }

    /**
     * Marks both directions done after removing pending work so no sampler reschedules, then
     * closes the screen.
     */
    public void stopTest() {
        FileTransfer.cancelTransfers();
        speedHandler.removeMessages(1);
        speedHandler.removeMessages(2);
        speedHandler.removeMessages(3);
        speedHandler.removeCallbacks(testThread);

        uploadFinished = true;
        downloadFinished = true;
        finish();
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // On a network-failure response the test is torn down as in stopTest, but the screen stays
        // open and the flags are left as they are.
        if ("NetWorkStateFail".equals(response.getTaskId())){
            FileTransfer.cancelTransfers();
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);
            speedHandler.removeCallbacks(testThread);
            ToastUtils.show(getString(R.string.network_error));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speed_btn) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtils.show(getString(R.string.network_error));
                return;
            }
            // Clear leftover messages from a previous run before starting another.
            speedHandler.removeMessages(1);
            speedHandler.removeMessages(2);
            speedHandler.removeMessages(3);

            viewHelper.setEnabled(R.id.speed_btn, false);
            speedGif.setVisibility(View.VISIBLE);
            viewHelper.setVisible(R.id.speed_gif_layout, true);
            viewHelper.setVisible(R.id.text_lay, false);
            viewHelper.setVisible(R.id.text_img, false);
            // Must be reset before startTest so the samplers keep rescheduling and message 3 waits
            // for both new transfers.
            uploadFinished = false;
            downloadFinished = false;
            startTest();
        }
    }

    @Override
    public void onBackPressed() {
        stopTest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets FileTransfer's static cancel flags when the screen leaves the foreground; handler
        // messages and the timeout stay scheduled.
        FileTransfer.uploadCancelled = true;
        FileTransfer.downloadCancelled = true;
    }
}
