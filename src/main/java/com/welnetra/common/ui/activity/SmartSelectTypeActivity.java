/*
 * Lets the user pick one of three smart task kinds. Each choice stores its TaskType as the home
 * type on the shared SmartTaskCache singleton, opens the matching editor screen, and closes this
 * one. The nav bar's back button also closes it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 智能任务选择
 */

public class SmartSelectTypeActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_select_type;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.smart_type_title));
        navBar.setOnNavBarClick(this::onNavBarClicked);
        viewHelper.setOnClickListener(R.id.one_key, this);
        viewHelper.setOnClickListener(R.id.time_task, this);
        viewHelper.setOnClickListener(R.id.smart_link, this);
    }

    /**
     * Only the LEFT_FIRST position is handled; taps on other nav bar positions do nothing.
     */
    private void onNavBarClicked(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.one_key) {
            // The type is written to the cache before startActivity, so it is already set when the
            // next screen starts.
            SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
            startActivity(new Intent(this, AddTaskActivity.class));
        } else if (id == R.id.time_task) {
            SmartTaskCache.getInstance().setHome(TaskType.TASK_TIME);
            startActivity(new Intent(this, AddTimeActivity.class));
        } else if (id == R.id.smart_link) {
            SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
            Intent intent = new Intent(this, AddConditionActivity.class);
            // Only the link editor gets the "ADD" extra, set to 1; the other two editors are
            // started without extras.
            intent.putExtra("ADD", 1);
            startActivity(intent);
        }
        // finish runs after any click, even from an unmatched id, so this picker never stays on
        // the back stack.
        finish();
    }
}
