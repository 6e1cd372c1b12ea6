package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.VerticalSeekBar3;

/**
 * Control screen for a smart desk: online status, height slider and four desk modes.
 */
public class SmartDeskActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener, NavView.NavCheckListener {

    private CommonNavBar navBar;
    private NavView navView;
    private VerticalSeekBar3 seekBar;
    public CameraInfo device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_desk;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // initData reads device and seekBar, so initParams and initView must both run before it.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {
        loadDeskStatus();
        // Online only when the value is "1"; anything else, including null, shows offline.
        boolean online = "1".equals(device.getOnline());
        viewHelper.setBackgroundResource(R.id.desk_online_lay, online ? R.drawable.shape_desk_top_bg : R.drawable.shape_rectangle_gray_radius10);
        viewHelper.setTextRes(R.id.desk_online_status, online ? R.string.online : R.string.offline);
        Drawable drawable = getResources().getDrawable(online ? R.drawable.shape_circle_green : R.drawable.shape_circle_transparent);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) viewHelper.getView(R.id.desk_online_status)).setCompoundDrawables(drawable, null, null, null);
        // Height shows 0% until loadDeskStatus returns the real value.
        viewHelper.setText(R.id.desk_height_txt, getString(R.string.desk_height, "0%"));
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new VerticalSeekBar3.SeekBarListener() {
            @Override
            public void onProgressRefresh(int progress) {
                // The label follows the drag; the command is sent only on release, so one drag
                // makes one request.
                viewHelper.setText(R.id.desk_height_txt, getString(R.string.desk_height, progress + "%"));
            }

            @Override
            public void onStopTrackingTouch() {//抬起
                sendDeskCommand(seekBar, "table_ud", seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch() {

            }
        });
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, getString(R.string.desk_title));
        navBar.setOnNavBarClick(this);
        navView = (NavView) viewHelper.getView(R.id.nav_view);
        navView.setOnCheckedChangeListener(this);
        seekBar = (VerticalSeekBar3) viewHelper.getView(R.id.desk_VerticalSeekBar);
        viewHelper.setOnClickListener(R.id.model_flat, this);
        viewHelper.setOnClickListener(R.id.model_write, this);
        viewHelper.setOnClickListener(R.id.model_reed, this);
        viewHelper.setOnClickListener(R.id.model_painting, this);
    }

    @Override
    public void onClick(View v) {

        // Mode values: flat 0, reed 1, write 2, and any other view (painting) 3; parseDeskStatus
        // maps them back the same way.
        int modelId = R.id.model_flat == v.getId() ? 0 : R.id.model_reed == v.getId() ? 1 : (R.id.model_write == v.getId() ? 2 : 3);
        sendDeskCommand(v, "table_flip", modelId);
        // The highlight changes at once, before the command result arrives.
        updateModelSelection(v.getId());
    }

    /**
     * Clears all four, then selects one, so exactly one mode is highlighted.
     */
    public void updateModelSelection(int viewId) {
        ((ImageView) viewHelper.getView(R.id.model_flat)).setSelected(false);
        ((ImageView) viewHelper.getView(R.id.model_write)).setSelected(false);
        ((ImageView) viewHelper.getView(R.id.model_reed)).setSelected(false);
        ((ImageView) viewHelper.getView(R.id.model_painting)).setSelected(false);
        ((ImageView) viewHelper.getView(viewId)).setSelected(true);
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick())
                return;
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean checked) {
        // Tab 0 opens device info, 1 the device template page, 2 the door lock guide page.
        if (position == 0) {
            Intent mIntent = new Intent(this, DeviceInfoActivity.class);
            mIntent.putExtra("intent_bean", device);
            startActivity(mIntent);
        } else if (1 == position) {
            Intent intent = new Intent(SmartDeskActivity.this, BrowserActivity.class);
            intent.putExtra("intent_string", device.getTemplate());
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_device_Id", device.getCameraId());
            startActivity(intent);
        } else if (2 == position) {
            Intent mIntent = new Intent(this, BrowserActivity.class);
            mIntent.putExtra("intent_string", ControlApi.getInstance().webDoorLockGuide);
            mIntent.putExtra("SHOW_TITLE", true);
            startActivity(mIntent);
        }
    }


    /**
     * 爬取桌子初始化状态
     */
    private void loadDeskStatus() {
        String fields = ControlCommands.buildGetSimpleFields("table_light_switch",
                "table_ud", "table_flip");
        ControlApi.getInstance().getDeviceStatus("TAG", device.getCameraId(), fields,
                apiResponse -> onStatusResult(apiResponse));
    }

    private void onStatusResult(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse,
                resultCode -> parseDeskStatus(apiResponse, resultCode));
    }

    private void parseDeskStatus(ApiResponse apiResponse, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            String light = MapUtils.getString(apiResponse.getResultMap(), "table_light_switch");
            String leg = MapUtils.getString(apiResponse.getResultMap(), "table_ud");
            String mode = MapUtils.getString(apiResponse.getResultMap(), "table_flip");
            if (!StringUtils.isEmpty(leg)) {
                viewHelper.setText(R.id.desk_height_txt, getString(R.string.desk_height, leg + "%"));
                // "table_ud" is a percentage string; for example "40" gives the label "40%" and
                // slider position 40.
                seekBar.setProgress(Integer.parseInt(leg));
            }
            if (!StringUtils.isEmpty(mode)) {
                // Any mode other than "0", "1" or "2" selects painting.
                int modelId = "0".equals(mode) ? R.id.model_flat : "1".equals(mode) ? R.id.model_reed :
                        "2".equals(mode) ? R.id.model_write : R.id.model_painting;
                updateModelSelection(modelId);
            }
        } else {
            showToast(resultCode.getMessage());
        }

    }

    //操作桌子
    private void sendDeskCommand(View view, String field, int progress) {
        showLoading();
        String deskField = ControlCommands.buildSimpleField(field, progress);
        ControlApi.getInstance().sendData("TAG", device.getCameraId(), deskField,
                apiResponse -> onControlResult(apiResponse));
    }

    private void onControlResult(ApiResponse apiResponse) {
        // Loading is dismissed before the result is dispatched, so it closes on success and
        // failure alike.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
            if (resultCode == FrameConfig.ResultCode.SUCCESS) {

            }
        });
    }
}
