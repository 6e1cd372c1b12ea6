/*
 * Lets a user reset a forgotten password by phone: the user picks a country code, asks for an SMS
 * verification code, then submits the code together with a new password. Every click goes through
 * onClick, which first re-reads the phone and code fields into member fields that sendVerifyCode
 * and attemptReset then use. Server replies pass through ControlApi.dispatchResult, which hands a
 * ResultCode to onSendCodeResult or onResetResult; both close the loading indicator and toast the
 * message, and a successful reset also closes the screen. The country code, 86 unless another is
 * picked in SelectCountryActivity, is sent with both requests and decides whether the
 * mobile-number format check applies.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.VerifyCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

public class ForgotPwdActivity extends BaseActivity {

    /**
     * Passed as the request tag with every ControlApi call made from this screen.
     */
    public static final String TAG = ForgotPwdActivity.class.getName();
    /**
     * Started just before each SMS request; built in initView bound to the send-code view.
     */
    private VerifyCodeTimer countDownTimer;

    private CustomCheckBox hiddenPwdCheckBox;
    private EditText pwdEdit;
    private TextView sendCodeTv;
    /**
     * Overwritten from the input fields at the start of every onClick, so they hold whatever was
     * typed at the latest click.
     */
    private String phone, verifyCode;
    /**
     * Stored without the plus sign; only the value "86" turns on the PhoneUtil format check.
     */
    private String countryCode = "86";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.color_white);
        // ADJUST_PAN pans the window so the focused field stays visible instead of resizing the
        // layout under the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 with data is accepted; the "Code" extra is kept bare and shown with
        // a plus, so "44" is displayed as "+44".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewHelper.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        sendCodeTv = viewHelper.getView(R.id.forgot_send_code_tv);
        // 60 * 1000 ms in total with a tick every 1000 ms, a 60-second countdown on the send-code
        // view.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000, sendCodeTv);
        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.tv_help, this);
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.forgot_reset_pwd));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendVerifyCode(String phone) {
        // The loading indicator shown here is dismissed in onSendCodeResult once the reply is
        // dispatched.
        showLoading();
        ControlApi.getInstance().requestSmsCode(TAG, phone, countryCode, this::onSendCodeResponse);

    }

    private void onSendCodeResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSendCodeResult);
    }

    /**
     * Checks the inputs in a fixed order and toasts only the first failure: empty phone, empty
     * code, bad number format (only for code 86), invalid password. Only when all pass is the
     * password RSA-encrypted with the app's public key and sent. The password is trimmed first, so
     * leading and trailing spaces never become part of it.
     */
    private void attemptReset() {
        final String pwd = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast(getResources().getString(R.string.phone_pwd_null));
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(getResources().getString(R.string.code));
        } else if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(phone)) {
            showToast(getResources().getString(R.string.phone_fomat_error));
        } else if (!StringUtils.isValidPassword(pwd)) {
            showToast(getResources().getString(R.string.pwd_error));
        } else {
            resetPassword(phone, verifyCode, RsaEncryptor.INSTANCE.encrypt(pwd, AppSettings.rsaPublicKey()));
        }
    }

    /**
     * userName carries the phone number and pwd the already encrypted password; the current
     * countryCode is added to the request.
     */
    private void resetPassword(final String userName, String verifyCode, String pwd) {
        showLoading();
        ControlApi.getInstance().resetPassword(TAG, userName, verifyCode, pwd, countryCode, this::onResetResponse);
    }

    private void onResetResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onResetResult);
    }

    private void onSendCodeResult(ResultCode result) {
        dismissLoading();
        showToast(result.getMessage());
    }

    /**
     * The screen closes only on SUCCESS; on any other code it stays open so the user can correct
     * the input and retry.
     */
    private void onResetResult(ResultCode result) {
        dismissLoading();
        showToast(result.getMessage());
        if (result == ResultCode.SUCCESS) {
            finish();
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Before dispatching by view id, re-reads the phone and code text, looks up the password field
     * and the visibility checkbox, and registers this activity as the checkbox's click listener.
     */
    @Override
    public void onClick(View v) {

        phone = viewHelper.getText(R.id.forgot_phone_edt).toString();
        verifyCode = viewHelper.getText(R.id.code_edt).toString();
        pwdEdit = viewHelper.getView(R.id.new_pwd);
        hiddenPwdCheckBox = viewHelper.getView(R.id.forgot_pwd_hidden_iv);
        hiddenPwdCheckBox.setOnClickListener(this);
        int id = v.getId();
        // For code 86 the number must pass PhoneUtil before anything is sent; other codes only
        // need a non-empty number. In both cases the countdown starts before the request.
        if (id == R.id.forgot_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
            } else if (countryCode.equals("86")) {
                if (!PhoneUtil.isMobileNumber(phone)) {
                    ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                    return;
                }
                countDownTimer.start();
                sendVerifyCode(phone);
            } else {
                countDownTimer.start();
                sendVerifyCode(phone);
            }
        } else if (id == R.id.forgot_done) {
            attemptReset();
        } else if (id == R.id.forgot_pwd_hidden_iv) {
            // A selected checkbox means the password is currently visible, so this branch masks it
            // with PasswordTransformationMethod and the other branch reveals it; the selection
            // state is flipped afterwards to match.
            if (hiddenPwdCheckBox.isSelected()) {
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            hiddenPwdCheckBox.setSelected(!hiddenPwdCheckBox.isSelected());
            pwdEdit.postInvalidate();
            // Changing the transformation method can move the caret, so the selection is put back
            // at the end of the text.
            Editable editable = pwdEdit.getText();
            if (editable instanceof Spannable) {
                Selection.setSelection(editable, editable.length());
            }
        } else if (id == R.id.country_code) {
            Intent mIntent = new Intent(this, SelectCountryActivity.class);
            // Request code 111 matches the check in onActivityResult.
            startActivityForResult(mIntent, 111);
        } else if (id == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // Opens the help page in BrowserActivity with its title bar shown.
            intent.putExtra("intent_string", ControlApi.getInstance().helpUrl + (AppStateUtils.getLanguage().equals("") ? "" : ""));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }
    }
}
