/*
 * Shows a camera's recorded video: the camera comes from the fragment arguments, and a
 * device-status query decides between a native player with a time ruler and an embedded web page.
 * In the native path, a history query for one day returns a base play URL and time ranges. Those
 * ranges are clipped to the day, drawn on the TimeRuleView, and playback starts at the first
 * range. Dragging the ruler or picking a calendar date restarts playback. Progress events from
 * AvEventCenter move the ruler forward. The shared state is the selected day, playUrl, timeRanges,
 * scrollTime and lastPlaySecond.
 */
package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordMode;
import com.galsania.avlib.model.StreamProtocol;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.NestedMapSearcher;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.listener.StateChecker;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.ui.activity.RecordActivity;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.TimeRuleView;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraRecordFragment extends BaseFragment
            implements CalendarDialog.CalendarListener,
            TimeRuleView.OnTimeChangedListener, View.OnClickListener,
            VideoPlayerListener, CustomWebView.WebViewListener, StateChecker {

    private static String TAG = CameraRecordFragment.class.getName();

    private TimeRuleView timeRuleView;
    private VideoPlayer videoPlayer;


    /**
     * Handed to the calendar dialog as the days to mark.
     */
    private List<String> recordDates = new ArrayList<>();
    private CameraInfo camera;
    /**
     * The selected day, set to today in showPlayer and replaced by onDateSelected; every clock
     * string is combined with it through DateUtils.buildDatePrefix before being turned into a
     * timestamp.
     */
    private String  year;
    private String  month;
    private String day;

    /**
     * Base stream URL from the history response; playAtTime appends start and end parameters, and
     * while it is empty playAtTime starts nothing.
     */
    private String playUrl = "";
    /**
     * Seconds into the day where the ruler sits: taken from the first range, from a finished drag,
     * then advanced by progress events.
     */
    private int scrollTime;
    /**
     * Ranges from the history response, each a map with start_time and end_time; handleTimeRecords
     * clips them in place and playAtTime searches them.
     */
    private List<HashMap<String, Object>> timeRanges = new ArrayList<>();
    /**
     * Created only in showPlayer(true), so playAtTime depends on the native branch having run
     * first.
     */
    private PlayInfo playOption;
    /**
     * Cleared once a stream is started, so later date picks or seeks stop the running stream
     * before opening another.
     */
    private boolean playerIdle = true;
    private boolean needResume;
    private boolean hasVideo = false;
    private boolean triedFlag = false;
    /**
     * Set in onPause and cleared when a stream starts or resumes; onPlaying pauses a stream that
     * becomes ready while this is set.
     */
    private boolean paused;
    /**
     * Play time in whole seconds from the previous progress event; 0 means no baseline yet, so the
     * next event only records one.
     */
    private long lastPlaySecond = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_record;
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, back first returns to the normal layout and consumes the event.
        if (videoPlayer != null && videoPlayer.isFullScream()) {
            videoPlayer.changeScreen();
            return true;
        }
        return FragmentVisibility.hasVisibleChildFragment(this);
    }

    @Override
    public void onVideoPlayerClick(View v) {


    }

    @Override
    public void onPageLoadError(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB,false);
    }

    @Override
    public void onPageProgressChanged(WebView view, int progress) {
        viewHelper.setProgress(R.id.Browser_PB,progress,100);
    }

    @Override
    public void onTitleReceived(WebView view, String url) {

    }


    @Override
    public void onLoading() {

    }

    @Override
    public void onFlingCtrl(int direction) {

    }

    @Override
    public void onFileChooserShown() {

    }

    @Override
    public void onPlaying() {
        videoPlayer.setMute(false, videoPlayer.devicePwd);
        timeRuleView.setCurrentTime(scrollTime);
        // A stream that becomes ready while the fragment is paused, or while the activity reports
        // its TF page resumed, is paused at once.
        if (paused || ((RecordActivity) getActivity()).isTfPageResumed()) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onProgress(PlaybackProgress playbackProgress) {
        Logger.log(TAG, "progress： " + playbackProgress.getPlayTime() + "  duration: " + playbackProgress.getDuration());
    }


    @Override
    public void onRecordStatus(int code, String message) {

    }

    public void onPlayStatus(int info) {

    }

    @Override
    public void onMuteChange(boolean full_screen) {

    }

    private void loadRecordDays(){
        showLoading();
        // The device-status result goes through dispatchResult to handlePlayAccess, which
        // dismisses the loading view.
        ControlApi.getInstance().queryDeviceStatus(TAG, camera.getCameraId(), response-> {
            onRecordDaysLoaded(response);
        });
    }

    private void queryRecords(long start, long end){
        // The ruler and the progress baseline are reset before the request, so stale ranges and
        // offsets do not mix with the new day.
        lastPlaySecond = 0;
        timeRuleView.clearTimePartList();
        // Only the start is sent; end is carried to the callback and used there only to clip the
        // returned ranges.
        ControlApi.getInstance().queryDeviceHistory(TAG, camera.getCameraId(), start, response-> {
            onRecordsLoaded(start, end, response);
        });
    }

    private void onRecordDaysLoaded(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,
                resultCode->handlePlayAccess(response, resultCode));
    }

    private void onRecordsLoaded(long start, long end, ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,
                resultCode->handleTimeRecords(response, start, end, resultCode));
    }


    @Override
    public void onUploadImage(String progress, String max) {

    }

    public void onVideoEnd() {

    }


    @Override
    public void onFpsChange(int w, int h) {

    }

    @Override
    public void onVideoError(int text) {

    }

    public void onPlayTimeout() {

    }

    @Override
    public void onTimeChanged(int time) {
        // While dragging, only the label follows the ruler; onTimeChangeFinished marks it selected
        // and seeks.
        viewHelper.setSelected(R.id.record_video_time, false);
        viewHelper.setText(R.id.record_video_time, TimeRuleView.formatTimeHHmmss(time));
    }

    @Override
    public void onTimeChangeFinished(int time) {
        scrollTime = time;
        viewHelper.setSelected(R.id.record_video_time, true);
        String timeStr = TimeRuleView.formatTimeHHmmss(time);
        playAtTime(timeStr);
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        Logger.log(TAG, year + "-" + month + "-" + day);
        this.year = year;
        this.month = month;
        this.day = day;
        viewHelper.setText(R.id.record_video_calendar, year+"-"+month+"-"+day);
        // Any running stream is stopped before the new day's ranges replace the old ones.
        if (!playerIdle){
            videoPlayer.onVideoStop();
        }
        // The query covers the whole selected day, from 00:00:00 to 23:59:59.
        StringBuffer triggerBuffer = new StringBuffer().append(DateUtils.buildDatePrefix(year,month,day)).append("00:00:00");
        StringBuffer EndBuffer = new StringBuffer().append(DateUtils.buildDatePrefix(year,month,day)).append("23:59:59");
        queryRecords(DateUtils.toTimestamp(triggerBuffer.toString()), DateUtils.toTimestamp(EndBuffer.toString()));
    }

    private void handlePlayAccess(ApiResponse response, FrameConfig.ResultCode result){
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS){
            // Both flags update only when both keys are present; otherwise earlier values are
            // kept, and their initial false selects the web page.
            if (NestedMapSearcher.findValue(response.getResultMap(), "video")!=null && NestedMapSearcher.findValue(response.getResultMap(), "tried")!=null ){
                // The cast expects Integer values, so 1 means true and any other number means
                // false.
                hasVideo = 1 == (int)NestedMapSearcher.findValue(response.getResultMap(), "video");
                triedFlag = 1 ==(int)NestedMapSearcher.findValue(response.getResultMap(), "tried");
            }

            if (hasVideo){
                showPlayer(true,triedFlag);
            }else {
                showPlayer(false,triedFlag);
            }
        }

    }

    private void handleTimeRecords(ApiResponse response, long start, long end, FrameConfig.ResultCode result){
        DialogManager.getInstance().dismissDialog();
        if (result == FrameConfig.ResultCode.SUCCESS){
            playUrl = MapUtils.getString(response.getResultMap(), "play_url");
            timeRanges = MapUtils.getList(response.getResultMap(), "times");
            // An empty or absent list clears the ruler and shows a no-playback toast, leaving
            // playUrl set but with no range to match.
            if (timeRanges == null || timeRanges.size()==0){
                timeRuleView.clearTimePartList();
                ToastUtils.show(getString(R.string.no_playblack));
                return;
            }
            List<TimeRuleView.TimePart> timePartList = new ArrayList<>();
            for (HashMap<String, Object> timeMap : timeRanges){
                long startTime = Long.parseLong(MapUtils.getString(timeMap, "start_time"));
                long endTime = Long.parseLong(MapUtils.getString(timeMap, "end_time"));
                // clip each record range to the queried day
                if (start>startTime){
                    startTime = start;
                    // Writing back lets playAtTime compare against the clipped bounds, not the raw
                    // ones.
                    timeMap.put( "start_time", start);
                }
                if (end<endTime){
                    endTime = end;
                    timeMap.put( "end_time", end);
                }
                TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                // secondsOfDay takes milliseconds (initView passes currentTimeMillis), so the
                // stored seconds are scaled first.
                timePart.start = (DateUtils.secondsOfDay(startTime*1000));
                timePart.end = (DateUtils.secondsOfDay(endTime*1000));
                Logger.log(TAG, "startTime: " + TimeRuleView.formatTimeHHmmss(timePart.start) + "  endTime: " + TimeRuleView.formatTimeHHmmss(timePart.end));
                timePartList.add(timePart);
            }
            if (timePartList.size()>0){
                timeRuleView.clearTimePartList();
                timeRuleView.setTimePartList(timePartList);
                // The ruler starts at the first range as returned, not the earliest.
                scrollTime = timePartList.get(0).start;
                Logger.log(TAG, "scrollTime: " + TimeRuleView.formatTimeHHmmss(scrollTime));
                // Playback starts on its own only while the fragment is attached and visible;
                // otherwise only the ruler is filled.
                if (getActivity() != null && getUserVisibleHint()){
                    playAtTime(TimeRuleView.formatTimeHHmmss(scrollTime));
                    timeRuleView.setCurrentTime(scrollTime);
                }
            }
        }
    }

    private void playAtTime(String time){
        // The clock string is combined with the selected day, giving the same unit as the range
        // bounds it is compared with below.
        Long millis = DateUtils.toTimestamp(new StringBuffer().append(DateUtils.buildDatePrefix(year,month,day)).append(time).toString());
        if (!playerIdle){
            videoPlayer.onVideoStop();
        }
        lastPlaySecond = 0;
        if (!StringUtils.isEmpty(playUrl) && camera!=null){
            if(timeRanges != null && !timeRanges.isEmpty()){
                for (Map<String, Object> timePart : timeRanges){
                    Long start = Long.parseLong(MapUtils.getString(timePart, "start_time"));
                    Long end = Long.parseLong(MapUtils.getString(timePart, "end_time"));
                    // The first range that contains the moment wins, and the stream runs from that
                    // moment to the end of that range.
                    if (millis>=start && millis <=end){
                        playerIdle = false;
                        needResume = true;
                        paused = false;
                        String url = playUrl+"&start_time="+millis+"&end_time="+end;
                        Logger.log(TAG, "playUrl: " + url);
                        playOption.setPlayType(RecordMode.REPLAY_TYPE);
                        playOption.setUrl(url);
                        playOption.setCameraId(camera.getCameraId());
                        playOption.setVideoID(0);
                        videoPlayer.setPlayer(playOption, camera.getDeviceType(), false, false);
                        videoPlayer.setMute(videoPlayer.isMute(), StreamProtocol.RTMP);
                        return;
                    }
                }
                // Reached when ranges exist but none contains the chosen moment.
                ToastUtils.show(getString(R.string.no_playblack));
            }
        }
    }

    public void showPlayer(boolean video, boolean tried){
        if (video){
            // The ruler and player listeners, the PlayInfo and the selected day are set up before
            // queryRecords, whose callback uses them.
            timeRuleView.setOnTimeChangedListener(this);
            playOption = new PlayInfo();
            videoPlayer.setVideoPlayerListener(this);
            year = DateUtils.getYear();
            month = DateUtils.getMonth();
            day = DateUtils.getDay();
            queryRecords(DateUtils.toTimestamp(DateUtils.getToday()+" 00:00:00"),DateUtils.toTimestamp(DateUtils.getToday()+" 23:59:59"));
            viewHelper.setVisible(R.id.cameraRecord,true);
            viewHelper.setVisible(R.id.cameraRecordWV,false);
            viewHelper.setVisible(R.id.Browser_PB,false);
        }else {
            viewHelper.setVisible(R.id.cameraRecord,false);
            viewHelper.setVisible(R.id.cameraRecordWV,true);
            viewHelper.setVisible(R.id.Browser_PB,true);
            ((RecordActivity)getActivity()).viewHelper.setVisible(R.id.NavBar_RightFirst,true);
            RelativeLayout layout = viewHelper.getView(R.id.cameraRecordWV);
            // Clearing the container keeps repeated calls from stacking web views.
            layout.removeAllViews();
            ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            CustomWebView webView = new CustomWebView(getActivity());
            webView.setLayoutParams(mLayoutParams);
            layout.addView(webView);
            webView.setOnWebViewListener((RecordActivity) getActivity(),this);
            webView.setInfoMsg(tried);
            webView.loadUrl(ControlApi.getInstance().recordUrl + 1);
            webView.setPageType(1);
            webView.setDeviceId(camera.getCameraId());
            webView.setCamera(camera);
        }

    }

    @Override
    public void onScreenChange(boolean isFullScreen) {
        if (getActivity()==null){
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        // Full screen drops the 16:9 ratio and pins the bottom to the parent so the player fills
        // the screen; otherwise the ratio returns and the bottom constraint is unset.
        layoutParams.dimensionRatio = isFullScreen ? null : ("16:9");
        layoutParams.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        videoPlayer.setLayoutParams(layoutParams);
        ((RecordActivity) getActivity()).setNavBarVisible(!isFullScreen);
        viewHelper.setVisible(R.id.iv_screen,!isFullScreen);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.record_video_calendar) {
            CalendarDialog dialog = new CalendarDialog(getActivity());
            dialog.show();
            // The dialog is shown before the marked days and the listener are given to it.
            dialog.setDaysWithThings(recordDates);
            dialog.setListener(this);

        } else if (i == R.id.iv_screen) {
            videoPlayer.screenshot(false);

        }
    }


    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            camera = (CameraInfo)bundle.getSerializable("intent_bean");
        }
        // Without a camera the host activity is closed, since every later step reads it.
        if (camera == null) {
            getActivity().finish();
            return;
        }
        if (videoPlayer != null){
            videoPlayer.setCamera(camera);
            if (!TextUtils.isEmpty(camera.getCameraImg())) {
                videoPlayer.setBgImage(camera.getCameraImg());
            }
        }
        // For this type id, the native view, the web view and the progress bar are all hidden and
        // no status query is made.
        if ("RA2".equals(camera.getTypeId())) {
            viewHelper.setVisible(R.id.cameraRecord,false);
            viewHelper.setVisible(R.id.cameraRecordWV,false);
            viewHelper.setVisible(R.id.Browser_PB,false);

        }else {
            loadRecordDays();
            videoPlayer.setCameraType(camera.getTypeId());
        }
    }


    @Override
    protected void initView() {
        timeRuleView = viewHelper.getView(R.id.video_time_scroll);
        videoPlayer = viewHelper.getView(R.id.record_player);
        videoPlayer.setPlayType(VideoPlayer.PlayerType.CLOUD_PLAYBACK);
        videoPlayer.setLoadingText(getString(R.string.Generate_a_replay));
        viewHelper.setOnClickListener(R.id.record_video_calendar, this);
        viewHelper.setOnClickListener(R.id.iv_screen,this);
        viewHelper.setText(R.id.record_video_calendar, DateUtils.getToday());
        // Before any data arrives, the ruler points at the current time of day.
        timeRuleView.setCurrentTime(DateUtils.secondsOfDay(System.currentTimeMillis()));
        AvEventCenter.getInstance().addListener(playEventListener);
    }

    private EventDispatcher.EventListener playEventListener = this::onPlayerMessage;

    private void onPlayerMessage(Envelope envelope) {
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        if (videoPlayer == null) {
            return;
        }
        Logger.log(TAG, "getMessageCode   " + envelope.getCode());
        switch (envelope.getCode()) {
            case 330:
                // playback progress: advance the time ruler by the elapsed seconds
                PlaybackProgress progress = (PlaybackProgress) envelope.getPayload();
                // Only progress from RTMP streams moves the ruler.
                if (StreamProtocol.RTMP != progress.getAgreementType()) return;
                Logger.log(TAG, "播放文件时间戳=" + progress.getPlayTime());
                long currentSecond = progress.getPlayTime() / 1000;
                // Play times under 1000 ms round to 0 and are skipped, so they never become the
                // baseline.
                if (currentSecond == 0) return;
                // Example: the previous event gave 12 s and this one reports 15000 ms, so 15 s;
                // scrollTime grows by 3 and the baseline becomes 15.
                if (lastPlaySecond != 0) {
                    scrollTime += currentSecond - lastPlaySecond;
                }
                lastPlaySecond = currentSecond;
                timeRuleView.setCurrentTime(scrollTime);
                break;
            case 13:
                videoPlayer.showDefaultImage();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) {
            // The player is stopped and dropped; the null checks in onPlayerMessage and onPause
            // rely on this.
            videoPlayer.onVideoStop();
            videoPlayer = null;
            needResume = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "--------");
        // On an OK result for request 200, the selected day is queried again when the device has
        // video.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            StringBuffer triggerBuffer = new StringBuffer().append(DateUtils.buildDatePrefix(year,month,day)).append("00:00:00");
            StringBuffer EndBuffer = new StringBuffer().append(DateUtils.buildDatePrefix(year,month,day)).append("23:59:59");

            if (!"RA2".equals(camera.getTypeId())) {
                if (hasVideo){
                    queryRecords(DateUtils.toTimestamp(triggerBuffer.toString()), DateUtils.toTimestamp(EndBuffer.toString()));
                }else {
                    ToastUtils.show(getString(R.string.no_playblack));
                }
            }
        }
    }







    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
            DialogManager.getInstance().dismissDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An invisible fragment does not resume playback, so a hidden page stays paused.
        if (!getUserVisibleHint()) {
            return;
        }
        if (getActivity() == null) return;
        // needResume is set once playback starts, so nothing resumes before a stream has been
        // opened.
        if (needResume && videoPlayer != null) {
            paused = false;
            videoPlayer.onVideoContinuePlay();
            videoPlayer.setMute(videoPlayer.isMute(), StreamProtocol.RTMP);
        }


    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // A response whose task id is pay_succ repeats the device-status query, which can switch
        // the page to the native player.
        if ("pay_succ".equals(response.getTaskId())){
            loadRecordDays();
        }
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB,false);
    }

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        viewHelper.setVisible(R.id.Browser_PB,true);
        viewHelper.setProgress(R.id.Browser_PB,0);
    }


    @Override
    public void onAllSelected() {

    }

    @Override
    public void onRadioSelected(int position) {

    }

}
