/*
 * Registers a new account from a phone number, password, SMS code, country code and an invite code
 * that is not validated here. onClick re-reads the three text fields on every click, validates
 * them, then either requests an SMS code or sends the registration with the password
 * RSA-encrypted. The country code starts as 86 and is replaced by the value SelectCountryActivity
 * returns; only with 86 is the phone checked by PhoneUtil.isMobileNumber. Both requests show a
 * loading dialog and come back through ControlApi.dispatchResult, which hands a ResultCode to the
 * matching handler. A successful registration stores the phone and closes the screen, while other
 * clicks open agreement, privacy and help pages in BrowserActivity or toggle password visibility.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.RsaEncryptor;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.VerifyCodeTimer;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class RegisterActivity extends BaseActivity {
    private CommonNavBar navBar;
    private CustomCheckBox pwdToggle;
    private TextView sendCodeView;
    private EditText phoneEdit, pwdEdit, codeEdit;
    private VerifyCodeTimer countDownTimer;
    private String phone;
    private String password;
    private String code;
    /**
     * Held as bare digits without a plus sign; the country label shows it with a leading +.
     */
    private String countryCode = "86";

    public static final String TAG = RegisterActivity.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        initNavBar();
        codeEdit = (EditText) viewHelper.getView(R.id.code_edt);
        phoneEdit = (EditText) viewHelper.getView(R.id.register_User);
        pwdEdit = (EditText) viewHelper.getView(R.id.register_Pwd);
        pwdToggle = (CustomCheckBox) viewHelper.getView(R.id.register_pwd_hidden_iv);
        sendCodeView = (TextView) viewHelper.getView(R.id.register_send_code_tv);
        // 60 000 ms in total with 1000 ms steps, tied to the send-code view.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000, sendCodeView);
        EntryView entryView = (EntryView) viewHelper.getView(R.id.ev_invite_code);
        // The invite code entry accepts numeric input only.
        entryView.setInputType(InputType.TYPE_CLASS_NUMBER);
        initClickListeners();
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.register));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void initClickListeners() {
        viewHelper.setOnClickListener(R.id.register_pwd_hidden_iv, this);
        viewHelper.setOnClickListener(R.id.register_send_code_tv, this);
        viewHelper.setOnClickListener(R.id.register, this);

        viewHelper.setOnClickListener(R.id.user_agreement, this);
        viewHelper.setOnClickListener(R.id.country_code, this);
        viewHelper.setOnClickListener(R.id.privacy_policy, this);
        viewHelper.setOnClickListener(R.id.tv_help, this);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code 111, not on the request code; the Code extra is stored bare and
        // shown with a + prefix.
        if (resultCode == 111) {
            if (data != null) {
                countryCode = data.getStringExtra("Code");
                viewHelper.setText(R.id.country_code, "+" + data.getStringExtra("Code"));
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        // All three fields are read and trimmed on every click, before the id is checked, so each
        // branch below sees the current input.
        password = pwdEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty phone, empty password, phone
        // format (country 86 only), password rule, empty code. For example, with country 44 and
        // phone 12345 the format check is skipped, so only the password rule and the code still
        // apply.
        if (id == R.id.register) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_pwd_null));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(phone)) {
                ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            if (!StringUtils.isValidPassword(password)) {
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(getResources().getString(R.string.code));
                return;
            }
            EntryView entryView = (EntryView) viewHelper.getView(R.id.ev_invite_code);
            String inviteCode = entryView.getEditText();

            // The password is sent only in RSA-encrypted form under AppSettings.rsaPublicKey; the
            // invite code is sent as typed.
            doRegister(phone, RsaEncryptor.INSTANCE.encrypt(password, AppSettings.rsaPublicKey()), code, inviteCode);

        } else if (id == R.id.register_send_code_tv) {
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.phone_null));
                return;
            }
            if (countryCode.equals("86") && !PhoneUtil.isMobileNumber(phone)) {
                showToast(getResources().getString(R.string.phone_fomat_error));
                return;
            }
            // The countdown starts before the request is sent, so it runs whether or not the
            // request later succeeds.
            countDownTimer.start();
            requestSmsCode(phone);

        } else if (id == R.id.register_pwd_hidden_iv) {
            togglePasswordVisible();

        } else if (id == R.id.user_agreement) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().userAgreementHtmlUrl + (!AppStateUtils.getLanguage().equals("") ? "" : ""));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        } else if (id == R.id.country_code) {
            Intent intent = new Intent(this, SelectCountryActivity.class);
            // Request code 111; the chosen country comes back through onActivityResult.
            startActivityForResult(intent, 111);
        } else if (id == R.id.privacy_policy) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().privacyHtmlUrl + (!AppStateUtils.getLanguage().equals("") ? "" : ""));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        } else if (id == R.id.tv_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().passwordHelpUrl + (!AppStateUtils.getLanguage().equals("") ? "" : ""));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    // =========================================================================
    // Control flow
    // =========================================================================

    private void registerCallback(String phone, ApiResponse apiResponse) {
        // The phone is passed through from doRegister rather than read from the field again, so
        // the account stored on success is the one that was submitted.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onRegisterResult(phone, resultCode));
    }

    /**
     * Success saves the submitted phone under user_account in ProjectContext.security, then shows
     * the message and closes; failure only shows the message and leaves the form filled.
     */
    private void onRegisterResult(String phone, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            ProjectContext.security.putString("user_account", phone);
            showToast(resultCode.getMessage());
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void sendCodeCallback(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onSendCodeResult(resultCode));
    }

    /**
     * Only hides the loading dialog and shows the server message; the countdown started in onClick
     * keeps running either way.
     */
    private void onSendCodeResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void doRegister(String phone, String password, String code, String inviteCode) {
        showLoading();
        // The register request is tagged with the fixed string Register, while requestSmsCode uses
        // TAG, the class name.
        ControlApi.getInstance().register("Register", phone, password, code, countryCode, inviteCode,
                response -> registerCallback(phone, response));
    }

    private void requestSmsCode(String phone) {
        showLoading();
        ControlApi.getInstance().requestSmsCode(TAG, phone, countryCode, this::sendCodeCallback);
    }

    /**
     * pwdToggle being selected means the password is currently shown: when selected it goes back
     * to masking, otherwise it is revealed, and the selected state flips afterwards.
     */
    private void togglePasswordVisible() {
        if (pwdToggle.isSelected()) {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdToggle.setSelected(!pwdToggle.isSelected());
        pwdEdit.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = pwdEdit.getText();
        // Selection.setSelection takes a Spannable, so the cast is guarded by this check.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }
}
