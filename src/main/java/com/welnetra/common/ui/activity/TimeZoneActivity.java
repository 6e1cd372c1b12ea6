/*
 * Shows a device's time zones in a list view filled by a server request. initData reads the
 * intent_string and device_type extras, picks the new-proxy or standard time zone URL by device
 * type, and builds the request parameters from intent_string. It then hands the config and a
 * TimeZoneAdapter to listView, which initView must already have looked up.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.TimeZoneAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

public class TimeZoneActivity extends BaseActivity {

    /**
     * Tag attached to the list request config.
     */
    private static String TAG = TimeZoneActivity.class.getName();
    private String deviceType;
    private TimeZoneAdapter adapter;
    private String intentString;
    private UniversalRecycleView listView;

    private void initNavigate() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.time_zone));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
        intentString = getIntent().getStringExtra("intent_string");
        deviceType = getIntent().getStringExtra("device_type");
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        // Device types that DeviceType.usNewProxy accepts use the new-proxy endpoint, and all
        // other types use timeZoneUrl.
        config.setUrl(DeviceType.usNewProxy(DeviceType.getDeviceType(deviceType)) ? ControlApi.getInstance().newProxyTimeZoneUrl : ControlApi.getInstance().timeZoneUrl);
        config.setParams(ControlApi.getInstance().buildSensorParams(intentString, null));
        // Items are read from the response's data key. Load-more is disabled, so the whole list
        // arrives in one request.
        config.setDataKey("data");
        adapter = new TimeZoneAdapter(this, intentString, deviceType);
        config.setTag(TAG);
        config.setLoadMoreEnabled(false);
        // The result callback is empty, so a result is handled only by the list view and the
        // adapter.
        config.setResultListener(rs -> {
        });
        listView.loadData(config, adapter);
    }

    @Override
    protected void initView() {
        initNavigate();
        listView = (UniversalRecycleView) viewHelper.getView(R.id.time_zone_lv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time_zone;
    }

    @Override
    public void onClick(View view) {
    }
}
