/*
 * Signs a user in by phone number with either a password or an SMS code, or through WeChat or QQ
 * authorization. initData resolves a push registration id, and both login paths send it along with
 * the selected country code. The login button validates the input and passes an RSA-encrypted
 * password to AccountManager. The WeChat and QQ buttons go through the share API, whose
 * authListener feeds the returned openid data into registerOpen. A successful login of either kind
 * opens HomeActivity and finishes this screen, while a third-party reply with code 4106 opens
 * BindingMobileActivity instead.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.listener.ResultCallback2;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.VerifyCodeTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Serves as the request tag for every ControlApi call made here and as the Logger tag.
     */
    public static final String className = LoginActivity.class.getName();


    /**
     * requestMissingPermissions checks each entry before a WeChat or QQ login and requests the
     * ungranted ones under code 123.
     */
    private String[] requiredPermissions = {"", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            ""};
    /**
     * Set when any result of the 0x1111 request is denied, which makes onRequestPermissionsResult
     * close this screen.
     */
    public boolean permissionDenied; // 权限是否被拒绝

    // UI references.
    private CustomCheckBox pwdHiddenCheckBox;
    private EditText pwdEdit;
    private EditText userEdit;
    private EditText codeEdit;
    /**
     * Filled only by setLoginPlatform and used only as the prefix of the authorization error and
     * cancel toasts.
     */
    private String platformName = "";
    /**
     * Sent as the device id with both the phone login and the third-party registerOpen call, and
     * forwarded to BindingMobileActivity as "regid".
     */
    private String pushRegId = "";
    /**
     * Phone format is checked only while this is "86". The value is replaced by the country picked
     * in SelectCountryActivity and saved as "zone" after a third-party login succeeds.
     */
    private String countryCode = "86";
    /**
     * Built in initView with a 60 000 ms total and a 1 000 ms step and bound to the send-code
     * view. It is started from the send-code click.
     */
    private VerifyCodeTimer countDownTimer;
    private TextView sendCodeView;
    /**
     * Toggled by the login_code view. It decides whether the password or the code field is
     * required, and AccountManager.login receives it as its first argument.
     */
    private boolean passwordLogin = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        pushRegId = PreferenceStore.getInstance(ProjectContext.appContext).getString("regid", "");
        // When the stored "regid" preference is empty, the id comes from the push service's device
        // id instead.
        if (StringUtils.isEmpty(pushRegId)) {
            pushRegId = PushServiceFactory.getCloudPushService().getDeviceId();
        }
        Logger.debug(className, "regid: " + pushRegId);
    }

    @Override
    protected void initView() {
        pwdHiddenCheckBox = (CustomCheckBox) viewHelper.getView(R.id.login_pwd_hidden_iv);
        pwdEdit = (EditText) viewHelper.getView(R.id.Login_Pwd);
        userEdit = (EditText) viewHelper.getView(R.id.Login_User);
        codeEdit = (EditText) viewHelper.getView(R.id.code_edt);
        viewHelper.setOnClickListener(R.id.Login_ForgotPwd, this);
        viewHelper.setOnClickListener(R.id.Login_Login, this);
        viewHelper.setOnClickListener(R.id.login_register, this);
        viewHelper.setOnClickListener(R.id.login_pwd_hidden_iv, this);
        viewHelper.setOnClickListener(R.id.login_wechat, this);
        viewHelper.setOnClickListener(R.id.login_qq, this);
        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.login_code, this);
        viewHelper.setOnClickListener(R.id.register_send_code_tv, this);
        // Prefills the phone field with the stored "mobile" value and puts the cursor after its
        // last character. The third-party login success path writes this value from the server's
        // "username".
        if (!TextUtils.isEmpty(ProjectContext.security.getString("mobile"))) {
            userEdit.setText(ProjectContext.security.getString("mobile"));
            userEdit.setSelection(ProjectContext.security.getString("mobile").length());
        }
        sendCodeView = (TextView) viewHelper.getView(R.id.register_send_code_tv);
        // 60 * 1000L gives a 60 000 ms countdown that ticks every 1 000 ms.
        countDownTimer = new VerifyCodeTimer(60 * 1000L, 1000, sendCodeView);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Pans the window when the keyboard opens instead of resizing the layout, so the input
        // fields stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Request code 0x1111 is the only one that onRequestPermissionsResult acts on. Any denial
        // among these six permissions therefore closes the login screen.
        AppStateUtils.requestPermissions(this, 0x1111, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x1111) {
            // One denied entry is enough. For example, five grants and one denial still set
            // permissionDenied. An empty grantResults array leaves the flag as it was.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                }
            }
            if (permissionDenied) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so that WeChat and QQ authorization can finish. The
        // country pick is recognised by result code 111 with a non-null intent, and its "Code"
        // extra is shown with a leading plus, so "44" is displayed as "+44".
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewHelper.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.Login_ForgotPwd) {
            viewHelper.startActivity(this, ForgotPwdActivity.class);
        } else if (viewId == R.id.Login_Login) {
            // Checks run in a fixed order: empty phone, then phone format (only for "86"), then
            // the field required by the current mode. With country "44", an input of "12345" skips
            // the format check.
            String mobile = viewHelper.getText(R.id.Login_User).toString();
            String password = pwdEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            }
            if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(mobile)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            if (passwordLogin) {
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(getResources().getString(R.string.pwd_null));
                    return;
                }
                if (!StringUtils.isValidPassword(password)) {
                    ToastUtils.show(getResources().getString(R.string.pwd_error));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getResources().getString(R.string.code));
                    return;
                }
            }
            // The password is RSA-encrypted with AppSettings' public key in both modes. In code
            // mode, whatever the password field holds is encrypted and sent along with the code.
            login(mobile, RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey()), code);
        } else if (viewId == R.id.login_register) {
            viewHelper.startActivity(this, RegisterActivity.class);
        } else if (viewId == R.id.login_pwd_hidden_iv) {
            /** 界面显示的密码隐藏 */
            if (pwdHiddenCheckBox.isSelected()) {
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // The state is flipped only after the transformation has been chosen from it, so
            // "selected" means the password is currently shown as plain text.
            pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
            pwdEdit.postInvalidate();
            //切换后将EditText光标置于末尾
            Editable editable = pwdEdit.getText();
            // Changing the transformation method moves the cursor, so the selection is put back at
            // the text's end.
            if (editable instanceof Spannable) {
                Spannable spanText = editable;
                Selection.setSelection(spanText, editable.length());
            }
        } else if (viewId == R.id.login_wechat) {
            // The not-installed toast appears only when shareApi exists and reports WeChat
            // missing. A null shareApi goes straight to the permission check and authorization.
            if (shareApi != null && !shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
            } else {
                requestMissingPermissions();
                requestPlatformInfo(SHARE_MEDIA.WEIXIN);
            }
        } else if (viewId == R.id.login_qq) {
            // Same flow as WeChat, checked against the QQ app. The result arrives in authListener
            // with loginType "qq".
            if (shareApi != null && !shareApi.isInstall(LoginActivity.this, SHARE_MEDIA.QQ)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_qq));
            } else {
                requestMissingPermissions();
                requestPlatformInfo(SHARE_MEDIA.QQ);
            }
        } else if (viewId == R.id.country_code) {
            // SelectCountryActivity's answer comes back through onActivityResult, which matches it
            // by result code 111.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 111);
        } else if (viewId == R.id.login_code) {
            // The label names the mode the user would switch to, and the code_lay and pwd_lay
            // visibilities are swapped to match passwordLogin.
            passwordLogin = !passwordLogin;
            viewHelper.setText(R.id.login_code, passwordLogin ? getString(R.string.login_code) : getString(R.string.login_pwd));
            viewHelper.setVisible(R.id.code_lay, !passwordLogin);
            viewHelper.setVisible(R.id.pwd_lay, passwordLogin);
        } else if (viewId == R.id.register_send_code_tv) {
            String mobile = viewHelper.getText(R.id.Login_User).toString();
            if (TextUtils.isEmpty(mobile)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }

            if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(mobile)) {
                showToast(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts as soon as validation passes, before the SMS request's reply
            // arrives.
            countDownTimer.start();
            sendVerifyCode(mobile);
        }
    }

    /**
     * Runs after AccountManager reports success. It clears the server session, hides the loading
     * view, opens HomeActivity and stores GestureHelper's time before closing this screen.
     */
    private void onLoginSuccess() {
        clearServerSession();
        dismissLoading();
        viewHelper.startActivity(this, HomeActivity.class);
        PreferenceStore.putGestureTime(new GestureHelper().getTime());
        finish();
    }

    public void onLoginFailed(String msg) {
        dismissLoading();
        showToast(msg);
    }

    /**
     * Calls clearUser under this screen's tag and passes the dispatched result to an empty
     * handler, so its outcome does not affect either login path.
     */
    public void clearServerSession() {
        ControlApi.getInstance().clearUser(className, response -> ControlApi.getInstance().dispatchResult(response, result -> {
        }));
    }

    /** umeng *******************************************************************************************/

    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null map only shows the action number as a toast. The WeChat and QQ branches read
            // the same four keys and differ only in loginType ("" versus "qq"), and any other
            // platform is ignored.
            if (data != null) {
                for (Map.Entry entry : data.entrySet()) {
                    Logger.debug(className, "Key: " + entry.getKey());
                }
                if (platform == SHARE_MEDIA.WEIXIN) {
                    String openid = data.get("openid");
                    String unionid = data.get("unionid");
                    String screen_name = data.get("screen_name");
                    String profile_image_url = data.get("profile_image_url");
                    loginWithOpenId(openid, unionid, screen_name, profile_image_url, "");
                } else if (platform == SHARE_MEDIA.QQ) {
                    for (Map.Entry entry : data.entrySet()) {
                        Logger.debug(className, "key: " + entry.getKey());
                    }
                    String openid = data.get("openid");
                    String unionid = data.get("unionid");
                    String screen_name = data.get("screen_name");
                    String profile_image_url = data.get("profile_image_url");
                    loginWithOpenId(openid, unionid, screen_name, profile_image_url, "qq");
                }
            } else {
                ToastUtils.show("" + action);
            }

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // platformName becomes "QQ" for QQ and "" otherwise, so a WeChat error toast shows
            // only the throwable's message.
            setLoginPlatform(platform);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + ""
                    + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling shows only platformName, so a cancelled WeChat authorization shows an
            // empty toast.
            setLoginPlatform(platform);
            Toast.makeText(UMSLEnvelopeBuild.mContext, platformName + "", Toast.LENGTH_LONG).show();
        }
    };

    private void requestPlatformInfo(SHARE_MEDIA share_media) {
        // A fresh config with isNeedAuthOnGetUserInfo(true) is applied before each user-info
        // request.
        configureShare();
        shareApi.getPlatformInfo(LoginActivity.this, share_media, authListener);
    }

    private void setLoginPlatform(SHARE_MEDIA share_media) {
        if (share_media.equals(SHARE_MEDIA.QQ)) {
            platformName = "QQ";
        } else {
            platformName = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API held for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    /** 请求验证码 */
    private void sendVerifyCode(String mobile) {
        showLoading();
        // The loading view opened here is closed in handleSendCodeMessage after the response has
        // gone through dispatchResult.
        ControlApi.getInstance().requestSmsCode(className, mobile, countryCode, response -> onSendCodeResponse(response));
    }

    /** 第三方登录 */
    private void onThirdPartyLoginResponse(String openid, String username, String profile, String loginType, String unionid, ApiResponse response) {
        // dispatchResult reduces the response to a ResultCode. The raw response and the
        // third-party fields are passed along with it so that the handler can read the result map
        // or forward the fields.
        ControlApi.getInstance().dispatchResult(response, result -> handleThirdPartyLoginResult(response, openid, username, profile, loginType, unionid, result));
    }

    /**
     * 通过openid 和设备信息 登入
     *
     * @param openid
     */
    private void loginWithOpenId(String openid, String unionid, String username, String profile, String loginType) {
        showLoading();
        // Slots that this screen does not use are passed as null. The callback captures openid,
        // username, profile, loginType and unionid so that a 4106 reply can hand them to
        // BindingMobileActivity.
        ControlApi.getInstance().registerOpen(className, openid, unionid, username, profile, loginType, null, null, null, pushRegId, countryCode, null, response -> onThirdPartyLoginResponse(openid, username, profile, loginType, unionid, response));
    }

    private void login(String mobile, String password, String code) {
        showLoading();
        // Failures pass only the message to onLoginFailed, which closes the loading view and shows
        // a toast. The error code is not used.
        AccountManager.getInstance().login(passwordLogin, mobile, password, pushRegId, code, countryCode, new ResultCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                onLoginFailed(errorMessage);
            }

            @Override
            public void onSuccess(String userInfo) {
                onLoginSuccess();
            }
        });
    }

    /** 发送验证码 */
    private void onSendCodeResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleSendCodeMessage(result));
    }

    private void configureShare() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(LoginActivity.this).setShareConfig(config);
    }

    /**
     * 处理第三方登入返回值，成功进入首页，4106 时跳转绑定手机
     */
    private void handleThirdPartyLoginResult(ApiResponse response, String openid, String username, String profile, String loginType, String unionid, FrameConfig.ResultCode result) {
        // The loading view is closed before branching. Failures other than code 4106 show nothing
        // further.
        dismissLoading();
        // On success, the server's "username" is saved under both "mobile" and "username", so the
        // next login screen prefills the phone field with it. The chosen country is saved as
        // "zone".
        if (result == FrameConfig.ResultCode.SUCCESS) {
            clearServerSession();
            BaseContext.instance.onAppError(2, MapUtils.getString(response.getResultMap(), "user_id"));
            ProjectContext.security.putString("token", MapUtils.getString(response.getResultMap(), "token"));
            ProjectContext.security.putString("user_id", MapUtils.getString(response.getResultMap(), "user_id"));
            ProjectContext.security.putString("mobile", MapUtils.getString(response.getResultMap(), "username"));
            ProjectContext.security.putString("username", MapUtils.getString(response.getResultMap(), "username"));
            ProjectContext.security.putString("nickname", MapUtils.getString(response.getResultMap(), "nickname"));
            ProjectContext.security.putString("profile", MapUtils.getString(response.getResultMap(), "profile"));
            ProjectContext.security.putString("zone", countryCode);
            ProjectContext.security.putString("set_password", MapUtils.getString(response.getResultMap(), "set_password"));
            // The last argument is true only when "share_home" is exactly "1"; a missing value or
            // any other value gives false.
            AccountManager.getInstance().saveDefaultHome(MapUtils.getString(response.getResultMap(),"home_id"),
                    MapUtils.getString(response.getResultMap(),"home_name"),MapUtils.getString(response.getResultMap(),"areaid"),
                    MapUtils.getString(response.getResultMap(),"countyname"),"1".equals(MapUtils.getString(response.getResultMap(),"share_home")));

            viewHelper.startActivity(LoginActivity.this, HomeActivity.class);
            finish();
        } else if ("4106".equals(MapUtils.getString(response.getResultMap(), "code"))) {
            Intent intent = new Intent();
            intent.putExtra("openid", openid);
            intent.putExtra("username", username);
            intent.putExtra("profile", profile);
            intent.putExtra("loginType", loginType);
            intent.putExtra("regid", pushRegId);
            intent.putExtra("unionid", unionid);
            intent.setClass(LoginActivity.this, BindingMobileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The message is shown in both cases, through showToast on success and through ToastUtils
     * otherwise.
     */
    private void handleSendCodeMessage(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            showToast(result.getMessage());
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * Reused across calls and cleared at the start of each check.
     */
    List<String> missingDangerousPermissions = new ArrayList<String>();

    private void requestMissingPermissions() {
        // Runtime checks apply only from API 23 on, since earlier versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingDangerousPermissions.clear();
            //过滤需要申请的危险权限
            for (int i = 0; i < requiredPermissions.length; i++) {
                int permission = ActivityCompat.checkSelfPermission(this, requiredPermissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    missingDangerousPermissions.add(requiredPermissions[i]);
                }
            }
            if (!missingDangerousPermissions.isEmpty()) {
                // Request code 123 is not matched in onRequestPermissionsResult, so denials here
                // do not close the screen.
                ActivityCompat.requestPermissions(this, missingDangerousPermissions.toArray(new String[missingDangerousPermissions.size()]), 123);
            }
        }
    }
}
