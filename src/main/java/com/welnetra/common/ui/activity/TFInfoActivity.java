package com.welnetra.common.ui.activity;

import android.view.View;

import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import java.text.DecimalFormat;

/**
 * TF卡信息：容量/已用/剩余（CameraSettingsActivity、RecordActivity 传入 "intent_bean" TfCardInfo、"intent_string" 设备名）
 */
public class TFInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tf_info;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getIntent().getStringExtra("intent_string"));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) finish();
        });
    }

    @Override
    protected void initData() {
        TfCardInfo tfInfo = (TfCardInfo) getIntent().getSerializableExtra("intent_bean");
        boolean hasCard = tfInfo != null && !"0".equals(tfInfo.getTfStatus());
        viewHelper.setVisible(R.id.tv_tf_used, hasCard);
        viewHelper.setVisible(R.id.tv_tf_free, hasCard);
        if (!hasCard) {
            viewHelper.setText(R.id.tv_tf_total, getString(R.string.camera_setting_no_tf));
            return;
        }
        viewHelper.setText(R.id.tv_tf_total, getString(R.string.tf_total_size, formatSize(tfInfo.getTfTotalSize())));
        viewHelper.setText(R.id.tv_tf_used, getString(R.string.tf_used_size, formatSize(tfInfo.getTfUseSize())));
        viewHelper.setText(R.id.tv_tf_free, getString(R.string.tf_free_size, formatSize(tfInfo.getTfFreeSize())));
    }

    // sizes come in MB, shown in G as on the settings page
    private String formatSize(String mb) {
        float v;
        try {
            v = Float.parseFloat(mb);
        } catch (RuntimeException e) {
            v = 0F;
        }
        return new DecimalFormat("0.00").format(v / 1024F);
    }

    @Override
    public void onClick(View v) {
    }
}
