/*
 * Binds a phone number to a third-party login whose openid, unionid, username, profile, loginType
 * and regid come from the launching intent; when an "intent_string" extra is present it instead
 * only verifies the phone and opens a personal-information screen. Tapping send-code starts a
 * 60-second countdown and requests an SMS code. When loginType is set, it also queries whether the
 * phone already has an account and stores the answer in existFlag. Tapping done verifies the code,
 * then binds through registerOpen, directly for a new account or after a confirmation dialog for
 * an existing one. A successful bind saves the session and opens HomeActivity, so send-code must
 * come before done whenever loginType is set.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.VerifyCodeTimer;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 绑定手机号，可以是已有的账号或新注册的账号
 */
public class BindingMobileActivity extends BaseActivity {

    /**
     * Passed as the first argument of every ControlApi request made here.
     */
    public static final String TAG = BindingMobileActivity.class.getName();
    private TextView sendCodeTv;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView bindDoneTv;
    private VerifyCodeTimer countDownTimer;
    /**
     * Refreshed with phone from the input fields on every click, so showBindPhoneTips later binds
     * with the values typed when done was last tapped.
     */
    private String code;
    private String phone;
    private String goal;
    private String openId;
    private String unionId;
    private String userName;
    private String profile;
    private String loginType;
    private String regId;
    private EditText pwdEdit;
    private CustomCheckBox pwdHiddenCheckBox;
    private String password;
    /**
     * Holds the "exist" value from the account query; it stays null until that query succeeds, and
     * "0" selects the new-account path that needs a password.
     */
    private String existFlag;
    /**
     * Replaced by the code returned from SelectCountryActivity and sent with the SMS and bind
     * requests; only the value "86" triggers the mobile-format check.
     */
    private String countryCode = "86";//默认国内的
    /**
     * Read from secure storage in initData and sent with the code check, which uses it instead of
     * countryCode.
     */
    private String zone;
    /**
     * A non-null value switches the screen into verify-only mode, changing the title, the done
     * label, the back behaviour and what happens after verification.
     */
    private String intentString;
    private boolean isHome;
    private com.welnetra.common.widget.CommonNavBar mCommonNavBar;

    @Override
    protected void initData() {
        zone = ProjectContext.security.getString("zone");
    }

    @Override
    protected void initView() {
        mCommonNavBar = (com.welnetra.common.widget.CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // All third-party identity fields come from intent extras; any of them may be null, and
        // the later bind checks test only openId, userName and loginType.
        openId = getIntent().getStringExtra("openid");
        unionId = getIntent().getStringExtra("unionid");
        userName = getIntent().getStringExtra("username");
        profile = getIntent().getStringExtra("profile");
        loginType = getIntent().getStringExtra("loginType");
        regId = getIntent().getStringExtra("regid");
        intentString = getIntent().getStringExtra("intent_string");
        isHome = getIntent().getBooleanExtra("IS_HOME", false);
        bindDoneTv = viewHelper.getView(R.id.bind_done);
        // In verify-only mode the nav back button just finishes; otherwise it returns to
        // LoginActivity.
        if (intentString!=null){
            mCommonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
            mCommonNavBar.setOnNavBarClick((navBarPosition) -> {
                if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    finish();
                }
            });

            bindDoneTv.setText(getString(R.string.immediate_certification));
        }else {
            mCommonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.bind_phone));
            mCommonNavBar.setOnNavBarClick((navBarPosition) -> {
                if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                    viewHelper.startActivity(this, LoginActivity.class, true);
                }
            });
        }
        phoneEdit = viewHelper.getView(R.id.bing_phone_edt);
        sendCodeTv = viewHelper.getView(R.id.bind_send_code_tv);
        codeEdit = viewHelper.getView(R.id.code_edt);
        bindDoneTv = viewHelper.getView(R.id.bind_done);
        // 60000 ms total with 1000 ms ticks gives a 60-step countdown shown on the send-code view.
        countDownTimer = new VerifyCodeTimer(60000, 1000, sendCodeTv);
        pwdEdit = viewHelper.getView(R.id.new_pwd);
        pwdHiddenCheckBox = viewHelper.getView(R.id.bind_pwd_hidden_iv);
        pwdHiddenCheckBox.setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.tv_help,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_mobile;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Pans the window rather than resizing it, so the focused field stays visible above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is both the request code used to open SelectCountryActivity and the result code it
        // must return; a returned code "86" is shown as "+86".
        if (resultCode == 111 && data != null) {
            countryCode = data.getStringExtra("Code");
            viewHelper.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
         // Both fields are read and trimmed on every click, whichever view was tapped, so phone
         // and code always hold the latest input.
         phone = phoneEdit.getText().toString().trim();
         code = codeEdit.getText().toString().trim();

        if (i == R.id.bind_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            } else if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the SMS request answers, so it keeps running even if
            // sending fails.
            countDownTimer.start();
            requestSmsCode(phone);
            // 当手机号码有效时检测一下。（为了要根据该手机来确定是登录还是注册）
            if (!TextUtils.isEmpty(loginType)) {
                // The existence check only runs for third-party logins; its result decides between
                // the password field and the bind-confirmation dialog.
                checkAccountExists();
            }
        } else if (i == R.id.bind_done) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_null));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            }
            // Blocks binding until the existence query has answered, because onVerifyResult parses
            // existFlag as an integer.
            if (!TextUtils.isEmpty(loginType) && StringUtils.isEmpty(existFlag)) {
                ToastUtils.show(getResources().getString(R.string.code_tips));
                return;
            }
            verifyPhoneCode(phone, code);

        } else if (i == R.id.bind_pwd_hidden_iv) {
            togglePasswordVisible();
        }else if (i == R.id.country_code) {
            startActivityForResult(new Intent(BindingMobileActivity.this, SelectCountryActivity.class),111);
        }else if ( i == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // Appends "?l=en-us" to the help URL only when the app language is "en"; any other
            // language gets the bare URL.
            intent.putExtra("intent_string", ControlApi.getInstance().helpUrl + (AppStateUtils.getLanguage().equals("en") ? "?l=en-us" :""));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode){
            // Mirrors the nav back button: a non-empty intentString finishes this screen, anything
            // else opens LoginActivity.
            if (intentString!=null && !TextUtils.isEmpty(intentString)){
                finish();
            }else {
                viewHelper.startActivity(this, LoginActivity.class, true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求获取验证码
     */
    private void requestSmsCode(String phone) {
        showLoading();
        // Each request below follows the same chain: the raw response goes to a handler that calls
        // dispatchResult, which reduces it to a ResultCode for the final callback.
        ControlApi.getInstance().requestSmsCode(TAG, phone, countryCode, response -> onSmsRequestDone(response));
    }

    private void onSmsRequestDone(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onSmsSendResult(resultCode));
    }

    private void onSmsSendResult(ResultCode resultCode) {
        dismissLoading();
        // Both branches show the server's message; success goes through the activity's showToast,
        // failure through ToastUtils.
        if (resultCode == ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void checkAccountExists() {
       // Uses the phone field captured at click time rather than a parameter.
       ControlApi.getInstance().queryUserCount(TAG, phone, response -> onCheckAccountResult(response));
    }


    /**
     * 验证短信验证码是否正确
     */
    private void verifyPhoneCode(String phone, String code) {
        showLoading();
        // phone and code are carried through the callbacks so the bind uses exactly the values
        // that were verified.
        ControlApi.getInstance().checkSmsCode(TAG, phone, code, zone,response -> onVerifyCodeDone(phone, code,response));
    }

    private void onVerifyCodeDone(String phone, String code, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onVerifyResult(phone, code, resultCode));
    }

    private void onVerifyResult(String phone, String code, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Verify-only mode loads the target activity by class name; if it cannot be found the
            // trace is printed and nothing opens, and either way the method returns before any
            // bind logic.
            if (intentString != null) {
                try {
                    Class<?> aClass = Class.forName("com.selvomex.live.activity.PersonalInformationActivity");
                    Intent intent = new Intent(this, aClass);
                    intent.putExtra("intent_string", phone);
                    intent.putExtra("IS_HOME", isHome);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Binding needs openId, userName and loginType; because loginType must be non-empty
            // here, the check at done guarantees existFlag is set before it is parsed below.
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                ToastUtils.show("用户信息不全无法绑定！");
                return;
            }

            // The password field is assigned only on this new-account path; for existing accounts
            // it keeps whatever value it already had.
            if ("0".equals(existFlag)) {
                password = viewHelper.getText(R.id.new_pwd).toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(getResources().getString(R.string.verification_code_null));
                    return;
                }
                if (!StringUtils.isValidPassword(password)){
                    ToastUtils.show(getResources().getString(R.string.pwd_error));
                    return;
                }
            }

            int exist = Integer.valueOf(existFlag);
            /**
             * 已经注册，并且要使用该手机号登录第三方，那么提示绑定新手机吗
             */
            if (exist != 0){
                // Any non-zero exist value means the phone is already registered, so the user must
                // confirm through the dialog before binding.
                showBindPhoneTips();
            }else {
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                    ToastUtils.show("用户信息不全无法绑定！");
                    return;
                }
                if ("0".equals(existFlag)){
                    String pwd = viewHelper.getText(R.id.new_pwd).toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.show(getResources().getString(R.string.verification_code_null));
                        return;
                    }
                    if (!StringUtils.isValidPassword(pwd)){
                        ToastUtils.show(getResources().getString(R.string.pwd_error));
                        return;
                    }
                    // New accounts bind immediately with the checked password and an empty
                    // check_code.
                    bindAccount(openId,unionId,userName, profile,loginType, phone,code,pwd,regId,"");
                }
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(loginType)) {
                    ToastUtils.show("用户信息不全无法绑定！");
                    return;
                }
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void showBindPhoneTips() {
        DialogManager.getInstance().showMessage(this,
                getResources().getString(R.string.bind_phone_tips),
                getResources().getString(R.string.modify_phone),
                getResources().getString(R.string.continue_bind),
                false,
                (buttonPosition -> {
                    if (buttonPosition== DialogManager.ButtonPosition.RIGHT){
                        // The right button binds with the stored fields from the last done tap;
                        // the left button clears all three inputs so another number can be
                        // entered.
                        bindAccount(openId,unionId,userName, profile,loginType, phone,code,password,regId,"");
                    }else if (buttonPosition== DialogManager.ButtonPosition.LEFT){
                        phoneEdit.setText("");
                        codeEdit.setText("");
                        pwdEdit.setText("");
                    }

                }));
    }
    /**
     * 绑定账号接口，可以是已经注册的账号，也可以是新注册的账号
     *
     * @param phone    手机号
     * @param code     验证码
     */
    private void bindAccount(String openId, String unionId, String userName, String profile, String loginType, String phone, String code, String password, String regId, String check_code) {
        showLoading();
        // countryCode is sent along with the third-party identity, phone, code and password.
        ControlApi.getInstance().registerOpen(TAG, openId, unionId,userName, profile,loginType, phone, code, password, regId, countryCode,check_code,response -> onBindAccountDone(response));
    }

    private void onBindAccountDone(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onBindLoginResult(response, resultCode));
    }

    private void onBindLoginResult(ApiResponse response, ResultCode resultCode) {

        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Passes code 2 and the returned user_id to BaseContext before the session values are
            // stored.
            BaseContext.instance.onAppError(2, MapUtils.getString(response.getResultMap(), "user_id"));
            // Session data goes into secure storage; the stored "mobile" comes from the response's
            // "username" key.
            ProjectContext.security.putString("token", MapUtils.getString(response.getResultMap(), "token"));
            ProjectContext.security.putString("user_id", MapUtils.getString(response.getResultMap(), "user_id"));
            ProjectContext.security.putString("mobile", MapUtils.getString(response.getResultMap(), "username"));
            ProjectContext.security.putString("nickname", MapUtils.getString(response.getResultMap(), "nickname"));
            ProjectContext.security.putString("profile", MapUtils.getString(response.getResultMap(), "profile"));
            // share_home counts as true only when it equals the string "1"; every other value,
            // including a missing one, counts as false.
            AccountManager.getInstance().saveDefaultHome(MapUtils.getString(response.getResultMap(), "home_id"),
                    MapUtils.getString(response.getResultMap(), "home_name"),
                    MapUtils.getString(response.getResultMap(), "areaid"),
                    MapUtils.getString(response.getResultMap(), "countyname"),
                    "1".equals(MapUtils.getString(response.getResultMap(), "share_home")));
            viewHelper.startActivity(this, HomeActivity.class);
            // Finishing after starting HomeActivity removes this screen from the back stack.
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }


    private void onCheckAccountResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleExistResult(response, resultCode));
    }

    private void handleExistResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            existFlag = MapUtils.getString(response.getResultMap(), "exist");
            int exist = Integer.valueOf(existFlag);
            // The password row appears only for an unregistered phone, and not when loginType is
            // "bindPhone"; loginType is non-empty here because the query runs only then.
            if (exist == 0  && !loginType.equals("bindPhone")) {
                //未注册过，输入密码
                viewHelper.setVisible(R.id.rl_password, true);
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * 切换密码是否明文显示
     */
    private void togglePasswordVisible() {
        // Selected means the password is currently shown in plain text, so this branch masks it
        // again; the selection state is flipped afterwards to match.
        if (pwdHiddenCheckBox.isSelected()) {
            //暗文
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            //显示密码
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdHiddenCheckBox.setSelected(!pwdHiddenCheckBox.isSelected());
        // Forces a redraw so the new transformation shows at once.
        pwdEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        Editable editable = pwdEdit.getText();
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }
}
