/*
 * Collects a real name and an ID card number and checks them in order: name present, number
 * present, then number accepted by StringUtils.isIdCard. It stops at the first failure with a
 * toast. On success it starts UploadPaperworkActivity with both values, the IS_HOME flag it was
 * started with, and its own intent_string extra as PHONE.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welnetra.common.util.StringUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

/**
 * 填写你的个人信息
 */

public class PersonalInformationActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_information;
    }

    private CommonNavBar commonNavBar;
    /**
     * Boxed copy of the incoming IS_HOME extra, false when absent; passed unchanged to the next
     * screen.
     */
    private Boolean forHome;
    private EditText user_name;
    private EditText user_phone;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        forHome = getIntent().getBooleanExtra("IS_HOME", false);
        user_name = (EditText) viewHelper.getView(R.id.user_name);
        user_phone = (EditText) viewHelper.getView(R.id.user_phone);
        viewHelper.setOnClickListener(R.id.tv_next, this);
    }


    private void initNavBar() {
        commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.fill_your_personal_information));
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            String realName = user_name.getText().toString().trim();
            // The text of the user_phone field is used as the ID card number. Both values are
            // trimmed, so input of only spaces counts as empty.
            String identity = user_phone.getText().toString().trim();

            if (TextUtils.isEmpty(realName)) {
                showToast(getString(R.string.input_real_name));
                return;
            }
            if (TextUtils.isEmpty(identity)) {
                showToast(getString(R.string.input_idCard));
                return;
            }
            if (!StringUtils.isIdCard(identity)) {
                showToast(getString(R.string.input_idCard_regx_tips));
                return;
            }
            Intent intent = new Intent(this, UploadPaperworkActivity.class);
            intent.putExtra("REAL_NAME", realName);
            intent.putExtra("IDENTITY_CARD", identity);
            intent.putExtra("IS_HOME", forHome);
            // PHONE is whatever intent_string this activity received, or null if it had none.
            intent.putExtra("PHONE", getIntent().getStringExtra("intent_string"));
            startActivity(intent);
        }
    }
}
