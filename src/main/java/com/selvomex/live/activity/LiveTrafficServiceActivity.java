/*
 * Shows a traffic-service screen with a circular progress bar, a list loaded from trafficListUrl
 * through BoughtAdapter, and a nav bar whose right text opens a bottom sheet of price options.
 * initView wires the nav bar and the progress bar, and initData sets up and starts the list load.
 * onNavBarClick opens the price dialog, whose price items send their clicks back to this
 * activity's onClick.
 */
package com.selvomex.live.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welnetra.common.adapter.BoughtAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CircleProgressBar;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;

public class LiveTrafficServiceActivity extends BaseActivity {
    private static final String TAG = LiveTrafficServiceActivity.class.getName();
    private CommonNavBar commonNavBar;
    private CircleProgressBar c_progress_bar;
    private Dialog dialogpice;
    private TextView tv_basis_price;
    private TextView tv_profession_price;
    private TextView tv_advanced_price;
    /**
     * Built in initData: load more is off, and the empty view type is NO_LIST_DATA.
     */
    private ListConfig listConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_livetrafficservice;
    }

    @Override
    protected void initData() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().trafficListUrl);
        listConfig.setDataKey("data");
        BoughtAdapter adapter = new BoughtAdapter(this);
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        // Responses pass through dispatchResult with no extra handling for any ResultCode.
        listConfig.setResultListener(response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
        }));
        ((UniversalRecycleView) viewHelper.getView(R.id.recycle_list)).loadData(listConfig, adapter);
    }

    @Override
    protected void initView() {
        initNavBar();
        c_progress_bar = (CircleProgressBar) viewHelper.getView(R.id.c_progress_bar);
        // Fixed values: a maximum of 100 with progress 99, so the ring shows 99 of 100.
        c_progress_bar.setMaxProgress(100);
        c_progress_bar.setProgress(99);
        UniversalRecycleView recycle_list = (UniversalRecycleView)viewHelper.getView(R.id.recycle_list);
    }

    private void initNavBar() {
        commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.buy_flow), getString(R.string.live_traffic_service));
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        // The left button closes the screen; the right text opens the price dialog.
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            showPiceDialog();
        }
    }

    /**
     * 展示流量弹框
     */
    private void showPiceDialog() {
        // Each call builds a new dialog and rebinds the three price fields to its views, replacing
        // those from any earlier call.
        dialogpice = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_service_dialog, null);
        tv_basis_price = (TextView) inflate.findViewById(R.id.tv_basis_price);
        tv_profession_price = (TextView) inflate.findViewById(R.id.tv_profession_price);
        tv_advanced_price = (TextView) inflate.findViewById(R.id.tv_advanced_price);
        // Clicks on all three price items go to this activity's onClick.
        tv_basis_price.setOnClickListener(this);
        tv_profession_price.setOnClickListener(this);
        tv_advanced_price.setOnClickListener(this);
        dialogpice.setContentView(inflate);
        dialogpice.setCanceledOnTouchOutside(true);
        // The window is pinned to the bottom, uses full width with height wrapping the content,
        // and plays the bottom-sheet animation.
        Window window = dialogpice.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialogpice.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the basis and profession ids are matched; clicks on the advanced item reach here
        // but match neither.
        if (id == R.id.tv_basis_price || id == R.id.tv_profession_price) {
            // the price items have no action
        }
    }
}
