/*
 * Shows a collection screen whose title and texts depend on the integer "collection" extra. A
 * value of 1 sets the fingerprint entry title, and 2 sets the door card title plus the door tips
 * and start text. Any other value, including a missing extra read as 0, leaves the title empty and
 * the layout texts unchanged. The nav bar's left button closes the screen, and its right button
 * opens AddNewMemberActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

public class InformationCollectionActivity extends BaseActivity {
    private String collectionTitle = "";

    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), collectionTitle);
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // When TimeUtil.isFastClick() reports true, the tap is dropped without starting
            // anything.
            if (TimeUtil.isFastClick()) return;
            viewHelper.startActivity(this, AddNewMemberActivity.class, false);
        }
    }

    @Override
    protected void initView() {
        int collection = getIntent().getIntExtra("collection", 0);
        if (collection == 1) {
            collectionTitle = getString(R.string.fingerprint_entry);
        } else if (collection == 2) {
            collectionTitle = getString(R.string.door_card_collection);
            viewHelper.setText(R.id.tv_tips, getString(R.string.door_tips));
            viewHelper.setText(R.id.tv_start, getString(R.string.start_collecting));
        }
        // Runs after the branch because it reads collectionTitle for the nav bar title.
        setupNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_collection;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
