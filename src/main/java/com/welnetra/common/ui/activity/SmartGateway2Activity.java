/*
 * Gateway home screen for the device bean from the intent. It shows online state, counts of key
 * devices and managed sub-devices, and a paginated event log grouped by day. Views are found in
 * initView and wired in initData, so initView must run first. initView reads the device, so
 * initParams must run before it. Each resume auto-refreshes the log (page 1), clears the bean's
 * child-device fields and, when online, queries both counts. Log pages are merged into one
 * adapter, and header rows are inserted wherever the day changes. An empty first page swaps in an
 * empty-state adapter instead.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChatTextAdapter;
import com.welnetra.common.adapter.EmptyStateAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 描述：智能网关界面
 */

public class SmartGateway2Activity extends BaseActivity {

    private CommonNavBar navBar;
    private TextView speakView, messageView;
    private CameraInfo device;
    private RefreshLayout refreshLayout;
    private RelativeLayout keySetLayout, deviceManageLayout;
    private RecyclerView recyclerView;

    /**
     * Holds the merged log rows. Each row map carries "mIsHead": "1" for a day header row and "2"
     * for a log entry row.
     */
    private ChatTextAdapter logAdapter;
    /**
     * 1-based log page. Refresh resets it to 1 and load-more increments it before requesting.
     * onLogLoaded reads it to pick which gesture to finish and whether to start the list afresh.
     */
    private int pageNum = 1;

    /**
     * Written by both count handlers, so it holds whichever count reply arrived last.
     */
    private List<Map<String, String>> deviceList;

    //设备在线
    private boolean isDeviceOnline() {
        // Online means the online string equals "1". A null device, or any other value, gives
        // false and shows an offline toast, so callers can use this as a guard that also tells the
        // user why.
        if (null != device && !TextUtils.isEmpty(device.getOnline()) && device.getOnline().equals("1")) {
            return true;
        } else {
            ToastUtils.show("设备已离线，请检查网络连接");
            return false;
        }
    }

    //网络是否可用
    private boolean isNetworkAvailable() {
        // Returns false after toasting when the phone has no network, so a single check both
        // blocks the action and informs the user.
        if (NetworkUtil.isNetworkAvailable(this)) {
            return true;
        } else {
            ToastUtils.show("手机网络已断开，请检查你的网络设置");
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway2;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // Must run before initView, which dereferences device.
        device = (CameraInfo) this.getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {
        speakView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        keySetLayout.setOnClickListener(this);
        deviceManageLayout.setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // There are three nav bar variants. A shared device gets a delete icon, a shared home or a
        // one-key device gets a settings icon, and other devices get settings plus add.
        // onNavBarClick treats RIGHT_FIRST as delete for shared devices and as settings otherwise,
        // and RIGHT_SECOND as the sensor picker.
        if (device.getIsShare()) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back,  R.drawable.big_list_icon_delete_n, null != device ? device.getCameraName() : "");
        } else if (AccountManager.getInstance().isShareHome() || device.getDeviceType() == DeviceType.OneKey) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, null != device ? device.getCameraName() : "");
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, R.drawable.select_add, null != device ? device.getCameraName() : "");
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);

        refreshLayout = (RefreshLayout) viewHelper.getView(R.id.root_view);
        ImageView gatewayImage = (ImageView) viewHelper.getView(R.id.iv_device_image);
        LinearLayout gatewayLLArea1 = (LinearLayout) viewHelper.getView(R.id.ll_function_area1);
        LinearLayout gatewayLLArea2 = (LinearLayout) viewHelper.getView(R.id.ll_function_area2);
        speakView = (TextView) viewHelper.getView(R.id.tv_speak);
        messageView = (TextView) viewHelper.getView(R.id.tv_message);
        keySetLayout = (RelativeLayout) viewHelper.getView(R.id.tv_key_set_lay);
        deviceManageLayout = (RelativeLayout) viewHelper.getView(R.id.tv_device_manage_lay);
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycle_view);

        String online = device.getOnline();
        // Online "1" shows the device image and hides the offline text. Any other value, null
        // included, does the reverse and disables both function areas.
        viewHelper.setGone(R.id.iv_device_image, !"1".equals(online));
        viewHelper.setGone(R.id.offline_tv, "1".equals(online));
        viewHelper.setEnabled(R.id.ll_function_area1, "1".equals(online));
        viewHelper.setEnabled(R.id.ll_function_area2, "1".equals(online));

        viewHelper.setOnClickListener(R.id.more_tv, this);
    }

    private void setRefreshListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh always restarts from page 1. onLogLoaded then clears the old
                // rows when it builds the first header.
                pageNum = 1;
                loadLogs();
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Incremented before the request, so onLogLoaded sees the new page number and
                // finishes load-more rather than refresh.
                pageNum++;
                loadLogs();
            }
        });
    }

    private void initRecyclerView() {
        setRefreshListeners();

        logAdapter = new ChatTextAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int type) {
                // View type 1 inflates the day header layout, and every other type inflates the
                // log entry layout.
                return 1 == type ? R.layout.device_log_header_view : R.layout.device_log_content_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                // Parses the row's "mIsHead" string. onLogLoaded sets it on every row it adds,
                // giving 1 for headers and 2 for entries.
                return Integer.valueOf((String) item.get("mIsHead"));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(logAdapter);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_SECOND) {
            Intent intent = new Intent(this, SelectSensorActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Repeated taps within the fast-click window are ignored, so only one dialog or
            // settings screen opens.
            if (TimeUtil.isFastClick()) return;

            if (device.getIsShare()){
                DialogManager.getInstance().showMessage(
                        this,
                        getResources().getString(R.string.camera_delete_text),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure),Boolean.FALSE,
                        this::onDeleteConfirm);
            }else {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean",device);
                startActivityForResult(intent,100);
            }
        }
    }

    private void onDeleteConfirm(DialogManager.ButtonPosition buttonPosition){
        // Only the right (confirm) button deletes the share. Cancel just closes the dialog.
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            deleteInvite();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_speak) {
            // Network is checked first. Because of the short-circuit, the device-offline toast
            // appears only when the phone itself is connected.
            if (!isNetworkAvailable() || !isDeviceOnline()) {
                return;
            } else {
                // One-key devices open the doorbell intercom screen, and all other types open the
                // call screen.
                if (device.getDeviceType() == DeviceType.OneKey) {
                    startDoorbellActivity();
                } else {
                    startCallActivity();
                }
            }
        } else if (view.getId() == R.id.tv_message) {
            if (!isNetworkAvailable() || !isDeviceOnline()) {
                return;
            } else {
                Intent intent = new Intent(this, VoiceMessageActivity.class);
                intent.putExtra("intent_string", device);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.tv_key_set_lay) {
            Intent intent = new Intent(this, SmartGatewayKeysActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_device_manage_lay) {
            Intent intent = new Intent(this, SmartGatewayListActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (view.getId() == R.id.more_tv) {
            Intent intent = new Intent(this, DeviceLogsActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    private void startCallActivity() {
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("intent_device_Id", device.getCameraId());
        intent.putExtra("intent_device_name", device.getCameraName());
        intent.putExtra("DEVICE_TYPE", device.getDeviceType().getDeviceTAG());
        intent.putExtra("intent_string", "CALL");
        // Starts the call screen in a new task and keeps it out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * 跳转到一键门铃界面
     */
    private void startDoorbellActivity() {
        Intent intent = new Intent(this, IntercomActivity.class);
        intent.putExtra("intent_bean", device);
        intent.putExtra("intent_string", "DOORBELL");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Triggers the refresh listener, which resets pageNum to 1 and reloads the log.
        refreshLayout.autoRefresh();
        if (null != device){
            /*清除子设备ID和类型*/
            device.setChildDeviceId("");
            // Clears the child-device id (to empty) and type (to null) on the shared bean before
            // any screen opened from here receives it.
            device.setChildDeviceType(null);
        }
        // The count queries are skipped when the device is offline, and isDeviceOnline shows the
        // offline toast instead.
        if (isDeviceOnline()) {
            queryKeySetCount(device.getCameraId());
            queryDeviceManageCount(device.getCameraId());
        }
    }

    public void deleteInvite() {
        showLoading();
        // The loading indicator started here is dismissed in onDeleteResult, whatever the outcome.
        ControlApi.getInstance().deleteShare("delInvite", device.getCameraId(), "", this::handleDeleteInviteResponse);
    }

    private void handleDeleteInviteResponse(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, this::onDeleteResult);
    }

    private void onDeleteResult(ResultCode resultCode){
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Tells the caller the shared device was removed before this screen closes. On failure
            // the screen stays open and toasts the message.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    public void queryDeviceManageCount(String deviceID) {
        ControlApi.getInstance().queryGatewaySubDevices("SmartGatewayActivity", deviceID, this::handleDeviceManageResponse);
    }

    private void handleDeviceManageResponse(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, resultCode -> updateDeviceManageCount(response, resultCode));
    }

    private void updateDeviceManageCount(ApiResponse response, ResultCode resultCode){
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            deviceList = MapUtils.getList(response.getResultMap(), "data");
            // The label is the list size followed by the unit suffix. For example, 3 sub-devices
            // show as "3个".
            viewHelper.setText(R.id.tv_device_manage_num, deviceList.size() + "个");
        } else {
            showToast(resultCode.getMessage());
        }
    }

    public void queryKeySetCount(String deviceId) {
        ControlApi.getInstance().querySubDevices("SmartGatewayActivity", deviceId, this::handleKeySetResponse);
    }

    private void handleKeySetResponse(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, resultCode -> updateKeySetCount(response, resultCode));
    }

    private void updateKeySetCount(ApiResponse response, ResultCode resultCode){
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            deviceList = MapUtils.getList(response.getResultMap(), "data");
            // Same pattern as the sub-device count, but from querySubDevices and written to the
            // key-set label.
            viewHelper.setText(R.id.tv_key_set_num, deviceList.size() + "个");
        } else {
            showToast(resultCode.getMessage());
        }
    }

    protected void loadLogs() {
        ControlApi.getInstance().queryGatewayDevices("SmartGatewayActivity", device.getCameraId(), pageNum, this::handleLogResponse);
    }

    private void handleLogResponse(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, resultCode -> onLogLoaded(response, resultCode));
    }

    private void onLogLoaded(ApiResponse response, ResultCode resultCode){
        // Ends whichever gesture started this load. Page 1 came from a refresh, and later pages
        // came from load-more.
        if(pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> currentList = MapUtils.getList(response.getResultMap(), "data");
            // An empty first page replaces the list with an EmptyStateAdapter holding one
            // NO_LIST_DATA2 item. It also clears the log rows and disables load-more. An empty
            // later page falls to the next branch, adds nothing and leaves load-more on.
            if(pageNum == 1 && (null == currentList || currentList.isEmpty())) {
                RecyclerAdapter<Map<String, Object>> adapter = new EmptyStateAdapter(this);
                Map<String, Object> item = new Hashtable<>();
                item.put("Type", EmptyLayout.EmptyType.NO_LIST_DATA2);
                List<Map<String, Object>> list = new ArrayList<>();
                list.add(item);
                adapter.setData(list);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                logAdapter.clearData();
                refreshLayout.setEnableLoadMore(false);
            } else if (null != currentList) {
                // Puts the log adapter back if the empty-state adapter had been shown by an
                // earlier empty refresh.
                if (recyclerView.getAdapter() != logAdapter) {
                    recyclerView.setAdapter(logAdapter);
                }
                refreshLayout.setEnableLoadMore(true);
                List<Map<String, Object>> dataList = new ArrayList<>();
                for (int i = 0; i < currentList.size(); i++) {
                    Map<String, Object> tempMap = currentList.get(i);
                    // Each entry from the response is tagged as a content row in place, in the
                    // response's own map.
                    tempMap.put("mIsHead", "2");
                    // The first row of page 1 clears the old rows and always gets a header dated
                    // from its own create_time.
                    if (1== pageNum && i == 0) {
                        logAdapter.clearData();
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("create_time", currentList.get(i).get("create_time"));
                        hashMap.put("mIsHead", "1");
                        dataList.add(hashMap);
                    } else if (i == 0) {
                        // The first row of a later page is compared with the last row already
                        // shown, header or entry, since both carry create_time. This relies on the
                        // adapter already holding rows from earlier pages. A header is added only
                        // when the day differs.
                        Map<String, Object> lastMessageMap = logAdapter.getData().get(logAdapter.getData().size() - 1);
                        if (!DateUtils.format((String) tempMap.get("create_time"), "yyyy-MM-dd").equals(DateUtils.format((String) lastMessageMap.get("create_time"), "yyyy-MM-dd"))) {
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("create_time", tempMap.get("create_time"));
                            hashMap.put("mIsHead", "1");
                            dataList.add(hashMap);
                        }
                    } else if (!DateUtils.format((String) tempMap.get("create_time"), "yyyy-MM-dd").equals(DateUtils.format((String) currentList.get(i - 1).get("create_time"), "yyyy-MM-dd"))) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("create_time", currentList.get(i).get("create_time"));
                        hashMap.put("mIsHead", "1");
                        dataList.add(hashMap);
                    }
                    dataList.add(tempMap);
                }
                // Rows are appended rather than replaced. The only clearing happens at the first
                // row of page 1 above.
                logAdapter.addData(dataList);
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // Whenever the base class reports a successful network connection, the log is reloaded
        // from page 1 through the refresh listener.
        if (NetResultType.NET_CONNECT_SUCCESS == response.getNetResultType()) {
            refreshLayout.autoRefresh();
        }
    }
}
