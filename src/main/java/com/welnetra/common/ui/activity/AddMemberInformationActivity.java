/*
 * A single-field input screen. Its title, hint, keyboard, length limit and masking depend on the
 * addNewUser extra: names for 1, 4 and 7, phone numbers for 2 and 5, six-digit passwords for 3 and
 * 6. Save checks for empty input and phone format, then finishes with RESULT_OK and the trimmed
 * text in the infomation extra. Types 4 to 6 address the result intent to
 * AddTemporaryPasswordActivity, and all other types to AddNewMemberActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.norbenia.projectframe.util.PhoneUtil;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.widget.CustomCheckBox;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 智能锁添加家庭成员
 */

public class AddMemberInformationActivity extends BaseActivity {
    /**
     * Defaults to 0, which matches no branch, so the field stays plain text and the title stays
     * empty.
     */
    private int addType;
    private EditText inputEdit;
    private CustomCheckBox passwordCheckBox;
    private String titleText = "";

    @Override
    protected void initView() {
        // Opens the soft keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        inputEdit = (EditText) viewHelper.getView(R.id.et_name);
        addType = getIntent().getIntExtra("addNewUser", 0);
        passwordCheckBox = (CustomCheckBox) viewHelper.getView(R.id.cb_switch);

        if (1 == addType || 7 == addType) {  //用户名
            titleText = getString(R.string.setting_nickName);
            inputEdit.setHint(getString(R.string.enter_nick_name));
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (2 == addType) {
            titleText = getString(R.string.mobile_phone_number);
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            // Only type 2 gets the 11-character limit; type 5 has no length filter.
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (3 == addType) {  //设置密码
            titleText = getString(R.string.set_pwd);
            setupPasswordInput();
        } else if (4 == addType) {  //临时用户名
            titleText = getString(R.string.user);
            inputEdit.setHint("使用人（不超过10个字符）");
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (5 == addType) {  //密码手机号
            titleText = getString(R.string.mobile_phone_number);
            inputEdit.setHint("请输入手机号");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (6 == addType) {  //临时密码
            titleText = getString(R.string.temporary_password);
            setupPasswordInput();
        }
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_member_information;
    }

    @Override
    protected void initData() {

    }

    private void initNavBar() {
        CommonNavBar navBarCommon = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBarCommon.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), titleText);
        navBarCommon.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * Empty input shows a type-specific toast for 1 to 6. For type 7, or any unlisted type, empty
     * input does nothing at all.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            String trim = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                if (1 == addType || 4 == addType) {
                    showToast("请先添加名称");
                    return;
                } else if (2 == addType || 5 == addType) {
                    showToast("请先添加手机号");
                    return;
                } else if (3 == addType || 6 == addType) {
                    showToast("请先添加6位数字密码");
                    return;
                }
            } else {
                // The phone-format check runs only for types 2 and 5; any other non-empty input is
                // returned as typed.
                if ((2 == addType || 5 == addType)
                        && !PhoneUtil.isMobileNumber(inputEdit.getText().toString().trim())) {
                    ToastUtils.show(getResources().getString(R.string.phone_fomat_error));
                    return;
                }
                returnInput(trim);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.cb_switch == v.getId()) {
            togglePasswordVisible();
        }
    }

    /**
     * The selected flag tracks visibility. When it is set, the text is masked; when it is not, the
     * text is revealed; the flag is flipped after that. The cursor is moved to the end so it stays
     * after the re-rendered text.
     */
    private void togglePasswordVisible() {
        if (passwordCheckBox.isSelected()) {
            inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            inputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        passwordCheckBox.setSelected(!passwordCheckBox.isSelected());
        inputEdit.postInvalidate();
        Editable thisEditable = inputEdit.getText();
        if (thisEditable instanceof Spannable) {
            Selection.setSelection(thisEditable, thisEditable.length());
        }
    }

    /**
     * Shared by types 3 and 6: numeric keyboard, at most 6 digits, masked from the start. The
     * switch click is wired here, so it toggles visibility only on password screens.
     */
    private void setupPasswordInput() {
        viewHelper.setChecked(R.id.cb_switch, true);
        inputEdit.setHint(getString(R.string.enter_pwd));
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordCheckBox.setOnClickListener(this);
    }

    private void returnInput(String value) {
        if (4 == addType || 5 == addType || 6 == addType) {
            returnInfo(AddTemporaryPasswordActivity.class, value);
        } else {
            returnInfo(AddNewMemberActivity.class, value);
        }
    }

    /**
     * The class only fills in the intent's component. setResult hands the intent to whichever
     * screen started this one for a result.
     */
    private void returnInfo(Class clz, String value) {
        Intent intent = new Intent(this, clz);
        intent.putExtra("infomation", value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
