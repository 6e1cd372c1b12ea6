/*
 * Edits one name, saves it to the server through updateUserProfile, and closes, returning the name
 * in the intent_string extra. With ACTION_TYPE 4 the name is sent as the user's nickname. With any
 * other value it is sent as the name of an entry of that type, together with STYLE_TYPE_ID when
 * one is given.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 昵称设置
 */

public class AddNameActivity extends BaseActivity {
    public static final String TAG = AddNameActivity.class.getName();

    private EditText nameEdit;
    /**
     * Starts as the prefilled value from the intent and is overwritten on save. onBackPressed
     * returns whatever it holds, so plain back returns the original name.
     */
    private String nickname;
    private String styleTypeId;
    private int actionType;
    private String userId;
    private CameraInfo device;

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        userId = getIntent().getStringExtra("user_id");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        styleTypeId = getIntent().getStringExtra("STYLE_TYPE_ID");
        nickname = getIntent().getStringExtra("nickname");

        initNavBar();
        nameEdit = (EditText) viewHelper.getView(R.id.et_name);
        if (!TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_name;
    }

    @Override
    protected void initData() {

    }

    private void initNavBar() {
        CommonNavBar navBarCommon = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBarCommon.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_name_s));
        navBarCommon.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // The back arrow also goes through onBackPressed, so it returns a result just like the
            // system back key.
            onBackPressed();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            nickname = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.show(getString(R.string.new_name));
                return;
            }
            saveName(nickname);
        }
    }

    private void onSaveResult(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            onBackPressed(); // 关闭本页
        } else {
            showToast(result.getMessage());
        }
    }

    private void onSaveResponse(ApiResponse data) {
        ControlApi.getInstance().dispatchResult(data, this::onSaveResult);
    }

    /**
     * ACTION_TYPE 4 puts the name in the nickname slot and leaves the type slots null. Any other
     * value sends the type as a string, the type id (null when empty) and the name in the last
     * slot. Example: ACTION_TYPE 2 with type id empty sends type 2, type id null and the name.
     */
    public void saveName(String newName) {
        showLoading();
        ControlApi.getInstance().updateUserProfile(TAG,
                device.getCameraId(), userId,
                4 == actionType ? newName : null, null,
                null, null,
                4 != actionType ? String.valueOf(actionType) : null,
                TextUtils.isEmpty(styleTypeId) ? null : styleTypeId,
                4 == actionType ? null : newName,
                this::onSaveResponse);
    }

    /**
     * Sets RESULT_OK on every exit, whether saved or backed out. AddMemberActivity, under request
     * code 1, writes the returned intent_string into its nickname row.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        //把返回数据存入Intent
        intent.putExtra("intent_string", nickname);
        //设置返回数据
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

}
