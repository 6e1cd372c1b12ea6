/*
 * Shows a smart switch with one, two or three channels behind a camera gateway. The user can
 * toggle each channel, rename the channels of GK2 and GK3 models, and open the timing page on GK1.
 * The device type decides in initView which switch rows, divider lines and nav items are visible.
 * initData registers a push listener and queries custom names and current states. Every request
 * goes through ControlApi, and its response passes through dispatchResult to a handler that
 * dismisses the loading view and updates the nav checks, images or name labels. Positions 0 to 2
 * map to the keys switch_1 to switch_3 and index tvNameIds and imageIds alike.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 智能开关页面功能控制
 *
 */

public class SmartSwitchActivity
        extends BaseActivity
        implements
        NavView.NavCheckListener,
        WheelSelectDialog.WheelSelectListener {

    private NavView navView;
    private CommonNavBar navBar;
    /**
     * Device bean from "intent_bean". Its child device id addresses the switch in commands and
     * name requests, and its camera id routes state and control requests.
     */
    private CameraInfo deviceBean;
    private CommonDialogBuilder inputDialog;
    /**
     * Taken from the launching intent. It supplies device_name for the title and device_status,
     * which gates every toggle in onItemCheckChanged.
     */
    private Map<String, Object> deviceMap;
    private NotifyService.MessageListener messageListener;

    /**
     * Index of the name label being edited. It is set from the label's tag in onClick and read
     * again when the rename response arrives.
     */
    private int selectedIndex;

    /**
     * Name labels for positions 0 to 2. The same index is the sub_id used when names are saved or
     * loaded.
     */
    int [] tvNameIds = {
            R.id.tv_name_0,
            R.id.tv_name_1,
            R.id.tv_name_2
    };

    /**
     * Switch images for positions 0 to 2, indexed like tvNameIds.
     */
    int [] imageIds = {
            R.id.iv_image1,
            R.id.iv_image2,
            R.id.iv_image3
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_switch;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.transparent);
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceMap = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    protected void initView() {
        viewHelper.getView(R.id.status_bar).getLayoutParams().height = ScreenUtils.getStatusBarHeight(this);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        if (deviceBean.getIsShare()) {
            // The title is the device_name from the launch map. Shared devices get no settings
            // icon on the right.
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, "", (String) deviceMap.get("device_name"));
        } else {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.selector_setting_opera_white, (String) deviceMap.get("device_name"));
        }
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::onNavBarClick);

        // A device_status of "1" shows online, "2" shows sleep, and anything else shows offline.
        // Only "1" gets the gateway background.
        viewHelper.setText(R.id.tv_device_status, "1".equals(deviceMap.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceMap.get("device_status")) ? R.string.device_sleep : R.string.offline));

        viewHelper.setBackgroundResource(R.id.constraint_layout, "1".equals(deviceMap.get("device_status")) ? R.color.gateway_bg : R.color.offline_bg_color);

        navView = (NavView) viewHelper.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);

        // GK1 shows a single row whose image uses the pic1 set, hides nav items 1 and 2, and shows
        // item 3, which opens the timing page. GK2 hides the third switch and nav item 2. GK3
        // shows all three rows. Other types keep the layout defaults.
        if (DeviceType.GK1 == deviceBean.getChildDeviceType()) {
            viewHelper.setVisible(R.id.line1, false);
            viewHelper.setVisible(R.id.line2, false);
            viewHelper.setVisible(R.id.ll_switch_0, true);
            viewHelper.setVisible(R.id.ll_switch_1, false);
            viewHelper.setVisible(R.id.ll_switch_2, false);
            viewHelper.setImageResource(R.id.iv_image1, R.drawable.switch_pic1_on);
            navView.setVisib(1, false);
            navView.setVisib(2, false);
            navView.setVisib(3, true);
        } else if (DeviceType.GK2 == deviceBean.getChildDeviceType()) {
            navView.setVisib(2, false);
            viewHelper.setVisible(R.id.line1, true);
            viewHelper.setVisible(R.id.line2, false);
            viewHelper.setVisible(R.id.ll_switch_2, false);
        }  else if (DeviceType.GK3 == deviceBean.getChildDeviceType()) {
            viewHelper.setVisible(R.id.line1, true);
            viewHelper.setVisible(R.id.line2, true);
            viewHelper.setVisible(R.id.ll_switch_2, true);
        }
        // Renaming is wired only for GK2 and GK3. For GK1, inputDialog stays null and this method
        // attaches no click listener to the name labels.
        if (DeviceType.GK2 == deviceBean.getChildDeviceType()
                || DeviceType.GK3 == deviceBean.getChildDeviceType()) {
            inputDialog = new CommonDialogBuilder(this, R.layout.dialog_input_layout);
            inputDialog.setViewClickListener(R.id.MessageDialog_LeftBtn, this::dismissInputDialog);
            inputDialog.setViewClickListener(R.id.MessageDialog_RightBtn, this);
            viewHelper.setVisible(R.id.ll_switch_0, true);
            viewHelper.setVisible(R.id.ll_switch_1, true);
            viewHelper.setOnClickListener(R.id.tv_name_0, this);
            viewHelper.setOnClickListener(R.id.tv_name_1, this);
            viewHelper.setOnClickListener(R.id.tv_name_2, this);
            viewHelper.setDrawables(R.id.tv_name_0, 0,0,R.drawable.soc_icon_edit_white, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_name_0 || id == R.id.tv_name_1 || id == R.id.tv_name_2) {
            // The label's tag must be a numeric string from 0 to 2. It picks the label whose text
            // prefills the dialog and becomes the sub_id sent on save.
            selectedIndex = Integer.parseInt((String) v.getTag());
            inputDialog.setViewText(R.id.add_camera_id_edt, viewHelper.getText(tvNameIds[selectedIndex]));
            inputDialog.show();
        } else if (id == R.id.MessageDialog_RightBtn) {
            String name = inputDialog.getViewText(R.id.add_camera_id_edt).toString();
            // The name is sent as entered, with selectedIndex as the sub_id. The dialog closes
            // without waiting for the response.
            setSwitchName(deviceBean.getChildDeviceId(), String.valueOf(selectedIndex), name);
            inputDialog.dismissDialog();
        }
    }

    private void dismissInputDialog(View view) {
        inputDialog.dismissDialog();
    }

    private void onStateQueryResponse(ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handleStateQueryResult(rp, resultCode));
    }

    private void queryNamesCallback(ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handleNameQueryResult(rp, resultCode));
    }

    @Override
    protected void initData() {
        // Only DEVICE_REPORT pushes whose subdev_id matches this switch's child device id reach
        // updateSwitchState. Malformed JSON is logged and dropped.
        messageListener = msg -> {
            Logger.log("SmartSwitchActivity", "msg: " + msg);
            try {
                Map data = JsonUtil.toMap(msg);
                if ("DEVICE_REPORT".equals(data.get("type"))) {
                    Map<String, Object> item = (Map<String, Object>) data.get("data");
                    if (item != null && !item.isEmpty()) {
                        if (deviceBean.getChildDeviceId().equals(item.get("subdev_id"))) {
                            updateSwitchState(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        };
        // Registered here and unregistered in onDestroy. Both queries below start at once; neither
        // shows a loading view, although their handlers dismiss one.
        BaseContext.instance.registerCallback(messageListener);
        queryDeviceName(deviceBean.getChildDeviceId());
        queryDeviceState();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (pos == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivityForResult(intent,100);
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean checked) {
        // A toggle is refused with a toast only when the launch-time device_status is "0"; any
        // other value, including none, lets commands through. A second tap within 1000 ms is
        // ignored.
        if (!"0".equals(deviceMap.get("device_status"))) {
            if (ClickUtil.isWithinInterval(1000)) return;
            if (position == 0) {
                sendSwitchCommand(position, "switch_1", checked ? "1" : "0");
            } else if (1 == position){
                sendSwitchCommand(position, "switch_2", checked ? "1" : "0");
            } else if (2 == position){
                sendSwitchCommand(position, "switch_3", checked ? "1" : "0");
            }
        } else {
            showToast(getString(R.string.device_off_line_tips));
            return;
        }
        // Only GK1 shows nav item 3. Reaching this line also needs the device not to be marked "0"
        // and the tap to fall outside the 1000 ms window.
        if (3 == position && DeviceType.GK1 == deviceBean.getChildDeviceType()) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }

    }

    /**
     * 查询平台保留的设备状态
     */
    public void queryDeviceState() {
        // Asks for all three switch keys whatever the model, and applySwitchState skips keys that
        // come back empty.
        String json = ControlCommands.buildOptionalSubdevGdc(deviceBean.getChildDeviceId(),
                new String[]{"switch_1", "switch_2", "switch_3"});
        ControlApi.getInstance().getDeviceStatus("SmartSwitchActivity", deviceBean.getCameraId(), json,
                rp -> onStateQueryResponse(rp));
    }

    private void handleStateQueryResult(ApiResponse rp, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            final Map<String, Object> resultMap = rp.getResultMap();
            if (resultMap != null && !resultMap.isEmpty()) {
                // The response's data map is applied the same way as a push report.
                Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
                applySwitchState(data);
            }
        }
    }

    /**
     * 查询自定义名称
     */
    public void queryDeviceName(String sub_device_id) {
        ControlApi.getInstance().queryPreset("SmartSwitchActivity", sub_device_id, rp -> queryNamesCallback(rp));
    }

    private void handleNameQueryResult(ApiResponse rp, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            final Map<String, Object> resultMap = rp.getResultMap();
            // Each entry's sub_id is turned into a string and parsed as the label index. For
            // example, sub_id 1 with sub_name "Lamp" sets tv_name_1. A value other than 0, 1 or 2
            // would throw.
            List<Map<String, Object>> data = MapUtils.getList(resultMap, "data");
            for (Map<String, Object> stringObjectMap : data) {
                String subId = String.valueOf(stringObjectMap.get("sub_id"));
                int index = Integer.parseInt(subId);
                viewHelper.setText(tvNameIds[index], (String) stringObjectMap.get("sub_name"));
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void updateSwitchState(Map<String, Object> data){
        applySwitchState(data);
    }

    /**
     * Each key is handled on its own. A report carrying only switch_2 = "1" checks item 1 and
     * shows the pic2 "on" image for the second switch, leaving the others alone. On GK1, switch 1
     * also rewrites tv_name_0 to the open or close text, replacing whatever it held.
     */
    private void applySwitchState(Map<String, Object> data) {
        String status1 = MapUtils.getString(data, "switch_1");
        String status2 = MapUtils.getString(data, "switch_2");
        String status3 = MapUtils.getString(data, "switch_3");
        // 开关1
        if(!TextUtils.isEmpty(status1)) {
            navView.setCheck(0, "1".equals(status1));
            if (DeviceType.GK1 == deviceBean.getChildDeviceType()) {
                viewHelper.setText(R.id.tv_name_0, getString("1".equals(status1) ? R.string.switch_open : R.string.switch_close));
                viewHelper.setImageResource(imageIds[0], "1".equals(status1) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
            } else {
                viewHelper.setImageResource(imageIds[0], "1".equals(status1) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);

            }
        }
        // 开关2
        if(!TextUtils.isEmpty(status2)) {
            navView.setCheck(1, "1".equals(status2));
            viewHelper.setImageResource(imageIds[1], "1".equals(status2) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }
        // 开关3
        if(!TextUtils.isEmpty(status3)) {
            navView.setCheck(2, "1".equals(status3));
            viewHelper.setImageResource(imageIds[2], "1".equals(status3) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
        }
    }

    /**
     * 操作设备状态通用发送接口
     */
    public void sendSwitchCommand(int i, String key, String status){
        showLoading();
        // Pairs subdev_id with the child device id, and key with status parsed as an integer.
        // status is "0" or "1" from onItemCheckChanged.
        String json = ControlCommands.buildFromPairs(new String[]{
                        "subdev_id",
                        key},
                deviceBean.getChildDeviceId(), Integer.parseInt(status));
        ControlApi.getInstance().sendData("SmartSwitchActivity",
                deviceBean.getCameraId(), json, rp -> sendSwitchResult(i, status, rp));
    }

    private void sendSwitchResult(int i, String status, ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handleSwitchSetResult(i, status, resultCode));
    }

    private void handleSwitchSetResult(int i, String status, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            navView.setCheck(i, "1".equals(status));
            // On GK1 the single switch's label and pic1 image change. Other types update only the
            // image at position i.
            if (DeviceType.GK1 == deviceBean.getChildDeviceType()) {
                viewHelper.setText(R.id.tv_name_0, getString("1".equals(status) ? R.string.switch_open : R.string.switch_close));
                viewHelper.setImageResource(imageIds[0], "1".equals(status) ? R.drawable.switch_pic1_on : R.drawable.switch_pic1_off);
            } else {
                viewHelper.setImageResource(imageIds[i], "1".equals(status) ? R.drawable.switch_pic2_on : R.drawable.switch_pic2_off);
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    public void setSwitchName(String sub_device_id,String sub_id, String sub_name){
        showLoading();
        // sub_id is the position as a string, matching the sub_id read back in
        // handleNameQueryResult.
        ControlApi.getInstance().renameSubDevice("SmartSwitchActivity",
                sub_device_id, sub_id, sub_name, rp -> submitNameSet(sub_name, rp));
    }

    private void submitNameSet(String sub_name, ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handleNameSetResult(sub_name, resultCode));
    }

    private void handleNameSetResult(String sub_name, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Uses selectedIndex as it stands when the response arrives, not as it stood when the
            // request was sent.
            viewHelper.setText(tvNameIds[selectedIndex], sub_name);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the settings page started with code 100 is handled. The
        // title then comes from the returned bean's device type name, replacing the device_name
        // shown at launch.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            CameraInfo bean = (CameraInfo) data.getSerializableExtra("intent_bean");
            deviceBean = bean;
            if (bean != null) {
                navBar.setTitle(deviceBean.getChildDeviceType().getCameraName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerCallback in initData so the listener receives no pushes after the page
        // is destroyed.
        BaseContext.instance.unregisterCallback(messageListener);
    }

    @Override
    public void onItemSelected(int position, String value) {
    }
}
