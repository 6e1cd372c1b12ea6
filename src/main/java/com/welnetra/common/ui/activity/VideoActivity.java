/*
 * Plays one recorded video. The source is either a VideoBean in the "data" extra, whose name is
 * the playback path and which shows a delete button, or a plain URL in "intent_string", which
 * plays as a video message with the delete button hidden and its title and length from extras.
 * Playback starts 600 ms after each onResume through a main-thread Handler and stops in onPause.
 * The player's progress callbacks feed back into its own progress bar in seconds. The forward
 * button opens a UMeng share panel, and delete asks for confirmation through DialogManager.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.norbenia.projectframe.util.CheckUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordMode;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

public class VideoActivity extends BaseActivity implements VideoPlayerListener {
    private VideoBean videoBean;
    private VideoPlayer videoPlayer;
    /**
     * A non-null value switches the screen to video-message mode in initData.
     */
    private String videoUrl;
    /**
     * Bound to the main looper, so the delayed playback start runs on the UI thread.
     */
    private Handler handler;

    /**
     * A null or empty code counts as success: a toast, RESULT_OK and the screen closes; any other
     * value shows the tips toast and stays.
     */
    private void onVideoDeleted(String code) {
        if (CheckUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.delete_success));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(getString(R.string.delete_tips));
        }
    }

    private void onDeleteConfirm(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            // Only the right button, labelled with the sure text, acts; the bean's name is passed
            // as the code.
            onVideoDeleted(videoBean.getName());
        }
    }

    private void startPlayback() {
        // The bean's name is preferred as the path. The video name is the current thread's CPU
        // time in milliseconds, as a string.
        playUrl(videoBean == null ? videoUrl : videoBean.getName(), String.valueOf(SystemClock.currentThreadTimeMillis()));
    }

    @Override
    protected void initData() {
        videoBean = (VideoBean) getIntent().getParcelableExtra("data");
        videoUrl = getIntent().getStringExtra("intent_string");
        String videoTotalTime = "00:00";
        if (videoBean != null) {
            videoTotalTime = videoBean.getTitle();
            // A title in three colon parts loses its first 3 characters, e.g. "01:02:03" becomes
            // "02:03", while "02:03" is kept whole.
            String[] split1 = videoTotalTime.split(":");
            if(split1.length ==3){
                videoTotalTime = videoTotalTime.substring(3);
            }
            viewHelper.setText(R.id.NavBar_Title, videoBean.getPath());
        }
        if (videoUrl == null) {
            viewHelper.setVisible(R.id.iv_delete, true);
        } else {
            // videoPlayer is set in initView, so this needs initView to have run first.
            videoPlayer.setPlayType(VideoPlayer.PlayerType.VIDEO_MESSAGE);
            viewHelper.setVisible(R.id.iv_delete, false);
            // Both extras may be absent, which leaves the total time and title null.
            videoTotalTime = getIntent().getStringExtra("videoTotalTime");
            String videoTitle = getIntent().getStringExtra("videoTitle");
            viewHelper.setText(R.id.NavBar_Title, videoTitle);
        }
        videoPlayer.setVideoTotalTime(videoTotalTime);
    }

    @Override
    protected void initView() {
        handler = new Handler(getMainLooper());
        videoPlayer = (VideoPlayer) viewHelper.getView(R.id.video_player);
        videoPlayer.setVideoPlayerListener(this);
        viewHelper.setOnClickListener(R.id.iv_forward, this);
        viewHelper.setOnClickListener(R.id.iv_delete, this);
        viewHelper.getView(R.id.NavBar_LeftFirst).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.black);
    }

    public void playUrl(String path, String name) {
        PlayInfo playInfo = new PlayInfo();
        // Always replay type with video id 0; the two false flags are passed straight to
        // setPlayer.
        playInfo.setPlayType(RecordMode.REPLAY_TYPE);
        playInfo.setUrl(path);
        playInfo.setVideoName(name);
        playInfo.setVideoID(0);
        videoPlayer.setPlayer(playInfo, false, false);
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onRecordStatus(int hardPlayerType, String notice) {

    }

    @Override
    public void onMuteChange(boolean isLoad) {

    }

    @Override
    public void onFpsChange(int width, int height) {

    }

    @Override
    public void onProgress(PlaybackProgress playbackProgress) {
        Logger.log("VideoActivity", "progress： " + playbackProgress.getPlayTime() + "  duration: " + playbackProgress.getDuration());
        // Milliseconds become whole seconds by integer division, e.g. 65432 becomes 65.
        videoPlayer.setTfProgress((int) playbackProgress.getPlayTime() / 1000);
        videoPlayer.setTfProgressMax((int) playbackProgress.getDuration() / 1000);
    }

    @Override
    public void onVideoError(int hardPlayerType) {

    }

    @Override
    public void onUploadImage(String errorType, String errorInfo) {

    }

    @Override
    public void onScreenChange(boolean isMulti) {
    }

    @Override
    public void onVideoPlayerClick(View view) {

    }

    @Override
    public void onFlingCtrl(int event) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it receives callbacks from the apps it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Any back, including the nav bar's back icon, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Shows loading when sharing starts and dismisses it on success, error or cancel, each with
     * its own toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            DialogManager.getInstance().showLoading(VideoActivity.this);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show("分享成功");
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show("分享失败");
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show("取消分享");
            DialogManager.getInstance().dismissDialog();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_forward) {
            // Shares the same path that playback uses.
            UMVideo video = new UMVideo(videoBean == null ? videoUrl : videoBean.getName());
            video.setThumb(new UMImage(this, R.drawable.logo));
            video.setTitle("This is video title");
            video.setDescription("my description");
            new ShareAction(this).withMedia(video)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setPlatform(SHARE_MEDIA.WEIXIN_FAVORITE)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
                    .setCallback(shareListener).open();
        } else if (v.getId() == R.id.iv_delete) {
            DialogManager.getInstance().showMessage(VideoActivity.this, getResources()
                            .getString(R.string.sure_del_video_tips), getResources().getString(R.string.setting_sign_out_cancel),
                    getResources().getString(R.string.setting_sign_out_sure), false,
                    this::onDeleteConfirm);
        } else if (v.getId() == R.id.NavBar_LeftFirst) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
        // Stopping here means each onResume starts again from playUrl instead of resuming.
        videoPlayer.onVideoStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.setloadViewVis(true);
        // The 600 ms delay lets the loading view show before playback is set up.
        handler.postDelayed(this::startPlayback, 600);
    }
}
