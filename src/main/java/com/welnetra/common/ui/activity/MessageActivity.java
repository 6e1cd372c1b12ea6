package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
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
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * Paged message list with pull to refresh. The nav bar text button runs markAllRead, and tapping a
 * message opens a detail screen chosen by its type and device type.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, MessageAdapter.OnMessageClickListener {
    protected CommonNavBar navBar;
    private MessageAdapter adapter;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;

    @Override
    protected void initData() {

    }
    private void handleNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            markAllRead();
        }else if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.all_look),getString(R.string.main_nav_message));
        navBar.setOnNavBarClick((position) -> {
            handleNavBarClick(position);
        });
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        initList();
    }

    private void initList() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().queryUrl);
        listConfig.setParams(ControlApi.getInstance().buildRangeParams(null,null,null,null));
        // "videos" is the key of the list in the response and "page" is the paging parameter. Both
        // must match the server's field names.
        listConfig.setDataKey("videos");
        listConfig.setTag("MessageFragment");
        listConfig.setPageKey("page");
        adapter = new MessageAdapter(this);
        adapter.setListener(this);
        listConfig.setResultListener(result -> onListResponse(result));
        recyclerView.loadData(listConfig, adapter);
    }

    private void onListResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result, resultCode ->  onListLoaded(resultCode));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }
    public void markAllRead() {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().queryUnreadCount("MessageFragment", result -> onMarkAllReadResponse(result));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every detail screen is started with request code 1, so only an OK return from one of
        // them refreshes here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            if (recyclerView != null) {
                recyclerView.setRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the loader and reloads the list, and onListLoaded hides the loader.
        // onActivityResult runs before onResume, so an OK return reloads twice.
        showLoading();
        if (recyclerView != null) {
            recyclerView.setRefresh();
        }

    }

    @Override
    public void onDateReturn(ApiResponse result) {
        super.onDateReturn(result);
        Logger.debug("接收广播" + result.getTaskId());
        // Network state events are only logged. Any other event shows the loader and reloads the
        // list.
        if ("NetWorkStateSucc".equals(result.getTaskId())) {
            Logger.error("NET_WORK_STATE_SUCCES");
        } else if ("NetWorkStateFail".equals(result.getTaskId())) {
            Logger.error("NET_WORK_STATE_FAIL");
        } else {
            DialogManager.getInstance().showLoading(this);
            recyclerView.setRefresh();
        }
    }

    /**
     * 查询未读消息数
     */
    public void loadUnreadCount() {
        ControlApi.getInstance().queryUnreadCount("MessageFragment", result -> ControlApi.getInstance().dispatchResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                ((Integer) MapUtils.getMap(result.getResultMap(), "data").get("unread")).intValue();
            } else {
                Logger.error(resultCode.getMessage());
            }
        }));
    }
    private void onMarkAllReadResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result, resultCode ->  onMarkAllReadResult(resultCode));
    }

    private void onMarkAllReadResult(ResultCode resultCode) {
        // The dialog is closed on both outcomes, and only success refreshes the list and posts the
        // "record_fail" event.
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            recyclerView.setRefresh();
            ApiResponse result = new ApiResponse<>();
            result.setTaskId("record_fail");
            BaseContext.instance.postEvent(result);
        } else {
            Logger.error(resultCode.getMessage());
        }
    }

    private void markDeviceRead(String deviceId) {
        ControlApi.getInstance().markMessagesRead("MessageFragment", deviceId, result -> ControlApi.getInstance().dispatchResult(result, resultCode -> {}));
    }

    private void onListLoaded(ResultCode resultCode) {
        // Every list load, successful or not, also queries the unread count and then hides the
        // loader.
        loadUnreadCount();
        dismissLoading();
    }

    @Override
    public void onMessageClick(Map<String, Object> map,String date) {
        // The isFastClick guard stops a double tap from opening two detail screens.
        if (TimeUtil.isFastClick()) {
            return;
        }
        CameraInfo info = new CameraInfo();
        info.setCameraId((String)map.get("device_id"));
        // device_id is used as both the camera id and the child device id.
        info.setChildDeviceId((String)map.get("device_id"));
        info.setGatewayId((String)map.get("gateway_id"));
        info.setTypeId((String)map.get("device_type"));
        String device_type = (String) map.get("device_type");
        Logger.info("点击消息列表下属：deviceId=" + (String) map.get("device_id") +
                ", deviceType=" + (String) map.get("device_type") + ", Map<String, Object>=" + map.toString());
        info.setChildDeviceType(DeviceType.getDeviceType(device_type));
        // && binds tighter than ||, so this matches UNLOCK or MSG messages from gateway child
        // devices. That screen is started without request code 1, so only onResume refreshes after
        // it.
        if("UNLOCK".equals(map.get("type")) && DeviceType.isGatewayChildDevice(info.getDeviceType())||"MSG".equals(map.get("type")) && DeviceType.isGatewayChildDevice(info.getDeviceType()))
        {
            markDeviceRead(info.getCameraId());
            Intent sensorIntent = new Intent();
            sensorIntent.setClass(MessageActivity.this, SensorActivity.class);
            sensorIntent.putExtra("intent_bean", info);
            sensorIntent.putExtra("DEVICE_ITEM", (Serializable) map);
            startActivity(sensorIntent);
        }
        else if("UNLOCK".equals(map.get("type")) || "MSG".equals(map.get("type"))) {
            // WP1 and radar sensors use the log screen. Other UNLOCK/MSG devices use the lock
            // record screen, which needs an Integer "status"; a missing status throws on unboxing.
            if(device_type!=null && (device_type.equals("WP1") || DeviceType.isRadarSensor(DeviceType.getDeviceType(device_type)))) {
                Intent it = new Intent(MessageActivity.this, LogRecordActivity.class);
                it.putExtra("intent_bean", info);
                startActivityForResult(it, 1);
            }else {
                Intent it = new Intent(MessageActivity.this, LockRecordActivity.class);
                it.putExtra("intent_bean", info);
                it.putExtra("intent_int", (int) map.get("status"));
                it.putExtra("intent_string", (String) map.get("type"));
                startActivityForResult(it, 1);
            }
        } else {
            // Every other message type is opened as an event with its video URL and the selected
            // date.
            Intent it = new Intent(MessageActivity.this, EventMessageActivity.class);
            it.putExtra("intent_bean", info);
            it.putExtra("SEL_DATE", date);
            it.putExtra("VIDEO_ID", String.valueOf(map.get("id")));
            it.putExtra("intent_string", (String) map.get("video_url"));
            // currentThreadTimeMillis is the CPU time of the current thread, not wall-clock time.
            it.putExtra("video_name", String.valueOf(SystemClock.currentThreadTimeMillis()));
            it.putExtra("intent_int", (int) map.get("status"));
            startActivityForResult(it, 1);
        }
    }
}
