/*
 * Shows a camera's cloud alarm messages for one day: a player on top and a paged list of alarm
 * videos below, or an alarm web page instead when the device status's alarm flag is not 1.
 * initData reads the camera, date and optional video from the host activity's intent, fills the
 * type spinner, requests the device status and sets up the list request; the status reply then
 * picks the layout through showAlarmContent. Date and type choices rebuild the list's time-range
 * parameters and reload it, and a finished load or a tapped item feeds playVideo. Downloads of the
 * playing video go through a bound LoadFileService, with isBound and isDownloading tracking the
 * binding and the transfer.
 */
package com.welnetra.common.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordMode;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AlertMsgAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.NestedMapSearcher;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.service.LoadFileService;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ClassName : AlarmMsgFragment
 * Description : 消息云警功能 fragment
 */

public class AlarmMsgFragment extends BaseFragment implements View.OnClickListener, CalendarDialog.CalendarListener, AlertMsgAdapter.AlertMsgListener, CustomWebView.WebViewListener, VideoPlayerListener, SmartSpinner.SpinnerListener {

    protected UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;
    protected AlertMsgAdapter videoAdapter;
    private CalendarDialog datePicker;

    private VideoPlayer videoPlayer;
    private SmartSpinner spinner;

    /**
     * Created only in showAlarmContent(true); while it is null, playVideo does nothing and
     * refreshData skips the player.
     */
    private PlayInfo playInfo;
    private CameraInfo camera;
    private String selectedDate;
    private String playUrl;
    private String videoName;
    /**
     * Set from the status reply's alarm flag; true means the player-and-list layout is shown
     * instead of the web page.
     */
    private boolean hasAlarm = false;
    /**
     * Spinner position of the chosen alarm type, used directly as the index into alarmTypes or
     * i9AlarmTypes; it starts at 0, the all-messages entry that buildTypeNames puts first.
     */
    private int selectedType;
    /**
     * True from bindService until one of the unbinds in the download callbacks, onDestroy or
     * onDateReturn; each of those checks it first, so the connection is released once.
     */
    private boolean isBound;
    /**
     * Set when the service reports onStart and cleared on success or failure; while true the
     * download button only shows a busy toast.
     */
    private boolean isDownloading = false;

    /**
     * Type codes sent with the list request, indexed by spinner position, so position 1 sends
     * MOVE. Used for every device that is not an I9MAX; its five slots match the five spinner
     * entries built for QT2 devices.
     */
    private String[] alarmTypes = new String[]{"", "MOVE", "VOICE", "CRY","VIDEO_UPLOAD"};
    /**
     * Type codes used instead for I9MAX devices; with four slots, the spinner position must stay
     * below 4 for them.
     */
    private String[] i9AlarmTypes = new String[]{"", "MOVE", "LINGER", "LONGLINGER"};
    /**
     * Video id passed in the intent under VIDEO_ID; the default 0 means none, so no list item is
     * preselected.
     */
    private int videoId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarm_msg;
    }

    @Override
    protected void initView() {
        videoPlayer = (VideoPlayer) viewHelper.getView(R.id.video_player);
        // The player is set to cloud-alarm playback with sound on and reports back to this
        // fragment through VideoPlayerListener.
        videoPlayer.setPlayType(VideoPlayer.PlayerType.CLOUD_ALARM);
        videoPlayer.setMuteStatus(false);
        videoPlayer.setVideoPlayerListener(this);
        spinner = (SmartSpinner) viewHelper.getView(R.id.smart_spinner);
        spinner.setActivity(getActivity());
        spinner.setShowAsPup(viewHelper.getView(R.id.lines));
        spinner.setListener(this);
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        viewHelper.setOnClickListener(R.id.tv_total_massage, this);
        viewHelper.setOnClickListener(R.id.tv_select_date, this);
        // The date picker reports the chosen day to onDateSelected.
        datePicker = new CalendarDialog(getActivity());
        datePicker.setListener(this);
    }

    @Override
    protected void initData() {
        // Nothing is set up without a host activity or without a camera in the intent.
        if (getActivity() == null) {
            return;
        }
        camera = (CameraInfo) getActivity().getIntent().getSerializableExtra("intent_bean");
        selectedDate = getActivity().getIntent().getStringExtra("SEL_DATE");
        if (camera == null) {
            return;
        }
        // A missing date falls back to today; an empty one takes the host EventMessageActivity's
        // selected date when the host is one, else today.
        if (selectedDate == null) {
            selectedDate = DateUtils.getToday();
        } else if (StringUtils.isEmpty(selectedDate)) {
            if (getActivity() instanceof EventMessageActivity) {
                selectedDate = DateUtils.format(((EventMessageActivity) getActivity()).getSelectedDate(), "yyyy-MM-dd");
            } else {
                selectedDate = DateUtils.getToday();
            }
        }
        // A date without a dash is reformatted to yyyy-MM-dd, the form onClick splits on dashes
        // and the range below appends times to.
        if (!selectedDate.contains("-")) {
            selectedDate = DateUtils.format(selectedDate, "yyyy-MM-dd");
        }
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        videoId = getActivity().getIntent().getIntExtra("VIDEO_ID", 0);
        playUrl = getActivity().getIntent().getStringExtra("intent_string");
        videoName = getActivity().getIntent().getStringExtra("video_name");
        videoPlayer.setCamera(camera);
        spinner.setData(buildTypeNames(camera.getDeviceType()));
        // The status request is sent before the list is built; its reply later sets hasAlarm and
        // switches the layout in handleAlarmStatus.
        loadAlarmStatus();
        // The list is not configured when hasAlarm is already true at this point.
        if (hasAlarm) {
            return;
        }
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().alarmVideoListUrl);
        // The range covers the whole selected day, from its 00:00:00 timestamp to its 23:59:59
        // timestamp; no type code is passed for this first load.
        listConfig.setParams(ControlApi.getInstance().buildRangeParams(camera.getCameraId(), null, String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")) ,
                String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        listConfig.setDataKey("videos");
        videoAdapter = new AlertMsgAdapter(getActivity());
        // A video id from the intent is marked as selected in the adapter.
        if (videoId != 0){
            videoAdapter.setSelectedId(videoId);
        }
        videoAdapter.setListener(this);
        listConfig.setTag("AlarmMsgFragment");
        listConfig.setLoadMoreEnabled(true);
        listConfig.setPageKey("page");
        recyclerView.setISFirstDeal(false);
        // onListLoaded runs after each result to update the count and start autoplay.
        listConfig.setResultListener(this::onListLoaded);
        recyclerView.loadData(listConfig, videoAdapter);
    }

    /**
     * Builds the spinner entries, always starting with the all-messages label: QT2 devices get
     * five entries, other Q-series devices four, and every remaining device two. Their positions
     * are the indices onItemSelected looks up in the type tables.
     */
    public List<String> buildTypeNames(DeviceType type) {
        List<String> types = new ArrayList<>();
        types.add(getString(R.string.total_message));
        if (DeviceType.isQT2(type)) {
            types.add(getString(R.string.move_detection));
            types.add(getString(R.string.voices_detection));
            types.add(getString(R.string.cry_detection));
            types.add(getString(R.string.video_msg));
        } else if (DeviceType.isQSeries(type)) {
            types.add(getString(R.string.move_detection));
            types.add(getString(R.string.voices_detection));
            types.add(getString(R.string.cry_detection));
        } else {
            types.add(getString(R.string.move_detection));
        }
        return types;
    }

    /**
     * Binds LoadFileService, creating it if needed, with the url and name as extras; the
     * connection then installs the progress listener. isBound is set at once, before the
     * connection is made.
     */
    private void startDownload(String url, String name) {
        Intent intent = new Intent(getActivity(), LoadFileService.class);
        intent.putExtra("intent_string", url);
        intent.putExtra("video_name", name);
        getActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    /**
     * On connect, registers a listener that turns the service's start, success and fail events
     * into toasts and download state; success and fail both release the binding.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadFileService loadFileService = ((LoadFileService.LoadBinder) service).getService();
            loadFileService.setListener(new LoadFileService.LoadListener() {

                @Override
                public void onStart() {
                    // The start toast and the isDownloading flag are set on the UI thread.
                    getActivity().runOnUiThread(()->{
                        showStartToast();
                    });
                }

                @Override
                public void onSuccess(String message) {
                    AlarmMsgFragment.this.isDownloading = false;
                    // The isBound check keeps a binding already released elsewhere from being
                    // unbound twice; the result toast is shown only in that case.
                    if (isBound) {
                        getActivity().unbindService(downloadConnection);
                        isBound = false;
                        getActivity().runOnUiThread(()-> Toast.makeText(ProjectContext.appContext, message, Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onFail(String message) {
                    AlarmMsgFragment.this.isDownloading = false;
                    if (isBound) {
                        getActivity().unbindService(downloadConnection);
                        isBound = false;
                        getActivity().runOnUiThread(()->Toast.makeText(ProjectContext.appContext, message, Toast.LENGTH_LONG).show());
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void showStartToast() {
        isDownloading = true;
        Toast.makeText(ProjectContext.appContext, getString(R.string.start_download), Toast.LENGTH_LONG).show();
    }

    /**
     * Requests the camera's device status under the tag AlarmMsgFragment; dispatchResult turns the
     * reply into a result code, which handleAlarmStatus receives with the raw response.
     */
    private void loadAlarmStatus() {
        ControlApi.getInstance().queryDeviceStatus("AlarmMsgFragment", camera.getCameraId(), response -> {
            onAlarmStatusLoaded(response);
        });
    }

    private void onAlarmStatusLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> {
            handleAlarmStatus(response, result);
        });
    }

    /**
     * After each list load, shows the item count and, when items exist, clears all checks; if no
     * video url came from the intent and nothing is playing, it checks the first item and plays it
     * 500 ms later. An empty list clears the player's video info.
     */
    private void onListLoaded(ApiResponse response) {
        if (getActivity() == null){
            return;
        }
        viewHelper.setText(R.id.tv_total_massage, videoAdapter.getData().size() + getString(R.string.num_video));
        if (videoAdapter != null && videoAdapter.getData() != null && videoAdapter.getData().size() > 0) {
            videoAdapter.setAllChecked(false);
            if (StringUtils.isEmpty(playUrl) && !videoPlayer.getIsPlaying()) {
                videoAdapter.setItemChecked(0, true);
                recyclerView.postDelayed(()->{
                    playFirstVideo();
                }, 500);
            }
        } else {
            videoPlayer.setVideoInfo(null);
        }
    }

    /**
     * Plays the first item's video_url; the name is the current thread's running time in
     * milliseconds, as in onEventSelected.
     */
    private void playFirstVideo() {
        playVideo((String) videoAdapter.getData().get(0).get("video_url")
                , String.valueOf(SystemClock.currentThreadTimeMillis()));
    }

    /**
     * On success hides the empty layout and looks up the alarm and tried flags anywhere in the
     * nested result map; each counts as true only when its value is the integer 1, and it must be
     * an integer for the cast. hasAlarm keeps its previous value when the alarm key is absent. A
     * failed request shows the empty layout in its request-failed state.
     */
    private void handleAlarmStatus(ApiResponse response, ResultCode result) {
        boolean hasTriedAlarm = false;
        if (result == ResultCode.SUCCESS) {
            viewHelper.setVisible(R.id.emptyLayout, false);
            if (NestedMapSearcher.findValue(response.getResultMap(), "alarm") != null)
                hasAlarm = 1 == (int) NestedMapSearcher.findValue(response.getResultMap(), "alarm");
            if (NestedMapSearcher.findValue(response.getResultMap(), "tried") != null)
                hasTriedAlarm = 1 == (int) NestedMapSearcher.findValue(response.getResultMap(), "tried");
            if (hasAlarm) {
                showAlarmContent(true, hasTriedAlarm);
            } else {
                showAlarmContent(false, hasTriedAlarm);
            }
        } else {
            viewHelper.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewHelper.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.REQ_FAIL);
        }
    }

    /**
     * Opens the date picker at the current date by splitting selectedDate, which must be in
     * yyyy-MM-dd form, into year, month and day integers; the device id is passed only when a
     * camera is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_date) {
            datePicker.show();
            String[] date = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]),
                    Integer.valueOf(date[2]));
            if (camera != null)
                datePicker.setDeviceId(camera.getCameraId());
        }
    }

    /**
     * Releases the download binding if still held, and stops the player only when it is playing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBound && getActivity() != null) {
            getActivity().unbindService(downloadConnection);
            isBound = false;
        }
        if (videoPlayer != null && videoPlayer.getIsPlaying()) {
            videoPlayer.onVideoPause();
            videoPlayer.onVideoStop();
        }
    }

    /**
     * The pause is posted on the player to run 100 ms later rather than at once.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.postDelayed(this::pausePlayer, 100);
    }

    private void pausePlayer() {
        videoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("AlarmMsgFragment", "onResume");
        if (videoPlayer != null) {
            videoPlayer.onVideoContinuePlay();
        }
    }

    /**
     * Re-applies the last PlayInfo to the player when the player is idle and a url is set.
     */
    @Override
    protected void refreshData() {
        Logger.debug("AlarmMsgFragment", "layoutVisiable");
        if (videoPlayer != null && !videoPlayer.getIsPlaying()) {
            if (playInfo != null && !StringUtils.isEmpty(playInfo.getUrl())) {
                videoPlayer.setPlayer(playInfo, false, false);
            }
        }
    }

    /**
     * With open true, creates the PlayInfo that playVideo needs, shows the player layout, hides
     * the web view and its progress bar, then plays any url given in the intent. With open false,
     * shows the web view with the alarm page, passing the camera's unread count ("0" when empty),
     * the camera, page type 0 and the device id and type.
     */
    public void showAlarmContent(boolean open, boolean hasOpened) {
        if (open) {
            playInfo = new PlayInfo();
            viewHelper.setVisible(R.id.EventLayout, true);
            viewHelper.setVisible(R.id.EventWV, false);
            viewHelper.setVisible(R.id.Event_PB, false);
            if (!StringUtils.isEmpty(playUrl))
                playVideo(playUrl, videoName);
        } else {
            viewHelper.setVisible(R.id.EventLayout, false);
            viewHelper.setVisible(R.id.EventWV, true);
            viewHelper.setVisible(R.id.Event_PB, true);
            CustomWebView eventWV = (CustomWebView) viewHelper.getView(R.id.EventWV);
            eventWV.setOnWebViewListener((BaseActivity) getActivity(), this);
            String count = camera.getNoReadAlarmCount();
            String unReadCount = StringUtils.isEmpty(count) ? "0" : count;
            eventWV.loadUrl(ControlApi.getInstance().alarmPageUrl + "0");//云警页
            eventWV.setAlarmCount(unReadCount);
            eventWV.setCamera(camera);
            eventWV.setPageType(Integer.valueOf("0"));
            eventWV.setDeviceId(camera.getCameraId());
            eventWV.setDeviceType(camera.getDeviceType());
        }
    }

    /**
     * Sets up replay of a url only when playInfo exists and nothing is playing, so a selection
     * during playback is ignored; the video id is always 0, and the player's current mute state is
     * re-applied after setup.
     */
    public void playVideo(String videoUrl, String videoName) {
        if (playInfo != null && !videoPlayer.getIsPlaying()) {
            playInfo.setPlayType(RecordMode.REPLAY_TYPE);
            playInfo.setUrl(videoUrl);
            playInfo.setVideoName(videoName);
            playInfo.setCameraId(camera.getCameraId());
            playInfo.setVideoID(0);
            if (videoPlayer != null) {
                videoPlayer.setPlayer(playInfo, false, false);
                videoPlayer.setMute(videoPlayer.isMute(), videoPlayer.devicePwd);
            }
        }
    }

    /**
     * A tapped list item plays its video_url, named with the thread time as in playFirstVideo.
     */
    @Override
    public void onEventSelected(Map<String, Object> video) {
        playVideo((String) video.get("video_url"), String.valueOf(SystemClock.currentThreadTimeMillis()));
    }

    @Override
    public void onAllSelected() {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onTitleReceived(WebView webView, String url) {
        // The second argument is set as the activity title only when the host is an
        // EventMessageActivity.
        EventMessageActivity activity = getActivity() instanceof EventMessageActivity ? (EventMessageActivity) getActivity() : null;
        if (activity != null) {
            activity.setTitle(url);
        }
    }

    /**
     * Stores the picked date as year-month-day and reloads the list for that day, keeping the
     * chosen type: I9MAX devices take the code from i9AlarmTypes, others from alarmTypes, both
     * indexed by selectedType.
     */
    @Override
    public void onDateSelected(String year, String month, String day) {
        selectedDate = year + "-" + month + "-" + day;
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        listConfig.setParams(ControlApi.getInstance().buildRangeParams(camera.getCameraId(), DeviceType.isI9MAX(camera.getDeviceType())?i9AlarmTypes[selectedType]:alarmTypes[selectedType], String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")),
                String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        recyclerView.changeData(listConfig);
    }

    /**
     * While the page loads, the progress bar is shown from 0, driven by onPageProgressChanged out
     * of 100, and hidden on finish or error.
     */
    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        viewHelper.setVisible(R.id.Event_PB, true);
        viewHelper.setProgress(R.id.Event_PB, 0);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Event_PB, false);
    }

    @Override
    public void onPageLoadError(WebView view, String url) {
        viewHelper.setVisible(R.id.Event_PB, false);
    }

    @Override
    public void onPageProgressChanged(WebView view, int newProgress) {
        viewHelper.setProgress(R.id.Event_PB, newProgress, 100);
    }

    /**
     * Reacts by task id: a network failure shows a toast and drops the download binding, a network
     * recovery re-requests the status and refreshes the list, and pay_succ re-requests only the
     * status.
     */
    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if ("NetWorkStateFail".equals(response.getTaskId())) {
            showToast(getString(R.string.network_error));
            if (isBound) {
                getActivity().unbindService(downloadConnection);
                isBound = false;
            }
        } else if ("NetWorkStateSucc".equals(response.getTaskId())) {
            loadAlarmStatus();
            recyclerView.setRefresh();
        } else if ("pay_succ".equals(response.getTaskId())){
            loadAlarmStatus();
        }
    }

    /**
     * Full screen removes the 16:9 ratio and pins the player's bottom to the parent; leaving it
     * restores the ratio and unsets that constraint. The host must be a BaseActivity, whose NavBar
     * is hidden while full screen.
     */
    @Override
    public void onScreenChange(boolean isFullScreen) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        params.dimensionRatio = isFullScreen ? null : "16:9";
        params.bottomToBottom = isFullScreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        ((BaseActivity) getActivity()).viewHelper.setVisible(R.id.NavBar, !isFullScreen);
    }


    /**
     * Every callback from here on except onItemSelected and onVideoPlayerClick is empty.
     */
    @Override
    public void onPlaying() {

    }

    @Override
    public void onLoading() {

    }

    public void onPlayStatus(int progress) {

    }

    @Override
    public void onProgress(PlaybackProgress playbackProgress) {

    }

    @Override
    public void onFpsChange(int width, int height) {

    }

    @Override
    public void onMuteChange(boolean isMute) {

    }

    @Override
    public void onRadioSelected(int position) {

    }

    @Override
    public void onVideoError(int time) {

    }

    public void onPlayTimeout() {

    }

    @Override
    public void onRecordStatus(int errorCode, String message) {

    }

    @Override
    public void onUploadImage(String errorCode, String message) {

    }

    /**
     * Stores the spinner position and reloads the list for the selected day filtered by the
     * matching type code; position 1 sends MOVE, for example. The position must lie within the
     * table chosen for the device type.
     */
    @Override
    public void onItemSelected(String name, int type) {
        selectedType = type;
        listConfig.setParams(ControlApi.getInstance().buildRangeParams(camera.getCameraId(), DeviceType.isI9MAX(camera.getDeviceType())?i9AlarmTypes[selectedType]:alarmTypes[selectedType], String.valueOf(DateUtils.toTimestamp(selectedDate + " 00:00:00")),
                String.valueOf(DateUtils.toTimestamp(selectedDate + " 23:59:59"))));
        recyclerView.changeData(listConfig);
    }

    @Override
    public void onFlingCtrl(int direction) {

    }

    @Override
    public void onFileChooserShown() {

    }

    /**
     * The download button first saves a screenshot named after the video as a .jpg in the movies
     * directory, then binds the download service for the same url and name.
     */
    @Override
    public void onVideoPlayerClick(View view) {
        if (view.getId() == R.id.VideoPlayer_download) {
            if (!isDownloading) {
                videoPlayer.screenshot(null, FileUtils.getDirectory(Environment.DIRECTORY_MOVIES) + File.separator + playInfo.getVideoName() + ".jpg",false);
                startDownload(playInfo.getUrl(), playInfo.getVideoName());
            } else {
                showToast(getString(R.string.down_loading));
            }
        }
    }
}
