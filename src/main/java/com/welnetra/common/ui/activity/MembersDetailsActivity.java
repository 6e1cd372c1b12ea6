/*
 * Shows a member's details screen with a navigation bar and an avatar image. initView sets up the
 * bar and finds the avatar view, and initData loads the stored "profile" value into that view, so
 * initView must run first. The bar's left button closes the screen and its right button opens the
 * add-member screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

public class MembersDetailsActivity extends BaseActivity {
    private ImageView avatarView;

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.members_details));
        commonNavBar.setOnNavBarClick((position) -> {
            handleNavBarClick(position);
        });
    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores rapid repeat taps so the add-member screen is not opened twice.
            if (TimeUtil.isFastClick()) {
                return;
            }
            viewHelper.startActivity(this, AddNewMemberActivity.class, false);
        }
    }
    @Override
    protected void initData() {
        loadProfileImage();
    }


    @Override
    protected void initView() {
        initNavBar();
        avatarView = (ImageView) viewHelper.getView(R.id.iv_photo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_members_details;
    }

    @Override
    public void onClick(View v) {

    }

    private void loadProfileImage() {
        // A null avatarView here would mean initView has not yet run.
        String profile = ProjectContext.security.getString("profile");
        ImageLoader.loadImage((avatarView), profile);
    }

}
