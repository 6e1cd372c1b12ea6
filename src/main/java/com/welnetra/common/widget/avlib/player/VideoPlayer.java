/*
 * Wraps the base video player as a camera video view with an overlay of controls that change with
 * the chosen PlayerType: live view, card playback, cloud alarm preview, cloud playback or video
 * message. Clicks, seek-bar drags and touch gestures on the play surface come in here and become
 * calls on the base player or on the MediaControl singleton, and each one is reported to a
 * VideoPlayerListener. Callbacks from the base class (loading, playing, progress, completion,
 * errors, envelope messages) update the overlay and go to the same listener. showCtrl is the
 * central method: it recomputes which controls are visible from playerType, fullscreen state,
 * mute, recording and camera info, then re-arms a Handler that hides the controls after a delay.
 * showCtrl and the click handler read the player type and the camera, so both should be set
 * through setPlayType and setCamera before controls are shown.
 */
package com.welnetra.common.widget.avlib.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.ContentPopupWindow;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.FpsInfo;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.widget.BasePlayView;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.ImageDisplayer;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.WaveView;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.welnetra.common.widget.video.listener.RecordCallback;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.Arrays;

/**
 * Acts as the click listener for every control registered in initView and as the listener of the
 * card-playback seek bar, so every overlay interaction passes through onClick or the seek
 * callbacks below.
 */
public class VideoPlayer extends BaseVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "VideoPlayer";
    /**
     * Finds views in the inflated layout; every visibility, text and icon change in this class
     * goes through it.
     */
    public ViewFinder viewHolder;

    /**
     * Delay in milliseconds before the posted ctrlDismiss hides the controls; showCtrl re-posts it
     * on each call, so every interaction restarts the full wait.
     */
    private final static int ctrlDismissTime = 3000;
    private final static int control2DismissTime = 500;
    /**
     * Dismissed by showCtrl(boolean) whenever the controls are hidden; set through setPopupWindow
     * and may stay null.
     */
    private ContentPopupWindow popupWindow;

    private DeviceType deviceType = DeviceType.A5;
    private Context mContext;
    /**
     * isShow mirrors whether the controls are shown and is inverted by onDown on each tap; isMove
     * is set by a fling while zoomed so the next onDown skips its toggle; isCall hides the
     * fullscreen button.
     */
    private boolean isShare, isShow, isCall, isMove;
    /**
     * Created on the constructing thread and used only to post and cancel ctrlDismiss.
     */
    private Handler handler = new Handler();
    private boolean isRecording = false, isMute = true;
    /**
     * isFirst stays true until a setPlayer call and becomes true again in stopView, deciding
     * whether the CLOUD_ALARM play button starts playback or toggles pause; isIsPlayer lets
     * playing() notify onPlaying once per load; isRTMPIsPlayer picks the pause or play icon for
     * the CLOUD_ALARM play button.
     */
    private boolean isFirst = true, isIsPlayer, isRTMPIsPlayer;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean isSeekBar = false;
    /**
     * Set by setTalk; while true the sound button refuses to toggle mute and the fullscreen talk
     * timer may be shown.
     */
    private boolean mIsTalk = false;
    /**
     * Passed to setAudioMuted when the sound button toggles mute on non-cloud player types;
     * replaced through setDevicePwd.
     */
    public String devicePwd = "123456";
    private PlayerType playerType;
    /**
     * Total length in milliseconds, written by videoSetProgress and setVideoTotalTime;
     * totalTimeStr and currentTimeStr are the mm:ss labels that showCtrl writes back for video
     * message mode and when no type is set.
     */
    private int totalTimeInt;
    private String totalTimeStr;
    private int currentTimeInt;
    private String currentTimeStr;
    private VideoPlayerListener videoPlayerListener;
    private CheckDevicePwdListener checkDevicePwdListener;
    private CameraInfo mCamera;
    private View.OnTouchListener mTouchListener = null;
    private GestureDetector mGestureDetector;
    /**
     * Minimum travel in pixels along the swipe axis, and the maximum drift on the other axis, for
     * a fling to count as one direction.
     */
    private final static int FLING_MIN_DISTANCE = 100;
    private String CameraType;
    /**
     * 截图地址
     */
    private String imageUrl;

    /**
     * Chooses the control layout in showCtrl, the mute path in setMute and which clicks and
     * messages are acted on; the comment after each constant labels that constant.
     */
    public enum PlayerType {
        LIVE,
        //实时查看
        TF_VIDEO,
        //Sd卡回放
        CLOUD_ALARM,
        //云录像预览
        CLOUD_PLAYBACK,
        //云录像回放
        VIDEO_MESSAGE
        //录像信息
    }


    /**
     * Last progress seen by videoSetProgress; onPlayComplete reads its duration to move the labels
     * to the end, so at least one progress update has to arrive before completion.
     */
    private PlaybackProgress tempProgress;

    /**
     * All three constructors end in initView, which inflates the layout into this view and wires
     * every click, seek and touch listener.
     */
    public VideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void hideCtrl() {
        showCtrl(false);
    }

    /**
     * 视频暂停或者继续播放
     */
    private void updatePlayIcon(Boolean isPlay) {
        // Called back by onReplayPauseChange from onClick with the new state; true puts the
        // play-state drawable on the center button, false the pause-state drawable.
        if (isPlay) {
            viewHolder.setImageDrawable(R.id.VideoPlayer_play, mContext.getDrawable(R.drawable.select_video_player_play));
        } else {
            viewHolder.setImageDrawable(R.id.VideoPlayer_play, mContext.getDrawable(R.drawable.select_video_player_pause));
        }
    }

    /**
     * Posted by showCtrl and cancelled by showCtrl and stopView; running it goes through
     * showCtrl(false), so the popup window is dismissed as well.
     */
    private Runnable ctrlDismiss = this::hideCtrl;

    /**
     * Result of the confirmation dialog shown when recording starts while muted; only the
     * right-hand button switches the record icon to its active state and starts recording, any
     * other choice leaves things unchanged.
     */
    private void onRecordDialogResult(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            viewHolder.setImageDrawable(R.id.VideoPlayer_audio, mContext.getDrawable(R.drawable.fullscreen_icon_videotape_c));
            startRecord();
        }
    }

    /**
     * Touching the control background shows the controls and restarts the hide timer; returning
     * true consumes the event.
     */
    private boolean onCtrlBackgroundTouch(View view, MotionEvent event) {
        showCtrl(true);
        return true;
    }

    private void initView(Context context) {
        this.mContext = context;
        // Inflates layout_video_player with this view as parent; loadView is the base-class field
        // that setloadViewVis and showErrorLayout later toggle.
        viewHolder = ViewFinder.create(context, R.layout.layout_video_player, this);
        loadView = viewHolder.getView(R.id.VideoPlayer_Loading);
        viewHolder.setOnClickListener(R.id.VideoPlayer_FullScreen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_sound, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Clarity, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_play, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_screen, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_audio, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_Error_Retry, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_download, this);
        viewHolder.setOnClickListener(R.id.iv_screen_back, this);
        viewHolder.setOnClickListener(R.id.iv_full_talk, this);
        viewHolder.setOnClickListener(R.id.iv_full_feed, this);
        viewHolder.setOnClickListener(R.id.iv_camera_is_open, this);
        viewHolder.setOnClickListener(R.id.VideoPlayer_TFCtrlBar_Play, this);
        viewHolder.setOnClickListener(R.id.iv_back, this);
        viewHolder.setOnClickListener(R.id.iv_camera, this);
        // Only drags matter here: onStopTrackingTouch seeks, onProgressChanged does nothing.
        AppCompatSeekBar seekBar = (AppCompatSeekBar) viewHolder.getView(R.id.VideoPlayer_TFCtrlBar_SeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Fed from videoPlayView's touch callback; only onDown and onFling do work, and every
        // callback returns false.
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // When not zoomed each touch toggles the controls; when zoomed, a fling in the
                // previous gesture has set isMove and this touch skips the toggle; isMove is
                // cleared either way.
                if (!videoPlayView.getZoomState()) {
                    showCtrl(!isShow);
                } else {
                    if (isMove) {

                    } else {
                        showCtrl(!isShow);
                    }
                }
                isMove = false;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is handled only while the view is playing, a camera type is set, its
                // device type supports cloud control and the view is not zoomed; a zoomed fling
                // only sets isMove.
                if (!getIsPlaying()) {
                    return false;
                }
                String cameraType = getCameraType();
                if (cameraType == null) {
                    return false;
                }
                if (DeviceType.hasCloudCtrl(DeviceType.getDeviceType(cameraType))) {
                    if (!videoPlayView.getZoomState()) {
                        // Worked example: start x 400, end x 250, y drift 30 gives dx 150 > 100
                        // with drift < 100, so onFlingCtrl(4). A right swipe of the same size
                        // sends 3, an upward swipe (start y larger) 2, a downward one 1. A
                        // diagonal swipe over 100 on both axes matches no branch and sends
                        // nothing.
                        if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE)
                                && (Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE)) {
                            if (videoPlayerListener != null) {
                                videoPlayerListener.onFlingCtrl(4);
                            }
                            return false;
                        } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE)
                                && (Math.abs(e1.getY() - e2.getY()) < FLING_MIN_DISTANCE)) {
                            if (videoPlayerListener != null) {
                                videoPlayerListener.onFlingCtrl(3);
                            }
                            return false;
                        } else if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE)
                                && (Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE)) {
                            if (videoPlayerListener != null) {
                                videoPlayerListener.onFlingCtrl(2);
                            }
                            return false;
                        } else if ((e2.getY() - e1.getY() > FLING_MIN_DISTANCE)
                                && (Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE)) {
                            if (videoPlayerListener != null) {
                                videoPlayerListener.onFlingCtrl(1);
                            }
                            return false;
                        }
                    } else {
                        isMove = true;
                        return false;
                    }
                }

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
        // Forwards every raw touch from the play surface into the gesture detector; tap handling
        // happens in onDown, so onSingleClick does nothing.
        videoPlayView.setOnVideoPlayViewClick(new BasePlayView.ViewClickListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                mGestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onSingleClick() {

            }
        });
    }


    /**
     * Takes a still at the video path with .mp4 swapped for .jpg, so the thumbnail shares the
     * video's base name, then starts recording. The listener gets status 1 when recording begins,
     * 2 with the message on success and the failure code on error; both end paths clear
     * isRecording and hide the timer.
     */
    public void startRecord() {
        String fileName = FileUtils.newVideoFilePath();
        this.screenshot(null, fileName.replace(".mp4", ".jpg"), false);
        startRecording(fileName, new RecordCallback<String>() {
            @Override
            public void onProgress(int time) {
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, true);
                // Blinking indicator: odd seconds show the red dot and even seconds a transparent
                // one, so at 3 it is red and at 4 hidden; the label formats time after converting
                // seconds to milliseconds.
                viewHolder.setDrawables(R.id.VideoPlayer_RecordTime, time % 2 != 0 ? R.drawable.shape_circle_red : R.drawable.shape_circle_transparent, 0, 0, 0);
                viewHolder.setText(R.id.VideoPlayer_RecordTime, DateUtils.formatDuration(time * 1000));
            }

            @Override
            public void onFail(int code, String msg) {
                isRecording = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                if (videoPlayerListener != null) {
                    videoPlayerListener.onRecordStatus(code, msg);
                }
            }

            @Override
            public void success(String msg) {
                isRecording = false;
                viewHolder.setVisible(R.id.VideoPlayer_RecordTime, false);
                ToastUtil.showMessageToast(mContext, getImage(),
                        mContext.getString(R.string.video_recoding_success), getTop());
                if (videoPlayerListener != null) {
                    videoPlayerListener.onRecordStatus(2, msg);
                }
            }
        });

        // Set only after startRecording has been called; the record button, the sound button and
        // onLoading all read this flag.
        isRecording = true;
        if (videoPlayerListener != null) {
            videoPlayerListener.onRecordStatus(1, "");
        }
    }

    /**
     * Clears the flag before the base stops recording, so the sound button is no longer blocked.
     */
    public void stopRecord() {
        isRecording = false;
        stopRecording();
    }

    /**
     * The listener sees every click before any handling below, including clicks that are then
     * ignored, such as recording while not playing.
     */
    @Override
    public void onClick(View v) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoPlayerClick(v);
        }
        int i = v.getId();
        if (i == R.id.VideoPlayer_FullScreen) {
            changeScreen();
        } else if (i == R.id.iv_screen_back) {
            changeScreen();
        }
        //播放、暂停
        else if (i == R.id.VideoPlayer_play) {
            // The center play button only acts in CLOUD_ALARM. The first press, before any
            // setPlayer or after stopView, starts playVideo and re-applies the current mute state
            // to the RTMP stream; later presses toggle pause and let updatePlayIcon set the icon.
            if (playerType == PlayerType.CLOUD_ALARM) {
                if (isFirst) {
                    if (playVideo != null) {
                        setPlayer(playVideo, false, false);
                        setMute(isMute(), StreamProtocol.RTMP);
                        viewHolder.setImageDrawable(R.id.VideoPlayer_play, mContext.getDrawable(R.drawable.select_video_player_pause));
                    }
                } else {
                    onReplayPauseChange(this::updatePlayIcon);
                }
            }
        } else if (i == R.id.VideoPlayer_screen) {
            screenshot(false);
        }
        //录屏
        else if (i == R.id.VideoPlayer_audio) {
            // Recording needs active playback. Starting while muted on a device with voice asks
            // for confirmation through onRecordDialogResult; otherwise recording starts at once,
            // and a click while recording stops it.
            if (!getIsPlaying()) {
                return;
            }
            if (!isRecording()) {
                if (isMute && DeviceType.hasVoices(mCamera.getDeviceType())) {
                    DialogManager.getInstance()
                            .showMessage(
                                    context,
                                    getResources().getString(R.string.record_dialog_content),
                                    getResources().getString(R.string.setting_sign_out_cancel),
                                    getResources().getString(R.string.setting_sign_out_sure),
                                    false, this::onRecordDialogResult);
                } else {
                    viewHolder.setImageDrawable(R.id.VideoPlayer_audio, mContext.getDrawable(R.drawable.fullscreen_icon_videotape_c));
                    startRecord();
                }
            } else {
                stopRecord();
            }
        } else if (i == R.id.VideoPlayer_sound) {
            // Mute cannot be toggled while recording or talking, and a toast says which. Otherwise
            // mute flips with devicePwd, which setMute ignores for cloud player types.
            if (isRecording) {
                ToastUtils.show(mContext.getString(R.string.recording));
            } else if (mIsTalk) {
                ToastUtils.show(mContext.getString(R.string.talk_ing));
            } else {
                setMute(!isMute, this.devicePwd);
            }
        } else if (i == R.id.VideoPlayer_TFCtrlBar_Play) {
            // isPlaying is the base-class flag, while getIsPlaying asks the play view. Flag true
            // pauses; view still playing resumes; neither starts a replay. The card-playback
            // button gets vid_btn_play after a pause and vid_btn_supended after a resume or
            // replay.
            if (isPlaying) {
                onVideoPause();
                viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.vid_btn_play));
            } else {
                if (getIsPlaying()) {
                    onVideoContinuePlay();
                    viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.vid_btn_supended));
                } else {
                    onVideoReplay();
                    viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.vid_btn_supended));
                }
            }
        } else if (i == R.id.iv_back) {
            // context here is the base-class field and is used as an Activity.
            context.onBackPressed();
        } else if (i == R.id.iv_camera) {
            // Only in VIDEO_MESSAGE mode: returns RESULT_OK with the boolean extra go_record_page
            // set and finishes the activity; in other modes this click does nothing beyond the
            // listener call.
            if (playerType == PlayerType.VIDEO_MESSAGE) {
                Intent intent = new Intent();
                intent.putExtra("go_record_page", true);
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
            }
        }
    }

    /**
     * Pushes a final progress equal to the duration so the time label reads the end. CLOUD_ALARM
     * returns to its stopped state, leaving fullscreen and arming isFirst; other types put the
     * play icon on the card-playback button.
     */
    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        isRTMPIsPlayer = false;
        long duration = tempProgress.getDuration();
        tempProgress.setPlayTime(duration);
        videoSetProgress(tempProgress);
        if (playerType == PlayerType.CLOUD_ALARM) {
            stopView(true);
        } else {
            viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.vid_btn_play));
        }
    }

    /**
     * Clearing isIsPlayer lets playing() report onPlaying again once this load reaches playback. A
     * recording in progress is stopped, and a visible error layout and the center play button are
     * hidden.
     */
    @Override
    public void onLoading() {
        super.onLoading();
        isIsPlayer = false;
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }

        viewHolder.setVisible(R.id.VideoPlayer_play, false);
        if (isRecording) {
            stopRecord();
        }

        if (videoPlayerListener != null) {
            videoPlayerListener.onLoading();
        }
    }

    /**
     * Reports onPlaying only on the first call after a load; later calls only tidy the overlay.
     * Non-live types hide clarity and net speed, and devices without voice lose the sound button.
     */
    @Override
    protected void playing() {
        if (videoPlayerListener != null && !isIsPlayer) {
            isIsPlayer = true;
            videoPlayerListener.onPlaying();
        }
        if (viewHolder.getView(R.id.VideoPlayer_DefaultImage).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, false);
        }
        if (viewHolder.getView(R.id.VideoPlayer_Error_Layout).getVisibility() == View.VISIBLE) {
            viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
        }
        if(playerType != PlayerType.LIVE){
            viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, false);
        }
        if (mCamera != null && !DeviceType.hasVoices(mCamera.getDeviceType())) {
            viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        }
    }

    /**
     * 设置进度
     */
    public void changeProgress(int progress) {
        // Takes the seek-bar value as is and hands it to the base's changePlayPosition.
        changePlayPosition(progress);
    }

    /**
     * Toggles between portrait and landscape fullscreen, then shows the controls and reports
     * isScream as read after the switch; reset runs only after returning to portrait.
     */
    public void changeScreen() {
        if (isScream) {
            showPortraitScreen();
        } else {
            showLandscapeFullScreen();
        }
        showCtrl(true);
        if (videoPlayerListener != null) {
            videoPlayerListener.onScreenChange(isScream);
        }
        if (!isScream) {
            reset();
        }
    }

    /**
     * After the base starts P2P playback, keeps the device type and share flag from deviceVideo
     * and shows the controls with showIsFirst true; dialVoiceByP2P below does the same for voice
     * calls.
     */
    @Override
    public void playVideoByP2P(DeviceVideo deviceVideo, boolean showDefaultImage, boolean showPlayPause) {
        super.playVideoByP2P(deviceVideo, showDefaultImage, showPlayPause);
        this.deviceType = deviceVideo.getDeviceType();
        this.isShare = deviceVideo.isShare();
        showCtrl(true, true);
    }

    /**
     * Icon changes only after the base call; continuePlayP2P below mirrors it with the pause-state
     * drawable.
     */
    @Override
    public void pauseP2P(String path) {
        super.pauseP2P(path);
        viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.select_video_player_play));
    }

    /**
     * 视频继续播放
     */
    @Override
    public void continuePlayP2P(String path) {
        super.continuePlayP2P(path);
        viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.select_video_player_pause));
    }

    @Override
    public void dialVoiceByP2P(DeviceVideo deviceVideo) {
        super.dialVoiceByP2P(deviceVideo);
        this.deviceType = deviceVideo.getDeviceType();
        this.isShare = deviceVideo.isShare();
        showCtrl(true, true);
    }

    /**
     * Null input does nothing. Marks playback as started (isFirst false, isRTMPIsPlayer true), so
     * a later showCtrl in CLOUD_ALARM shows the pause-state icon; isTemp decides whether the
     * center play button stays visible.
     */
    public void setPlayer(PlayInfo playInfo, boolean showDefaultImage, boolean isTemp) {
        if (playInfo == null) {
            return;
        }
        viewHolder.setImageDrawable(R.id.VideoPlayer_TFCtrlBar_Play, mContext.getDrawable(R.drawable.vid_btn_supended));
        isFirst = false;
        isRTMPIsPlayer = true;
        this.firstPlayVideo(playInfo, showDefaultImage);
        setIsShowPlayPause(isTemp);
        showCtrl(true, true);
    }

    /**
     * set player
     */
    public void setPlayer(PlayInfo playInfo, DeviceType deviceType, boolean isDefaultImage, boolean isTemp) {
        // Unlike the three-argument form, this one leaves isRTMPIsPlayer and the card-playback
        // icon as they are and does not show the controls; the deviceType argument replaces the
        // stored type.
        if (playInfo == null || this.deviceType == null) {
            return;
        }
        isFirst = false;
        this.deviceType = deviceType;
        this.firstPlayVideo(playInfo, isDefaultImage);
        setIsShowPlayPause(isTemp);
    }

    /**
     * tf卡播放
     */
    public void playByTF(DeviceVideo deviceVideo, boolean isShare) {
        // Null input is ignored; the stored device type and share flag come from deviceVideo, and
        // the isShare argument only goes to playTFVideoByP2P.
        if (deviceVideo == null) {
            return;
        }
        playTFVideoByP2P(deviceVideo, isShare);
        this.deviceType = deviceVideo.getDeviceType();
        this.isShare = deviceVideo.isShare();
        showCtrl(true, true);
    }

    /**
     * 更新播放进度
     */
    @Override
    protected void videoSetProgress(PlaybackProgress strProgress) {
        // Values under 1000 are read as seconds and scaled to milliseconds, larger ones as
        // milliseconds already. The total label is written only while it still reads 00:00, so
        // later duration changes do not update it.
        tempProgress = strProgress;
        if (videoPlayerListener != null) {
            videoPlayerListener.onProgress(strProgress);
        }
        int maxProgress = (int) strProgress.getDuration();// 总时间
        if (viewHolder.getText(R.id.VideoPlayer_TFCtrlBar_VideoTime).equals("00:00")) {
            // Worked example: duration 65 becomes 65000 ms, 65 s, shown as 01:05; duration 125000
            // is 125 s, shown as 02:05. Minutes are not capped, so 3725 s shows 62:05.
            if (maxProgress < 1000) {
                maxProgress = maxProgress * 1000;
            }
            totalTimeInt = maxProgress;
            int time = totalTimeInt / 1000;
            String minuteStr;
            int minute = time / 60;
            int second = time % 60;
            minuteStr = (minute < 10 ? "0" : "") + minute;
            String secondStr = (second < 10 ? "0" : "") + second;
            viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_VideoTime, minuteStr + ":" + secondStr);
        }
        // Same scaling for the position: playTime 7 becomes 7000 ms and shows 00:07; playTime 0
        // stays 0 and shows 00:00. The seek bar itself is not moved here; setTfProgress does that.
        int progress = (int) strProgress.getPlayTime();// 当前时间
        if (progress < 1000) {
            progress = progress * 1000;
        }
        int time = progress / 1000;
        String minuteStr;
        String secondStr;
        int minute = time / 60;
        int second = time % 60;
        minuteStr = (minute < 10 ? "0" : "") + minute;
        secondStr = (second < 10 ? "0" : "") + second;
        currentTimeStr = minuteStr + ":" + secondStr;
        viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_PlayTime, currentTimeStr);

        Logger.debug("LEO 视频 pro.getDuration=" + strProgress.getDuration() + " pro.getPlayTime=" + strProgress.getPlayTime());
        Logger.debug("LEO 视频 maxProgress=" + maxProgress + " progress=" + progress);
    }

    /**
     * Errors from the base are only forwarded; the overlay is left to the listener.
     */
    @Override
    protected void videoError(int error) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoError(error);
        }
    }

    @Override
    protected void uploadImage(String imageUrl, String deviceId) {
        if (videoPlayerListener != null) {
            videoPlayerListener.onUploadImage(imageUrl, deviceId);
        }
    }

    /**
     * Base handling runs first; codes not listed in the switch are ignored here.
     */
    @Override
    public void onVideoMessage(Envelope envelope) {
        super.onVideoMessage(envelope);
        com.galsania.avlib.util.Logger.debug("video_EventMessage" + "-----" + "onVideoMessage" + envelope.getCode());
        switch (envelope.getCode()) {
            // 帧率信息
            case 12305:
                // Frame-rate data reaches the listener only in LIVE mode, as origin and current
                // fps.
                if (playerType == PlayerType.LIVE) {
                    FpsInfo fpsInfo = (FpsInfo) envelope.getPayload();
                    int orginFps = fpsInfo.getOrginFps();
                    int currentFps = fpsInfo.getCurrentFps();
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onFpsChange(fpsInfo.getOrginFps(), fpsInfo.getCurrentFps());
                    }
                }
                break;
            // 取消加载倒计时
            case 8201:
                // Acts only in LIVE or TF_VIDEO and only when the envelope title matches the
                // current device UUID, so messages for another device do not cancel this view's
                // loading countdown; the code is then reported as an error.
                if ((playerType == PlayerType.LIVE || playerType == PlayerType.TF_VIDEO)
                        && envelope.getTitle().equals(deviceVideo.getDeviceUUID())) {
                    cancelLoadingCountDown();
                    if (videoPlayerListener != null) {
                        videoPlayerListener.onVideoError(8201);
                    }
                }
                break;
            // 设备密码校验回调
            case 12294:
                // One-shot: the listener is cleared after its first call, so a new one has to be
                // set before each check.
                if (checkDevicePwdListener != null) {
                    checkDevicePwdListener.onDevicePwdChecked();
                    checkDevicePwdListener = null;
                }
                break;
            case 12306:
                if (videoPlayerListener != null) {
                    videoPlayerListener.onVideoError(12306);
                }
                break;
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    public void isCall(boolean isCall) {
        this.isCall = isCall;
    }

    public void setPlayType(PlayerType playerType) {
        this.playerType = playerType;
    }

    /**
     * Cancels auto-hide, leaves fullscreen through changeScreen and sets isFirst so the next
     * play-button click starts again through setPlayer; the default image is shown only when
     * playVideo is null.
     */
    private void stopView(boolean isTemp) {
        handler.removeCallbacks(ctrlDismiss);
        if (isScream) {
            changeScreen();
        }
        viewHolder.setImageDrawable(R.id.VideoPlayer_play, mContext.getDrawable(R.drawable.select_video_player_play));
        setIsShowPlayPause(isTemp);
        isFirst = true;
        if (playVideo == null) {
            showDefaultImage();
        }
    }

    /**
     * Writes only in TF_VIDEO mode; other modes ignore the call.
     */
    public void setTfText(int resource, String stringResource) {
        if (playerType == PlayerType.TF_VIDEO) {
            viewHolder.setText(resource, stringResource);
        }
    }

    public void showDefaultImage() {
        viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBar = true;
    }

    /**
     * Seeks only on release, with the final position, and sets the bar to that value too.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, seekBar.getProgress());
        changeProgress(seekBar.getProgress());
        isSeekBar = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * True while the user drags, so callers can hold back progress updates to the bar.
     */
    public boolean getIsSeekBar() {
        return isSeekBar;
    }

    public void setIsShowPlayPause(boolean isShowPlayPause) {
        viewHolder.setVisible(R.id.VideoPlayer_play, isShowPlayPause);
    }

    public void setTfProgressMax(int progressMax) {
        viewHolder.setMax(R.id.VideoPlayer_TFCtrlBar_SeekBar, progressMax);
    }

    public void setTfProgress(int Progress) {
        viewHolder.setProgress(R.id.VideoPlayer_TFCtrlBar_SeekBar, Progress);
    }

    public ViewFinder getViewHolder() {
        return viewHolder;
    }

    /**
     * Null leaves earlier listeners in place. The four direction controls get the given listener,
     * while the background always shows the controls and consumes the touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener(View.OnTouchListener onTouchListener) {
        mTouchListener = onTouchListener;
        if (mTouchListener != null) {
            viewHolder.setOnTouchListener(R.id.iv_ctrl_top, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_bottom, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_left, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_right, mTouchListener);
            viewHolder.setOnTouchListener(R.id.iv_ctrl_back_ground, this::onCtrlBackgroundTouch);
        }
    }

    /**
     * Captures into the animation image view with a fresh picture path.
     */
    public void screenshot(boolean isVideo) {
        this.screenshot((ImageView) viewHolder.getView(R.id.iv_screen_animation), isVideo);
    }

    /**
     * When no image view is given the new path is kept in imageUrl; the capture itself is
     * delegated to the base with that path.
     */
    public void screenshot(ImageView img, boolean isVideo) {
        String picturePath = FileUtils.newPictureFilePath();
        if (img == null) {
            imageUrl = picturePath;
        }
        this.screenshot(img, picturePath, isVideo);
    }

    /**
     * Replaces imageUrl with the given url and loads it into the default-image view.
     */
    public void setBgImage(String url) {
        this.imageUrl = url;
        ImageDisplayer.loadDefaultImage(this.context, this.imageUrl, (ImageView) this.viewHolder.getView(R.id.VideoPlayer_DefaultImage));
    }

    public void isOpen(boolean isOpen) {
        viewHolder.setVisible(R.id.ll_is_open, isOpen);
    }

    public void cancelLoadingWave() {
        WaveView waveView = (WaveView) viewHolder.getView(R.id.loading_view);
        waveView.cancel();
    }

    public void setDeviceName(String deviceName) {
        viewHolder.setText(R.id.tv_device_name, deviceName);
    }

    /**
     * The retry button shows only when the right text is non-empty and the camera is not shared;
     * an empty message or right text keeps the old text. The loading view becomes invisible but
     * keeps its space.
     */
    public void showErrorLayout(String message, String right) {
        this.viewHolder.setVisible(R.id.VideoPlayer_DefaultImage, true);
        this.viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, true);
        viewHolder.setVisible(R.id.VideoPlayer_Error_Retry, !TextUtils.isEmpty(right) ? !mCamera.getIsShare() : false);
        this.loadView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(message)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Tips, message);
        }
        if (!TextUtils.isEmpty(right)) {
            viewHolder.setText(R.id.VideoPlayer_Error_Retry, right);
        }
    }

    /**
     * The label is always a non-empty string resource, so only the camera's share flag decides
     * whether the button appears.
     */
    public void showErrorLayout(String mes, boolean isRetry) {
        showErrorLayout(mes, this.mContext.getString(isRetry ? R.string.retry : R.string.offline_helper));
    }

    /**
     * Delegates with showIsFirst false; hiding also dismisses the popup window when one is set.
     */
    public void showCtrl(boolean showCtrlLayout) {
        showCtrl(showCtrlLayout, false);
        if (popupWindow != null) {
            if (!showCtrlLayout) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Recomputes the overlay from current state, so it can be called at any time and repeatedly.
     * Sound icon follows isMute in fullscreen or inline style, and the sound button shows only for
     * devices with voice.
     */
    public void showCtrl(boolean showCtrlLayout, boolean showIsFirst) {
        if (!showIsFirst) {
            viewHolder.setVisible(R.id.VideoPlayer_TopLayout, this.isScream && showCtrlLayout);
        }
        isShow = showCtrlLayout;
        if (isScream) {
            viewHolder.setImageDrawable(R.id.VideoPlayer_sound, mContext.getDrawable(isMute ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice));
        } else {
            viewHolder.setImageDrawable(R.id.VideoPlayer_sound, mContext.getDrawable(isMute ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume));
        }
        /* 显示分辨率图标 */
        if (mCamera != null) {
            // Clarity icon from the camera's code-rate string: 320 sd, 640 hd, 1024 fluent, each
            // in fullscreen or inline style by isScream; any other value leaves the icon as it
            // was.
            if ("320".equals(mCamera.getCodeRate())) {
                viewHolder.setImageDrawable(R.id.VideoPlayer_Clarity, mContext.getDrawable(isScream ? R.drawable.fullscreen_icon_sd : R.drawable.cam_icon_sd));
            } else if ("640".equals(mCamera.getCodeRate())) {
                viewHolder.setImageDrawable(R.id.VideoPlayer_Clarity, mContext.getDrawable(isScream ? R.drawable.fullscreen_icon_hd : R.drawable.cam_icon_hd));
            } else if ("1024".equals(mCamera.getCodeRate())) {
                viewHolder.setImageDrawable(R.id.VideoPlayer_Clarity, mContext.getDrawable(isScream ? R.drawable.fullscreen_icon_fluent : R.drawable.cam_icon_fluent));
            }
        }
        viewHolder.setVisible(R.id.VideoPlayer_TopLayout, isScream && showCtrlLayout);
        viewHolder.setVisible(R.id.VideoPlayer_screen, isScream && showCtrlLayout);
        if (mCamera != null && DeviceType.hasVoices(mCamera.getDeviceType())) {
            viewHolder.setVisible(R.id.VideoPlayer_sound, showCtrlLayout);
        } else {
            this.viewHolder.setVisible(R.id.VideoPlayer_sound, false);
        }
        // The fullscreen button shows only inline, with controls shown and outside a call.
        viewHolder.setVisible(R.id.VideoPlayer_FullScreen, !isScream && showCtrlLayout && !isCall);
        if (playerType == PlayerType.LIVE) {
            this.viewHolder.setVisible(R.id.VideoPlayer_NetSpeed, !this.isScream);
            // The talk button is left unchanged for G3 devices. Otherwise it is hidden when the
            // camera is shared and its permission is not 1, an empty permission counting as 0:
            // shared with permission 2 stays hidden, not shared shows in fullscreen. A non-numeric
            // permission makes Integer.parseInt throw.
            if (!DeviceType.isG3Series(this.mCamera.getDeviceType())) {
                if (this.mCamera.getIsShare() && 1 != Integer.parseInt(TextUtils.isEmpty(this.mCamera.getPermission()) ? "0" : this.mCamera.getPermission())) {
                } else {
                    this.viewHolder.setVisible(R.id.iv_full_talk, showCtrlLayout && this.isScream);
                    this.viewHolder.setVisible(R.id.tv_full_talk_time, showCtrlLayout && mIsTalk && this.isScream);
                }
            }
            // The feed button for pet-feed devices needs fullscreen, shown controls and a non-zero
            // permission.
            if (DeviceType.isPetFeed(this.mCamera.getDeviceType())) {
                this.viewHolder.setVisible(R.id.iv_full_feed, this.isScream && showCtrlLayout && Integer.parseInt(TextUtils.isEmpty(this.mCamera.getPermission()) ? "0" : this.mCamera.getPermission()) != 0);
            }
            if (this.mCamera != null) {
                this.viewHolder.setVisible(R.id.VideoPlayer_Clarity, !this.mCamera.getIsShare() && showCtrlLayout);
            }
            this.viewHolder.setVisible(R.id.VideoPlayer_download, false);
            // The direction panel shows in fullscreen only for cloud-control devices with non-zero
            // permission; otherwise its visibility is left unchanged.
            if (this.mCamera != null && DeviceType.hasCloudCtrl(this.mCamera.getDeviceType()) && Integer.parseInt(!TextUtils.isEmpty(this.mCamera.getPermission()) ? this.mCamera.getPermission() : "0") != 0) {
                this.viewHolder.setVisible(R.id.full_ctrl, this.isScream && showCtrlLayout);
            }
            // The center play button is hidden in live mode; the record icon below switches
            // between active and idle only in fullscreen with controls shown.
            this.viewHolder.setVisible(R.id.VideoPlayer_play, false);
            /* 显示全屏的录音按钮 */
            if (this.isScream && showCtrlLayout && !isRecording()) {
                this.viewHolder.setImageDrawable(R.id.VideoPlayer_audio, this.mContext.getDrawable(R.drawable.fullscreen_icon_videotape));
            } else if (this.isScream && showCtrlLayout && isRecording()) {
                this.viewHolder.setImageDrawable(R.id.VideoPlayer_audio, this.mContext.getDrawable(R.drawable.fullscreen_icon_videotape_c));
            }
            this.viewHolder.setVisible(R.id.VideoPlayer_audio, this.isScream && showCtrlLayout);
        } else if (playerType == PlayerType.TF_VIDEO) {
            this.viewHolder.setVisible(R.id.full_ctrl, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_play, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playerType == PlayerType.CLOUD_PLAYBACK) {
            this.viewHolder.setVisible(R.id.full_ctrl, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_play, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_download, false);
        } else if (playerType == PlayerType.CLOUD_ALARM) {
            this.viewHolder.setVisible(R.id.VideoPlayer_screen, false);
            this.viewHolder.setVisible(R.id.full_ctrl, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_audio, false);
            this.viewHolder.setVisible(R.id.VideoPlayer_Clarity, false);
            this.viewHolder.setImageDrawable(R.id.VideoPlayer_download, this.mContext.getDrawable((isScream ? R.drawable.fullscreen_icon_download : R.drawable.cam_icon_download)));
            this.viewHolder.setVisible(R.id.VideoPlayer_download, showCtrlLayout);
            this.viewHolder.setVisible(R.id.VideoPlayer_play, showCtrlLayout);
            if (isRTMPIsPlayer) {
                this.viewHolder.setImageDrawable(R.id.VideoPlayer_play, this.mContext.getDrawable(R.drawable.select_video_player_pause));
            } else {
                this.viewHolder.setImageDrawable(R.id.VideoPlayer_play, this.mContext.getDrawable(R.drawable.select_video_player_play));
            }
        } else if (playerType == PlayerType.VIDEO_MESSAGE) {
            // VIDEO_MESSAGE: the seek-bar row follows the controls, the camera button is always
            // shown and the time labels are restored from the stored strings.
            this.viewHolder.setVisible(R.id.VideoPlayer_FullScreen, false);
            this.viewHolder.setVisible(R.id.ll_seek_bar, showCtrlLayout);
            this.viewHolder.setVisible(R.id.iv_camera, true);
            this.viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_PlayTime, currentTimeStr);
            this.viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_VideoTime, totalTimeStr);
        } else {
            // Reached only when no player type is set, since every PlayerType value has its own
            // branch above.
            this.viewHolder.setVisible(R.id.VideoPlayer_FullScreen, false);
            this.viewHolder.setVisible(R.id.ll_seek_bar, showCtrlLayout);
            this.viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_PlayTime, currentTimeStr);
            this.viewHolder.setText(R.id.VideoPlayer_TFCtrlBar_VideoTime, totalTimeStr);
        }
        // Any pending hide is cancelled and, when the controls are shown, a new one is posted for
        // ctrlDismissTime; in TF_VIDEO the controls stay until toggled.
        this.handler.removeCallbacks(this.ctrlDismiss);
        if (this.isShow && this.playerType != PlayerType.TF_VIDEO) {
            this.handler.postDelayed(this.ctrlDismiss, ctrlDismissTime);
        }
    }

    public void setLoadingText(String text) {
        viewHolder.setText(R.id.VideoPlayer_Loading_Text, text);
    }

    public void hidErrorLayout() {
        viewHolder.setVisible(R.id.VideoPlayer_Error_Layout, false);
    }

    /**
     * Updates only the icon and the listener; the audio stream itself is not touched.
     */
    public void setMuteStatus(boolean mute) {
        this.isMute = mute;
        if (isScream) {
            viewHolder.setImageDrawable(R.id.VideoPlayer_sound, mContext.getDrawable((mute ? R.drawable.fullscreen_icon_mute : R.drawable.fullscreen_icon_voice)));
        } else {
            viewHolder.setImageDrawable(R.id.VideoPlayer_sound, mContext.getDrawable((mute ? R.drawable.cam_icon_mute : R.drawable.cam_icon_volume)));
        }
        if (videoPlayerListener != null) {
            videoPlayerListener.onMuteChange(mute);
        }
    }

    /**
     * Cloud types mute the view directly without the password; other types pass it to
     * setAudioMuted. Both then go through setMuteStatus.
     */
    public void setMute(boolean mute, String password) {
        this.isMute = mute;
        if (playerType == PlayerType.CLOUD_ALARM || playerType == PlayerType.CLOUD_PLAYBACK) {
            videoPlayView.setMute(mute);
        } else {
            videoPlayView.setAudioMuted(mute, password);
        }
        setMuteStatus(mute);
    }

    /**
     * Mutes through the MediaControl singleton for the given protocol instead of the play view.
     */
    public void setMute(boolean mute, StreamProtocol Protocol) {
        this.isMute = mute;
        setMuteStatus(mute);
        MediaControl.getInstance().setMuteCtrl(mute, Protocol);
    }

    /*
     * function listener
     */
    public void setCheckDevicePwdListener(CheckDevicePwdListener listener) {
        // Cleared again after the password check message arrives.
        this.checkDevicePwdListener = listener;
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    /*
     * setter
     */
    public void setCamera(CameraInfo camera) {
        this.mCamera = camera;
    }

    /*
     * getter
     */
    public String getCameraType() {
        return this.CameraType;
    }

    public void setCameraType(String type) {
        this.CameraType = type;
    }

    /**
     * Parses mm:ss into milliseconds and resets the position to 00:00 and 0. Example: 02:30 gives
     * (2*60+30)*1000 = 150000; null becomes 00:00 and 0; 1:02:30 has three parts, so 0 and an
     * error log. Non-numeric parts make Integer.parseInt throw NumberFormatException.
     */
    public void setVideoTotalTime(String totalTimes) {
        totalTimeStr = totalTimes;
        currentTimeStr = "00:00";
        if (totalTimeStr == null) {
            totalTimeStr = "00:00";
        }
        String[] timeS = totalTimeStr.split(":");
        if (timeS.length == 2) {
            totalTimeInt = (Integer.parseInt(timeS[0]) * 60 + Integer.parseInt(timeS[1])) * 1000;//单位毫秒
        } else {
            totalTimeInt = 0;
            Logger.error("VideoPlayer 获取的时间不对：totalTimes=" + Arrays.toString(timeS));
        }
        currentTimeInt = 0;
    }

    /**
     * Asks the play view rather than the base isPlaying flag; fling handling and the record button
     * rely on it.
     */
    @Override
    public boolean getIsPlaying() {
        return videoPlayView.isPlaying();
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * Uses GONE when hiding, unlike showErrorLayout, which uses INVISIBLE.
     */
    public void setloadViewVis(boolean isVisibility) {
        this.loadView.setVisibility((isVisibility ? View.VISIBLE : View.GONE));
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isFullScream() {
        return isScream;
    }

    public void setPopupWindow(ContentPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * One-shot callback fired by onVideoMessage when the password check message arrives.
     */
    public interface CheckDevicePwdListener {

        public void onDevicePwdChecked();
    }

    /**
     * Writes the speed to both the inline label and tv_net_speed and shows tv_net_speed; the
     * inline label's visibility is left to showCtrl.
     */
    public void setNetSpeed(String netSpeed) {
        viewHolder.setText(R.id.VideoPlayer_NetSpeed, netSpeed);
        viewHolder.setVisible(R.id.tv_net_speed, true);
        viewHolder.setText(R.id.tv_net_speed, netSpeed);
    }

    public void setTalk(boolean talk) {
        this.mIsTalk = talk;
    }

    public void hindNetSpeed() {
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

}
