/*
 * Lets the user choose which air-monitoring devices are linked to a camera and saves that choice.
 * initData queries the devices for the camera id. buildDeviceItems groups the returned rows by
 * home name into one flat list of heading rows and device rows, and collects the ids already
 * marked selected. The adapter's selection callback keeps selectedIds in step with taps. The right
 * text button of the nav bar joins those ids into one string and writes it to the camera's
 * "hua_device_ids" field, closing the screen on success. items and selectedIds are created in
 * initData and shared by the build, adapter and save steps.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.RequestListeners.ResponseCallback;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LinkageDeviceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置智能联动
 */
public class SettingsIntelligentLinkageActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {

    private CommonNavBar navBar;
    private CameraInfo cameraBean;

    private LinearLayout airSensorLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Flat list of heading and device rows in display order; the adapter callback indexes it by
     * position.
     */
    private List<LinkageItem> items;
    private LinkageDeviceAdapter adapter;
    /**
     * Ids written on save; the adapter callback adds an id only if it is absent.
     */
    private List<String> selectedIds;//选中的设备id列表

    @Override
    protected void initView() {
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.global_save), getString(R.string.intelligent_linkage));
        navBar.setOnNavBarClick(this);

        airSensorLayout = (LinearLayout) viewHelper.getView(R.id.ll_air_sensor);
        emptyView = (TextView) viewHelper.getView(R.id.tv_empty);
        recyclerView = (RecyclerView) viewHelper.getView(R.id.rv_air_sensors);
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
        selectedIds = new ArrayList<String>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        loadDevices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_intelligent_linkage;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (pos == CommonNavBar.NavBarPosition.RIGHT_TEXT) {//保存
            submitSelection();
        }
    }

    /**
     * One list row of one of two kinds, told apart by isAirSensor. The one-argument constructor
     * makes a home heading with empty device fields. The five-argument constructor makes a device
     * row with an empty title.
     */
    public static class LinkageItem implements Serializable {
        // 是否选中
        private boolean isSelected;
        //是否是空气监测仪
        private boolean isAirSensor = false;
        private String title;

        private String deviceId;
        private String icon;
        private String deviceName;
        private String groupName;

        public LinkageItem(String title) {
            this.title = title;

            this.deviceId = "";
            this.icon = "";
            this.deviceName = "";
            this.groupName = "";
            this.isSelected = false;
        }

        public LinkageItem(String deviceId, String icon, String deviceName, String groupName,
                           boolean isSelected) {
            this.isAirSensor = true;
            this.title = "";
            this.deviceId = deviceId;
            this.icon = icon;
            this.deviceName = deviceName;
            this.groupName = groupName;
            this.isSelected = isSelected;
        }

        public boolean isAirSensor() {
            return isAirSensor;
        }

        public String getTitle() {
            return title;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getIcon() {
            return icon;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getGroupName() {
            return groupName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Flips only the flag; selectedIds is updated through the adapter callback, not here.
         */
        public void antiSelected() {
            isSelected = !isSelected;
        }

        @Override
        public String toString() {
            // deviceName is printed as text1 and groupName as text2.
            return "IsAirSensor{" +
                    "isAirSensor=" + isAirSensor +
                    ", title='" + title + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", icon='" + icon + '\'' +
                    ", text1='" + deviceName + '\'' +
                    ", text2='" + groupName + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    //加载设备列表
    private void loadDevices() {
        showLoading();
        ControlApi.getInstance().queryByDeviceId("SettingsIntelligentLinkageActivity",
                cameraBean.getCameraId(), new ResponseCallback() {
                    @Override
                    public void onDateReturn(ApiResponse response) {
                        ControlApi.getInstance().dispatchResult(response, new ResultCallback() {
                            @Override
                            public void onResult(ResultCode resultCode) {
                                // The spinner closes before the result code is checked, so it
                                // closes on both outcomes.
                                dismissLoading();
                                if (resultCode == ResultCode.SUCCESS) {
                                    List dataList = MapUtils.getList(response.getResultMap(), "data");
                                    // An empty list only logs the raw field, leaving the layout's
                                    // default visibility in place.
                                    if (dataList.size() > 0) {
                                        buildDeviceItems(dataList);
                                    } else {
                                        Logger.info("data:" + MapUtils.getString(response.getResultMap(), "data"));
                                    }
                                } else {
                                    showToast(resultCode.getMessage());
                                }
                            }
                        });
                    }
                });
    }

    //生成数据结构和Items
    private void buildDeviceItems(List<Map<String, String>> dataList) {
        //从遍历列表中先取出所属家庭（用于归类分组）
        List<String> homeNameList = new ArrayList<>();
        // First pass collects distinct non-empty home names in first-seen order: rows with homes
        // A, B, A and "" give [A, B]. Rows with an empty home are never shown.
        for (Map<String, String> map : dataList) {
            String homeName = map.get("home_name");
            if (!TextUtils.isEmpty(homeName) && !homeNameList.contains(homeName)) {
                homeNameList.add(homeName);
            }
        }
        // With no named home nothing is built and the views stay unchanged.
        if (homeNameList.size() == 0) return;

        // 整理数据结构
        for (String homeName : homeNameList) {
            // Each home's heading is followed by its devices, found by rescanning every row per
            // home. For homes [A, B] and rows A1, B1, A2 the list becomes A, A1, A2, B, B1.
            items.add(new LinkageItem(homeName));//首先添加家庭名称bean
            //按照所属同一家庭逐个遍历获取设备的字段属性bean
            for (Map<String, String> map : dataList) {
                String tempHomeName = MapUtils.getString(map, "home_name");
                if (null != tempHomeName && !tempHomeName.equals("") && tempHomeName.equals(homeName)) {
                    //设备
                    String deviceId = MapUtils.getString(map, "device_id");
                    String icon = MapUtils.getString(map, "icon");
                    String deviceName = MapUtils.getString(map, "device_name");
                    String groupName = MapUtils.getString(map, "group_name");

                    String selectedStr = MapUtils.getString(map, "selected");//0:未选中, 1:已选中
                    // A blank "selected" value counts as unselected; only exactly "1" marks a
                    // device selected.
                    if (selectedStr.equals("")) {
                        selectedStr = "0";
                    }

                    // A row without a device id is still listed but is not added to the saved ids.
                    if (!TextUtils.isEmpty(deviceId) && selectedStr.equals("1")) {
                        selectedIds.add(deviceId);
                    }

                    LinkageItem itemBean = new LinkageItem(deviceId, icon, deviceName, groupName,
                            selectedStr.equals("1"));
                    items.add(itemBean);
                }
            }
        }

        // View changes and adapter setup are posted with runOnUiThread, so they run on the main
        // thread whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                airSensorLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                setupAdapter();
            }
        });
    }

    // 实现Item接口
    private void setupAdapter() {
        // A new adapter is built over the shared items list. Its callback maps the tapped position
        // back to that row's device id.
        adapter = new LinkageDeviceAdapter(this, items, new LinkageDeviceAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos, boolean isSelected) {
                String deviceId = items.get(pos).getDeviceId();
                if (isSelected) {
                    if (!selectedIds.contains(deviceId)) {
                        selectedIds.add(deviceId);
                    }
                } else {
                    // Removes one occurrence of the id; since the add path skips duplicates, this
                    // clears an id added through taps.
                    selectedIds.remove(deviceId);
                }
                Logger.debug("点击Item：position=" + pos + ", SelectedDeviceList=" + selectedIds.toString());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    //保存选中的空气感应设备
    private void submitSelection() {
        // An empty selection blocks saving, so this screen cannot write an empty linkage.
        if (selectedIds.size() == 0) {
            showToast("请选择空气检测仪");
            return;
        }

        showLoading();

        // List.toString gives "[12, 34]" for ids 12 and 34; cutting the first and last characters
        // leaves "12, 34", a comma-and-space separated value.
        String str = selectedIds.toString();
        str = str.substring(1, str.length() - 1);//移除前后的方括号

        ControlApi.getInstance().updateCommonField("SettingsIntelligentLinkageActivity",
                cameraBean.getCameraId(), "hua_device_ids", str,
                new ResponseCallback() {
                    @Override
                    public void onDateReturn(ApiResponse response) {
                        ControlApi.getInstance().dispatchResult(response, new ResultCallback() {
                            @Override
                            public void onResult(ResultCode resultCode) {
                                dismissLoading();
                                // Success closes the screen. Failure keeps it open with the
                                // message so the selection can be saved again.
                                if (resultCode == ResultCode.SUCCESS) {
                                    showToast("保存成功");
                                    finish();
                                } else {
                                    showToast(resultCode.getMessage());
                                }
                            }
                        });
                    }
                });
    }
}
