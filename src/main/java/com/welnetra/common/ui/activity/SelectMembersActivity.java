/*
 * Shows a member selection screen that has a navigation bar with a back button, a label and a
 * title, plus a list view taken from the layout. The back button closes the screen, and the
 * selection callback and click handler have empty bodies.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceSelectAdapter;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;

public class SelectMembersActivity extends BaseActivity implements DeviceSelectAdapter.OnSelectionChangedListener {

    @Override
    protected void initView() {

        initNavBar();

        UniversalRecycleView member_listView = (UniversalRecycleView) viewHelper.getView(R.id.menber_list);

        // The adapter gets this activity as its selection listener, so onSelectionChanged below is
        // where selection changes arrive.
        DeviceSelectAdapter adapter = new DeviceSelectAdapter(this);
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),getString(R.string.plan));
        navBar.setOnNavBarClick(position -> {
            handleNavBarClick(position);
        });
    }

    /**
     * Only the first left button is handled, and it closes the screen. Taps on any other position
     * are ignored.
     */
    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_members;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSelectionChanged(ArrayList list) {

    }

    @Override
    public void onClick(View v) {

    }
}
