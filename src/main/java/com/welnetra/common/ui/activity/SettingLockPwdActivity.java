/*
 * Lets the user enter a door-lock password and shows or hides it when the eye checkbox is tapped.
 * Tapping next checks that the trimmed entry is not empty and is exactly six characters long. The
 * nav bar's left action closes the screen. Its right action uses ActivityStack to go back to
 * HomeActivity. hiddenCheckBox's selected flag is the only record of whether the password is
 * visible, and togglePasswordVisibility both reads and flips it.
 */
package com.welnetra.common.ui.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class SettingLockPwdActivity extends BaseActivity {

    private CustomCheckBox hiddenCheckBox;
    private EditText pwdEditText;

    @Override
    protected void initView() {
        // 设置软键盘采用覆盖模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initNavBar();

        // Its selected state stands for "password currently shown". It is read before being
        // flipped, so it always describes the transformation applied by the most recent toggle.
        hiddenCheckBox = (CustomCheckBox) viewHelper.getView(R.id.bind_pwd_hidden_iv);
        pwdEditText = (EditText) viewHelper.getView(R.id.new_pwd);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home,
                getString(R.string.set_password));
        commonNavBar.setOnNavBarClick(position -> {
            handleNavClick(position);
        });
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // The home icon goes through the shared ActivityStack rather than simply finishing
            // this screen.
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_lock_pwd;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_pwd_hidden_iv) {//是否隐藏密码
            togglePasswordVisibility();
        } else if (v.getId() == R.id.tv_next) {
            String pwdText = pwdEditText.getText().toString().trim();
            if (TextUtils.isEmpty(pwdText)) {
                showToast("请先为门锁设置密码");
                return;
            }
            // Length is counted after trimming. For example, " 123456 " passes as six characters,
            // while "12345" (five characters) gets this toast.
            if (pwdText.length() != 6) {
                showToast("设置门锁的密码必须是6位");
                return;
            }
        }
    }

    private void togglePasswordVisibility() {
        // The branch is chosen from the old state. If selected, the text is currently visible, so
        // it is masked again with dots. Otherwise the plain-text method reveals it.
        if (hiddenCheckBox.isSelected()) {
            pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // The flag is flipped after the transformation is applied. This keeps it matching what the
        // field now shows.
        hiddenCheckBox.setSelected(!hiddenCheckBox.isSelected());
        pwdEditText.postInvalidate();
        // 切换后光标的位置
        Editable oldEditablePassword = pwdEditText.getText();
        // Setting the selection to the text length puts the caret after the last character once
        // the display mode changes.
        if (oldEditablePassword instanceof Spannable) {
            Selection.setSelection(oldEditablePassword,
                    oldEditablePassword.length());
        }
    }
}
