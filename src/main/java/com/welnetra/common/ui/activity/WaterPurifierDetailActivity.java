/*
 * Shows the state of one filter at a time from the list handed over by WaterPurifierActivity.
 * initData reads the list and the starting position from the intent. refreshFilterView then
 * highlights the matching one of five selector views and fills in the state, name and description
 * text. Tapping a selector changes selectedIndex and redraws; the reset button opens a
 * confirmation dialog.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：净水器滤芯详情
 */
public class WaterPurifierDetailActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {
    /**
     * Comes from the water_filter_list extra; refreshFilterView indexes it by selectedIndex, so it
     * must hold at least selectedIndex + 1 entries.
     */
    private List<WaterPurifierActivity.WaterFilter> filterList;
    private CommonNavBar navBar;
    private TextView filter1View;
    private TextView filter2View;
    private TextView filter3View;
    private TextView filter4View;
    private TextView filter5View;
    private TextView filterStateView;
    private TextView filterNameView;
    private TextView filterDescriptionView;
    private Button resetButton;

    /**
     * Index of the shown filter, 0 to 4, matching the five selector views in order.
     */
    private int selectedIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_water_purifier_detail;
    }

    @Override
    protected void initView() {
        // Views are looked up here so initData can use them right away when it wires clicks and
        // draws the first filter.
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.water_purifier_filter_state_title));
        navBar.setOnNavBarClick(this);
        filter1View = (TextView) viewHelper.getView(R.id.tv_water_filter1);
        filter2View = (TextView) viewHelper.getView(R.id.tv_water_filter2);
        filter3View = (TextView) viewHelper.getView(R.id.tv_water_filter3);
        filter4View = (TextView) viewHelper.getView(R.id.tv_water_filter4);
        filter5View = (TextView) viewHelper.getView(R.id.tv_water_filter5);
        filterStateView = (TextView) viewHelper.getView(R.id.tv_filter_state);
        filterNameView = (TextView) viewHelper.getView(R.id.tv_filter_name);
        filterDescriptionView = (TextView) viewHelper.getView(R.id.tv_filter_description);
        resetButton = (Button) viewHelper.getView(R.id.btn_reset_filter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        filterList = (ArrayList<WaterPurifierActivity.WaterFilter>) intent.getSerializableExtra("water_filter_list");
        // A missing position extra defaults to the first filter.
        selectedIndex = intent.getIntExtra("water_filter_position", 0);
        // The first draw happens before the click listeners are attached, using the position from
        // the intent.
        refreshFilterView();
        filter1View.setOnClickListener(this);
        filter2View.setOnClickListener(this);
        filter3View.setOnClickListener(this);
        filter4View.setOnClickListener(this);
        filter5View.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    private void refreshFilterView() {
        // Greys all five selectors first, so after the switch below only the chosen one is blue.
        filter1View.setTextColor(Color.parseColor("#CACACA"));
        filter2View.setTextColor(Color.parseColor("#CACACA"));
        filter3View.setTextColor(Color.parseColor("#CACACA"));
        filter4View.setTextColor(Color.parseColor("#CACACA"));
        filter5View.setTextColor(Color.parseColor("#CACACA"));
        int defaultShapeResId = R.drawable.shape_water_filter_circle_grey;
        filter1View.setBackgroundResource(defaultShapeResId);
        filter2View.setBackgroundResource(defaultShapeResId);
        filter3View.setBackgroundResource(defaultShapeResId);
        filter4View.setBackgroundResource(defaultShapeResId);
        filter5View.setBackgroundResource(defaultShapeResId);

        // The default label sits before case 0 and falls through into it, so any index outside
        // 0..4 is reset to 0 and the first filter is shown.
        switch (selectedIndex) {
            default:
            case 0:
                selectedIndex = 0;
                filter1View.setTextColor(Color.parseColor("#1EA3FF"));
                filter1View.setBackgroundResource(R.drawable.shape_water_filter_circle_blue);
                break;
            case 1:
                filter2View.setTextColor(Color.parseColor("#1EA3FF"));
                filter2View.setBackgroundResource(R.drawable.shape_water_filter_circle_blue);
                break;
            case 2:
                filter3View.setTextColor(Color.parseColor("#1EA3FF"));
                filter3View.setBackgroundResource(R.drawable.shape_water_filter_circle_blue);
                break;
            case 3:
                filter4View.setTextColor(Color.parseColor("#1EA3FF"));
                filter4View.setBackgroundResource(R.drawable.shape_water_filter_circle_blue);
                break;
            case 4:
                filter5View.setTextColor(Color.parseColor("#1EA3FF"));
                filter5View.setBackgroundResource(R.drawable.shape_water_filter_circle_blue);
                break;
        }
        // State text: not installed or 0% is red, 1 to 10% is amber, above 10% is blue; both
        // percent-left cases add days left, e.g. type "1" at 8% shows 8% and 14 days (180*8/100 in
        // integer division).
        WaterPurifierActivity.WaterFilter filter = filterList.get(selectedIndex);
        if (filter.isFilterInstall()) {//判断是否已安装该滤芯
            int remain = filter.getIntPercent();//剩余使用寿命
            int lastDay = filter.getLastDay();//剩余天数
            if (remain == 0) {//寿命为零
                filterStateView.setTextColor(Color.parseColor("#FF5050"));
                filterStateView.setText(getString(R.string.water_purifier_filter_percent_last_expire, filter.getStringPercent()));
            } else if (remain <= 10) {//寿命在10%以下
                filterStateView.setTextColor(Color.parseColor("#FDB04F"));
                filterStateView.setText(getString(R.string.water_purifier_filter_percent_last_predict, filter.getStringPercent(), lastDay));
            } else {//正常
                filterStateView.setTextColor(Color.parseColor("#1EA3FF"));
                filterStateView.setText(getString(R.string.water_purifier_filter_percent_last_predict, filter.getStringPercent(), lastDay));
            }
        } else {//未安装的滤芯
            filterStateView.setTextColor(Color.parseColor("#FF5050"));
            filterStateView.setText(getString(R.string.water_purifier_filter_not_install));
        }
        filterNameView.setText(filter.getName());
        filterDescriptionView.setText(filter.getDescription());
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        // Only the left back button is handled here; it closes the screen.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each selector sets its own index and redraws; the views are matched by id in an if
        // chain.
        if (v.getId() == R.id.tv_water_filter1) {//滤芯1
            selectedIndex = 0;
            refreshFilterView();
        } else if (v.getId() == R.id.tv_water_filter2) {//滤芯2
            selectedIndex = 1;
            refreshFilterView();
        } else if (v.getId() == R.id.tv_water_filter3) {//滤芯3
            selectedIndex = 2;
            refreshFilterView();
        } else if (v.getId() == R.id.tv_water_filter4) {//滤芯4
            selectedIndex = 3;
            refreshFilterView();
        } else if (v.getId() == R.id.tv_water_filter5) {//滤芯5
            selectedIndex = 4;
            refreshFilterView();
        } else if (v.getId() == R.id.btn_reset_filter) {//重置
            // The reset button asks for confirmation in a dialog with cancel and confirm buttons.
            DialogManager.getInstance().showMessage(this, getString(R.string.water_purifier_reset_dialog), getString(R.string.Common_btn_Cancel), getString(R.string.Common_btn_Sure), Boolean.FALSE, new DialogManager.ClickListener() {
                @Override
                public void onButtonClick(DialogManager.ButtonPosition position) {
                }
            });
        }
    }
}
