/*
 * Shows the live state of one water-purifier device and lets the user open its settings, its five
 * filters or its usage chart. initData builds five WaterFilter entries and shows them through
 * FilterAdapter. Each onResume calls requestData, which sends a run-log query and a usage query
 * through ControlApi and also shows a dialog naming any uninstalled filters. The run-log reply is
 * parsed in onWaterDataResult to fill the TDS digits, the suggestion, the theme colours, the
 * status line and each filter's percent; the usage reply fills the daily and monthly counts. The
 * right nav button either deletes a shared device after confirmation or opens the device settings.
 */
package com.welnetra.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FilterAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：净水器页面
 */
public class WaterPurifierActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {
    /**
     * Set to this activity in initView and used as the Context for the adapter and the layout
     * manager.
     */
    private Context context;
    private CommonNavBar navBar;
    private RelativeLayout backgroundLayout;//背景
    private TextView deviceStatusView;//设备状态
    private TextView beforePurifyView;//净化前水质
    private TextView tdsHundredView;//tds值百位
    private TextView tdsTenView;//tds值十位
    private TextView tdsOneView;//tds值个位
    private TextView suggestView;//净水建议
    private RecyclerView filterRecyclerView;//滤芯的RecyclerView
    private TextView detailView;//详细
    private TextView dayUsageView;//日用水量
    private TextView monthUsageView;//月用水量

    /**
     * Device passed in under the intent_bean extra; every request and child screen uses its id or
     * the object itself, so it must not be null.
     */
    private CameraInfo cameraBean;
    /**
     * Built in fixed order in initData; index i takes its percent from field wp_cwf_(i+1) of the
     * run-log reply, and the same list is handed to the adapter and to the detail screen.
     */
    private List<WaterFilter> filterList;//滤芯属性类的集合
    private FilterAdapter filterAdapter;

    /**
     * Last successful inlet and outlet readings; the failure branch of onWaterDataResult redraws
     * from them, so before any success they read 0.
     */
    private int beforeTdsValue = 0;
    private int afterTdsValue = 0;
    /**
     * Outlet value split into decimal digits, each drawn in its own view.
     */
    private int tdsHundredDigit = 0;
    private int tdsTenDigit = 0;
    private int tdsOneDigit = 0;
    /**
     * Usage counts parsed from the usage reply; initData writes their starting 0 into the views
     * before any reply arrives.
     */
    private int dayWaterUsage = 0;//日用水量
    private int monthWaterUsage = 0;//月用水量

    /**
     * 哪一些滤芯没有安装，显示信息弹窗
     */
    private void showUninstalledFilterDialog() {
        // Joins the names of filters whose install flag is false with the enumeration comma, e.g.
        // missing filters A and B give A、B, and shows them in a one-button message; with
        // filterList null or empty it only logs an error.
        if (filterList != null && filterList.size() > 0) {
            Logger.debug("WaterPurifierActivity--净水器各滤芯状态：" + filterList.toString());
            StringBuilder stringBuilder = new StringBuilder();
            for (WaterFilter filter : filterList)
                if (!filter.isFilterInstall())
                    stringBuilder.append(filter.getName()).append("、");
            // An empty builder means every filter is installed, so no dialog appears.
            if (stringBuilder.length() < 1) return;//滤芯都安装了则不需要显示提示弹窗

            // Each name is followed by a separator, so removing the last char drops the trailing
            // one before it is formatted into the message.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);//删除最后一个顿号
            DialogManager.getInstance().showSimpleMessage(this, getString(R.string.water_purifier_filter_not_install_dialog, stringBuilder.toString()), getString(R.string.Common_btn_IKnow), Boolean.FALSE, position -> {

            });
        } else {
            Logger.error("WaterPurifierActivity--净水器的滤芯未初始化，无数据");
        }
    }

    /**
     * Starts the delete-share request for this device; the loading indicator is dismissed in
     * onDeleteResult whatever the outcome.
     */
    private void requestDeleteInvite() {
        showLoading();
        ControlApi.getInstance().deleteShare("delInvite", cameraBean.getCameraId(), "", response -> onDeleteInviteResult(response));
    }

    /**
     * Turns the raw reply into a ResultCode through dispatchResult and passes it on to
     * onDeleteResult.
     */
    private void onDeleteInviteResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onDeleteResult(code));
    }

    /**
     * Opens the detail screen on the tapped filter, passing the whole list and the adapter
     * position, which becomes selectedIndex there.
     */
    private void openFilterDetail(int position) {
        Intent intent = new Intent(this, WaterPurifierDetailActivity.class);
        intent.putExtra("water_filter_list", (Serializable) filterList);
        intent.putExtra("water_filter_position", position);
        startActivity(intent);
    }

    /**
     * Parses the run-log reply: only the first element of the data list is read, and its nested
     * data map holds the readings as strings. An empty data list leaves the screen as it was; a
     * non-SUCCESS code redraws from the last stored values and shows the code's message.
     */
    private void onWaterDataResult(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            List<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            if (list.size() > 0) {
                Map<String, Object> map = MapUtils.getMap(list.get(0), "data");
                Logger.debug("WaterPurifierActivity获得的净水器数值：" + map.toString());
                String water_in = MapUtils.getString(map, "water_in");
                String water_out = MapUtils.getString(map, "water_out");
                String ro_filter1 = MapUtils.getString(map, "wp_cwf_1");
                String ro_filter2 = MapUtils.getString(map, "wp_cwf_2");
                String ro_filter3 = MapUtils.getString(map, "wp_cwf_3");
                String ro_filter4 = MapUtils.getString(map, "wp_cwf_4");
                String ro_filter5 = MapUtils.getString(map, "wp_cwf_5");
                String error_code = MapUtils.getString(map, "wp_error");
                // A missing or empty error field becomes -1, which falls outside 0..6 and hides
                // the status line; a non-numeric value makes Integer.parseInt throw
                // NumberFormatException.
                int nowErrorCode = (error_code == null || error_code.equals("")) ? -1 : Integer.parseInt(error_code);

                // Missing or empty readings default to "0" so the parses below get a number; e.g.
                // no water_out gives afterTdsValue 0 and the good suggestion.
                if (water_in == null || water_in.equals(""))
                    water_in = "0";
                if (water_out == null || water_out.equals(""))
                    water_out = "0";
                if (ro_filter1 == null || ro_filter1.equals(""))
                    ro_filter1 = "0";
                if (ro_filter2 == null || ro_filter2.equals(""))
                    ro_filter2 = "0";
                if (ro_filter3 == null || ro_filter3.equals(""))
                    ro_filter3 = "0";
                if (ro_filter4 == null || ro_filter4.equals(""))
                    ro_filter4 = "0";
                if (ro_filter5 == null || ro_filter5.equals(""))
                    ro_filter5 = "0";

                beforeTdsValue = Integer.parseInt(water_in);
                beforePurifyView.setText(getString(R.string.water_purifier_before_tds, beforeTdsValue));
                afterTdsValue = Integer.parseInt(water_out);
                // An outlet value above 50 switches the suggestion, the page background and the
                // nav bar to the error theme; 50 or less restores the normal theme, so both
                // branches must set all three.
                if (afterTdsValue > 50) {
                    suggestView.setText(getString(R.string.water_purifier_after_tds_bad));
                    backgroundLayout.setBackgroundResource(R.drawable.shape_bg_water_purifier_error);
                    navBar.setBG(R.color.color_EB984E);
                } else {
                    suggestView.setText(getString(R.string.water_purifier_after_tds_good));
                    backgroundLayout.setBackgroundResource(R.drawable.shape_bg_water_purifier_normal);
                    navBar.setBG(R.color.color_5bc6f0);
                }
                // Decimal split, e.g. 123 gives 1, 2, 3 and 7 gives 0, 0, 7; the three views cover
                // 0 to 999, and a larger value such as 1234 puts 12 in the hundreds view.
                tdsHundredDigit = afterTdsValue / 100;
                tdsTenDigit = afterTdsValue % 100 / 10;
                tdsOneDigit = afterTdsValue % 10;
                // Zero digits are still drawn, but in white with alpha 0x30, so leading zeros look
                // dimmed; e.g. 7 shows a faint 0 0 and a solid 7.
                if (tdsHundredDigit != 0) {
                    tdsHundredView.setText(String.valueOf(tdsHundredDigit));
                    tdsHundredView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tdsHundredView.setText(String.valueOf(tdsHundredDigit));
                    tdsHundredView.setTextColor(Color.parseColor("#30FFFFFF"));
                }
                if (tdsTenDigit != 0) {
                    tdsTenView.setText(String.valueOf(tdsTenDigit));
                    tdsTenView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tdsTenView.setText(String.valueOf(tdsTenDigit));
                    tdsTenView.setTextColor(Color.parseColor("#30FFFFFF"));
                }
                if (tdsOneDigit != 0) {
                    tdsOneView.setText(String.valueOf(tdsOneDigit));
                    tdsOneView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    tdsOneView.setText(String.valueOf(tdsOneDigit));
                    tdsOneView.setTextColor(Color.parseColor("#30FFFFFF"));
                }

                // Maps list index to field: 0 to wp_cwf_1 through 4 to wp_cwf_5, and any further
                // entry gets 0. setPercent also recomputes remaining days, so the adapter refresh
                // below shows both values.
                int filterPercent;
                for (int i = 0; i < filterList.size(); i++) {
                    switch (i) {
                        case 0:
                            filterPercent = Integer.parseInt(ro_filter1);
                            break;
                        case 1:
                            filterPercent = Integer.parseInt(ro_filter2);
                            break;
                        case 2:
                            filterPercent = Integer.parseInt(ro_filter3);
                            break;
                        case 3:
                            filterPercent = Integer.parseInt(ro_filter4);
                            break;
                        case 4:
                            filterPercent = Integer.parseInt(ro_filter5);
                            break;
                        default:
                            filterPercent = 0;
                            break;
                    }
                    filterList.get(i).setPercent(filterPercent);
                }
                // The adapter was built on this same list, so a full refresh redraws the new
                // percents.
                filterAdapter.notifyDataSetChanged();

                // Codes 0 to 6 each select one status string and make the line visible; any other
                // code, including the -1 default, hides it.
                if (nowErrorCode >= 0 && nowErrorCode <= 6) {
                    //以下为已定义的错误码
                    deviceStatusView.setVisibility(View.VISIBLE);
                    switch (nowErrorCode) {
                        case 0:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_standby));
                            break;
                        case 1:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_making_water));
                            break;
                        case 2:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_water_full));
                            break;
                        case 3:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_wash));
                            break;
                        case 4:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_water_shortage));
                            break;
                        case 5:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_water_timeout));
                            break;
                        case 6:
                            deviceStatusView.setText(getResources().getString(R.string.water_purifier_leak_water));
                            break;
                        default:
                            break;
                    }
                } else {
                    //以下为未知错误码
                    deviceStatusView.setVisibility(View.GONE);
                }
            }
        } else {
            // The failure branch keeps the stored readings rather than clearing them, but resets
            // the outlet digits to dimmed zeros; the theme colours stay as they were.
            beforePurifyView.setText(getString(R.string.water_purifier_before_tds, beforeTdsValue));
            if (afterTdsValue > 50) {
                suggestView.setText(getString(R.string.water_purifier_after_tds_bad));
            } else {
                suggestView.setText(getString(R.string.water_purifier_after_tds_good));
            }

            tdsHundredDigit = 0;
            tdsTenDigit = 0;
            tdsOneDigit = 0;
            tdsHundredView.setText(String.valueOf(tdsHundredDigit));
            tdsHundredView.setTextColor(Color.parseColor("#30FFFFFF"));
            tdsTenView.setText(String.valueOf(tdsTenDigit));
            tdsTenView.setTextColor(Color.parseColor("#30FFFFFF"));
            tdsOneView.setText(String.valueOf(tdsOneDigit));
            tdsOneView.setTextColor(Color.parseColor("#30FFFFFF"));

            showToast(code.getMessage());
        }
    }

    /**
     * Reads water_count and month_water_count straight from the reply map and defaults missing or
     * empty values to "0"; the view shows the raw string while the int field holds the parsed
     * value, e.g. "12" shows 12 and stores 12. A failure code only shows its message.
     */
    private void onUsageResult(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            String water_count = MapUtils.getString(response.getResultMap(), "water_count");
            if (water_count == null || water_count.equals(""))
                water_count = "0";
            dayUsageView.setText(water_count);
            dayWaterUsage = Integer.parseInt(water_count);
            String month_water_count = MapUtils.getString(response.getResultMap(), "month_water_count");
            if (month_water_count == null || month_water_count.equals(""))
                month_water_count = "0";
            monthUsageView.setText(month_water_count);
            monthWaterUsage = Integer.parseInt(month_water_count);
            Logger.debug("WaterPurifierActivity--日用水量：" + dayWaterUsage + "，月用水量：" + monthWaterUsage);
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Closes the screen after a successful delete; otherwise it stays open and shows the error
     * message.
     */
    private void onDeleteResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * Only the right button of the confirm dialog sends the delete; the left one does nothing
     * here.
     */
    private void onDeleteConfirm(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            requestDeleteInvite();
        }
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        // The left button closes the screen; the right button ignores rapid repeat taps as judged
        // by TimeUtil.isFastClick, then branches on the device's share string.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            // A share value of "1" asks the user to confirm removal; any other value opens
            // DeviceSettingsActivity with the same device object.
            if ("1".equals(cameraBean.getShare())) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, position1 -> onDeleteConfirm(position1));
            } else {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("intent_bean", cameraBean);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends both queries independently, so their replies can arrive in either order; the
     * uninstalled-filter check runs at once on the current list, not on the replies. It needs
     * filterList from initData, because the run-log handler iterates it.
     */
    private void requestData() {
        ControlApi.getInstance().queryDeviceRunLog("WaterPurifierActivity", cameraBean.getCameraId(), response -> handleWaterData(response));
        ControlApi.getInstance().queryDeviceByKey("WaterPurifierActivity", cameraBean.getCameraId(), response -> handleUsageData(response));
        showUninstalledFilterDialog();
    }

    /**
     * Bridges the ControlApi callback to the result handler and keeps the reply, so the handler
     * can read its map.
     */
    private void handleWaterData(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onWaterDataResult(response, code));
    }

    private void handleUsageData(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onUsageResult(response, code));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_water_purifier;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The status bar starts in the normal theme colour, the same one the nav bar uses for the
        // good-water state.
        setStatusBarColor(R.color.color_5bc6f0);
    }

    @Override
    protected void initView() {
        context = this;
        // The device must arrive as the intent_bean extra; the nav bar setup just below and every
        // later method read cameraBean.
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        // The right icon is delete for a shared device and settings otherwise; an empty device
        // name falls back to the default purifier title.
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back_white, cameraBean.getIsShare() ? R.drawable.select_btn_nav_delete_white : R.drawable.selector_setting_opera_white, cameraBean.getCameraName().equals("") ? getString(R.string.water_purifier_title) : cameraBean.getCameraName());
        navBar.setTitleColor(R.color.default_TextColor_White);
        navBar.setBG(R.color.color_5bc6f0);
        navBar.setOnNavBarClick(this);

        backgroundLayout = (RelativeLayout) viewHelper.getView(R.id.rl_bg_water);
        deviceStatusView = (TextView) viewHelper.getView(R.id.tv_device_status);
        beforePurifyView = (TextView) viewHelper.getView(R.id.tv_before_purify);
        tdsHundredView = (TextView) viewHelper.getView(R.id.tv_tds_hundred);
        tdsTenView = (TextView) viewHelper.getView(R.id.tv_tds_ten);
        tdsOneView = (TextView) viewHelper.getView(R.id.tv_tds_one);
        suggestView = (TextView) viewHelper.getView(R.id.tv_suggest);
        filterRecyclerView = (RecyclerView) viewHelper.getView(R.id.rv_filter_elements);
        detailView = (TextView) viewHelper.getView(R.id.tv_water_detail);
        dayUsageView = (TextView) viewHelper.getView(R.id.tv_water_use_day);
        monthUsageView = (TextView) viewHelper.getView(R.id.tv_water_use_month);
    }

    @Override
    protected void initData() {
        // Seeds the usage views with 0 until the usage reply arrives.
        dayUsageView.setText(String.valueOf(dayWaterUsage));
        monthUsageView.setText(String.valueOf(monthWaterUsage));
        // Taps on the detail view are handled in onClick below.
        detailView.setOnClickListener(this);

        // Five fixed entries, all marked installed at 100%, so remaining days start at the full
        // lifetime for their type; the run-log reply later overwrites the percents.
        filterList = new ArrayList<>();
        filterList.add(new WaterFilter(getString(R.string.water_purifier_filter1_num), getString(R.string.water_purifier_filter1), true, 100, getString(R.string.water_purifier_filter1_description)));
        filterList.add(new WaterFilter(getString(R.string.water_purifier_filter2_num), getString(R.string.water_purifier_filter2), true, 100, getString(R.string.water_purifier_filter2_description)));
        filterList.add(new WaterFilter(getString(R.string.water_purifier_filter3_num), getString(R.string.water_purifier_filter3), true, 100, getString(R.string.water_purifier_filter3_description)));
        filterList.add(new WaterFilter(getString(R.string.water_purifier_filter4_num), getString(R.string.water_purifier_filter4), true, 100, getString(R.string.water_purifier_filter4_description)));
        filterList.add(new WaterFilter(getString(R.string.water_purifier_filter5_num), getString(R.string.water_purifier_filter5), true, 100, getString(R.string.water_purifier_filter5_description)));

        filterAdapter = new FilterAdapter(context, filterList, position -> openFilterDetail(position));
        // Vertical scrolling is turned off, so the list does not scroll on its own inside the
        // page.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }//滑动事件失效
        };
        filterRecyclerView.setLayoutManager(manager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    @Override
    public void onClick(View v) {
        // A detail tap opens the statistics chart for this device with DATA_TYPE 7.
        if (v.getId() == R.id.tv_water_detail) {
            Intent intent = new Intent(this, AirStatisticalChartActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("DATA_TYPE", 7);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested on every resume, so coming back from settings or detail refreshes the
        // readings and repeats the uninstalled-filter check.
        requestData();
    }

    /**
     * Serializable so the list can travel in an Intent to the detail screen; holds one filter's
     * type key, display name, install flag, percent left and derived days left.
     */
    public static class WaterFilter implements Serializable {
        private String mType;//滤芯类型
        private String mName;//滤芯名称
        private boolean mIsInstall = false;//该滤芯是否安装，true-已安装，false-未安装
        private int mPercent;//滤芯寿命百分比
        /**
         * Derived from mType and mPercent; the constructor and setPercent keep it in step.
         */
        private int mLastDay;//滤芯剩余天数
        private String mDescription;

        public WaterFilter(String type, String name, boolean install, int percent, String description) {
            mType = type;
            mName = name;
            mIsInstall = install;
            mPercent = percent;
            mLastDay = calculateLastDay(percent);
            mDescription = description;
        }

        /**
         * Days left = lifetime for the type × percent / 100 in integer division, e.g. type "1" at
         * 33% gives 180*33/100 = 59; a type other than "1" to "5" gives 0. mType must be set
         * before the call, as the constructor does.
         */
        private int calculateLastDay(int percent) {
            //按滤芯类型的总寿命天数换算剩余天数：1-180天，2-360天，3-360天，4-720天，5-360天
            int lastDay = 0;
            switch (mType) {
                case "1"://总寿命180天
                    lastDay = 180 * percent / 100;
                    break;
                case "2"://总寿命360天
                    lastDay = 360 * percent / 100;
                    break;
                case "3"://总寿命360天
                    lastDay = 360 * percent / 100;
                    break;
                case "4"://总寿命720天
                    lastDay = 720 * percent / 100;
                    break;
                case "5"://总寿命360天
                    lastDay = 360 * percent / 100;
                    break;
            }
            return lastDay;
        }

        public String getType() {
            return mType;
        }

        /**
         * Changing the type does not recompute mLastDay; only setPercent does.
         */
        public void setType(String type) {
            mType = type;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public boolean isFilterInstall() {
            return mIsInstall;
        }

        public void setIsInstall(boolean install) {
            mIsInstall = install;
        }

        /**
         * Percent with a % sign appended, as the detail screen's formatted state text uses it.
         */
        public String getStringPercent() {
            return mPercent + "%";
        }

        public int getIntPercent() {
            return mPercent;
        }

        public void setPercent(int percent) {
            mPercent = percent;
            mLastDay = calculateLastDay(mPercent);
        }

        public int getLastDay() {
            return mLastDay;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return "WaterFilter{" +
                    "mType=" + mType +
                    ", mName='" + mName + '\'' +
                    ", mIsInstall=" + mIsInstall +
                    ", mPercent=" + mPercent + "%" +
                    ", mLastDay=" + mLastDay +
                    '}';
        }

    }

}
