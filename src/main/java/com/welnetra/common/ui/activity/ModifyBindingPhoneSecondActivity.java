/*
 * Second step of changing the bound phone: the user enters a new number and an SMS code, and the
 * account is moved to that number. Sending a code first checks with checkUsername that the number
 * is not already bound, and only then starts the countdown and requests the SMS. Finishing calls
 * resetUsername; on success the new mobile and country code are written to the security store and
 * both this screen and the first step are closed. The country code starts as "86" and is replaced
 * by the value picked in SelectCountryActivity, and every request uses the current value.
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
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.VerifyCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

/**
 * @describe 更换绑定手机号的第二步：输入新的手机号和验证码
 */
public class ModifyBindingPhoneSecondActivity extends BaseActivity {
    public static final String className = ModifyBindingPhoneSecondActivity.class.getName();
    private VerifyCodeTimer countDownTimer;
    private TextView sendNewCodeView;
    private EditText newPhoneEdit, codeEditText;

    /**
     * Default calling code. Only with this value is the number checked by PhoneUtil.isMobileNumber
     * before a code is sent.
     */
    private String countryCode = "86";

    /**
     * 检查新手机号是否已绑定账号，未绑定则发送验证码
     */
    private void checkNewPhone(final String phone, String countryCode) {
        showLoading();
        // The lambda captures the phone so that onPhoneCheckResult sends the code to exactly the
        // number that was checked.
        ControlApi.getInstance().checkUsername(className, phone, countryCode, response -> {
            onPhoneCheckResponse(phone, response);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_binding_phone_second;
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.change_phone_number));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onBindResponse(String phone, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode resultCode) -> {
            onBindResult(phone, resultCode);
        });
    }

    /**
     * 新手机号是否已绑定账号的接口回调
     */
    private void onPhoneCheckResponse(String phone, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode resultCode) -> {
            // The raw response is passed on as well because the exist flag is read from its result
            // map.
            onPhoneCheckResult(response, phone, resultCode);
        });
    }

    /**
     * 新手机号是否已绑定账号的结果回调
     */
    private void onPhoneCheckResult(ApiResponse response, String phone, FrameConfig.ResultCode resultCode) {
        dismissLoading();
        // The server message is shown on every outcome, and the branches below may add a second
        // toast.
        showToast(resultCode.getMessage());
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            // An "exist" value of "1" means the number already has an account, so no code is sent.
            // Any other value starts the 60-second countdown and requests the SMS.
            String exist = MapUtils.getString(response.getResultMap(), "exist");
            if (exist.equals("1")) {
                //已绑定账号
                ToastUtils.show(getString(R.string.account_already_exists));
            } else {
                //未绑定账号，可以去发验证码
                countDownTimer.start();
                // Loading was dismissed above and is shown again by this call for the SMS request.
                sendNewPhoneVerifyCode(phone);
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initNavBar();
        sendNewCodeView = (TextView) viewHelper.getView(R.id.tv_send_new_code);
        newPhoneEdit = (EditText) viewHelper.getView(R.id.et_new_phone);
        codeEditText = (EditText) viewHelper.getView(R.id.code_edt);
        TextView phoneView = (TextView) viewHelper.getView(R.id.tv_phone);

        String phone = getIntent().getStringExtra("mobile");
        // Same masking as the first step: the first three digits, four asterisks, then the rest
        // from index 7, so 13812345678 shows as 138****5678.
        String start = phone.substring(0, 3);
        String end = phone.substring(7, phone.length());
        String realPhone = start + "****" + end;
        String phoneNow = getString(R.string.phone_number_now, realPhone);
        phoneView.setText(phoneNow);

        // A 60-second countdown that ticks once a second, attached to the send-new-code view.
        countDownTimer = new VerifyCodeTimer(1000 * 60, 1000, sendNewCodeView);
        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.tv_help, this);
    }

    /**
     * 绑定新手机的结果回调
     */
    private void onBindResult(String phone, FrameConfig.ResultCode resultCode) {
        dismissLoading();
        showToast(resultCode.getMessage());
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            // The first step reads these stored values next time: "mobile" is the number just
            // bound and "zone" is the country code selected at the moment of binding.
            ProjectContext.security.putString("mobile", phone);
            ProjectContext.security.putString("zone", countryCode);
            // Finishes the first-step screen through ActivityStack before this one, so neither
            // step of the flow stays open after a successful bind.
            ActivityStack.getInstance().finishActivity(ModifyBindingPhoneFirstActivity.class);
            finish();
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
     * 发送验证码的接口回调
     */
    private void onSendCodeResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode resultCode) -> {
            onSendCodeResult(resultCode);
        });
    }

    /**
     * 绑定新手机
     */
    private void bindNewPhone(final String phone, String code) {
        showLoading();
        // resetUsername receives the new phone, the typed code and the current country code. The
        // lambda captures the phone for onBindResult to store.
        ControlApi.getInstance().resetUsername(className, phone, code, countryCode, response -> {
            onBindResponse(phone, response);
        });
    }

    /**
     * 发送验证码
     */
    private void sendNewPhoneVerifyCode(String phone) {
        showLoading();
        ControlApi.getInstance().requestSmsCode(className, phone, countryCode, response -> {
            onSendCodeResponse(response);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 with data is used, and the request code is not checked. The
        // returned "Code" is stored without a plus sign and shown with one, so "44" becomes the
        // label "+44".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewHelper.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View v) {
        String newPhone = newPhoneEdit.getText().toString();
        String code = codeEditText.getText().toString();
        int viewId = v.getId();
        if (viewId == R.id.tv_send_new_code) {
            //发送验证码
            if (TextUtils.isEmpty(newPhone)) {
                ToastUtils.show(R.string.phone_null);
                return;
            }
            // Format validation applies only to the default code 86; numbers for other country
            // codes go straight to the server check.
            if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(newPhone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            checkNewPhone(newPhone, countryCode);
        } else if (viewId == R.id.tv_accomplish) {
            // Binding needs both fields to be non-empty. It does not repeat the format or
            // existence checks done before the code was sent.
            if (TextUtils.isEmpty(newPhone)) {
                ToastUtils.show(R.string.phone_null);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(R.string.register_agreement_toast);
                return;
            }
            bindNewPhone(newPhone, code);
        } else if (viewId == R.id.country_code) {
            // The picked code comes back through onActivityResult, which looks for result code
            // 111.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 111);
        } else if (viewId == R.id.tv_help) {
            //遇到问题
            Intent unableIntent = new Intent(this, BrowserActivity.class);
            // Same help page as the first step, with "?l=en-us" added only for English.
            String subV2 = AppStateUtils.getLanguage().equals("en") ? "?l=en-us" : "";
            unableIntent.putExtra("intent_string", ControlApi.getInstance().helpUrl + subV2);
            unableIntent.putExtra("SHOW_TITLE", true);
            startActivity(unableIntent);
        }
    }
}
