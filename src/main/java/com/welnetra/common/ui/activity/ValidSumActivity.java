/*
 * Lets the user pick one of four values and hands the choice back to the calling screen. The `sum`
 * field holds the current choice, and `initView` marks the matching row. `onClick` moves both the
 * mark and the value to the tapped row. `onBackPressed`, whether reached from the nav bar or the
 * system back key, returns `sum` to the caller.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.widget.CommonNavBar;

public class ValidSumActivity extends BaseActivity {

    /**
     * Rows map as tv_one=1, tv_two=2, tv_three=3 and tv_unlimited=4; starting at 4 means leaving
     * without a tap returns 4.
     */
    private int sum = 4;
    private CommonNavBar navBar;
    /**
     * Only the first left slot is handled, and it goes through onBackPressed so the result is
     * still set.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            onBackPressed();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        CameraInfo cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.valid_sum));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        viewHelper.setOnClickListener(R.id.tv_one, this);
        viewHelper.setOnClickListener(R.id.tv_two, this);
        viewHelper.setOnClickListener(R.id.tv_three, this);
        viewHelper.setOnClickListener(R.id.tv_unlimited, this);
        // With the initial value 4 this marks tv_unlimited; a value outside 1–4 would leave every
        // row unmarked.
        if (1== sum) {
            viewHelper.setDrawables(R.id.tv_one, 0, 0, R.drawable.equipment_icon_select, 0);
        } else if (2==sum) {
            viewHelper.setDrawables(R.id.tv_two, 0, 0, R.drawable.equipment_icon_select, 0);
        } else if (3==sum) {
            viewHelper.setDrawables(R.id.tv_three, 0, 0, R.drawable.equipment_icon_select, 0);
        }
        else if (4==sum) {
            viewHelper.setDrawables(R.id.tv_unlimited, 0, 0, R.drawable.equipment_icon_select, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_valid_sum;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // For example, after tapping tv_two the caller reads 2 from the "SUM" extra.
        intent.putExtra("SUM", sum);
        // The result must be set before super.onBackPressed finishes the activity.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All four marks are cleared first so that only the tapped row stays marked.
        viewHelper.setDrawables(R.id.tv_one, 0, 0, 0, 0);
        viewHelper.setDrawables(R.id.tv_two, 0, 0, 0, 0);
        viewHelper.setDrawables(R.id.tv_three, 0, 0, 0, 0);
        viewHelper.setDrawables(R.id.tv_unlimited, 0, 0, 0, 0);
        if (id == R.id.tv_one) {
            sum = 1;
            viewHelper.setDrawables(R.id.tv_one, 0, 0, R.drawable.equipment_icon_select, 0);
        } else if (id == R.id.tv_two) {
            sum = 2;
            viewHelper.setDrawables(R.id.tv_two, 0, 0, R.drawable.equipment_icon_select, 0);
        } else if (id == R.id.tv_three) {
            sum = 3;
            viewHelper.setDrawables(R.id.tv_three, 0, 0, R.drawable.equipment_icon_select, 0);
        } else if (id == R.id.tv_unlimited) {
            sum = 4;
            viewHelper.setDrawables(R.id.tv_unlimited, 0, 0, R.drawable.equipment_icon_select, 0);
        }
    }
}
