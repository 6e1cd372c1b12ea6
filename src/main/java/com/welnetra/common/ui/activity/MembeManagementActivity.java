/*
 * Shows the member management screen: the navigation bar's back button closes it, and its right
 * button opens AddNewMemberActivity. The screen's recycler view is bound to a MemberInfoAdapter.
 * This activity's own click and item callbacks do nothing.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.MemberInfoAdapter;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.HashMap;

public class MembeManagementActivity extends BaseActivity implements ItemClickListener{
    private MemberInfoAdapter memberAdapter;

    public MembeManagementActivity() {
        new ArrayList<>();
        new HashMap<>();
    }

    @Override
    protected void initData() {

    }

    private void initNavBar() {
        CommonNavBar commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.membe_management));
        commonNavBar.setOnNavBarClick((position) -> {
            handleNavBarClick(position);
        });
    }

    /**
     * Only the two buttons are handled, and other positions are ignored. On the right button,
     * TimeUtil.isFastClick lets a rapid repeat tap return early, so a double tap does not start
     * AddNewMemberActivity twice.
     */
    private void handleNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            viewHelper.startActivity(this, AddNewMemberActivity.class, false);
        }
    }

    @Override
    protected void initView() {
        initNavBar();

        UniversalRecycleView recycleView = (UniversalRecycleView)viewHelper.getView( R.id.recycle_list);

        // This activity is handed to the adapter twice: to the constructor and through
        // setMemberInfo. As an ItemClickListener, its onItemClick and onItemLongClick are empty.
        memberAdapter = new MemberInfoAdapter(this);
        memberAdapter.setMemberInfo(this);
        recycleView.setAdapter(memberAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_membe_management;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
