/*
 * Runs a camera QR scanner that starts either device binding or sharing. On start it loads the
 * device categories into deviceList, and it ignores scans until that list has arrived (isData). In
 * share mode a scanned code yields an account. After a confirm dialog, that account receives a
 * home share or a device share. Otherwise the scanned id is routed by the gateway flag and the
 * device type. The server is asked for the type when none was passed in, and for the online and
 * bind state before network setup. Each server reply goes through ControlApi.dispatchResult, which
 * turns it into a result code for the matching on...Result handler.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.google.zxing.Result;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DeviceScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private CommonNavBar navBar;
    private ZXingScannerView scanner;
    /**
     * Set in only two places: from the device_type_str extra in initData, or from the server reply
     * in onDeviceTypeResult. Its family decides whether a bind check runs before the next screen.
     */
    private DeviceType deviceType;//当前机器对应设备类型
    /**
     * Device to share in share mode; passed unchanged to shareDeviceToUser.
     */
    private String deviceId;
    /**
     * Only the value 1 counts: it sends any scanned id straight to gateway naming and skips all
     * type checks.
     */
    private int gateway;//是否是网关
    /**
     * 1 shares the home homeId with the scanned account; any other value shares the device
     * deviceId.
     */
    private int shareType;//分享类型
    private int homeId;//分享的家庭id
    /**
     * Flat list built by onDeviceTypeListResult: one header map per category, followed by that
     * category's type maps. After a scan it is searched by the remote type, and it is handed to
     * manual entry.
     */
    private List<Map<String, Object>> deviceList = new ArrayList<>();
    private boolean shareMode = false; //分享模式
    private boolean mIsfromHome = false; //是否从"云+家庭"页面进入
    /**
     * handleResult drops every scan while this is false, because routing by type needs deviceList.
     */
    private boolean isData = false; //是否已获取到设备列表数据
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scan_code;
    }



    @Override
    protected void initParams(){
        super.initParams();
        deviceId = getIntent().getStringExtra("intent_device_Id");//分享时用到
        gateway = getIntent().getIntExtra("gateway", 0);
        shareType = getIntent().getIntExtra("share_type", 0);//0:普通分享，1：成员
        homeId = getIntent().getIntExtra("home_id",0);//分享的家庭id
        mIsfromHome = getIntent().getBooleanExtra("from_home",false);//是否从云+家庭页面进来
        String strIntent = getIntent().getStringExtra("intent_string");
        if(!StringUtils.isEmpty(strIntent)){
            // Share mode turns on only for the exact value SHARE; a missing or different value
            // leaves normal binding.
            if ("SHARE".equals(strIntent)) {
                shareMode = true;
            }
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.nav_btn_w_back_n,"","");
        navBar.setOnNavBarClick(this::onNavBarClick);
        navBar.setBG(getColor(R.color.transparent));

        // Runtime permission applies from API 23 up. Request code 1 here is the code matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { //6.0才用动态权限
            if (!hasCameraPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
        // Subclassed only to return the custom viewfinder.
        scanner = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }

        };

        scanner.setAutoFocus(true);//自动对焦
        scanner.setLaserEnabled(true);//设置扫码时的光波动画
        // The scanner is built in code and attached to this container from the layout.
        RelativeLayout QRCodeLayout = (RelativeLayout) viewHelper.getView(R.id.QRCode_FL);
        QRCodeLayout.addView(scanner);
        // The manual-entry tap is handled in onClick.
        viewHelper.getView(R.id.tv_manual_enter).setOnClickListener(this);
    }

    private void  onNavBarClick(CommonNavBar.NavBarPosition navBarPosition){
        if(navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST)finish();
    }

    @Override
     protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden; onResume opens it again.
        scanner.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered before startCamera, so results from the new camera session
        // reach handleResult.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    private class CustomViewFinderView extends ViewFinderView {

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            // Border and laser share the primary color; the square frame keeps width and height
            // equal.
            setBorderColor(DeviceScanCodeActivity.this.getResources().getColor(R.color.default_colorPrimary));
            setLaserColor(DeviceScanCodeActivity.this.getResources().getColor(R.color.default_colorPrimary));
            setSquareViewFinder(true);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Empty text, or a scan that arrives before the category list has loaded, is dropped.
        // Scanning then resumes after two seconds.
        if (StringUtils.isEmpty(rawResult.getText()) || !isData) {
            resumeScanDelayed();
            return;
        }
        if(shareMode){
            // The account is the second underscore-separated part: A_B gives B. Text with no
            // underscore gives one part. Because split drops trailing empty parts, A_ also gives
            // one part. Either case shows an invalid-code toast and ends the screen.
            String [] arr = rawResult.getText().trim().split("_");
            if( arr.length < 2){
                showToast(getString(R.string.user_invalid_qrcode));
                finish();
                return;
            }
            String account = arr[1];
            // Catches an empty middle part, as in A__B, which splits to A, an empty string and B.
            if(StringUtils.isEmpty(account)){
                showToast(getString(R.string.user_invalid_qrcode));
                finish();
            } else {
                showShareDialog(account);
            }
        }else {
            handleScanResult(rawResult.getText().trim());
        }
    }

    private void showShareDialog(String account){
        DialogManager dialogManager =  DialogManager.getInstance();
        Resources resources = getResources();
        String message ="";
        // Each share kind has its own prompt with the account filled in. The same shareType test
        // later picks the request in onShareDialogResult.
        if (shareType == 1) {
            message = resources.getString(R.string.family_hint_share,account);
        } else {
            message = resources.getString(R.string.user_hint_device_share_account,account);
        }
        // The dialog reports the pressed button position to onShareDialogResult, together with the
        // account captured here.
        dialogManager.showMessage(this, message, getResources().getString(R.string.global_cancel), getResources().getString(R.string.global_confirm), false, pos -> onShareDialogResult(account, pos));
    }

    private void onShareDialogResult(String account, DialogManager.ButtonPosition buttonPosition){
        if(buttonPosition == DialogManager.ButtonPosition.RIGHT){
            if (1 == shareType) {
                shareHome(homeId, account);
            } else {
                shareDevice(account);
            }
        } else {
            // Any button other than the right one ends the screen without sharing.
            dismissLoading();
            finish();
        }
    }

    private void shareHome(int homeId, String account){
        showLoading();
        // The reply goes through handleAddResult. On success the screen closes; on failure it
        // shows the server message and stays open.
        ControlApi.getInstance().shareHome("DeviceScanCodeActivity",homeId,account,this::handleAddResult);
    }

    private void handleAddResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,code->onAddResult(code));
    }

    /**
     * dispatchResult has already mapped the reply to a code. Both outcomes toast that code's
     * message, and only success finishes.
     */
    private void onAddResult(FrameConfig.ResultCode code){
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    private void shareDevice(String account){
        showLoading();
        // The fourth and fifth arguments are passed as null and 0. The reply goes to
        // handleAddResponse, which uses the same success and failure handling as the home share.
        ControlApi.getInstance().shareDeviceToUser("DeviceScanCodeActivity", deviceId, account, null, 0, this::handleAddResponse);
    }

    private void handleAddResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,code->onAddResponse(code));
    }

    private void onAddResponse(FrameConfig.ResultCode code){
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
            finish();
        } else {
            showToast(code.getMessage());
        }
    }
    /**
     * Three-way routing: the gateway flag is checked first, then a preset device type, and
     * otherwise the server is asked for the type. I9P, gateway and G3 types need the online/bind
     * check first. Any other known type goes straight to the scene list with IS_BIND true.
     */
    private void handleScanResult(String scanResult){
        if(gateway == 1){
            Intent intent = new Intent(this, SettingGatewayNameActivity.class);//设置网关名称
            intent.putExtra("mac_id",scanResult);
            startActivity(intent);
            finish();
        }else if(deviceType != null){
            if(DeviceType.isI9PSeries(deviceType) || DeviceType.isGateway(deviceType) || DeviceType.isG3Series(deviceType)){//I9P系列、G3系列和网关需要检查设备状态再决定跳转
                checkDeviceBind(scanResult);
            }else {
                Intent intent = new Intent(this, SelectedSceneActivity.class);//进入场景列表
                intent.putExtra("intent_string", scanResult);
                intent.putExtra("IS_BIND", true);
                startActivity(intent);
                finish();
            }
        }else {
            checkDeviceType(scanResult);
        }
    }


    private void checkDeviceType(String id){
        // The id is captured so the reply handler routes the same device.
        ControlApi.getInstance().queryDeviceVersion("DeviceScanCodeActivity", id, (ApiResponse response) -> handleDeviceTypeResult(id, response));
    }

    private void handleDeviceTypeResult(String id, ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,code->onDeviceTypeResult(response, id, code));
    }

    private void  onDeviceTypeResult(ApiResponse response, String id, FrameConfig.ResultCode code){
        if(code == FrameConfig.ResultCode.SUCCESS){
            // remoteType is kept as the raw server string, because deviceList entries are matched
            // against it in that form. deviceType holds its parsed value.
            String remoteType = MapUtils.getString(response.getResultMap(), "device_type");
            deviceType = DeviceType.getDeviceType(remoteType);
            // The first entry that holds remoteType as any of its values supplies guide_pic. When
            // no entry holds it, no screen opens.
            if(deviceList != null && deviceList.size() >0){
                for (Map<String,Object> map : deviceList) {
                    if(map.containsValue(remoteType)){
                        String guidUrl = (String) map.get("guide_pic");
                        openDeviceGuide(deviceType, id, guidUrl);
                        break;
                    }
                }
            }
        }else {
            showToast(code.getMessage());
        }
    }

    /**
     * Uses the same type families as handleScanResult. I9 types store the type in
     * CurrentDeviceHolder and open the scene list; all other types open guidUrl in the browser.
     * The screen finishes after every branch.
     */
    private void openDeviceGuide(DeviceType deviceType, String id, String guidUrl){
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

    public void checkDeviceBind(String deviceId) {
        showLoading();
        // The two null arguments are passed as they are. The loading indicator shown here is
        // hidden in onDeviceStatusResult.
        ControlApi.getInstance().queryDeviceDetail("DeviceScanCodeActivity", deviceId, null, null, (ApiResponse response)->{
            handleDeviceStatus(deviceId,response);
        });
    }

    private void resumeScanner() {
        scanner.resumeCameraPreview(this);
    }

    private void resumeScanDelayed() {
        // new Handler() binds to the calling thread's looper. After 2000 ms, resumeCameraPreview
        // registers this activity as the handler again.
        new Handler().postDelayed(() -> resumeScanner(), 2000);
    }


    private void handleDeviceStatus(String id,ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,code->onDeviceStatusResult(response,id,code));
    }
    private void onDeviceStatusResult(ApiResponse response, String id, FrameConfig.ResultCode code){
        dismissLoading();
        if(code == FrameConfig.ResultCode.SUCCESS){
            // Both flags arrive as strings, so they are compared with string literals.
            String online = MapUtils.getString(response.getResultMap(), "online");/*是否在线*/
            String bind = MapUtils.getString(response.getResultMap(), "bind");/*是否已绑定  0：未绑定，1：已被自己绑定，2：已被别人绑定*/
            // Online is 1 and bind is 0: the device is free, so setup continues. Online is 1 with
            // bind 1 or 2: a toast says who holds the device, and other bind values give a generic
            // failure. Any online value other than 1 opens BindFailActivity.
            if("1".equals(online)){
                if("0".equals(bind)){
                    // Gateways skip network setup and go to the scene list, with the type stored
                    // in CurrentDeviceHolder first.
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

    /**
     * Adds the type tag only when a type is known, then ends this screen.
     */
    private void openBindFail(){
        Intent intent = new Intent(this, BindFailActivity.class);
        if(deviceType != null){
            intent.putExtra("device_type_str", deviceType.getDeviceTAG());
        }
        startActivity(intent);
        finish();
    }
    //检查权限
    public boolean hasCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1://根据处理权限的code进行处理
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_manual_enter){
            Intent intent;
            // Coming from the home page, manual entry opens the device list. Otherwise the manual
            // screen receives the category list and the gateway flag, so it can route the same
            // way. This screen is not finished, so going back shows the scanner again.
            if (mIsfromHome) {
                intent = new Intent(this, DeviceListActivity.class);//如果判断是从云+家庭进入添加设备，则进入设备列表添加
            } else {
                intent = new Intent(this, DeviceScanCodeManualActivity.class);//手动输入
                // ArrayList is Serializable, which lets the whole list travel as one extra.
                intent.putExtra("DATA", (Serializable) deviceList);
                intent.putExtra("gateway", gateway);
            }
            startActivity(intent);
        }

    }

    @Override
    protected void initData() {
        // A type passed in here lets handleScanResult skip the server type query.
        String type = getIntent().getStringExtra("device_type_str");
        if(!StringUtils.isEmpty(type)){
            deviceType = DeviceType.getDeviceType(type);
        }
        loadDeviceTypes();
    }

    private void loadDeviceTypes(){
        showLoading();
        ControlApi.getInstance().queryDeviceCategories("DeviceScanCodeActivity", this::handleDeviceTypeList);
    }

    private void handleDeviceTypeList(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response,code->onDeviceTypeListResult(response, code));
    }


    // 解析设备分类列表：每个分类前先插入一个分类标题项，再加入该分类下的设备类型
    private void  onDeviceTypeListResult(ApiResponse response, FrameConfig.ResultCode code){
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // The list is rebuilt from scratch on each successful reply.
            deviceList.clear();
            List<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            for (Map<String, Object> map : list) {
                Map<String, Object> header = new HashMap<>();
                header.put("cate_name", map.get("cate_name"));
                header.put("device_type", "1");
                // position is the header's own index in deviceList. Categories with 2 and 3 types
                // give headers at 0 and 3, with their types at 1–2 and 4–6.
                header.put("position", deviceList.size());
                // For the category whose name equals the gateway_smart string, the first type's
                // device_type is used to reset CurrentDeviceHolder.
                if (map.get("cate_name").equals(getString(R.string.gateway_smart))) {
                    if (map.get("type") != null) {
                        List<Map<String, Object>> typeList = (List<Map<String, Object>>) map.get("type");
                        if (typeList.size() > 0) {
                            CurrentDeviceHolder.getInstance().resetDevice((String)typeList.get(0).get("device_type"));
                        }
                    }
                }
                deviceList.add(header);
                List<Map<String, Object>> typeList = (List<Map<String, Object>>) map.get("type");
                if (typeList != null) {
                    deviceList.addAll(typeList);
                }
            }
            // From this point handleResult accepts scans.
            isData = true;
        } else {
            showToast(code.getMessage());
        }
    }

}
