/*
 * Shows one lock device, passed in by the launching intent, and loads how many days it has been in
 * use. The navigation bar's right icon depends on the sharing state. V2 devices get a tab strip
 * that opens four feature screens, while other devices open the temporary-password screen from a
 * row click. The right navigation button either confirms and deletes a share or opens lock
 * settings. Each network reply goes through ControlApi.dispatchResult, which turns the ApiResponse
 * into a ResultCode before the matching handler updates the screen, toasts or finishes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

public class LockActivity extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * Device under display, read from the "intent_string" extra in initView; every request and
     * every outgoing intent reads its id, type or the whole object from here.
     */
    private CameraInfo cameraBean;
    private NavView navView;
    /**
     * Built only in the V2 branch of initView, so it stays null for other device types.
     */
    private CommonDialogBuilder tempPwdDialog;

    @Override
    protected void initData() {
        // loadUsedDays reads cameraBean, so it relies on initView having already filled that
        // field.
        loadUsedDays();
    }

    @Override
    protected void initView() {
        // The incoming key is "intent_string", while the screens opened from here receive their
        // data under "intent_bean".
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // getIsShare only picks the right icon; the action behind that button is chosen separately
        // in onNavBarClick from getShare.
        if (cameraBean.getIsShare()) {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.select_btn_nav_delete_white, this.cameraBean.getCameraName());
        } else {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.selector_setting_opera_white, this.cameraBean.getCameraName());
        }
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::onNavBarClick);

        // V2 devices reach the temporary-password screen through tab 0 of the NavView, so the
        // standalone row is hidden for them.
        if (cameraBean.getDeviceType() == DeviceType.V2) {
            navView = (NavView) viewHelper.getView(R.id.nav_view);
            viewHelper.setVisible(R.id.nav_view, true);
            navView.setOnCheckedChangeListener(this::openFeatureActivity);
            viewHelper.setVisible(R.id.ll_temp_password, false);
            initTempPasswordDialog();
        } else {
            // Non-V2 devices use the row instead, and its click is handled in onClick.
            viewHelper.setOnClickListener(R.id.ll_temp_password, this);
        }
    }

    /**
     * Maps tab positions to screens: 0 is the temporary password, and 1 to 3 are go-home plan,
     * members and records; any other position does nothing.
     */
    private void openFeatureActivity(int position, boolean click) {
        if (position == 0) {
            Intent intent = new Intent(this, TempPasswordActivity2.class);
            // The password screen takes only the camera id and the device tag string, while the
            // other three screens get the whole serializable CameraInfo.
            intent.putExtra("intent_bean", this.cameraBean.getCameraId());
            intent.putExtra("device_type", this.cameraBean.getDeviceType().getDeviceTAG());
            startActivity(intent);
        } else if (1 == position) {
            Intent intent = new Intent(this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", this.cameraBean);
            startActivity(intent);
        } else if (2 == position) {
            Intent intent = new Intent(this, LockMemActivity.class);
            intent.putExtra("intent_bean", this.cameraBean);
            startActivity(intent);
        } else if (3 == position) {
            Intent intent = new Intent(this, LockRecordActivity.class);
            intent.putExtra("intent_bean", this.cameraBean);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.end_gradient_color_f);
    }

    @Override
    public void onClick(View v) {
        // Launches the same screen with the same extras as tab 0 of openFeatureActivity.
        if (v.getId() == R.id.ll_temp_password) {
            Intent intent = new Intent(this, TempPasswordActivity2.class);
            intent.putExtra("intent_bean", this.cameraBean.getCameraId());
            intent.putExtra("device_type", this.cameraBean.getDeviceType().getDeviceTAG());
            startActivity(intent);
        }
    }

    private void deleteShare() {
        // Paired with dismissLoading in onDeleteInviteDone, which runs on both success and
        // failure.
        this.showLoading();
        ControlApi.getInstance().deleteShare("delInvite", this.cameraBean.getCameraId(), "", this::onDeleteInviteResult);
    }

    private void loadUsedDays() {
        ControlApi.getInstance().queryDeviceStatus("LockActivity", cameraBean.getCameraId(), this::onUsedDaysRequest);
    }

    private void initTempPasswordDialog() {
        // Inside the dialog, the temporary-password row is enabled and the reset-password row is
        // disabled. The action button is labelled copy and its click goes to onClick.
        tempPwdDialog = new CommonDialogBuilder(this, R.layout.dialog_temp_pwd);
        tempPwdDialog.findView(R.id.tv_cancel).setOnClickListener(this::onDialogCancel);
        tempPwdDialog.findView(R.id.tv_opera).setOnClickListener(this);
        tempPwdDialog.setViewText(R.id.tv_opera, getString(R.string.btn_copy));
        tempPwdDialog.setViewEnabled(R.id.ll_reset_password, false);
        tempPwdDialog.setViewEnabled(R.id.ll_temp_password, true);
    }

    private void onDeleteInviteResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onDeleteInviteDone);
    }

    private void onUsedDaysRequest(ApiResponse response) {
        // The lambda captures response because dispatchResult passes only a ResultCode, while
        // showUsedDays still needs the result map.
        ControlApi.getInstance().dispatchResult(response, result -> showUsedDays(response, result));
    }

    private void onDialogCancel(View view) {
        tempPwdDialog.dismissDialog();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores a rapid second tap, so one press cannot open two dialogs or two settings
            // screens.
            if (TimeUtil.isFastClick()) {
                return;
            }
            // A share value of "1" turns the right button into delete-share; every other value,
            // including null, opens settings.
            if ("1".equals(this.cameraBean.getShare())) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, this::onDeleteConfirmed);
            } else {
                Intent intent = new Intent(this, LockSettingsActivity.class);
                intent.putExtra("intent_bean", this.cameraBean);
                startActivity(intent);
            }
        }
    }

    private void onDeleteConfirmed(DialogManager.ButtonPosition type) {
        // Only the right button, labelled with the confirm string, deletes the share; the left
        // button just closes the dialog.
        if (type == DialogManager.ButtonPosition.RIGHT) {
            deleteShare();
        }
    }

    private void showUsedDays(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            String days = MapUtils.getString(response.getResultMap(), "days");
            // An empty or missing "days" leaves the text as the layout set it, with no toast.
            if (!StringUtils.isEmpty(days)) {
                viewHelper.setText(R.id.tv_security_sum, this.getString(R.string.security_guard_sum_day, days));
            }
        } else if (result.getMessage().equals("获取固件版本失败")) {
            showToast("联网获取门锁已使用天数失败");
        } else {
            showToast(result.getMessage());
        }
    }

    private void onDeleteInviteDone(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // After the share is deleted this screen has nothing left to show, so it closes.
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }


}
