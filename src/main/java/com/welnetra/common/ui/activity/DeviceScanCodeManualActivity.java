/*
 * Lets the user type a device serial instead of scanning, then routes it the same way the scanner
 * does. Next stays disabled while the field is empty. On a tap, spaces are removed and
 * CurrentDeviceHolder.isValidDeviceId checks the id before routing. Routing goes by the gateway
 * flag, then a preset device type, and otherwise by a server type query matched against the
 * category list from the DATA extra. I9P, gateway and G3 types then need a server online/bind
 * check, which leads to network setup, the scene list or BindFailActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SpacedTextWatcher;

import java.util.List;
import java.util.Map;

public class DeviceScanCodeManualActivity extends BaseActivity {

    private EditText serialEdit;
    private CommonNavBar navBar;
    private SpacedTextWatcher watcher;
    private TextView nextButton;
    private int gateway;//是否是网关
    /**
     * Set from device_type_str in initData or from the server type query. The scan screen's manual
     * button passes no such extra, so when opened from there this starts null and the type is
     * queried.
     */
    private DeviceType deviceType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scan_code_manual;
    }
    @Override
    protected void initParams(){
        super.initParams();
        // The value 1 sends the entered id to gateway naming without any type checks.
        gateway = getIntent().getIntExtra("gateway", 0);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_icon_b_scan_n,"");
        navBar.setOnNavBarClick(this::onNavBarClick);
        serialEdit = (EditText) viewHelper.getView(R.id.et_serial_number);
        nextButton = (TextView) viewHelper.getView(R.id.tv_manual_next);
        nextButton.setOnClickListener(this);
    }

    private void  onNavBarClick(CommonNavBar.NavBarPosition navBarPosition){
        // Both nav buttons just finish and return to the previous screen; the right one shows the
        // scan icon.
        if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            finish();
        }else if(navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_manual_next){
             // Spaces shown in the field are removed before validation, so AB 12 becomes AB12.
             String deviceId= serialEdit.getText().toString().replaceAll(" ","");
           // An invalid id only shows a toast and leaves the screen open for correction.
           if( CurrentDeviceHolder.getInstance().isValidDeviceId( deviceId)){
               handleSubmitId(deviceId);
            }else {
                showToast(getString(R.string.connect_device_hint_enter_correct_id));
            }
        }
    }

    /**
     * Uses the same routing as the scan screen's handleScanResult: the gateway flag, then a preset
     * type, otherwise a server type query.
     */
    private void handleSubmitId(String deviceId) {
        if(gateway == 1){
            Intent intent = new Intent(this, SettingGatewayNameActivity.class);//设置网关名称
            intent.putExtra("mac_id",deviceId);
            startActivity(intent);
            finish();
        }else if(deviceType != null){
            if(DeviceType.isI9PSeries(deviceType) || DeviceType.isGateway(deviceType) || DeviceType.isG3Series(deviceType)){//I9P系列、G3系列和网关需要检查设备状态再决定跳转
                checkDeviceBind(deviceId);
            }else {
                Intent intent = new Intent(this, SelectedSceneActivity.class);//进入场景列表
                intent.putExtra("intent_string", deviceId);
                intent.putExtra("IS_BIND", true);
                startActivity(intent);
                finish();
            }
        }else {
            checkDeviceType(deviceId);
        }
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("device_type_str");
        if(!StringUtils.isEmpty(type)){
            deviceType = DeviceType.getDeviceType(type);
        }
        // The watcher passes the text after each change to updateNextButton, which keeps Next in
        // step with the field.
        watcher = new SpacedTextWatcher(this, serialEdit,(str)->updateNextButton(str));
        serialEdit.addTextChangedListener(watcher);
        // Starts disabled to match the empty field.
        nextButton.setEnabled(false);
    }

    private void updateNextButton(String text){
        // Empty text greys the button and disables it.
        if (text.length() == 0) {
            nextButton.setBackground(getDrawable(R.drawable.shape_radius10_grey));
            nextButton.setEnabled(false);
        } else {
            // The blue background is set only when the button changes from disabled to enabled, so
            // each extra character does not reload the drawable.
            if (!nextButton.isEnabled()) nextButton.setBackground(getDrawable(R.drawable.shape_blue_10radius_bg));
            nextButton.setEnabled(true);
        }
    }

    private void checkDeviceType(String id){
        // The id is captured so onDeviceTypeResult routes the same device the user entered.
        ControlApi.getInstance().queryDeviceVersion("DeviceScanCodeManualActivity", id, (ApiResponse response)->onDeviceTypeFetched(id, response));
    }

    public void checkDeviceBind(String deviceId) {
        showLoading();
        // The loading indicator shown here is hidden in onDeviceStatusResult once dispatchResult
        // has produced a code.
        ControlApi.getInstance().queryDeviceDetail("DeviceScanCodeManualActivity", deviceId, null, null, (ApiResponse response)->{
            handleDeviceStatus(deviceId,response);
        });
    }

    private void handleDeviceStatus(String id, ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,code->onDeviceStatusResult(response, id,code));
    }

    private void  onDeviceTypeFetched(String deviceId,ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,code->onDeviceTypeResult(response,deviceId,code));
    }

    private void onDeviceTypeResult(ApiResponse response, String id, FrameConfig.ResultCode code){
        if(code == FrameConfig.ResultCode.SUCCESS){
            String remoteType = MapUtils.getString(response.getResultMap(), "device_type");
            this.deviceType = DeviceType.getDeviceType(remoteType);
             // The list is the header-plus-types list the scan screen built and passed as DATA.
             // The first entry holding remoteType as any value supplies guide_pic; with no match,
             // no screen opens.
             List<Map<String,Object>> list = (List<Map<String,Object>>) getIntent().getSerializableExtra("DATA");
            for (Map<String,Object> map : list) {
                if(map.containsValue(remoteType)){
                    String guidUrl = (String) map.get("guide_pic");
                    openDeviceGuide(deviceType,id,guidUrl);
                    break;
                }
            }
        }else {
            showToast(code.getMessage());
        }
    }
    /**
     * Gateway, I9P and G3 types need the bind check, I9 types open the scene list with the type
     * stored, and all others open the guide page. Each branch finishes this screen.
     */
    private void openDeviceGuide(DeviceType deviceType,String id, String guidUrl){
        if(DeviceType.isGateway(deviceType) || DeviceType.isI9PSeries(deviceType) || DeviceType.isG3Series(deviceType)){
            checkDeviceBind(id);
        }else if(DeviceType.isI9Series(deviceType)){
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guidUrl);
            startActivity(intent);
        }
        finish();
    }



    private void onDeviceStatusResult(ApiResponse response, String id, FrameConfig.ResultCode code){
        dismissLoading();
        if(code == FrameConfig.ResultCode.SUCCESS){
            String online = MapUtils.getString(response.getResultMap(), "online");/*是否在线*/
            String bind = MapUtils.getString(response.getResultMap(), "bind");/*是否已绑定  0：未绑定，1：已被自己绑定，2：已被别人绑定*/
            // Online is 1 and bind is 0 continues setup. Bind 1 or 2 toasts who holds the device,
            // and any other bind value gives a generic failure. Offline opens BindFailActivity.
            if("1".equals(online)){
                if("0".equals(bind)){
                    // Gateways store their type in CurrentDeviceHolder and go to the scene list;
                    // all other types go to network setup with their type tag.
                    if(DeviceType.isGateway(deviceType)){
                        CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
                        Intent intent = new Intent(this,SelectedSceneActivity.class);//网关，进入场景列表
                        intent.putExtra("intent_string",id);
                        intent.putExtra("IS_BIND", true);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(this, DeviceNetCfgActivity.class);//进入设备网络配置
                        intent.putExtra("intent_string",id);
                        intent.putExtra("device_type_str",deviceType.getDeviceTAG());
                        startActivity(intent);
                    }
                }else {
                    int resId = R.string.connect_bind_fail;
                    if("1".equals(bind)){
                        resId = R.string.connect_bind_fail_by_self;
                    }else if("2".equals(bind)){
                        resId = R.string.connect_bind_fail_by_other;
                    }
                    showToast(getString(resId));
                }
            }else {
                openBindFail();
            }
        }else {
            showToast(code.getMessage());
        }
    }

    private void openBindFail(){
        // The type tag is added only when a type is known, and the screen then finishes.
        Intent intent = new Intent(this, BindFailActivity.class);
        if(deviceType != null){
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
        }
        startActivity(intent);
        finish();
    }
}
