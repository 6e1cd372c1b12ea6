/*
 * Shows a camera's TF card capacity. initView reads a TfCardInfo and a camera name from the
 * launching intent, and initData fills the total, used and free rows. Sizes arrive as megabyte
 * strings and are shown in gigabytes with two decimals. When no info or a status of "0" arrives,
 * only the total row stays, and it says no card is present.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.text.DecimalFormat;

/**
 * TF卡信息: 总容量 / 已用 / 剩余 (设备上报的 MB 值, 以 G 显示)
 */
public class TFInfoActivity extends BaseActivity {

    private TfCardInfo tfInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tf_info;
    }

    @Override
    protected void initView() {
        // The caller must set the extras "intent_bean" and "intent_string". A missing name falls
        // back to the generic TF card title.
        tfInfo = (TfCardInfo) getIntent().getSerializableExtra("intent_bean");
        String cameraName = getIntent().getStringExtra("intent_string");
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, cameraName == null ? getString(R.string.tf_card) : cameraName);
        navBar.setOnNavBarClick(this::onNavBarClick);
        ((EntryView) viewHelper.getView(R.id.ev_tf_total)).setLeftText(getString(R.string.tf_total_size));
        ((EntryView) viewHelper.getView(R.id.ev_tf_used)).setLeftText(getString(R.string.tf_used_size));
        ((EntryView) viewHelper.getView(R.id.ev_tf_free)).setLeftText(getString(R.string.tf_free_size));
    }

    @Override
    protected void initData() {
        if (tfInfo == null || "0".equals(tfInfo.getTfStatus())) {
            ((EntryView) viewHelper.getView(R.id.ev_tf_total)).setRightText(getString(R.string.camera_setting_no_tf));
            viewHelper.setVisible(R.id.ev_tf_used, false);
            viewHelper.setVisible(R.id.ev_tf_free, false);
            return;
        }
        ((EntryView) viewHelper.getView(R.id.ev_tf_total)).setRightText(formatSize(tfInfo.getTfTotalSize()));
        ((EntryView) viewHelper.getView(R.id.ev_tf_used)).setRightText(formatSize(tfInfo.getTfUseSize()));
        ((EntryView) viewHelper.getView(R.id.ev_tf_free)).setRightText(formatSize(tfInfo.getTfFreeSize()));
    }

    private String formatSize(String mb) {
        // Null or empty counts as 0. For example, "2048" becomes 2048 / 1024 = "2.00G", and "500"
        // becomes "0.49G".
        float v = mb == null || mb.isEmpty() ? 0F : Float.parseFloat(mb);
        return new DecimalFormat("0.00").format(v / 1024F) + "G";
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the first left button, the back arrow set in initView, closes the screen.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
    }
}
