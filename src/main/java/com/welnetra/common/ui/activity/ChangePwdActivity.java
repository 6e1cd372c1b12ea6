/*
 * Lets the user change the account password from three input fields and submits the change to the
 * server. Whether the old password is needed depends on the security setting set_password: when
 * its stored value equals the empty string, the old field is shown, validated and sent; otherwise
 * only the new password and its confirmation are. Passwords are RSA-encrypted with the app's
 * public key before the request, the response is mapped to a ResultCode, and success ends the
 * session and restarts at the login screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AppStateUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

public class ChangePwdActivity extends BaseActivity {
    public final static String TAG = ChangePwdActivity.class.getName();

    @Override
    protected void initData() {


    }

    private void initNavBar() {
        CommonNavBar mNavBar;
        mNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        mNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_change_password));
        mNavBar.setOnNavBarClick(position -> {
            onNavBarClick(position);
        });
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            AppStateUtils.hideKeyboard(this);
            finish();
        }
    }

    private void onChangeResponse(ApiResponse response) {
        // dispatchResult turns the raw response into a ResultCode for handleChangeResult.
        ControlApi.getInstance().dispatchResult(response, (result) -> handleChangeResult(result));
    }

    private void submitPasswordChange() {
        String oldPwd = viewHelper.getText(R.id.ChangePwd_Old).toString();
        String newPwd = viewHelper.getText(R.id.ChangePwd_New).toString();
        String confirmPwd = viewHelper.getText(R.id.ChangePwd_New2).toString();
        // First mode: all three fields must be non-empty and pass isValidPassword, and the new
        // password must differ from the old one.
        if ("".equals(ProjectContext.security.getString("set_password"))) {
            if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(oldPwd)) {
                showToast(getResources().getString(R.string.pwd_null));
                return;
            } else if (!StringUtils.isValidPassword(newPwd) || !StringUtils.isValidPassword(confirmPwd) || !StringUtils.isValidPassword(oldPwd)) {
                showToast(getResources().getString(R.string.pwd_error));
                return;
            } else if (oldPwd.equals(newPwd)) {
                showToast(getResources().getString(R.string.pwd_error_new_tips));
                return;
            }
        } else {
            // Second mode: the old field is hidden, so only the new password and its confirmation
            // are checked.
            if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                showToast(getResources().getString(R.string.pwd_null));
                return;
            } else if (!StringUtils.isValidPassword(newPwd) || !StringUtils.isValidPassword(confirmPwd)) {
                showToast(getResources().getString(R.string.pwd_error));
                return;
            }
        }
        // Applies in both modes after the per-field checks, so a mismatch is reported only once
        // both values are non-empty and valid.
        if (!newPwd.equals(confirmPwd)) {
            showToast(getResources().getString(R.string.pwd_new_error));
            return;
        }

        // Stays the empty string in the second mode, so the request carries no old password.
        String oldPwdEncrypt = "";
        if ("".equals(ProjectContext.security.getString("set_password"))) {
            oldPwdEncrypt = RsaEncryptor.INSTANCE.encrypt(oldPwd, AppSettings.rsaPublicKey());
        }
        // The new password and its confirmation are encrypted separately and both are sent, so the
        // server also receives the confirmation.
        String pwd_new = RsaEncryptor.INSTANCE.encrypt(newPwd, AppSettings.rsaPublicKey());
        String pwd_new2 = RsaEncryptor.INSTANCE.encrypt(confirmPwd, AppSettings.rsaPublicKey());
        changePassword(oldPwdEncrypt, pwd_new, pwd_new2);
    }

    private void changePassword(String oldPwd, String pwd_new, String rePassword) {
        showLoading();
        ControlApi.getInstance().changePassword(TAG, oldPwd, pwd_new, rePassword, (ApiResponse response) -> onChangeResponse(response));
    }

    private void handleChangeResult(ResultCode result) {
        dismissLoading();
        // The result message is shown for every outcome, success or not.
        showToast(result.getMessage());
        if (result == ResultCode.SUCCESS) {
            // On success the session is reset and every activity in the stack is finished before
            // the login screen is started.
            AccountManager.getInstance().resetSession(false);
            ActivityStack.getInstance().finishAllActivity();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void initView() {

        // ADJUST_PAN shifts the window instead of resizing it, so the focused field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initNavBar();

        // True when the stored set_password value equals the empty string, the case in which the
        // old password field is needed.
        boolean hasPwd = "".equals(ProjectContext.security.getString("set_password"));
        viewHelper.setVisible(R.id.ChangePwd_Old, hasPwd);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_pwd_done) {
            submitPasswordChange();
        }
    }

}
