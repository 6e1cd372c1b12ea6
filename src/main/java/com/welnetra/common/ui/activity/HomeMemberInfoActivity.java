/*
 * Shows one home member's details, passed in through the launching intent, and lets the user
 * remove that member. initData reads the member map, a SELF flag and the home id from the intent,
 * then fills the avatar, name, account and role rows. Tapping delete sends a remote delete
 * request. When the result succeeds, the activity returns RESULT_OK to its caller and closes.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

public class HomeMemberInfoActivity extends BaseActivity {

    private Map<String, Object> memberInfo;
    private String self;
    private String homeId;

    private void deleteMember() {
        // The button stays disabled while the request is outstanding, which blocks repeat taps;
        // onDeleteMemberResult re-enables it whatever the outcome.
        viewHelper.setEnabled(R.id.member_delete,false);
        ControlApi.getInstance().deleteHomeMember("",homeId,
                    String.valueOf(memberInfo.get("user_id")),
                response -> handleDeleteRequest(response));
    }

    private void handleDeleteRequest(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onDeleteMemberResult(result));
    }

    private void onDeleteMemberResult(ResultCode result) {
        viewHelper.setEnabled(R.id.member_delete,true);
        if (result == ResultCode.SUCCESS) {
            // RESULT_OK lets the launching screen know a member was removed; on failure the screen
            // stays open.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initData() {
        // All three extras are expected; without ITEM the map is null and the get calls below
        // throw.
        memberInfo = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        self = getIntent().getStringExtra("SELF");
        homeId = getIntent().getStringExtra("HOMEID");
        ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.member_img ), memberInfo.get("profile"));
        viewHelper.setText(R.id.member_name, (String) memberInfo.get("nickname"));
        ((EntryView) viewHelper.getView(R.id.member_account)).setRightText((String) memberInfo.get("username"));
        ((EntryView) viewHelper.getView(R.id.member_account)).closeRightMore();
        // The cast needs the stored value to be an Integer; 1 selects the author label, any other
        // number the members label.
        int author = (int) memberInfo.get("author");
        ((EntryView) viewHelper.getView(R.id.member_identity)).setRightText(getString(1 == author ? R.string.author : R.string.members));
        ((EntryView) viewHelper.getView(R.id.member_identity)).closeRightMore();

        // For example, SELF "1" with author 0 shows the button, while author 1 hides it whatever
        // SELF is.
        viewHelper.setVisible(R.id.member_delete, "1".equals(self) && 1 != author);
    }

    @Override
    protected void initView() {
        viewHelper.setText(R.id.title, getString(R.string.home_member));
        viewHelper.setOnClickListener(R.id.member_delete,this);
        viewHelper.setOnClickListener(R.id.back,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_member_info;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.member_delete) {
            deleteMember();
        } else if (view.getId() == R.id.back) {
            finish();
        }
    }
}
