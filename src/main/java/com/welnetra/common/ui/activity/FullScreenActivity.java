/*
 * Plays the video URL from the "intent_string" extra full screen with the standard media controls,
 * finishing at once if the extra is empty. Pressing back, clicking, or a playback error each set
 * RESULT_OK and finish. A full wake lock is acquired in onResume and released in onPause, so the
 * screen is kept on only while the activity is in the foreground.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welnetra.common.R;

public class FullScreenActivity extends BaseActivity {

    private VideoView videoView;
    private String videoUrl = "";
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initWindow() {
        setFullScreen();
    }

    @Override
    protected void initView() {
        videoView = viewHelper.getView(R.id.videoView);
        powerManager = (PowerManager)  getSystemService(Context.POWER_SERVICE);
        // Created here and then taken and given back as the activity resumes and pauses.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myLock");
        videoUrl = getIntent().getStringExtra("intent_string");
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // The completion listener only shows a toast; playback stays on screen until the user
        // leaves.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                showToast("");
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                setResult(RESULT_OK);
                finish();
                return true;
            }
        });
        videoView.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }
}
