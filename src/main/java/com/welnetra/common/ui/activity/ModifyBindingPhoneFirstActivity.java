/*
 * Implements the first step of changing the bound phone: it shows the current number masked, sends
 * an SMS code to it, checks the code the user types, and then opens the second step. Each server
 * call follows the same path: showLoading, then a ControlApi request tagged with className, then a
 * response handler that passes the ApiResponse through dispatchResult, then a result handler that
 * dismisses loading and reacts to the ResultCode. The zone read in initData is sent with both the
 * send and the check requests. If no mobile was passed in, the screen only shows a relogin dialog.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.VerifyCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

public class ModifyBindingPhoneFirstActivity extends BaseActivity {
    /**
     * Passed as the first argument of every ControlApi request made here.
     */
    public static final String className = ModifyBindingPhoneFirstActivity.class.getName();

    private EditText codeEditText;
    private TextView sendCodeView, phoneView;
    private VerifyCodeTimer countDownTimer;
    private String mobile;
    private String zone;

    private void initNavBar() {
        CommonNavBar view = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.change_phone_number));
        view.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * The button position is ignored, so any result of the relogin dialog signs the account out.
     */
    private void onLogoutDialogResult(DialogManager.ButtonPosition buttonPosition) {
        AccountManager.getInstance().signOut(this);
    }

    /**
     * 校验验证码的结果回调
     */
    private void onVerifyResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
            Intent intent = new Intent(this, ModifyBindingPhoneSecondActivity.class);
            // The second step receives the mobile held in the security store, not the mobile field
            // passed to this screen.
            intent.putExtra("mobile", ProjectContext.security.getString("mobile"));
            startActivity(intent);
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * 发送验证码的结果回调
     */
    private void onSendCodeResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        showToast(resultCode.getMessage());
    }

    /**
     * 校验验证码的接口回调
     */
    private void onVerifyResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode resultCode) -> {
            onVerifyResult(resultCode);
        });
    }

    /**
     * 发送验证码的接口回调
     */
    private void onSendCodeResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode resultCode) -> {
            onSendCodeResult(resultCode);
        });
    }

    private void showNoBindPhoneDialog() {
        String content = getString(R.string.no_bind_phone_logout);
        DialogManager.getInstance().showSimpleMessage(this, content, getString(R.string.relogin), Boolean.FALSE, buttonPosition -> onLogoutDialogResult(buttonPosition));
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phone) {
        showLoading();
        // Sends the stored zone with the phone. onClick has already started the countdown, so it
        // runs whether or not this request succeeds.
        ControlApi.getInstance().requestSmsCode(className, phone, zone, response -> {
            onSendCodeResponse(response);
        });
    }

    /**
     * 去校验验证码
     */
    private void verifyBindingCode(String phone, String code) {
        showLoading();
        // On success onVerifyResult moves on to the second step; on failure the user stays here
        // and can try again.
        ControlApi.getInstance().checkSmsCode(className, phone, code, zone, response -> {
            onVerifyResponse(response);
        });
    }

    @Override
    protected void initData() {
        // Read from the security store, and both requestSmsCode and checkSmsCode send it.
        zone = ProjectContext.security.getString("zone");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_binding_phone_first;
    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        codeEditText = (EditText) viewHelper.getView(R.id.code_edt);
        sendCodeView = (TextView) viewHelper.getView(R.id.tv_send_code);
        phoneView = (TextView) viewHelper.getView(R.id.tv_phone);

        mobile = getIntent().getStringExtra("mobile");
        // With no mobile, setup stops after the relogin dialog, so there is no masked number, no
        // countdown timer and no help click listener.
        if (TextUtils.isEmpty(mobile)) {
            //没有绑定手机号
            showNoBindPhoneDialog();
            return;
        }
        // Keeps the first three digits and everything from index 7 on, with four asterisks in
        // place of indices 3 to 6; for example, 13812345678 becomes 138****5678.
        String start = mobile.substring(0, 3);
        String end = mobile.substring(7, mobile.length());
        String realPhone = start + "****" + end;
        String phoneNow = getString(R.string.phone_number_now, realPhone);
        phoneView.setText(phoneNow);

        // 60 000 ms in total with a tick every 1 000 ms, which is a 60-second countdown tied to
        // the send-code view.
        countDownTimer = new VerifyCodeTimer(1000 * 60, 1000, sendCodeView);
        viewHelper.setOnClickListener(R.id.tv_help, this);
    }

    @Override
    public void onClick(View v) {
        // The code is read for every click, though only the next-step branch uses it.
        String code = codeEditText.getText().toString();
        int viewId = v.getId();
        if (viewId == R.id.tv_next) {
            //下一步
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(R.string.register_agreement_toast);
                return;
            }
            verifyBindingCode(mobile, code);
        } else if (viewId == R.id.tv_send_code) {
            //发送验证码
            countDownTimer.start();
            sendVerifyCode(mobile);
        } else if (viewId == R.id.tv_help) {
            //遇到问题
            Intent unableIntent = new Intent(this, BrowserActivity.class);
            // An English UI gets "?l=en-us" appended to the help URL; any other language opens it
            // unchanged.
            String subStr = AppStateUtils.getLanguage().equals("en") ? "?l=en-us" : "";
            unableIntent.putExtra("intent_string", ControlApi.getInstance().helpUrl + subStr);
            unableIntent.putExtra("SHOW_TITLE", true);
            startActivity(unableIntent);
        }
    }
}
