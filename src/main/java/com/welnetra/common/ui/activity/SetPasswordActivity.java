/*
 * Screen where the user sets a new login password. initView assigns the password field and
 * visibility checkbox and routes their clicks to onClick. The checkbox switches the field between
 * masked and plain text. The done button checks the trimmed input and shows a toast when it is
 * empty or fails StringUtils.isValidPassword. The nav bar back icon and the hardware back key both
 * open LoginActivity.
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
import android.widget.EditText;

import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 设置登录密码
 */
public class SetPasswordActivity extends BaseActivity {

    /**
     * Assigned in initView and null before it, so onClick and togglePasswordVisibility rely on
     * initView having run first.
     */
    private EditText passwordEdit;
    private CustomCheckBox hiddenCheckBox;

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.set_password));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected void initView() {
        initNavBar();
        String phone = getIntent().getStringExtra("user_id");
        passwordEdit = (EditText) viewHelper.getView(R.id.new_pwd);
        hiddenCheckBox = (CustomCheckBox) viewHelper.getView(R.id.bind_pwd_hidden_iv);
        // Both views share this activity as listener, and onClick tells them apart by view id.
        viewHelper.setOnClickListener(R.id.bind_pwd_hidden_iv, this);
        viewHelper.setOnClickListener(R.id.bind_done, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initData() {

    }

    /**
     * NavBar点击事件,设置页面NavBar点击事件
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the first left position is handled; taps on other nav bar positions do nothing.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            viewHelper.startActivity(SetPasswordActivity.this,LoginActivity.class,true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bind_pwd_hidden_iv) {
            togglePasswordVisibility();
        } else if (id == R.id.bind_done) {
            // Trimming makes whitespace-only input count as empty: "   " becomes "" and gets the
            // pwd_null toast instead of reaching the rule check.
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getResources().getString(R.string.pwd_null));
                return;
            }
            // Runs only after the empty check, so isValidPassword always receives a non-empty
            // trimmed string.
            if(!StringUtils.isValidPassword(password)){
                ToastUtils.show(getResources().getString(R.string.pwd_error));
                return;
            }
            Intent intent = getIntent();
            String openid = intent.getStringExtra("openid");
            String unionid = intent.getStringExtra("unionid");
            String nickName = intent.getStringExtra("nickName");
            String profile = intent.getStringExtra("profile");
            String loginType = intent.getStringExtra("loginType");
            String phone = intent.getStringExtra("phone");
            String code = intent.getStringExtra("code");
            String regid = intent.getStringExtra("regid");

        }
    }

    /**
     * 切换显示隐藏密码
     */
    private void togglePasswordVisibility() {
        // Selected means the text is currently shown plain. So selected switches back to masking,
        // unselected switches to plain text, and the flag is flipped afterwards to match.
        if (hiddenCheckBox.isSelected()) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        hiddenCheckBox.setSelected(!hiddenCheckBox.isSelected());
        passwordEdit.postInvalidate();

        // Moves the cursor to the end after the display change, e.g. with 8 characters the cursor
        // goes to position 8.
        Editable text = passwordEdit.getText();
        if (text instanceof Spannable) {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts the login screen, then still passes the event to super, so default back handling
        // also runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            viewHelper.startActivity(SetPasswordActivity.this,LoginActivity.class,true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
