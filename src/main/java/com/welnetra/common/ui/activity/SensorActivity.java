/*
 * Shows a detail screen for one child device and picks one of three layouts from the device type
 * passed in the launch intent. initParams reads the device and its list item, initView shows the
 * matching panels and nav bar, and onResume loads data: a temperature and humidity reading for GTE
 * devices, the four key bindings for scene switches, or a pageable log list with date headers for
 * other devices. Each request shows the loading view, and ControlApi.dispatchResult routes the
 * reply into a show* method that hides it. Date picks rebuild the log query held in listConfig,
 * and renames write to the key slot kept in selectedIndex.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.TimeHeaderAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorActivity extends BaseActivity implements CalendarDialog.CalendarListener{
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    /**
     * Zero-based key slot, 0 to 3, whose edit icon was last tapped. onClick sets it from the view
     * tag, and it is read again when the rename is sent and when its reply is shown.
     */
    private int selectedIndex;

    private TimeHeaderAdapter listAdapter;
    /**
     * Date shown in the calendar as year-month-day. It starts as DateUtils.getToday() and is split
     * on "-" into three ints each time the picker opens.
     */
    private String dateText;
    private ListConfig listConfig;
    private CalendarDialog datePicker;
    private CameraInfo device;
    /**
     * Start-of-day timestamp string that filters the logs. An empty string means all dates.
     */
    private String selectedTimestamp;
    /**
     * List-item map from the intent. Its device_name titles the nav bar, and its device_status
     * picks the online, sleep or offline look.
     */
    private Map<String, Object> deviceItem;

    private CommonDialogBuilder inputDialog;
    /**
     * Key rows from the last scene-switch status reply. It stays null until such a reply arrives
     * and is passed to the settings screen as a Serializable extra.
     */
    private List<Map<String, Object>> keyList;
    /**
     * Maps each key slot (sub_id) to its bound mission id, with 0 for unbound. It is rebuilt on
     * each status reply and read by onSceneButtonClick.
     */
    private Map<Integer, Integer> subToMissionMap = new HashMap<>();
    /**
     * The three id arrays share one slot index, so slot 2 uses rl_btn_3, tv_name_3 and sub_name_3.
     */
    private final int[] buttonIds = {
            R.id.rl_btn_1,
            R.id.rl_btn_2,
            R.id.rl_btn_3,
            R.id.rl_btn_4
    };
    private final int[] nameViewIds = {
            R.id.tv_name_1,
            R.id.tv_name_2,
            R.id.tv_name_3,
            R.id.tv_name_4
    };
    private final int[] subNameViewIds = {
            R.id.sub_name_1,
            R.id.sub_name_2,
            R.id.sub_name_3,
            R.id.sub_name_4
    };
    private TextView statusText;

    /**
     * 初始化输入弹窗并绑定按钮事件。
     */
    private void initInputDialog() {
        // Only the left button gets its own handler, which just closes the dialog. The right
        // button goes to this activity's onClick, where the typed name is saved.
        inputDialog = new CommonDialogBuilder(this, R.layout.dialog_input_layout);
        inputDialog.setViewClickListener(R.id.MessageDialog_LeftBtn, this::onInputCancel);
        inputDialog.setViewClickListener(R.id.MessageDialog_RightBtn, this);

    }


    private void initLogList() {
        // Rows carry "mIsHead" as a string. "1" marks a date header, which uses the header layout,
        // and any other value, such as "2", uses the log-entry layout.
        listAdapter = new TimeHeaderAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int type) {
                if (1 == type) {
                    return R.layout.rv_lock_msg_header_view;
                } else {
                    return R.layout.gateway_device_detail_view;
                }
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> object) {
                // Every row given to the adapter must carry mIsHead, which showLogs adds, because
                // parseInt fails on a missing value.
                return Integer.parseInt((String) object.get("mIsHead"));
            }
        });

        listConfig = new ListConfig();
        String url = ControlApi.getInstance().gatewayLogUrl;
        listConfig.setUrl(url);
        // Filters the logs by child device id and selectedTimestamp. With the "page" key and
        // load-more on, each further page also arrives through onLogResponse and is appended by
        // showLogs.
        listConfig.setParams(ControlApi.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), selectedTimestamp));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA_WHITE);
        listConfig.setDataKey("data");
        listConfig.setTag("SensorActivity");
        listConfig.setLoadMoreEnabled(true);
        listConfig.setPageKey("page");
        listConfig.setResultListener(this::onLogResponse);
        // The loading view is hidden again in showLogs.
        showLoading();
        recyclerView.loadData(listConfig, listAdapter);
    }



    private void onSceneRunResponse(ApiResponse response) {
        // dispatchResult turns the reply into a ResultCode and passes it to the lambda. The
        // on*Response methods below all follow this pattern.
        ControlApi.getInstance().dispatchResult(response, resultCode -> showOperateResult(resultCode));
    }


    private void onTempHumidityResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showTempHumidity(response, resultCode));
    }

    /**
     * 处理场景开关状态响应
     */
    private void onSceneStatusResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showSceneStatus(response, resultCode));
    }

    private void onInputCancel(View view) {
        inputDialog.dismissDialog();
    }

    private void onLogResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showLogs(response, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Repeated quick taps are dropped so the settings screen is not opened twice.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("SENSOR", (Serializable) keyList);
            // Request code 100. onActivityResult only calls super, so the refresh on return comes
            // from onResume.
            startActivityForResult(intent, 100);
        }
    }



    /**
     * 显示传感器名称保存结果。
     *
     * @param savedName 新名称
     * @param rc        命令结果
     */
    private void showSensorName(String savedName, FrameConfig.ResultCode rc) {
        dismissLoading();

        if (rc == FrameConfig.ResultCode.SUCCESS) {
            // selectedIndex is read when the reply arrives, so it names the slot last chosen in
            // the edit dialog.
            viewHelper.setText(nameViewIds[selectedIndex], savedName);
        } else {
            showToast(rc.getMessage());
        }
    }

    /**
     * 显示温湿度读数。
     *
     * @param response 接口返回
     * @param rc       命令结果
     */
    private void showTempHumidity(ApiResponse response, FrameConfig.ResultCode rc) {
        dismissLoading();
        if (rc == FrameConfig.ResultCode.SUCCESS) {
            // Only a success updates the two values, and a failure leaves them unchanged without a
            // toast. String.valueOf prints "null" for a missing sensor_t or sensor_h.
            Map<String, Object> sensorData = MapUtils.getMap(response.getResultMap(), "data");
            viewHelper.setText(R.id.tv_attr_temperature_value, String.valueOf(sensorData.get("sensor_t")));
            viewHelper.setText(R.id.tv_attr_humidity_value, String.valueOf(sensorData.get("sensor_h")));
        }
    }

    private void showLogs(ApiResponse response, FrameConfig.ResultCode rc) {
        dismissLoading();
        if(rc == FrameConfig.ResultCode.SUCCESS) {
            List<Map<String, Object>> cacheList = MapUtils.getList(response.getResultMap(), "data");
            // An empty first page clears the adapter so rows from an earlier date filter
            // disappear. An empty later page leaves the list as it is.
            if (cacheList == null || cacheList.isEmpty()) {
                if (1 == recyclerView.getPage()) {
                    listAdapter.clearData();
                }
                return;
            }
            List<Map<String, Object>> listData = new ArrayList<>();
            // 日期变化时插入分组头
            for (int i = 0; i < cacheList.size(); i++) {
                Map<String, Object> curMap = cacheList.get(i);
                curMap.put("mIsHead", "2");
                // On page 1 the first row always gets a header, and the old adapter data is
                // cleared at that point, before anything is appended.
                if (1 == recyclerView.getPage() && i == 0) {
                    listAdapter.clearData();
                    Map<String, Object> map = new HashMap<>();
                    map.put("create_time", cacheList.get(i).get("create_time"));
                    map.put("mIsHead", "1");
                    listData.add(map);
                } else if (i == 0) {
                    // On later pages the first row is compared with the last row already in the
                    // adapter. A day that continues across a page break therefore gets no second
                    // header.
                    Map<String, Object> dataMap = listAdapter.getData().get(listAdapter.getData().size() - 1);
                    String[] curDate = ((String) curMap.get("created_at")).split(" ");
                    String[] checkDate = ((String) dataMap.get("created_at")).split(" ");
                    if (!curDate[0].equals(checkDate[0])) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("create_time", curMap.get("create_time"));
                        map.put("mIsHead", "1");
                        listData.add(map);
                    }
                } else {
                    String[] curDate = ((String) curMap.get("created_at")).split(" ");
                    String[] lastDate = ((String) cacheList.get(i - 1).get("created_at")).split(" ");
                    if (!curDate[0].equals(lastDate[0])) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("create_time", cacheList.get(i).get("create_time"));
                        map.put("mIsHead", "1");
                        listData.add(map);
                    }
                }
                listData.add(curMap);
            }
            // addData appends, so headers and rows from every page stay in one list.
            listAdapter.addData(listData);
        }else {
            showToast(rc.getMessage());
        }
    }

    /**
     * 显示场景开关各按键的名称与绑定状态。
     *
     * @param response 接口返回
     * @param rc       命令结果
     */
    private void showSceneStatus(ApiResponse response, FrameConfig.ResultCode rc) {
        dismissLoading();
        if (rc == FrameConfig.ResultCode.SUCCESS) {
            // Each row's sub_id is used directly as an index into the three id arrays, so it must
            // be 0 to 3.
            keyList = MapUtils.getList(response.getResultMap(), "data");
            subToMissionMap.clear();
            for (Map<String, Object> childData : keyList) {
                // The casts expect Integer values, and a missing sub_id or mission_id counts as 0.
                int subId = childData.get("sub_id") == null ? 0 : (int) childData.get("sub_id");
                int missionID = childData.get("mission_id") == null ? 0 : (int) childData.get("mission_id");
                subToMissionMap.put(subId, missionID);
                // A missing sub_name shows "DIY", and a missing or empty mission_name shows the
                // unbound text.
                String subName = childData.get("sub_name") == null ? "DIY" : String.valueOf(childData.get("sub_name"));
                String missionName = childData.get("mission_name") == null ? "暂未绑定" : String.valueOf(childData.get("mission_name"));
                if (missionName.equals("")){
                    missionName = "暂未绑定";
                }
                viewHelper.setText(nameViewIds[subId], subName);
                viewHelper.setText(subNameViewIds[subId], missionName);
                // A key is enabled only when a mission is bound. This overrides the enabled state
                // that initView set from the online status.
                viewHelper.setEnabled(buttonIds[subId], missionID != 0);
            }
        } else {
            showToast(rc.getMessage());
        }
    }

    private void showOperateResult(FrameConfig.ResultCode resultCode){
        dismissLoading();
        if (resultCode == FrameConfig.ResultCode.SUCCESS){
            showToast(getString(R.string.opera_success));
        }else {
            showToast(resultCode.getMessage());
        }
    }



    private void onSensorNameResponse(String savedName, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showSensorName(savedName, resultCode));
    }


    /**
     * 执行按键绑定的场景
     */
    public void onSceneButtonClick(int index) {
        if (subToMissionMap == null) return;
        // A slot with no entry or with mission 0 only shows a toast asking the user to define the
        // key. Otherwise the mission id is sent as a string.
        Integer missionId = subToMissionMap.get(index);
        String key = missionId == null ? "0" : missionId.toString();
        if (key.equals("0")){
            showToast("请先定义按键功能");
            return;
        }
        showLoading();
        ControlApi.getInstance().runMission("SensorActivity", key, this::onSceneRunResponse);
    }

    public void loadTempHumidity() {
        showLoading();
        // Asks the gateway, addressed by its camera id, for only the sensor_h and sensor_t fields
        // of this child device.
        String cmd = ControlCommands.buildOptionalSubdevGdc(device.getChildDeviceId(),new String[]{"sensor_h","sensor_t"});
        ControlApi.getInstance().getDeviceStatus("SensorActivity", device.getCameraId(),cmd,this::onTempHumidityResponse);
    }

    public void loadSceneStatus(String id) {
        ControlApi.getInstance().querySubDevices("SensorActivity", id, this::onSceneStatusResponse);
    }

    @Override
    public void onAllSelected() {
        viewHelper.setText(R.id.tv_sel_time, getString(R.string.all_date));
        selectedTimestamp = "";
        listConfig.setParams(ControlApi.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), ""));
        recyclerView.changeData(listConfig);
    }

    @Override
    protected void initView() {
        // Both intent extras are needed for the views below, so without either one the screen
        // closes before any setup.
        if (device == null || deviceItem == null) {
            finish();
            return;
        }

        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);

        // Scene switches show the four-key panel, GTE devices show the temperature and humidity
        // panel, and all other types show the log list with its date selector.
        if (DeviceType.isSceneSwitch(device.getChildDeviceType())){
            viewHelper.setVisible(R.id.rl_sensor_bg,false);
            viewHelper.setVisible(R.id.ll_sel_logs, false);
            viewHelper.setVisible(R.id.card_list_view,false);
            viewHelper.setVisible(R.id.vs_switch,true);
            viewHelper.setVisible(R.id.gks4_lay,true);
            viewHelper.setOnClickListener(R.id.iv_edit_btn_1, this);
            viewHelper.setOnClickListener(R.id.iv_edit_btn_2, this);
            viewHelper.setOnClickListener(R.id.iv_edit_btn_3, this);
            viewHelper.setOnClickListener(R.id.iv_edit_btn_4, this);
            viewHelper.setOnClickListener(R.id.rl_btn_1, this);
            viewHelper.setOnClickListener(R.id.rl_btn_2, this);
            viewHelper.setOnClickListener(R.id.rl_btn_3, this);
            viewHelper.setOnClickListener(R.id.rl_btn_4, this);
            initInputDialog();
        }else if (DeviceType.GTE == device.getChildDeviceType()){
            viewHelper.setVisible(R.id.ll_sel_logs, false);
            viewHelper.setVisible(R.id.card_list_view,false);
            viewHelper.setVisible(R.id.vs_tempera_humidity,true);
        }else {
            viewHelper.setVisible(R.id.vs_switch, false);
            viewHelper.setVisible(R.id.ll_sel_logs, true);
            viewHelper.setVisible(R.id.card_list_view,true);
        }
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get no right-hand settings icon in the nav bar.
        if (device.getIsShare()) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", (String) deviceItem.get("device_name"));
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, (String) deviceItem.get("device_name"));
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        statusText = (TextView) viewHelper.getView(R.id.tv_device_status);
        if (DeviceType.isSceneSwitch(device.getChildDeviceType())){
            // A device_status equal to "1" shows the online image and enables all four keys. Any
            // other value shows the offline view and disables them.
            if (deviceItem != null && deviceItem.get("device_status") != null && deviceItem.get("device_status").equals("1")){
                viewHelper.setVisible(R.id.gks4_offline,false);
                viewHelper.setVisible(R.id.gks4_img,true);
                viewHelper.setEnabled(R.id.rl_btn_1,true);
                viewHelper.setEnabled(R.id.rl_btn_2,true);
                viewHelper.setEnabled(R.id.rl_btn_3,true);
                viewHelper.setEnabled(R.id.rl_btn_4,true);
            }else {
                viewHelper.setVisible(R.id.gks4_offline,true);
                viewHelper.setVisible(R.id.gks4_img,false);
                viewHelper.setEnabled(R.id.rl_btn_1,false);
                viewHelper.setEnabled(R.id.rl_btn_2,false);
                viewHelper.setEnabled(R.id.rl_btn_3,false);
                viewHelper.setEnabled(R.id.rl_btn_4,false);
            }
        }else {
            // Other devices start with the offline look. A status of "1" switches it to online and
            // "2" switches it to sleep, and any other value keeps offline.
            statusText.setText(getString(R.string.offline));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_offline_dot), null, null, null);
            if (deviceItem != null && deviceItem.get("device_status") != null) {
                String status = (String) deviceItem.get("device_status");
                if ("1".equals(status)) {
                    statusText.setText(getString(R.string.online));
                    statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_online_dot), null, null, null);
                } else if ("2".equals(status)) {
                    statusText.setText(getString(R.string.device_sleep));
                    statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_sleep_dot), null, null, null);
                }
            }
            statusText.setCompoundDrawablePadding(6);
        }

        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);

        datePicker = new CalendarDialog(this);
        datePicker.setShowAll(true);
        datePicker.setListener(this);
        viewHelper.setOnClickListener(R.id.tv_sel_time, this);
        viewHelper.setImageResource(R.id.iv_device_image, device.getChildDeviceType().getSetNameImg());

        // Gives the calendar today's date until the user picks one.
        dateText = DateUtils.getToday();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensor;
    }

    @Override
    protected void initData() {
    }

    /**
     * 读取传感器页面的相关的传参。
     */
    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        // initView closes the screen unless both of these extras are present.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    public void onRadioSelected(int position) {

    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        dateText = year+"-"+month+"-"+day;
        // The timestamp is taken at midnight at the start of the chosen day, and it replaces any
        // earlier filter in listConfig.
        long startDate = DateUtils.toTimestamp(dateText+" 00:00:00");
        selectedTimestamp = String.valueOf(startDate);
        viewHelper.setText(R.id.tv_sel_time,  dateText);
        listConfig.setParams(ControlApi.getInstance().buildGatewayTimeParams("", device.getChildDeviceId(), selectedTimestamp));
        recyclerView.changeData(listConfig);
    }

    public void saveSensorName(String sensorId, String subId, String newName) {
        showLoading();
        ControlApi.getInstance().renameSubDevice("SensorActivity", sensorId,
                subId, newName, response -> onSensorNameResponse(newName, response));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_sel_time) {
            datePicker.show();
            // dateText must hold three numbers separated by "-", or parseInt fails.
            String[] dateList = dateText.split("-");
            datePicker.setSelectedDate(Integer.parseInt(dateList[0]), Integer.parseInt(dateList[1]), Integer.parseInt(dateList[2]));
            if (device.getChildDeviceId() != null) {
                datePicker.setDeviceId(device.getChildDeviceId());
            }
        }else if(id == R.id.iv_edit_btn_1|| id == R.id.iv_edit_btn_2 ||id == R.id.iv_edit_btn_3||id == R.id.iv_edit_btn_4){
            // Each edit icon's tag must be "0" to "3". The input is prefilled with the one-based
            // key label, so tag "2" gives the label for key 3.
            selectedIndex = Integer.parseInt((String) view.getTag());
            inputDialog.setViewText(R.id.add_camera_id_edt, getString(R.string.key,String.valueOf(selectedIndex +1)));
            inputDialog.show();
        }else if (id == R.id.MessageDialog_RightBtn) {
            String name = inputDialog.getViewText(R.id.add_camera_id_edt).toString();
            // The slot is sent as text, and showSensorName later writes the name into that same
            // slot.
            saveSensorName(device.getChildDeviceId(),  String.valueOf(selectedIndex), name);
            inputDialog.dismissDialog();
        }else if(id  == R.id.rl_btn_1){
            // Each key ignores taps that come within 1000 ms of the last one, then runs the
            // mission for its zero-based slot.
            if (ClickUtil.isWithinInterval(1000)) return;
            onSceneButtonClick(0);
        }else if(id  == R.id.rl_btn_2){
            if (ClickUtil.isWithinInterval(1000)) return;
            onSceneButtonClick(1);
        }else if(id  == R.id.rl_btn_3){
            if (ClickUtil.isWithinInterval(1000)) return;
            onSceneButtonClick(2);
        }else if(id  == R.id.rl_btn_4){
            if (ClickUtil.isWithinInterval(1000)) return;
            onSceneButtonClick(3);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from settings. For log devices it builds
        // a new adapter and config each time.
        if(DeviceType.GTE == device.getChildDeviceType()){
            loadTempHumidity();
        }else if (DeviceType.isSceneSwitch(device.getChildDeviceType())){
            loadSceneStatus(device.getChildDeviceId());
        }else {
            initLogList();
        }
    }
}
