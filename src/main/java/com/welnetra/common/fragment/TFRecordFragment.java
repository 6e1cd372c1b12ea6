/*
 * Shows and plays the video recordings stored on one camera's memory card for a chosen day, using
 * a timeline ruler and a video player. Device events arrive through a single event listener
 * registered in onCreate, and handleEvent dispatches them by code. A refresh first loads the saved
 * device password on a background thread and hands it to messageHandler, which then queries the
 * card. The card-info event starts the date and file queries, and the file list is paged in until
 * an empty page arrives. Playback needs a live link session, and positions are mapped from the
 * ruler to a file index plus a millisecond seek offset. The static
 * NetWorkStateReceiver.networkChanged flag is shared with other code and decides whether a
 * successful link replays from the ruler position or just resumes.
 */
package com.welnetra.common.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher.EventListener;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.listener.StateChecker;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.bean.DeviceVideo;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TFRecordFragment extends BaseFragment implements CalendarDialog.CalendarListener, TimeRuleView.OnTimeChangedListener,
        View.OnClickListener, VideoPlayerListener, ResultCallback<StreamSession>, StateChecker {

    private static String TAG = "TFRecordFragment";

    /**
     * Ruler showing recorded segments as seconds-of-day; its current time drives where playback
     * restarts after a drag or relink.
     */
    private TimeRuleView timeRuleView;
    private VideoPlayer videoPlayer;
    private CalendarDialog dateDialog;

    /**
     * Read from the fragment arguments in onCreate and dereferenced throughout, so the fragment
     * needs an "intent_bean" argument.
     */
    private CameraInfo cameraInfo;
    private TfCardInfo tfInfo;
    private DeviceVideo playParams;
    private DevicePwdDao passwordStore;
    /**
     * Last successful link session; its handle is attached to play requests when present.
     */
    private StreamSession linkInfo;

    /**
     * Files for the selected day, accumulated across result pages; playIndex and every seek are
     * resolved against this list.
     */
    private List<RecordFile> remoteFiles = new ArrayList<>();
    /**
     * Days reported as having recordings, formatted yyyy-MM-dd, used to mark days in the calendar
     * dialog.
     */
    private List<String> recordDates = new ArrayList<>();

    /**
     * Selected date as strings, defaulting to today; every time-window query is built from these.
     */
    private String year, month, day;
    /**
     * Passed unchanged as a query argument; the shown code never modifies it.
     */
    private int remoteStart = 0;
    /**
     * Query mode from the radio selection; mode 3 uses a different end-of-day calculation in
     * queryRemoteFiles.
     */
    private int queryMode;
    /**
     * Set once the user finishes a ruler drag; it keeps the network flag raised in
     * checkNetworkAndPlay so success() replays from the ruler time.
     */
    private boolean timeSelectFinished = false;
    /**
     * Milliseconds into the current file where playback should start, computed in playAtTime.
     */
    private long seekOffset;
    /**
     * Seconds-of-day of the current file's start; progress callbacks add elapsed seconds to it to
     * place the ruler.
     */
    private int baseTime;
    /**
     * Duration reported for the current file; it bounds the initial seek and sets the progress bar
     * maximum.
     */
    private long fileDuration;
    private int playIndex = 0;
    /**
     * True once a file has been sent to the player, so onResume and refreshData know whether there
     * is playback to resume.
     */
    private boolean playStarted;
    /**
     * Used as the fallback when no stored password is found or the stored one is empty.
     */
    private String devicePwd = "123456";
    /**
     * Ensures the stored password lookup in refreshData runs only on the first refresh.
     */
    private boolean firstLoad = true;
    /**
     * Next page to request; resetting it to 1 makes queryRemoteFiles clear the list and ruler
     * before fetching.
     */
    private int requestPage = 1;
    private int pageSize = 5;
    /**
     * Set by onPause and cleared by refreshData or playback; link success and network callbacks
     * are ignored while it is set.
     */
    private boolean paused;
    public boolean resumed = false;

    /**
     * True between refreshData and onPause; toasts about card files are shown only while it is
     * set.
     */
    boolean uiVisible = false;

    /**
     * 回调消息
     */
    private EventListener msgListener = payload -> handleEvent(payload);

    /**
     * Receives the stored password record posted by refreshData's background lookup. A record
     * flagged as changed opens the password prompt; otherwise the stored password (or the fallback
     * when it is empty) is used to query the card.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                if (map != null && "1".equals(MapUtils.getString(map, "isChangePwd"))) {
                    showPasswordDialog(false);
                } else {
                    devicePwd = "".equals(MapUtils.getString(map, "devicePwd"))
                            ? "123456" : MapUtils.getString(map, "devicePwd");
                    Logger.debug("设备密码：：：******");
                    queryTFInfo();
                }
            }
        }
    };

    /**
     * Clears the shared network flag so a later link success does not trigger a replay, then shows
     * one of two error messages depending on the failure code.
     */
    private void showPlayError(long code) {
        NetWorkStateReceiver.networkChanged = false;
        if (code == 12297L || code == 12304L) {
            videoPlayer.showErrorLayout(getString(R.string.no_permission), true);
        } else {
            videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        }
    }

    /**
     * Dispatches device events by code, ignoring them once the activity is gone. The card-info
     * event persists the password and starts the queries. The file-list events page in recordings
     * and redraw the ruler. The duration, end-of-file and progress events drive the player and
     * keep the ruler in step with playback.
     */
    private void handleEvent(Envelope payload) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Logger.info(TAG, "getMessageCode   " + payload.getCode());
        switch (payload.getCode()) {
            case 12306: {
                // Reopens the password prompt in retry mode; a new password goes through
                // applyPassword and re-queries the card.
                showPasswordDialog(true);
                break;
            }
            case 12289: {
                DialogManager.getInstance().dismissDialog();
                timeRuleView.clearTimePartList();
                if (uiVisible) {
                    ToastUtils.show(getString(R.string.tf_file_fail));
                }
                break;
            }
            case 770: {
                Logger.info(TAG, "TF_INFO: EventTypeCode.TF_INFO");
                // The password that just worked is saved off the UI thread: an existing row is
                // updated and a missing one is inserted, with the station id stored only for type
                // "RA2".
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (passwordStore.exists(cameraInfo.getCameraId())) {
                            passwordStore.updateDeviceField(cameraInfo.getCameraId(),
                                    devicePwd, "1".equals(cameraInfo.getShare()) ? passwordStore.firstColumn : passwordStore.changePwdColumn,
                                    "1".equals(cameraInfo.getShare()) ? "0" : "0");
                        } else {
                            passwordStore.saveDevice("RA2".equals(cameraInfo.getTypeId()) ? cameraInfo.getStationId() : ""
                                    , cameraInfo.getCameraId(), devicePwd, 0);
                        }
                    }
                });

                List<TfCardInfo> infoList = (List<TfCardInfo>) payload.getPayload();
                if (getActivity() == null || infoList == null || infoList.isEmpty()) {
                    break;
                }
                // Only the first card entry is used and it is handed to the hosting activity,
                // which must be a RecordActivity.
                tfInfo = infoList.get(0);
                ((RecordActivity) getActivity()).setTfInfo(tfInfo);
                // 有tf卡
                if (tfInfo != null && !"0".equals(tfInfo.getTfStatus())) {
                    showRecordView(true);
                    requestPage = 1;
                    queryDateList();
                    queryRemoteFiles(queryMode, requestPage);
                } else {
                    showRecordView(false);
                }
                break;
            }
            case 12309:
                List<String> listTimes = (List<String>) payload.getPayload();
                Logger.info(TAG, "times size " + listTimes.size());
                // Dates are appended without clearing, so repeated queries add to the same list.
                for (String time : listTimes) {
                    time = DateUtils.format(time, "yyyy-MM-dd");
                    recordDates.add(time);
                }
                break;
            case 12308: {
                List<RecordFile> remoteFileList = (List<RecordFile>) payload.getPayload();
                // An empty page ends paging. On page 1 with the UI visible it only reports that
                // there are no files. Otherwise, if earlier pages produced files, playback starts
                // from the first file's start time.
                if (remoteFileList == null || remoteFileList.size() == 0) {
                    DialogManager.getInstance().dismissDialog();
                    if (uiVisible && requestPage == 1) {
                        ToastUtils.show(getString(R.string.tf_no_file));
                        return;
                    }
                    if (remoteFiles.size() > 0) {
                        Logger.info(TAG, "开始播放");
                        videoPlayer.onVideoStop();
                        playAtTime(DateUtils.formatTime(remoteFiles.get(0).getStartTime()));
                        baseTime = DateUtils.secondsOfDay(remoteFiles.get(0).getStartTime() * 1000L);
                        timeRuleView.setCurrentTime(baseTime);
                    }
                    return;
                }
                // The whole accumulated list is converted each page, so the ruler always shows
                // every file fetched so far.
                remoteFiles.addAll(remoteFileList);
                List<TimeRuleView.TimePart> segmentList = new ArrayList<>();
                Logger.info(TAG, "回调返回条数" + remoteFileList.size());
                Logger.info(TAG, "总条数" + remoteFiles.size());
                // Segments are clamped to 23:59:59 of the selected day so a file running past
                // midnight does not wrap the ruler.
                long endTime = DateUtils.toTimestamp(new StringBuffer().
                        append(DateUtils.buildDatePrefix(year, month, day)).append("23:59:59").toString());
                for (RecordFile file : remoteFiles) {
                    TimeRuleView.TimePart segment = new TimeRuleView.TimePart();
                    // Record times are multiplied by 1000 before secondsOfDay, so they are treated
                    // as seconds; a start at 10:00:00 becomes 36000.
                    segment.start = DateUtils.secondsOfDay(file.getStartTime() * 1000L);
                    if (file.getEndTime() >= endTime) {
                        segment.end = DateUtils.secondsOfDay(endTime * 1000L);
                    } else {
                        segment.end = DateUtils.secondsOfDay(file.getEndTime() * 1000L);
                    }
                    Logger.info(TAG, "FileName: " + file.getFileName());
                    Logger.info(TAG, "StartTime=" + TimeRuleView.formatTimeHHmmss(segment.start) + ";EndTime=" + TimeRuleView.formatTimeHHmmss(segment.end));
                    Logger.info(TAG, "时间戳： StartTime=" + segment.start + ";EndTime=" + segment.end);
                    segmentList.add(segment);
                }
                timeRuleView.setTimePartList(segmentList);
                requestPage++;
                // Requests the next page immediately; the loop stops only when a page comes back
                // empty.
                queryRemoteFiles(queryMode, requestPage);
                break;
            }
            case 12290: {
                if (videoPlayer == null) {
                    return;
                }
                Logger.info(TAG, "播放文件时长：" + (Long) payload.getPayload() + "---时间戳偏移量progress：" + seekOffset);
                // The progress bar is reset and sized to the duration, and the pending seek from
                // playAtTime is applied only if it falls inside the file.
                fileDuration = (Long) payload.getPayload();
                int endTimeInSec = (int) (fileDuration / 1000L);
                videoPlayer.setTfProgress(0);
                videoPlayer.setTfProgressMax((int) fileDuration);
                if (seekOffset < fileDuration) {
                    videoPlayer.changePlayPosition((int) seekOffset);
                }
                break;
            }
            case 12293: {
                Logger.info(TAG, "E_EVENT_CODE_MSG_REMOTE_FILE_CTRL_PLAY_EOF --  file play finish  playIndex: " + playIndex);
                // After a file ends, the next one is played; playFileAt does nothing once the
                // index passes the last file.
                playIndex++;
                playFileAt(playIndex);
                break;
            }
            //回调返回的时间戳
            case 330: {
                if (videoPlayer == null) {
                    return;
                }
                PlaybackProgress progress = (PlaybackProgress) payload.getPayload();
                // Only progress from P2P playback is used, so reports from other stream types do
                // not move this ruler.
                if (StreamProtocol.P2P != progress.getAgreementType()) {
                    return;
                }
                Logger.info(TAG, "progress: " + seekOffset + "---fileTime=" + fileDuration);
                // 回调是毫秒,所以直接转为到秒
                int endTimeInSec = (int) (progress.getPlayTime() / 1000);
                Logger.info(TAG, "play time: " + DateUtils.formatSeconds(endTimeInSec));
                // The seek bar is left alone while the user is dragging it, but the ruler is still
                // updated.
                if (videoPlayer != null && !videoPlayer.getIsSeekBar()) {
                    videoPlayer.setTfProgress(endTimeInSec * 1000);
                    videoPlayer.setTfText(R.id.VideoPlayer_TFCtrlBar_PlayTime, DateUtils.formatSeconds(endTimeInSec));
                }
                Logger.info(TAG, "play time: " + DateUtils.formatSeconds(baseTime + endTimeInSec));
                // Example: baseTime 36000 and a playTime of 5000 ms gives endTimeInSec 5, so the
                // ruler is set to 36005 (10:00:05).
                timeRuleView.setCurrentTime(baseTime + endTimeInSec);
                break;
            }
        }
    }

    /**
     * Plays remoteFiles[playIndex] with the current password and link handle, then applies
     * seekOffset. Callers must set playIndex and seekOffset first, as playAtTime does.
     */
    private void playRemoteFile() {
        NetWorkStateReceiver.networkChanged = false;
        if (remoteFiles.size() <= 0) {
            return;
        }
        RecordFile file = remoteFiles.get(playIndex);
        playParams.setDeviceUUID(cameraInfo.getCameraId());
        playParams.setDevicePwd(devicePwd);
        playParams.setFileName(file.getFileName());
        if (linkInfo != null) {
            playParams.setLinkHandler(linkInfo.getLinkHandle());
        }
        playParams.setDeviceType(cameraInfo.getDeviceType());

        videoPlayer.playByTF(playParams, false);
        videoPlayer.changeProgress((int) seekOffset);

        videoPlayer.setMute(videoPlayer.isMute(), StreamProtocol.P2P);
        paused = false;
        playStarted = true;
        Logger.info(TAG, "deviceVideo: " + playParams.toString());
    }

    private void connectDevice() {
        LinkController.getInstance().startLinkWithCallback(cameraInfo.getCameraId(), this);
    }

    /**
     * An empty entry is ignored; otherwise the new password replaces the current one and the card
     * is queried again, which re-runs the card-info chain.
     */
    private void applyPassword(Dialog dialog, String presentPwd) {
        if (!TextUtils.isEmpty(presentPwd)) {
            devicePwd = presentPwd;
            queryTFInfo();
        }
    }

    private void refreshMute() {
        videoPlayer.setMute(videoPlayer.isMute(), StreamProtocol.P2P);
    }


    /**
     * Stops the player and starts the file at startIndex from its beginning, updating baseTime and
     * the ruler first.
     */
    private void playFileAt(int startIndex) {
        NetWorkStateReceiver.networkChanged = false;
        if (remoteFiles.isEmpty() || startIndex >= remoteFiles.size()) {
            Logger.info(TAG, "playIndex >= mRemoteFiles.size()");
            return;
        }
        videoPlayer.onVideoStop();
        baseTime = DateUtils.secondsOfDay(remoteFiles.get(startIndex).getStartTime() * 1000L);
        timeRuleView.setCurrentTime(baseTime);

        playAtTime(DateUtils.formatTime(remoteFiles.get(startIndex).getStartTime()));
    }

    /**
     * Finds the file covering an HH:mm:ss time on the selected day and plays it from the matching
     * offset. Example: for time 10:30:00 and a file from 10:00:00 to 11:00:00, queryStart is 1800
     * seconds past the file start, so seekOffset is 1800000 ms and baseTime is 36000. Start is
     * inclusive and end exclusive. When no file matches, a toast is shown and playIndex is left on
     * the last file checked.
     */
    private void playAtTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }

        seekOffset = 0;
        long queryStart = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append(time).toString());
        long playStartTime;
        int size = remoteFiles.size();
        boolean findIt = false;
        for (int i = 0; i < size; i++) {
            playIndex = i;
            RecordFile file = remoteFiles.get(i);
            playStartTime = file.getStartTime();
            long playEndTime = file.getEndTime();
            if (queryStart >= playStartTime && queryStart < playEndTime) {

                baseTime = DateUtils.secondsOfDay(playStartTime * 1000L);
                seekOffset = (queryStart - playStartTime) * 1000L;

                // Playback is started on the UI thread because this method is also reached from
                // link callbacks.
                getActivity().runOnUiThread(() -> {
                    playRemoteFile();
                });

                findIt = true;

                break;
            }
        }

        if (!findIt) {
            ToastUtils.show(getString(R.string.no_playblack));
        }
    }

    /**
     * Used by the error layout's retry button; it refreshes the existing link rather than starting
     * a new one, and success() continues playback.
     */
    private void retryPlay() {
        videoPlayer.hidErrorLayout();
        videoPlayer.setloadViewVis(true);
        LinkController.getInstance().updateLinkWithCallback(cameraInfo.getCameraId(), this);
    }

    /**
     * Requests one page of card files for the selected day. Page 1 shows the loading dialog and
     * resets the player, file list and ruler, so later pages accumulate onto a clean state. Mode 3
     * takes the day's end from TimeUtil, and other modes use 24:00:00 of the same day.
     */
    private void queryRemoteFiles(int type, int page) {
        if (page == 1) {
            DialogManager.getInstance().showLoading(getActivity());
            videoPlayer.onVideoStop();
            remoteFiles.clear();
            timeRuleView.clearTimePartList();
            timeRuleView.setCurrentTime(0);
        }
        long startTime = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append("00:00:00").toString());
        long endTime;
        if (3 == type) {
            endTime = TimeUtil.getDayEndTimestamp(Integer.parseInt(year),
                    Integer.parseInt(month), Integer.parseInt(day));
        } else {
            endTime = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append(24).append(":00:00").toString());
        }
        Logger.info(TAG, "start time: " + startTime + "  end time: " + endTime);
        MediaControl.getInstance().p2pGetTFRemoteFile(cameraInfo.getCameraId(), 0, remoteStart, startTime, endTime, devicePwd, page, pageSize);
    }

    /**
     * Asks which days have recordings, from the same day number in the preceding month number up
     * to the end of the selected day.
     */
    private void queryDateList() {
        long startTime = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year, String.valueOf(Integer.parseInt(month) - 1), day)).append("00:00:00").toString());
        long endTime = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year, month, day)).append(24).append(":00:00").toString());
        MediaControl.getInstance().p2pGetHaveFileList(cameraInfo.getCameraId(), 0, startTime, endTime, devicePwd);
    }


    private void queryTFInfo() {
        Logger.info(TAG, "start get tf card info");
        MediaControl.getInstance().p2pGetTFInfo(cameraInfo.getCameraId(), devicePwd);
    }

    /**
     * Full screen drops the 16:9 ratio and hides the activity's navigation bar and the screenshot
     * button; leaving full screen restores them.
     */
    @Override
    public void onScreenChange(boolean fullScreen) {
        if (getActivity() == null) {
            return;
        }
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.dimensionRatio = fullScreen ? null : "16:9";
        params.bottomToBottom = fullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.MATCH_PARENT;
        videoPlayer.setLayoutParams(params);
        ((RecordActivity) getActivity()).setNavBarVisible(!fullScreen);
        viewHelper.setVisible(R.id.iv_screen, !fullScreen);
    }

    /**
     * Called while the ruler is being dragged: playback stops and the time under the cursor is
     * shown in a floating label.
     */
    @Override
    public void onTimeChanged(int time) {
        videoPlayer.onVideoStop();
        Logger.info(TAG, "onTimeChanged");
        viewHelper.setGone(R.id.tf_video_time, false);
        viewHelper.setText(R.id.tf_video_time, TimeRuleView.formatTimeHHmmss(time));
    }

    @Override
    public void onVideoError(int errorType) {
        Logger.error("videoError ：" + errorType);
        playStarted = false;
        if (null != videoPlayer) {
            videoPlayer.showErrorLayout(getString(R.string.play_tips_2), true);
        }

    }

    /**
     * Link failures for other cameras are ignored, since the callback is shared by uid.
     */
    @Override
    public void fail(long errorCode, String uid) {
        Logger.error(errorCode + "打洞失败 ：" + uid);
        if (getActivity() != null && !getActivity().isFinishing()
                && !TextUtils.isEmpty(uid) && uid.equals(cameraInfo.getCameraId())) {
            getActivity().runOnUiThread(() -> {
                showPlayError(errorCode);
            });
        }
    }

    /**
     * Restores the screenshot icon, and keeps the player paused if the fragment is paused.
     */
    public void onPlayTimeout() {
        viewHelper.setImageResource(R.id.iv_screen, R.drawable.video_icon_shot_h);
        if (paused) {
            if (null != videoPlayer) {
                videoPlayer.onVideoPause();
            }
        }
    }

    @Override
    public void onAllSelected() {

    }

    /**
     * A new query mode restarts paging from page 1 for the current date.
     */
    @Override
    public void onRadioSelected(int id) {
        queryMode = id;
        requestPage = 1;
        viewHelper.setText(R.id.tf_video_calendar, year + "-" + month + "-" + day);
        queryRemoteFiles(queryMode, requestPage);
    }

    /**
     * After a drag ends, the network flag is raised deliberately so checkNetworkAndPlay relinks
     * and success() replays from the ruler's current time through playAtTime.
     */
    @Override
    public void onTimeChangeFinished(int time) {
        Logger.info(TAG, "onTimeChangedFinsh");
        if (videoPlayer != null && videoPlayer.getIsPlaying()) {
            videoPlayer.onVideoStop();
        }
        viewHelper.setGone(R.id.tf_video_time, true);
        timeSelectFinished = true;
        NetWorkStateReceiver.networkChanged = true;
        checkNetworkAndPlay(false);
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onProgress(PlaybackProgress progress) {

    }

    @Override
    public void onMuteChange(boolean state) {

    }

    @Override
    public void onFpsChange(int resultCode, int value) {

    }

    public void onPlayStatus(int progress) {

    }

    @Override
    public void onUploadImage(String key, String value) {

    }

    @Override
    public void onRecordStatus(int what, String extra) {

    }

    /**
     * A new date clears the files, restarts paging from page 1 and updates the calendar label.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
        remoteFiles.clear();
        requestPage = 1;
        viewHelper.setText(R.id.tf_video_calendar, this.year + "-" + this.month + "-" + this.day);
        queryRemoteFiles(queryMode, requestPage);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onFlingCtrl(int direction) {

    }

    /**
     * Relinks and replays after a network change or ruler drag, or just resumes otherwise. It does
     * nothing without a player or a valid playIndex. The shared flag is cleared here only for
     * network-triggered calls, so a drag still replays at the ruler time. needWaitSearch delays
     * the link by 3 seconds.
     */
    public void checkNetworkAndPlay(boolean needWaitSearch) {
        if (videoPlayer == null || remoteFiles.isEmpty() || playIndex >= remoteFiles.size()) {
            return;
        }
        if (NetWorkStateReceiver.networkChanged) {
            if (videoPlayer != null && !timeSelectFinished) {
                videoPlayer.onLoading();
                videoPlayer.showDefaultImage();
            }
            // A link is started only when no connect is already in progress, the receiver does not
            // report a disconnect, and the network is available.
            if (!NetWorkStateReceiver.handlingConnect && !NetWorkStateReceiver.disconnected
                    && NetworkUtil.isNetworkAvailable(getActivity())) {
                if (!timeSelectFinished) {
                    NetWorkStateReceiver.networkChanged = false;
                }
                videoPlayer.onVideoStop();
                if (needWaitSearch) {
                    new Handler().postDelayed(this::connectDevice, 3000);
                } else {
                    LinkController.getInstance().startLinkWithCallback(cameraInfo.getCameraId(), TFRecordFragment.this);
                }
            }
        } else {
            onResume();
        }
    }

    /**
     * Back first leaves full screen. Otherwise it stops the background thread and unregisters the
     * event listener, then consumes the press only if a child fragment is visible.
     */
    @Override
    public boolean onBackPressed() {
        if (null != videoPlayer) {
            if (videoPlayer.isFullScream()) {
                videoPlayer.changeScreen();
                return true;
            }
        }
        BackgroundThread.quitThread();
        AvEventCenter.getInstance().removeListener(msgListener);
        if (FragmentVisibility.hasVisibleChildFragment(this)){
            return true;
        }
        return false;
    }

    /**
     * Switches between the recording layout and a web view that loads the card page URL from
     * ControlApi. Each false call adds another web view to the container.
     */
    public void showRecordView(boolean recordType) {
        if (!recordType) {
            viewHelper.setVisible(R.id.cameraTFWV, true);
            viewHelper.setVisible(R.id.tfRecord, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            CustomWebView webView = new CustomWebView(getActivity().getApplicationContext());
            webView.setLayoutParams(params);
            RelativeLayout cameraTFWV = (RelativeLayout) viewHelper.getView(R.id.cameraTFWV);
            cameraTFWV.addView(webView);
            webView.setOnWebViewListener((RecordActivity) getActivity(), null);
            webView.loadUrl(ControlApi.getInstance().tfCardUrl);
        } else {
            viewHelper.setVisible(R.id.cameraTFWV, false);
            viewHelper.setVisible(R.id.tfRecord, true);
        }
    }

    /**
     * Opens the password prompt; whatever is entered is routed to applyPassword.
     */
    public void showPasswordDialog(boolean retry) {
        new AddDeviceDialog(getActivity(),
                2,
                retry,
                (dialog, password) -> applyPassword(dialog, password));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tfrecord;
    }


    /**
     * The calendar is marked with the days collected from the date-list event before this fragment
     * is set as its listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tf_video_calendar) {
            dateDialog.show();
            dateDialog.setDaysWithThings(recordDates);
            dateDialog.setListener(TFRecordFragment.this);
        } else if (id == R.id.iv_screen) {
            videoPlayer.screenshot(false);
        }
    }

    /**
     * Reads the camera and card arguments, defaults the date to today, and registers the event
     * listener. The background thread is started here, before refreshData posts password lookups
     * to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cameraInfo = (CameraInfo) bundle.getSerializable("intent_bean");
            tfInfo = (TfCardInfo) bundle.getSerializable("tf");
        }
        if (!TextUtils.isEmpty(cameraInfo.getCameraImg()) && null != videoPlayer) {
            videoPlayer.setBgImage(cameraInfo.getCameraImg());
        }
        year = DateUtils.getYear();
        month = DateUtils.getMonth();
        day = DateUtils.getDay();

        BackgroundThread.ensureStarted();
        AvEventCenter.getInstance().addListener(msgListener);
        passwordStore = new DevicePwdDao(BaseContext.instance);
    }

    /**
     * Wires the ruler and player to this fragment and shows the recording layout only when the
     * camera reports online as "1".
     */
    @Override
    protected void initView() {
        timeRuleView = (TimeRuleView) viewHelper.getView(R.id.tf_video_time_scroll);
        timeRuleView.setOnTimeChangedListener(this);
        videoPlayer = (VideoPlayer) viewHelper.getView(R.id.tf_player);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.TF_VIDEO);
        videoPlayer.setVideoPlayerListener(this);
        videoPlayer.setLoadingText(getString(R.string.Generate_a_replay));
        videoPlayer.setCameraType(cameraInfo.getTypeId());
        videoPlayer.setMuteStatus(false);
        videoPlayer.setCamera(cameraInfo);
        playParams = new DeviceVideo();
        viewHelper.setOnClickListener(R.id.tf_video_calendar, this);
        viewHelper.setOnClickListener(R.id.iv_screen, this);

        dateDialog = new CalendarDialog(getActivity());

        viewHelper.setText(R.id.tf_video_calendar, DateUtils.getToday());
        if ("1".equals(cameraInfo.getOnline())) {
            showRecordView(true);
        } else {
            showRecordView(false);
        }
    }

    /**
     * Unregisters the listener and nulls the player; the null checks on videoPlayer in the event
     * handlers and success() rely on this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundThread.quitThread();
        AvEventCenter.getInstance().removeListener(msgListener);
        if (null != videoPlayer) {
            videoPlayer.onVideoStop();
            videoPlayer = null;
            playStarted = false;
        }
    }

    /**
     * Besides pausing, clears resumed and uiVisible and sets paused, so link and network callbacks
     * are ignored until refreshData runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        uiVisible = false;
        paused = true;
        if (null != videoPlayer) {
            videoPlayer.onVideoPause();
        }
        DialogManager.getInstance().dismissDialog();
    }

    /**
     * A network success result relinks with the 3-second delay; a failure result pauses as if the
     * fragment had left the screen.
     */
    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if (paused) {
            return;
        }
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            checkNetworkAndPlay(true);
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            onPause();
        }
    }

    @Override
    public void onVideoPlayerClick(View view) {
        if (view.getId() == R.id.VideoPlayer_Error_Retry) {
            retryPlay();
        }
    }

    /**
     * Resumes only playback that had actually started, reapplying the current mute state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playStarted && null != videoPlayer) {
            paused = false;
            videoPlayer.onVideoContinuePlay();
            videoPlayer.setMute(videoPlayer.isMute(), StreamProtocol.P2P);
        }
    }

    /**
     * Results for other cameras, or arriving while paused, are dropped. With the network flag set
     * it replays at the ruler time; otherwise it continues the current stream and refreshes mute
     * on the UI thread. With no player it falls back to querying the card. The flag is always
     * cleared afterwards.
     */
    @Override
    public void success(StreamSession session) {
        if (paused || getActivity() == null || getActivity().isFinishing() || !session.getUid().equals(cameraInfo.getCameraId())) {
            return;
        }
        linkInfo = session;
        if (videoPlayer != null) {
            if (NetWorkStateReceiver.networkChanged) {
                playAtTime(TimeRuleView.formatTimeHHmmss(timeRuleView.getCurrentTime()));
            } else if (getActivity() != null) {
                videoPlayer.onVideoContinuePlay();
                getActivity().runOnUiThread(() -> {
                    refreshMute();
                });
            }
        } else {
            queryTFInfo();
        }
        NetWorkStateReceiver.networkChanged = false;
    }

    /**
     * Marks the UI visible and, for an online camera on the first refresh only, loads the stored
     * password off the UI thread into messageHandler. It then starts a link unless paused, and
     * clears paused at the end so later callbacks are accepted.
     */
    @Override
    protected void refreshData() {
        if (getActivity() == null) {
            return;
        }
        uiVisible = true;
        if (!playStarted) {
            videoPlayer.showDefaultImage();
        }
        if ("1".equals(cameraInfo.getOnline())) {
            if (firstLoad) {
                firstLoad = false;
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = passwordStore.getByDeviceId(cameraInfo.getCameraId());

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = map;
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }
        resumed = true;
        if (!paused) {
            LinkController.getInstance().startLinkWithCallback(cameraInfo.getCameraId(), this);
        }
        paused = false;
    }
    @Override
    protected void initData() {

    }
}
