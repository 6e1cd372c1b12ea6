package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.welnetra.common.dialog.AddDeviceDialog;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描二维码
 */
public class ShareScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code for the camera permission; onRequestPermissionsResult only looks at results
     * that carry this same value.
     */
    private int cameraRequestCode = 1;
    private ZXingScannerView scannerView;
    private DeviceType device;
    private int gateway;
    private int shareType, homeId;
    private String deviceId;
    /**
     * Set in initParams and read in initView, so it only changes the nav bar and tips if
     * initParams has run first.
     */
    private boolean shareMode = false;
    @Override
    protected void initData() {

        // device stays null when the extra is absent; openNextPage and openBindFailPage read it.
        String deviceType = getIntent().getStringExtra("device_type_str");
        if (!StringUtils.isEmpty(deviceType)) {
            device = DeviceType.getDeviceType(deviceType);
        }
    }

    @Override
    protected void initView() {
        // A gateway value of 1 sends scans to the gateway naming page and opens the input dialog
        // with type 3.
        gateway = getIntent().getIntExtra("gateway", 0);
        CommonNavBar navbar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // In share mode the right icon is blank, so there is no visible button for the manual ID
        // dialog.
        if (shareMode) {
            navbar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.camera_scan));
            viewHelper.setVisible(R.id.tv_share_tips, true);
        } else {
            navbar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_edit, getString(R.string.camera_scan));
        }
        navbar.setOnNavBarClick(navBarPosition -> onNavBarClick(navBarPosition));

        // Runtime permission requests exist from API 23 on; older versions grant the camera at
        // install time.
        if (Build.VERSION.SDK_INT > 22) {
            if (!hasCameraPermission()) {
                ActivityCompat.requestPermissions(ShareScanCodeActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);//自定义的code
            }
        }

        RelativeLayout mContainer = (RelativeLayout) viewHelper.getView(R.id.QRCode_FL);
        // Anonymous subclass so the scanner draws CustomViewFinderView instead of the library's
        // default frame.
        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        scannerView.setAutoFocus(true);
        scannerView.setLaserEnabled(true);
        mContainer.addView(scannerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_scan_code;
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceId = getIntent().getStringExtra("intent_device_Id");
        String str = getIntent().getStringExtra("intent_string");
        shareType = getIntent().getIntExtra("share_type", 0);
        homeId = getIntent().getIntExtra("home_id", 0);
        if (!StringUtils.isEmpty(str)) {
            // Only the exact text "SHARE" turns on share mode; null, empty or any other value
            // leaves scanning for devices.
            if ("SHARE".equals(str)) {
                shareMode = true;
            }
        }
        // shareType 1 means sharing a home; it also picks the dialog text and shareHome over
        // shareToAccount.
        if (1 == shareType) {
            viewHelper.setText(R.id.tv_share_tips, getString(R.string.scan_qrcode_tips_share_home));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startCamera in onResume, so the camera is held only while this screen is in
        // the foreground.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check skips the empty results array that Android returns when a request is
        // cancelled.
        if (requestCode == cameraRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        //开启摄像机
        scannerView.startCamera();
    }

    /**
     * 判断是否有相机权限
     */
    public boolean hasCameraPermission() {
        int permission = ContextCompat.checkSelfPermission(ShareScanCodeActivity.this, Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void handleResult(Result rawResult) {
        // The scanner stops its preview after delivering a result, so an empty result must resume
        // it or scanning halts.
        if (!StringUtils.isEmpty(rawResult.getText())) {
            if (shareMode) {
                String str = rawResult.getText().trim();
                // A share code must hold an "_"; "abc_123" gives id "123". "abc" and "abc_" both
                // give one element, since split drops trailing empty parts.
                String[] ids = str.split("_");
                if (ids.length < 2) {
                    showToast(getString(R.string.scan_error_tips));
                    finish();
                    return;
                }

                final String ShareId = ids[1];
                // An empty second part, as in "a__b", counts as invalid too and closes the screen.
                if (StringUtils.isEmpty(ShareId)) {
                    showToast(getString(R.string.scan_error_tips));
                    finish();
                    return;
                }
                showShareConfirm(ShareId);

            } else {
                // The trimmed text is treated as the device serial, and this screen closes once
                // routing starts.
                openNextPage(rawResult.getText().trim());
                finish();
            }
        } else {
            scheduleResumeScan();
        }
    }

    /**
     * 申请分享
     *
     * @param id
     */
    private void showShareConfirm(String id) {
        // The scanned id is formatted into the message; the right button confirms the share.
        DialogManager.getInstance().showMessage(this, getResources().getString(1 == shareType ? R.string.share_home_tips : R.string.share_content_tips, id),
                getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                buttonPosition -> onShareDialogResult(id, buttonPosition));
    }

    private void onShareDialogResult(String id, DialogManager.ButtonPosition buttonPosition) {
        // Any button other than RIGHT cancels and closes the screen without sharing.
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            if (1 == shareType) {
                shareHome(homeId, id);
            } else
                shareToAccount(id);
        } else {
            dismissLoading();
            finish();
        }
    }

    private void shareToAccount(String id) {
        showLoading();
        ControlApi.getInstance().shareDeviceToUser("ShareScanCodeActivity", deviceId, id, null, 0,
                apiResponse -> onShareCallback(apiResponse));
    }

    private void onShareCallback(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode ->
                onShareResult(resultCode));
    }

    /**
     * Only success closes the screen; on failure the message is shown and the screen stays open.
     */
    private void onShareResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Routing: gateway flag 1 opens gateway naming with "mac_id"; a device that is neither I9P
     * series nor gateway goes straight to scene selection; the rest are checked with the server
     * first.
     */
    private void openNextPage(String sn) {
        if (gateway == 1) {
            Intent intent = new Intent(this, SettingGatewayNameActivity.class);
            intent.putExtra("mac_id", sn);
            startActivity(intent);
        } else if (!DeviceType.isI9PSeries(device) && !DeviceType.isGateway(device)) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", sn);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
        } else {
            bindDevice(sn);
        }
    }

    public void bindDevice(String sn) {
        showLoading();
        // The serial is passed on to the callback so the next page gets the same value that was
        // queried.
        ControlApi.getInstance().queryDeviceDetail("ShareScanCodeActivity", sn, null, null, apiResponse -> onCheckBindResult(sn, apiResponse));
    }

    private void onCheckBindResult(String deviceId, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode ->
                onDeviceCheckResult(apiResponse, deviceId, resultCode));
    }

    private void openBindFailPage() {
        Intent intent = new Intent(this, BindFailActivity.class);
        // device can be null here, so the type tag is added only when it is known.
        if (device != null)
            intent.putExtra("device_type_str", device.getDeviceTAG());
        startActivity(intent);
        finish();
    }

    private void onShareHomeResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void showInputDialog() {
        // Dialog type 3 for gateways, 1 otherwise.
        int type = gateway == 1 ? 3 : 1;
        new AddDeviceDialog(ShareScanCodeActivity.this, type, false, (dialog, input_id) -> onInputConfirmed(dialog, input_id));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            showInputDialog();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Online "1" with bind "0" continues binding; bind "1" or "2" shows a specific message and any
     * other bind value a generic one. Online other than "1", including missing, opens the
     * bind-fail page.
     */
    private void onDeviceCheckResult(ApiResponse apiResponse, String deviceId, FrameConfig.ResultCode resultCode) {
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            String strOnlie = MapUtils.getString(apiResponse.getResultMap(), "online");
            String strBind = MapUtils.getString(apiResponse.getResultMap(), "bind");

            if ("1".equals(strOnlie)) {
                if ("0".equals(strBind)) {
                    if (DeviceType.isGateway(device)) {
                        CurrentDeviceHolder.getInstance().setCurrentDevice(device);
                        Intent intent = new Intent(ShareScanCodeActivity.this, SelectedSceneActivity.class);
                        intent.putExtra("intent_string", deviceId);
                        intent.putExtra("IS_BIND", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ShareScanCodeActivity.this, DeviceNetCfgActivity.class);
                        intent.putExtra("intent_string", deviceId);
                        intent.putExtra("device_type_str", device.getDeviceTAG());
                        startActivity(intent);
                    }
                } else {
                    if ("1".equals(strBind)) {
                        showToast(getString(R.string.bind_fail_tips_1));
                    } else if ("2".equals(strBind)) {
                        showToast(getString(R.string.bind_fail_tips_2));
                    } else
                        showToast(getString(R.string.bind_fail));
                }
            } else {
                openBindFailPage();
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void resumeScanning() {
        scannerView.resumeCameraPreview(this);
    }

    private void onInputConfirmed(Dialog dialog, String input_id) {
        // A valid ID closes both the dialog and this screen; an invalid one keeps the dialog open
        // for correction.
        if (CurrentDeviceHolder.getInstance().isValidDeviceId(input_id)) {
            openNextPage(input_id);
            dialog.dismiss();
            finish();
        } else {
            // Posted to the UI thread so the toast shows whichever thread runs the dialog
            // callback.
            runOnUiThread(() -> showInputIdError());
        }
    }

    private void showInputIdError() {
        showToast(getString(R.string.input_ID));
    }

    @Override
    public void onClick(View view) {

    }

    private void scheduleResumeScan() {
        // Waits 2000 ms (2 s) before restarting the preview after an empty result.
        new Handler().postDelayed(() -> resumeScanning(), 2000L);
    }

    private void shareHome(int home_id, String user_id) {
        showLoading();
        ControlApi.getInstance().shareHome("ShareScanCodeActivity", home_id, user_id,
                apiResponse -> onShareHomeResponse(apiResponse));
    }

    private void onShareHomeResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode ->
                onShareHomeResult(resultCode));
    }

    /**
     * Square viewfinder with border and laser in the primary colour; both constructors call init
     * so either way of creating it gets the same style.
     */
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
            setBorderColor(ShareScanCodeActivity.this.getResources().getColor(R.color.default_colorPrimary));
            setLaserColor(ShareScanCodeActivity.this.getResources().getColor(R.color.default_colorPrimary));
            setSquareViewFinder(true);
        }
    }

}
