/*
 * Drives a clothes-hanger device from one screen: the three-position control bar moves the hanger
 * up, stops it or moves it down, and four timing buttons switch the light, disinfection, wind
 * drying and hot drying. Every command is built by ControlCommands, sent through ControlApi for
 * the device id in cameraInfo, and answered through dispatchResult into a handle* method that
 * clears the loading indicator and updates the matching BtnTimingView. Timed modes create a device
 * countdown task whose returned id is kept in PreferenceStore under the field name, and that key
 * is what later deletes the task. onResume re-reads the light state, countdown tasks and online
 * flag, while pushed DEVICECHANGE messages from the listener registered in initData keep the
 * timers in step. initData uses navBar and ctrlBar, so initView must run before it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.BtnTimingView;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ClothesHangerActivity extends BaseActivity implements NavView.NavCheckListener, WheelSelectDialog.WheelSelectListener, CountDownView.OnItemClickListener{
    private static final String TAG = "ClothesHangerActivity";
    private CommonNavBar navBar;
    private NavView ctrlBar;
    private CameraInfo cameraInfo;
    private WheelSelectDialog autoCloseDialog;
    /**
     * Online flag as last reported by fetchOnlineState; it stays null until the first answer
     * arrives, so the hanger motor is blocked until then.
     */
    private String onlineStatus;
    /**
     * Remembers which timing button opened the shared wheel dialog, because onItemSelected and
     * handleStartTimerResult only receive the chosen value and have to recover the target button
     * from here.
     */
    private int selectedViewId;
    /**
     * Kept in a field so that the same instance passed to registerCallback in initData can be
     * passed to unregisterCallback in onDestroy.
     */
    private final NotifyService.MessageListener messageListener = msg -> handleDeviceMessage(msg);

    /**
     * Only fieldKey and sub reach the device; the answer goes through onMotorResponse to
     * handleCommandResult, which just hides the loader and reports failures.
     */
    public void sendMotorDirection(int position, String fieldKey, String sub, boolean b) {
        showLoading();
        String json = ControlCommands.buildActionField("SET_SIMPLE_FIELD", fieldKey, sub)
                ;
        ControlApi.getInstance().sendData(TAG, cameraInfo.getCameraId(), json, response -> onMotorResponse(response));
    }

    private void onMotorResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleCommandResult(result));
    }

    // 发送启动倒计时
    public void sendTimerCommand(int secondsDelay, String action, String value, String timerAction, String timerValue) {
        showLoading();
        String json = ControlCommands.buildAddCountdownTask(String.valueOf(secondsDelay), action, value, timerAction, timerValue)
                ;
        ControlApi.getInstance().sendData(TAG, cameraInfo.getCameraId(), json, response -> onStartTimerResponse(secondsDelay, action, response));
    }

    /**
     * Captures secondsDelay and action at send time so that, on success, the button timer starts
     * with that delay and the returned task id is saved under action.
     */
    private void onStartTimerResponse(int secondsDelay, String action, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleStartTimerResult(secondsDelay, response, action, result));
    }

    // 发送指令(灯开关、烘干、消毒、风干)
    public void sendFieldCommand(int viewId, String fieldKey, String value) {
        showLoading();
        String json = ControlCommands.buildActionField("SET_SIMPLE_FIELD", fieldKey, value);
        ControlApi.getInstance().sendData(TAG, cameraInfo.getCameraId(), json, response -> onFieldSetResponse(fieldKey, viewId, value, response));
    }

    @Override
    public void onItemCheckChanged(int position, boolean b) {
        // Anything other than the exact string "1", including null or empty, is treated as offline
        // and no motor command is sent.
        if (StringUtils.isEmpty(onlineStatus) || !"1".equals(onlineStatus)) {
            showToast(getString(R.string.device_offline_tips));
            return;
        }
        // Positions 0, 1 and 2 map to up, stop and down; any other position is ignored.
        if (0 == position) {
            sendMotorDirection(position, "motor_direction", "up", b);
        } else if (1 == position) {
            sendMotorDirection(position, "motor_direction", "stop", b);
        } else if (2 == position) {
            sendMotorDirection(position, "motor_direction", "down", b);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clothes_hanger;
    }

    @Override
    protected void initData() {
        // Registered here and released in onDestroy, so device pushes reach handleDeviceMessage
        // for the whole life of the activity.
        BaseContext.instance.registerCallback(messageListener);
        // The device bean comes from the launching intent under "intent_bean"; the title, the
        // bound controls and every request read their device id from it.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        bindDeviceInfo(cameraInfo);
        navBar.setTitle(cameraInfo.getCameraName());

    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, "");
        navBar.setOnNavBarClick(position -> handleNavClick(position));
        ctrlBar = viewHelper.getView(R.id.device_info_ctrl_bar);
        ctrlBar.setOnCheckedChangeListener(this);
        // One dialog is shared by disinfection and both drying buttons; its wheel style is set
        // again in onClick before each show, so the style chosen for one button does not carry
        // over to the next.
        autoCloseDialog = new WheelSelectDialog(this);
        autoCloseDialog.setTitle(getString(R.string.auto_close_setting));
        autoCloseDialog.setUnit(getString(R.string.minute));
        autoCloseDialog.setWheelStyle(9);
        autoCloseDialog.setListener(this);
        viewHelper.setOnClickListener(R.id.tv_light, this);
        viewHelper.setOnClickListener(R.id.tv_disinfect, this);
        viewHelper.setOnClickListener(R.id.tv_air_drying, this);
        viewHelper.setOnClickListener(R.id.tv_drying, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_light == id) {
            // Toggles by sending the opposite of the current state: checked sends "0", unchecked
            // sends "1". The button itself only changes when handleFieldResult sees success.
            sendFieldCommand(id, "light_switch", ((BtnTimingView) v).isCheck() ? "0" : "1");
        } else if (R.id.tv_disinfect == id) {
            selectedViewId = id;
            if (((BtnTimingView) v).isCheck()) {
                // Two independent requests go out here, one setting the field to "0" and one
                // deleting the countdown task. Each hides the loader in its own result handler.
                sendFieldCommand(0, "disinfection", "0");
                sendCloseTimerCommand(selectedViewId, "disinfection");
            } else {
                autoCloseDialog.setWheelStyle(11);
                autoCloseDialog.show();
            }
        } else if (R.id.tv_air_drying == id) {
            selectedViewId = id;
            if (((BtnTimingView) v).isCheck()) {
                sendFieldCommand(1, "wind_dry", "0");
                sendCloseTimerCommand(selectedViewId, "wind_dry");
            } else {
                // Wind drying and hot drying exclude each other: if the hot-drying button still
                // has time left, a tip is shown and the dialog is not opened. The tv_drying branch
                // checks the reverse case.
                if (((BtnTimingView) viewHelper.getView(R.id.tv_drying)).getTotalMillis() != 0) {
                    showToast(getString(R.string.clothes_tips));
                    return;
                }
                autoCloseDialog.setWheelStyle(9);
                autoCloseDialog.show();
            }
        } else if (R.id.tv_drying == id) {
            selectedViewId = id;
            if (((BtnTimingView) v).isCheck()) {
                sendFieldCommand(2, "hot_dry", "0");
                sendCloseTimerCommand(selectedViewId, "hot_dry");
            } else {
                if (((BtnTimingView) viewHelper.getView(R.id.tv_air_drying)).getTotalMillis() != 0) {
                    showToast(getString(R.string.clothes_tips));
                    return;
                }
                autoCloseDialog.setWheelStyle(9);
                autoCloseDialog.show();
            }
        }
    }

    /**
     * The task id is read from PreferenceStore under fieldKey, the same key handleStartTimerResult
     * wrote it under, and on success handleCloseTimerResult resets the button whose id is viewId.
     */
    public void sendCloseTimerCommand(int viewId, String fieldKey) {
        // View.post puts showLoading on the UI thread's message queue, so it runs after the
        // current work rather than right away.
        ctrlBar.post(this::showLoading);
        String timerId = PreferenceStore.getInstance(this).getString(fieldKey);
        String json = ControlCommands.buildDelCountdownTask(timerId)
                ;
        ControlApi.getInstance().sendData(TAG, cameraInfo.getCameraId(), json, response -> onCloseTimerResponse(viewId, response));
    }

    private void onCloseTimerResponse(int viewId, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleCloseTimerResult(viewId, result));
    }

    /**
     * Asks the device for its active countdown tasks; handleCountdownResult restarts the matching
     * button timers from the list.
     */
    public void queryCountdownTasks(String macId) {
        ctrlBar.post(this::showLoading);
        String json = ControlCommands.buildActionJson("GET_COUNTDOWN_TASK")
                ;
        ControlApi.getInstance().getDeviceStatus(TAG, macId, json, response -> onCountdownListResponse(response));
    }

    public void queryLightSwitch(String macId) {
        String json = ControlCommands.buildGetSimpleFields("light_switch")
                ;
        ControlApi.getInstance().getDeviceStatus(TAG, macId, json, response -> onLightStateResponse(response));
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryLightSwitch(cameraInfo.getCameraId());
        queryCountdownTasks(cameraInfo.getCameraId());
        fetchOnlineState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterCallback(messageListener);
    }

    private void fetchOnlineState() {
        ControlApi.getInstance().queryDeviceStatus(TAG, cameraInfo.getCameraId(), response -> onOnlineStateResponse(response));
    }

    private void onOnlineStateResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleOnlineResult(response, result));
    }

    private void onCountdownListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleCountdownResult(response, result));
    }

    private void onLightStateResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleLightResult(response, result));
    }

    @Override
    public void onItemSelected(int position, String s) {
        // The wheel value is in minutes and is turned into seconds, e.g. "30" becomes 1800. The
        // task switches the field to "1" and carries "0" as the timed action for the same field. A
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        int time = Integer.valueOf(s) * 60;
        if (R.id.tv_disinfect == selectedViewId) {
            sendTimerCommand(time, "disinfection", "0", "disinfection", "1");
        } else if (R.id.tv_air_drying == selectedViewId) {
            sendTimerCommand(time, "wind_dry", "0", "wind_dry", "1");
        } else if (R.id.tv_drying == selectedViewId) {
            sendTimerCommand(time, "hot_dry", "0", "hot_dry", "1");
        }
    }

    @Override
    public void onItemClick(int position, boolean b) {
        selectedViewId = position;
        if (!b) {
            return;
        }
        if (0 == position) {
            sendFieldCommand(0, "disinfection", "0");
            sendCloseTimerCommand(R.id.tv_disinfect, "disinfection");
        } else if (1 == position) {
            sendFieldCommand(1, "wind_dry", "0");
            sendCloseTimerCommand(R.id.tv_air_drying, "wind_dry");
        } else if (2 == position) {
            sendFieldCommand(2, "hot_dry", "0");
            sendCloseTimerCommand(R.id.tv_drying, "hot_dry");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the settings screen started in handleNavClick; the title only
        // changes when a bean comes back.
        if (resultCode == RESULT_OK && requestCode == 100) {
            CameraInfo info = (CameraInfo) data.getSerializableExtra("intent_bean");
            this.cameraInfo = info;
            if (info != null) {
                navBar.setTitle(this.cameraInfo.getCameraName());
            }
        }
    }

    /**
     * The three motor images are set for every device, but only DeviceType.CH1 hides the
     * disinfection and drying buttons; any other type keeps them visible.
     */
    private void bindDeviceInfo(CameraInfo device) {
        ctrlBar.isShowText(false);
        ctrlBar.setImage(0, R.drawable.selector_clothes_hanger_up);
        ctrlBar.setImage(1, R.drawable.selector_clothes_hanger_pause);
        ctrlBar.setImage(2, R.drawable.selector_clothes_hanger_down_new);
        if (DeviceType.CH1 != device.getDeviceType()) {
            return;
        }
        viewHelper.setVisible(R.id.tv_disinfect, false);
        viewHelper.setVisible(R.id.tv_air_drying, false);
        viewHelper.setVisible(R.id.tv_drying, false);
    }

    private void handleCommandResult(ResultCode code) {
        dismissLoading();
        if (code != ResultCode.SUCCESS) {
            ToastUtils.showError(code.getMessage());
        }
    }

    private void handleOnlineResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            Map<String, Object> payload = response.getResultMap();
            // Stores the raw "online" string that onItemCheckChanged compares against "1".
            onlineStatus = MapUtils.getString(payload, "online");
            StringUtils.isEmpty(onlineStatus);
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Rebuilds the running timers from the device's countdown list; on failure or an empty list no
     * button changes.
     */
    private void handleCountdownResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code != ResultCode.SUCCESS) {
            return;
        }
        Map<String, Object> responseMap = response.getResultMap();
        ArrayList<Map<String, Object>> tasks = MapUtils.getList(responseMap, "countdown_list");
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (Map<String, Object> task : tasks) {
            Map<String, Object> action = MapUtils.getMap(task, "todo");
            Set<Map.Entry<String, Object>> entries = action.entrySet();
            String key = "";
            for (Map.Entry<String, Object> entry : entries) {
                key = (String) entry.getKey();
            }
            String startTime = (String) task.get("t_time");
            String countDownTime = (String) task.get("countdown");
            if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(countDownTime)) {
                continue;
            }
            // Remaining time is t_time minus countdown, e.g. "600" and "120" give 480, which is
            // passed to startTimer. Either value missing skips the task.
            int total = Integer.valueOf(startTime) - Integer.valueOf(countDownTime);
            int viewId = getTimerViewId(key);
            // A zero from getTimerViewId means the field is not one of the three timed modes, so
            // that task has no button.
            if (viewId == 0) {
                continue;
            }
            BtnTimingView view = viewHelper.getView(viewId);
            view.startTimer(total);
        }
    }

    /**
     * Maps a field name to its timing button, returning 0 for any other name so callers can skip
     * it.
     */
    private int getTimerViewId(String fieldKey) {
        if ("disinfection".equals(fieldKey)) {
            return R.id.tv_disinfect;
        } else if ("wind_dry".equals(fieldKey)) {
            return R.id.tv_air_drying;
        } else if ("hot_dry".equals(fieldKey)) {
            return R.id.tv_drying;
        }
        return 0;
    }

    private void handleLightResult(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            Map<String, Object> result = response.getResultMap();
            String lightSwitch = MapUtils.getString(result, "light_switch");
            ctrlBar.setCheck(3, "1".equals(lightSwitch) ? true : false);
        }
    }

    private void handleCloseTimerResult(int viewId, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            BtnTimingView view = viewHelper.getView(viewId);
            view.closeTimer();
        }
    }

    /**
     * The button is looked up from selectedViewId as it stands when the response arrives, not when
     * the request was sent.
     */
    private void handleStartTimerResult(int secondsDelay, ApiResponse response, String action, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            BtnTimingView view = viewHelper.getView(selectedViewId);
            view.startTimer(secondsDelay);
            Map<String, Object> classifyResult = response.getResultMap();
            // The device's task id is committed under the action name, so sendCloseTimerCommand
            // can find it later; an empty id leaves any earlier stored id in place.
            String countTimerId = MapUtils.getString(classifyResult, "id");
            if (!StringUtils.isEmpty(countTimerId)) {
                PreferenceStore.getInstance(this).putStringCommit(action, countTimerId);
            }
        } else {
            ToastUtils.showError(code.getMessage());
        }
    }

    private void onFieldSetResponse(String action, int viewId, String value, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleFieldResult(action, viewId, value, result));
    }

    /**
     * For the three timed fields, success only logs, because closeTimer in the delete-task path
     * resets the button. For other fields, such as the light, the button at viewId is checked when
     * the sent value is "1".
     */
    private void handleFieldResult(String action, int viewId, String value, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            if ("disinfection".equals(action) || "wind_dry".equals(action) || "hot_dry".equals(action)) {
                Logger.debug(TAG, "close is " + action);
            } else {
                BtnTimingView view = viewHelper.getView(viewId);
                view.setCheck("1".equals(value) ? true : false);
            }
        } else {
            ToastUtils.showError(code.getMessage());
        }
    }

    /**
     * The left icon closes the screen and the right one opens settings with the current device
     * bean. Fast repeated taps are dropped so settings is not opened twice.
     */
    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent setting = new Intent(ClothesHangerActivity.this, CameraSettingsActivity.class);
            setting.putExtra("intent_bean", cameraInfo);
            startActivityForResult(setting, 100);
        }
    }

    /**
     * Applies a pushed state map field by field. A mode value of "1" starts its button from the
     * matching *_time_remain minutes times 60, e.g. "5" gives 300, and any other number closes it.
     * A non-numeric mode value makes Integer.valueOf throw NumberFormatException.
     */
    private void applyDeviceStates(Map<String, Object> data) {
        Set<Map.Entry<String, Object>> entrySet = data.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            if ("light_switch".equals(entry.getKey())) {
                ctrlBar.setCheck(3, "1".equals(entry.getValue()));
            } else if ("disinfection".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String disinfectionTime = (String) data.get("disinfect_time_remain");
                    if (!TextUtils.isEmpty(disinfectionTime)) {
                        BtnTimingView view = viewHelper.getView(R.id.tv_disinfect);
                        view.startTimer(Integer.valueOf(disinfectionTime) * 60);
                    }
                } else {
                    BtnTimingView view = viewHelper.getView(R.id.tv_disinfect);
                    view.closeTimer();
                }
            } else if ("hot_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String hotDryTime = (String) data.get("hot_dry_time_remain");
                    if (!TextUtils.isEmpty(hotDryTime)) {
                        BtnTimingView view = viewHelper.getView(R.id.tv_drying);
                        view.startTimer(Integer.valueOf(hotDryTime) * 60);
                    }
                    // While hot drying runs, the wind-drying button is only closed when the device
                    // reports its remaining time as exactly 0.
                    String dryTime = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(dryTime)) {
                        if (Integer.valueOf(dryTime) == 0) {
                            BtnTimingView view = viewHelper.getView(R.id.tv_air_drying);
                            view.closeTimer();
                        }
                    }
                } else {
                    // When hot drying is off, its button closes and wind drying is restarted from
                    // wind_dry_time_remain if that value is present.
                    BtnTimingView view = viewHelper.getView(R.id.tv_drying);
                    view.closeTimer();
                    String windDryTime = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(windDryTime)) {
                        BtnTimingView airDryingView = viewHelper.getView(R.id.tv_air_drying);
                        airDryingView.startTimer(Integer.valueOf(windDryTime) * 60);
                    }
                }
            } else if ("wind_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String windDryTime = (String) data.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(windDryTime)) {
                        BtnTimingView airDryingView = viewHelper.getView(R.id.tv_air_drying);
                        airDryingView.startTimer(Integer.valueOf(windDryTime) * 60);
                    }
                } else {
                    BtnTimingView airDryingView = viewHelper.getView(R.id.tv_air_drying);
                    airDryingView.closeTimer();
                }
            }
        }
    }

    /**
     * Pushed JSON is parsed into a map, and only messages whose type is "DEVICECHANGE" and whose
     * "data" map is non-empty reach applyDeviceStates.
     */
    private void handleDeviceMessage(String jsonData) {
        Logger.debug(TAG, "msg: " + jsonData);
        try {
            Map<String, Object> result = JsonUtil.toMap(jsonData);
            Object dataJson = result.get("type");
            if (!"DEVICECHANGE".equals(dataJson)) {
                return;
            }
            Map<String, Object> data = (Map<String, Object>) result.get("data");
            if (data == null || data.isEmpty()) {
                return;
            }
            applyDeviceStates(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
