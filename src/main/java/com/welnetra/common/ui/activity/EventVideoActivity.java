/*
 * Plays a cloud alarm event video in a VideoPlayer that can go full screen, with a back button in
 * the nav bar. The player type is set in initView and the camera type comes from the typeId extra
 * in initData, which therefore needs the player from initView. onPause and onResume work together:
 * playback is paused while the screen is hidden and resumed only if it was playing before.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.webkit.ValueCallback;

import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.model.PlayInfo;

public class EventVideoActivity extends BaseActivity implements ValueCallback<Boolean> {

    private VideoPlayer player;

    protected CommonNavBar navBar;

    /**
     * True when playback was already paused at the last onPause, so onResume leaves it alone.
     */
    private boolean isStopped = true;
    /**
     * Cleared once back stops the player, so a later onResume cannot restart it.
     */
    private boolean canResume = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_video;
    }

    @Override
    protected void initData() {
        getIntent().getStringExtra("intent_string");
        String typeId = getIntent().getStringExtra("typeId");
        player.setCameraType(typeId);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_event));
        navBar.setOnNavBarClick(type -> {
            onNavBarClick(type);
        });
        player = (VideoPlayer) viewHelper.getView(R.id.event_player);
        player.setPlayType(VideoPlayer.PlayerType.CLOUD_ALARM);
        new PlayInfo();

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition type) {
        if (type == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected ViewBinding getViewBinding() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen; only a back press from normal view stops playback and
        // closes the screen.
        if (player.isFullScream()) {
            player.changeScreen();
        } else {
            stopAndRelease();
            finish();
        }
    }

    private void stopAndRelease() {
        player.onVideoStop();
        canResume = false;
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onVideoStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause state is recorded before toggling; onReplayPauseChange is used here as a
        // play/pause toggle, so it is only called while the video is playing.
        isStopped = player.getIsPause();
        if (!player.getIsPause()) {
            player.onReplayPauseChange(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toggles back to playing only when the video was playing at onPause and back has not
        // stopped it since.
        if (!isStopped && canResume) {
            player.onReplayPauseChange(this);
        }
    }

    @Override
    public void onReceiveValue(Boolean value) {

    }
}
