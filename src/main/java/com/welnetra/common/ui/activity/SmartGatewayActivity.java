/*
 * Shows one gateway or one-key scene device with its attached sub-devices, and routes taps to the
 * matching control screen. The CameraInfo bean read from "intent_bean" in initParams drives the
 * later steps. initView builds the nav bar and online badge from it, and initData picks the
 * one-key buttons or the sub-device list, then calls loadList. onItemClick writes the tapped
 * child's id, type and template onto that same bean before passing it on, and onResume clears
 * those child fields and refreshes the list. A shared device can be left through a dialog that
 * deletes the share and closes with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewayDeviceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

/**
 * 智能网关  (智能场景设备)
 */
public class SmartGatewayActivity extends BaseActivity implements GatewayDeviceAdapter.OnItemClickListener {

    private CommonNavBar navBar;
    private GatewayDeviceAdapter adapter;
    /**
     * Pull-to-refresh list of sub-devices. It is found in initView, loaded by loadList, and
     * refreshed on every onResume and on a reported network connection.
     */
    private UniversalRVWithPullToRefresh recycleView;
    /**
     * The gateway bean from the launching intent. It is replaced when the settings screen returns
     * OK, and onItemClick gives it child-device fields that onResume clears again.
     */
    private CameraInfo device;
    /**
     * Rebuilt on each loadList call; it carries the URL, the request params and the "data"/"page"
     * keys the list widget uses to read and page results.
     */
    private ListConfig listRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // Must run before initView, which dereferences device immediately for the share flag and
        // the online state.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening DeviceSettingsActivity from the nav bar, so
        // only that screen's OK result replaces the bean here. The title then falls back to an
        // empty string if no bean came back.
        if (resultCode == RESULT_OK && requestCode == 100) {
            device = (CameraInfo) data.getSerializableExtra("intent_bean");
            navBar.setTitle(device == null ? "" : device.getCameraName());
        }
    }

    @Override
    protected void initData() {
        // One-key devices get a fixed image and the button panel with its click handlers, and the
        // sub-device list is hidden. Every other type shows the gateway image and the list. The
        // views used here are the ones looked up in initView, so initView must have run first.
        if (device.getDeviceType() == DeviceType.OneKey) {
            deviceImage.setImageDrawable(getDrawable(R.drawable.pro_soc_sce_onekey));
            recycleView.setVisibility(View.GONE);
            functionArea1.setVisibility(View.VISIBLE);
            functionArea2.setVisibility(View.GONE);

            speakButton.setOnClickListener(this);
            messageButton.setOnClickListener(this);
            keySetButton.setOnClickListener(this);
            deviceManageButton.setOnClickListener(this);
        } else {
            deviceImage.setImageDrawable(getDrawable(R.drawable.pro_gateway_gw05));
            recycleView.setVisibility(View.VISIBLE);
            functionArea1.setVisibility(View.GONE);
            functionArea2.setVisibility(View.GONE);
        }
        loadList();
    }

    /**
     * View references filled in initView and read by initData and the click handlers.
     */
    private ImageView deviceImage;
    private TextView gatewayStatus;
    private LinearLayout functionArea1;
    private LinearLayout functionArea2;
    private TextView speakButton;
    private TextView messageButton;
    private TextView keySetButton;
    private TextView deviceManageButton;

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get back and delete icons, and RIGHT_FIRST on them opens the leave-share
        // dialog. Owners in a non-shared home also get an add icon unless the device is one-key,
        // which enables the RIGHT_SECOND sensor-selection path. Otherwise only back and settings
        // are shown.
        if (device.getIsShare()) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.big_list_icon_delete_n, device == null ? "" : device.getCameraName());
        } else {
            if (!AccountManager.getInstance().isShareHome() && DeviceType.OneKey != device.getDeviceType()) {
                navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, R.drawable.select_add, device == null ? "" : device.getCameraName());
            } else {
                navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, device == null ? "" : device.getCameraName());
            }
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);

        deviceImage = viewHelper.getView(R.id.iv_device_image);
        gatewayStatus = viewHelper.getView(R.id.tv_gateway_status);
        functionArea1 = viewHelper.getView(R.id.ll_function_area1);
        functionArea2 = viewHelper.getView(R.id.ll_function_area2);
        speakButton = viewHelper.getView(R.id.tv_speak);
        messageButton = viewHelper.getView(R.id.tv_message);
        keySetButton = viewHelper.getView(R.id.tv_key_set);
        deviceManageButton = viewHelper.getView(R.id.tv_device_manage);
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        // Online codes: "1" shows online and "2" shows sleep. Anything else, including null, shows
        // offline, each with its matching dot drawn to the left of the text.
        String online = device.getOnline();
        if ("1".equals(online)) {
            gatewayStatus.setText(getString(R.string.global_online));
            gatewayStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_online_dot), null, null, null);
        } else if ("2".equals(online)) {
            gatewayStatus.setText(getString(R.string.global_sleep));
            gatewayStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_sleep_dot), null, null, null);
        } else {
            gatewayStatus.setText(getString(R.string.global_offline));
            gatewayStatus.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_offline_dot), null, null, null);
        }
        gatewayStatus.setCompoundDrawablePadding(6);
    }

    /**
     * LEFT_FIRST closes the screen, and RIGHT_SECOND opens sensor selection for this gateway.
     * RIGHT_FIRST either confirms leaving a shared device or opens settings with request code 100,
     * whose result onActivityResult handles.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_SECOND) {
            Intent intent = new Intent(this, SelectSensorActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Taps that TimeUtil.isFastClick flags are dropped, so the dialog or the settings
            // screen is not opened twice by a quick double tap.
            if (TimeUtil.isFastClick()) {
                return;
            }
            if (device.getIsShare()) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure), false,
                        this::onLeaveConfirm);
            } else {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", device);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Only the code "1" passes. A sleeping device ("2"), an empty code or a null bean fails with a
     * toast, so callers can chain this check with a plain &&.
     */
    private boolean isDeviceOnline() {
        if (device == null || TextUtils.isEmpty(device.getOnline()) || !device.getOnline().equals("1")) {
            ToastUtils.show("设备已离线，请检查网络连接");
            return false;
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.show("手机网络已断开，请检查你的网络设置");
            return false;
        }
        return true;
    }


    /**
     * Reached after the user confirms in onLeaveConfirm. The loading indicator shown here stays up
     * until onDeleteResult dismisses it.
     */
    public void deleteInvite() {
        showLoading();
        ControlApi.getInstance().deleteShare("delInvite", device.getCameraId(), "", this::handleDeleteInvite);
    }

    private void handleDeleteInvite(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onDeleteResult);
    }

    /**
     * Requests the gateway's sub-device list by camera id, leaving the other two parameters empty,
     * and routes the adapter's item clicks back to this activity. The loading indicator shown here
     * is cleared in onLoadResult whatever the result code is. Each call builds a new config and
     * adapter, while onResume and onDateReturn reload through recycleView.setRefresh instead.
     */
    private void loadList() {
        listRequest = new ListConfig();
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listRequest.setUrl(ControlApi.getInstance().gatewayListUrl);
        listRequest.setParams(ControlApi.getInstance().buildGatewayTimeParams(device.getCameraId(), "", ""));
        listRequest.setDataKey("data");
        listRequest.setTag("SmartGatewayActivity");
        listRequest.setPageKey("page");
        adapter = new GatewayDeviceAdapter(this);
        adapter.setOnItemClickListener(this);
        listRequest.setResultListener(this::handleLoadResponse);
        showLoading();
        recycleView.loadData(listRequest, adapter, false);
    }

    private void handleLoadResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onLoadResult);
    }

    /**
     * Only the right-hand button deletes the share; the left one does nothing here.
     */
    private void onLeaveConfirm(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deleteInvite();
        }
    }

    /**
     * Only dismisses the loading indicator; the success branch takes no further action.
     */
    private void onLoadResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
        }
    }

    /**
     * On success the caller receives RESULT_OK and this screen closes. On failure the result
     * code's message is toasted and the screen stays open.
     */
    private void onDeleteResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(code.getMessage());
        }
    }


    /**
     * Passes the id, name, type tag and "CALL" as separate extras rather than the bean. NEW_TASK
     * together with EXCLUDE_FROM_RECENTS starts the call screen in a task that stays out of the
     * recents list.
     */
    private void startCallActivity() {
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("intent_device_Id", device.getCameraId());
        intent.putExtra("intent_device_name", device.getCameraName());
        intent.putExtra("DEVICE_TYPE", device.getDeviceType().getDeviceTAG());
        intent.putExtra("intent_string", "CALL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Unlike the call screen, the intercom screen receives the whole bean plus the "DOORBELL" mode
     * string.
     */
    private void startDoorbellActivity() {
        Intent intent = new Intent(this, IntercomActivity.class);
        intent.putExtra("intent_bean", device);
        intent.putExtra("intent_string", "DOORBELL");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The network is checked before the device state, so with no phone network only the
        // network toast appears. One-key devices open the doorbell intercom, and other types open
        // the call screen.
        if (v.getId() == R.id.tv_speak) {
            if (isNetworkAvailable() && isDeviceOnline()) {
                if (device.getDeviceType() == DeviceType.OneKey) {
                    startDoorbellActivity();
                } else {
                    startCallActivity();
                }
            }
        } else if (v.getId() == R.id.tv_message) {
            if (isNetworkAvailable() && isDeviceOnline()) {
                Intent intent = new Intent(this, VoiceMessageActivity.class);
                intent.putExtra("intent_string", device);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the child's DeviceType from the row's "device_type" string and records the child on
     * the shared gateway bean. Branch order decides the target: a non-empty template opens the web
     * page whatever the type. After that come switches, GC1, the I9P series, GCM, GRM, GSK6, F5P
     * and GCAC, and any other type falls through to SensorActivity. For example, a GC1 row with an
     * empty template reaches SmartSocketActivity, with the raw row passed as DEVICE_ITEM.
     */
    @Override
    public void onItemClick(Map<String, Object> data) {
        DeviceType deviceType = DeviceType.getDeviceType((String) data.get("device_type"));
        deviceType.setCameraName((String) data.get("device_name"));
        device.setChildDeviceId((String) data.get("device_id"));
        device.setChildDeviceType(deviceType);
        device.setTemplate((String) data.get("template"));
        device.setGatewayId(device.getCameraId());
        Intent intent = new Intent();
        if (!StringUtils.isEmpty(device.getTemplate())) {
            Intent browserIntent = new Intent(this, BrowserActivity.class);
            browserIntent.putExtra("intent_string", device.getTemplate());
            browserIntent.putExtra("intent_bean", device);
            browserIntent.putExtra("intent_device_Id", device.getChildDeviceId());
            startActivity(browserIntent);
        } else if (DeviceType.isSwitchDevice(DeviceType.getDeviceType((String) data.get("device_type")))) {
            intent.setClass(this, SmartSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(intent);
        } else if (DeviceType.GC1.getDeviceTAG().equals(data.get("device_type"))) {
            intent.setClass(this, SmartSocketActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(intent);
        } else if (DeviceType.isI9PSeries(DeviceType.getDeviceType((String) data.get("device_type")))) {
            Intent lockIntent = new Intent(this, LockDetailActivity.class);
            lockIntent.putExtra("intent_bean", device);
            lockIntent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(lockIntent);
        } else if (DeviceType.GCM.getDeviceTAG().equals(data.get("device_type"))) {
            Intent curtainIntent = new Intent(this, DoorCurtainActivity.class);
            curtainIntent.putExtra("intent_bean", device);
            curtainIntent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(curtainIntent);
        } else if (DeviceType.GRM.getDeviceTAG().equals(data.get("device_type"))) {
            Intent shutterIntent = new Intent(this, RollerShutterActivity.class);
            shutterIntent.putExtra("intent_bean", device);
            shutterIntent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(shutterIntent);
        } else if (DeviceType.GSK6.getDeviceTAG().equals(data.get("device_type"))) {
            intent.setClass(this, SmartMultiSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(intent);
        } else if (DeviceType.F5P.getDeviceTAG().equals(data.get("device_type"))) {
            MapUtils.toBean(data, CameraInfo.class);
            Intent deviceInfoIntent = new Intent(this, DeviceInfoActivity.class);
            // F5P rows get their own CameraInfo built from the row map instead of the gateway
            // bean.
            deviceInfoIntent.putExtra("intent_bean", MapUtils.toBean(data, CameraInfo.class));
            startActivity(deviceInfoIntent);
        } else if (DeviceType.GCAC.getDeviceTAG().equals(data.get("device_type"))) {
            Intent acIntent = new Intent(this, CenterACActivity.class);
            acIntent.putExtra("intent_bean", device);
            acIntent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(acIntent);
        } else  {
            intent.setClass(this, SensorActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("DEVICE_ITEM", (Serializable) data);
            startActivity(intent);
        }
    }

    /**
     * Clears the child id and type that onItemClick set, so the gateway bean again describes only
     * the gateway. The list is reloaded each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        recycleView.setRefresh();
        if (null != device) {
            device.setChildDeviceId("");
            device.setChildDeviceType(null);
        }
    }

    /**
     * Reloads the list when the base class reports a successful network connection event.
     */
    @Override
    public void onDateReturn(ApiResponse event) {
        super.onDateReturn(event);
        if (event.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            recycleView.setRefresh();
        }
    }
}
