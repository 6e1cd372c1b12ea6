package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MessageAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.ui.activity.EventMessageActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LockRecordActivity;
import com.welnetra.common.ui.activity.LogRecordActivity;
import com.welnetra.common.ui.activity.MsgSettingActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * The message tab of the home screen: paged message list, clear-all from the nav bar, and the
 * unread dot on the bottom navigation.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, MessageAdapter.OnMessageClickListener {
    protected CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recordList;
    private ListConfig listRequest;
    private MessageAdapter adapter;

    private void initMessageList() {
        listRequest = new ListConfig();
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA3);
        listRequest.setUrl(ControlApi.getInstance().messageListUrl);
        // All four arguments are null, so the list is requested without a device or time filter.
        listRequest.setParams(ControlApi.getInstance().buildRangeParams(null, null, null, null));
        // Message rows are read from the "videos" key of the response, not "data".
        listRequest.setDataKey("videos");
        listRequest.setTag("MessageFragment");
        listRequest.setPageKey("page");
        adapter = new MessageAdapter(getActivity());
        adapter.setListener(this);
        listRequest.setResultListener(response -> handleMessageList(response));
        showLoading();
        recordList.loadData(listRequest, adapter);
    }

    private void handleUnreadResult(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, code -> updateUnreadDot(response, code));
    }

    private void handleMessageList(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, code -> onMessageLoaded(code));
    }

    /**
     * The result code is ignored: after every load, successful or not, the unread count is queried
     * again and the loading view is closed.
     */
    private void onMessageLoaded(FrameConfig.ResultCode code) {
        requestUnread();
         dismissLoading();
    }

    private void onMessagesCleared(FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        if (code == FrameConfig.ResultCode.SUCCESS){
            // After a successful clear the list reloads, the dot is hidden, and a "record_fail"
            // event is posted through BaseContext for other listeners.
            recordList.setRefresh();
            // Casts the host to HomeActivity; this fragment must be hosted there or the cast
            // throws.
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).bottomNav.setVisDot(false);
            }
            ApiResponse response = new ApiResponse();
            response.setTaskId("record_fail");
            BaseContext.instance.postEvent(response);
        } else {
            Logger.error(code.getMessage());
        }
    }

    private void updateUnreadDot(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS){
            Map unreadMap = MapUtils.getMap(response.getResultMap(), "data");
            // The dot is only hidden when the count is 0; any other count leaves it as it is.
            // "unread" must be an Integer, since a missing value fails on unboxing.
            if (((Integer)unreadMap.get("unread")) == 0) {
                if (getActivity() != null) {
                    ((HomeActivity)getActivity()).bottomNav.setVisDot(false);
                }
            }
        } else {
            Logger.error(code.getMessage());
        }
    }

    private void handleClearRecord(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, code -> onMessagesCleared(code));
    }

    private void sendReadStatus(String deviceID){
        // The result is passed on with an empty handler, so a failed read mark goes unnoticed.
        ControlApi.getInstance().markMessagesRead("MessageFragment", deviceID, response -> ControlApi.getInstance().dispatchResult(response, code -> {}));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    protected void initData() {

    }

    @Override
    protected void initView() {
        if (getActivity() != null) {
            ((HomeActivity)getActivity()).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon("", R.drawable.selector_setting_opera_black, getString(R.string.main_nav_message));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        recordList = viewHelper.getView(R.id.recycle_view);
        initMessageList();
    }

    public void requestUnread() {
        ControlApi.getInstance().queryUnreadCount("MessageFragment", response -> handleUnreadResult(response));
    }

    public void clearMessages(){
        DialogManager.getInstance().showLoading(getActivity());
        // The device id is null here, while sendReadStatus passes a single device.
        ControlApi.getInstance().markMessagesRead("MessageFragment", null, response -> handleClearRecord(response));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_TEXT) {
            clearMessages();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST){
            getActivity().startActivity(new Intent(getActivity(), MsgSettingActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode){
            return;
        }
        switch (requestCode) {
            // Request code 1 is used by every screen opened from a message; returning with
            // RESULT_OK reloads the list.
            case 1:
                if (recordList != null){
                    recordList.setRefresh();
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab is shown again, the light status bar is restored and the list reloads.
        if (!hidden) {
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (recordList != null){
                recordList.setRefresh();
            }
        }
    }

    @Override
    public void onMessageClick(Map<String, Object> item, String deviceName) {
        // Skips rapid repeat taps so one message does not open two screens.
        if (TimeUtil.isFastClick()) {
            return;
        }

        CameraInfo bean = new CameraInfo();
        // device_id fills both the camera id and the child device id, which rangeParams in
        // LockRecordFragment falls back on.
        bean.setCameraId((String) item.get("device_id"));
        bean.setChildDeviceId((String) item.get("device_id"));
        bean.setGatewayId((String) item.get("gateway_id"));
        bean.setTypeId((String) item.get("device_type"));
        String type = (String) item.get("device_type");
        Logger.info("点击消息列表下属：deviceId=" + (String) item.get("device_id")
                + ", deviceType=" + (String) item.get("device_type")
                + ", Map<String, Object>=" + item.toString());
        bean.setChildDeviceType(DeviceType.getDeviceType(type));
        // UNLOCK and MSG items go to a device-specific screen; every other type opens the event
        // screen below.
        if ("UNLOCK".equals(item.get("type")) ||
                "MSG".equals(item.get("type"))) {
            // Gateway child devices are marked read here before SensorActivity opens, with the
            // whole item passed along; this branch is not started for a result.
            if (DeviceType.isGatewayChildDevice(bean.getDeviceType())) {
                sendReadStatus(bean.getCameraId());
                Intent tent = new Intent();
                tent.setClass(getActivity(), SensorActivity.class);
                tent.putExtra("intent_bean", bean);
                tent.putExtra("DEVICE_ITEM", (Serializable) item);
                startActivity(tent);
            } else if (type != null && (type.equals("WP1") || DeviceType.isRadarSensor(DeviceType.getDeviceType(type)))) {
                Intent intent = new Intent(getActivity(), LogRecordActivity.class);
                intent.putExtra("intent_bean", bean);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(getActivity(), LockRecordActivity.class);
                intent.putExtra("intent_bean", bean);
                // "status" must hold an Integer; a missing value fails on unboxing.
                intent.putExtra("intent_int", (int) item.get("status"));
                intent.putExtra("intent_string", (String) item.get("type"));
                startActivityForResult(intent, 1);
            }
            return;
        }

        Intent intent = new Intent(getActivity(), EventMessageActivity.class);
        intent.putExtra("intent_bean", bean);
        intent.putExtra("SEL_DATE", deviceName);
        intent.putExtra("VIDEO_ID", String.valueOf(item.get("id")));
        intent.putExtra("intent_string", (String) item.get("video_url"));
        // currentThreadTimeMillis is the CPU time of the calling thread, not wall clock time.
        intent.putExtra("video_name", String.valueOf(SystemClock.currentThreadTimeMillis()));
        intent.putExtra("intent_int", (int) item.get("status"));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        Logger.debug("接收广播"+response.getTaskId());
        // Network state broadcasts are only logged; any other event shows the loading dialog and
        // reloads the list.
        if ("NetWorkStateSucc".equals(response.getTaskId())){
            Logger.error("NET_WORK_STATE_SUCCES");
        } else if ("NetWorkStateFail".equals(response.getTaskId())){
            Logger.error("NET_WORK_STATE_FAIL");
        } else {
            DialogManager.getInstance().showLoading(getActivity());
            recordList.setRefresh();
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // recordList is null until initView has run.
        if (recordList != null){
            recordList.setRefresh();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
