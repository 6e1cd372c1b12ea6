/*
 * Drives a dryer control screen by turning taps on a CountDownView and a NavView into commands
 * sent through ControlApi, and turning replies and pushed device messages back into view state.
 * The CountDownView holds three timed modes: 0 disinfection, 1 wind_dry and 2 hot_dry. The NavView
 * holds motor up, stop and down, plus the light at index 3. Starting a mode goes through a minute
 * picker, then an add-countdown-task command whose returned id is saved in PreferenceStore under
 * the mode key. Stopping a mode writes "0" to its field and deletes the task by that saved id. The
 * mode field carries the tapped mode from the toggle to the picker callback and its reply.
 */
package com.welnetra.common.deviceinfo;

import android.text.TextUtils;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CountDownView;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives pushed device messages through onMessage and the picker's selection through
 * onItemSelected.
 */
public class DryerPresenter implements WheelSelectDialog.WheelSelectListener, NotifyService.MessageListener {
    private DeviceInfoActivity activity;
    private CameraInfo device;
    private WheelSelectDialog optionDialog;

    /**
     * Both public views are dereferenced by the status and reply handlers, so setCountDownView and
     * setNavView need to run before any message or reply arrives.
     */
    public CountDownView countDownView;
    public NavView navView;

    public DryerPresenter(DeviceInfoActivity activity, CameraInfo device) {
        this.activity = activity;
        this.device = device;
        // Registration happens in the constructor, so onMessage can be called as soon as the
        // presenter exists.
        BaseContext.instance.registerCallback(this);

        // The picker is built once and reused; onModeToggled switches its wheel style before each
        // show.
        optionDialog = new WheelSelectDialog(activity);//实例化时间选择对话框
        optionDialog.setTitle(activity.getString(R.string.auto_close_setting));
        optionDialog.setUnit(activity.getString(R.string.minute));
        optionDialog.setWheelStyle(9);
        optionDialog.setListener(this);
    }

    /**
     * Each mode flag equal to 1 starts that mode's countdown from its remaining-minutes field
     * times 60, e.g. "15" gives 900; any other value resets the mode with setDefault. Values are
     * cast to String and parsed, so a non-numeric flag throws NumberFormatException.
     */
    private void onDeviceStatus(Map<String, Object> obj) {
        for (Map.Entry<String, Object> entry : obj.entrySet()) { //解析数据
            if ("light_switch".equals(entry.getKey())) {
                // The light counts as on only when the value is exactly the string "1".
                navView.setCheck(3, "1".equals(entry.getValue()));
            } else if ("disinfection".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String dTime = (String) obj.get("disinfect_time_remain");
                    if (!TextUtils.isEmpty(dTime))
                        countDownView.setCountDownProgress(0, Integer.valueOf(dTime) * 60, 0);
                } else {
                    countDownView.setDefault(0);
                }
            } else if ("hot_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String dTime = (String) obj.get("hot_dry_time_remain");
                    if (!TextUtils.isEmpty(dTime))
                        countDownView.setCountDownProgress(2, Integer.valueOf(dTime) * 60, 0);

                    // While hot dry runs, a wind-dry remaining time of exactly 0 resets the
                    // wind-dry mode.
                    String wTime = (String) obj.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wTime)) {
                        if (Integer.valueOf(wTime) == 0){
                            countDownView.setDefault(1);
                        }
                    }
                } else {
                    countDownView.setDefault(2);

                    // When hot dry is off, a present wind-dry time restarts the wind-dry countdown
                    // even without a wind_dry flag in this entry.
                    String wTime = (String) obj.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wTime))
                        countDownView.setCountDownProgress(1, Integer.valueOf(wTime) * 60, 0);
                }
            } else if ("wind_dry".equals(entry.getKey())) {
                if (1 == Integer.valueOf((String) entry.getValue())) {
                    String wTime = (String) obj.get("wind_dry_time_remain");
                    if (!TextUtils.isEmpty(wTime))
                        countDownView.setCountDownProgress(1, Integer.valueOf(wTime) * 60, 0);
                } else {
                    countDownView.setDefault(1);
                }
            }
        }
    }

    //临时保存点击的模式
    private int mode;

    /**
     * When isStart is true, the tapped mode is turned off by writing "0" to its field and deleting
     * its countdown task. Otherwise the picker opens, unless hot dry is tapped while wind dry is
     * playing or the reverse, which only shows a toast. mode is stored first because
     * onItemSelected and onCountdownTimeResult read it later.
     */
    private void onModeToggled(int type, final boolean isStart) {
        mode = type;
        if (isStart) {
            if (0 == type) {
                sendSimpleField(0, "disinfection", "0");
                sendStopMode(type, "disinfection");
            } else if (1 == type) {
                sendSimpleField(1, "wind_dry", "0");
                sendStopMode(type, "wind_dry");
            } else if (2 == type) {
                sendSimpleField(2, "hot_dry", "0");
                sendStopMode(type, "hot_dry");
            }
        } else {
            if (2 == type && countDownView.isPlaying(1)) {
                activity.showToast(activity.getString(R.string.clothes_tips));
            } else if (1 == type && countDownView.isPlaying(2)) {
                activity.showToast(activity.getString(R.string.clothes_tips));
            } else {
                if (type==0){
                    // Mode 0 uses wheel style 11; the drying modes use style 9, the same style the
                    // constructor sets.
                    optionDialog.setWheelStyle(11);
                }else{
                    optionDialog.setWheelStyle(9);
                }
                optionDialog.show();
            }
        }
    }

    //点击左右按钮回调
    private void onNavChecked(final int index, boolean isStart) {
        // Indexes 0 to 2 send a motor_direction value, and index 3 writes light_switch as "1" or
        // "0"; any other index sends nothing.
        if (0 == index) {
            sendMotorCommand(index, "motor_direction", "up", isStart);
        } else if (1 == index) {
            sendMotorCommand(index, "motor_direction", "stop", isStart);
        } else if (2 == index) {
            sendMotorCommand(index, "motor_direction", "down", isStart);
        } else if (3 == index) {
            sendSimpleField(index, "light_switch", isStart ? "1" : "0");
        }
    }

    /**
     * 打开或停止任务后处理界面
     *
     * @param i
     */
    private void handleModeSet(int i, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onModeSetResult(i, resultCode));
    }

    /**
     * Hides loading in every case and toasts the result message unless it is SUCCESS.
     */
    private void showErrorIfFailed(ResultCode resultCode) {
        activity.dismissLoading();
        if (resultCode != ResultCode.SUCCESS) {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    /**
     * A successful task delete resets mode i's countdown; a failure only hides loading, with no
     * toast.
     */
    private void onModeSetResult(int i, ResultCode resultCode) {
        activity.dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            countDownView.setDefault(i);
        }
    }

    /**
     * 打开或停止任务后处理界面
     *
     * @param key
     * @param response
     */
    private void handleSetField(String key, int position, String value, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onSetFieldResult(key, position, value, resultCode));
    }

    /**
     * On success, the three mode keys are only logged. Other fields such as light_switch set the
     * nav item at position to checked when value is "1".
     */
    private void onSetFieldResult(String key, int position, String value, ResultCode resultCode) {
        activity.dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {

            if ("disinfection".equals(key) || "wind_dry".equals(key) || "hot_dry".equals(key)) {
                Logger.debug("CHPresenter", "close is " + key);
            } else {
                navView.setCheck(position, "1".equals(value));
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void handleLightState(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onLightStateResult(response, resultCode));
    }

    /**
     * No loading is dismissed here because queryLightSwitch never shows it.
     */
    private void onLightStateResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            final String set = MapUtils.getString(response.getResultMap(), "light_switch");
            navView.setCheck(3, "1".equals(set));
        }
    }

    private void handleCountdownList(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onCountdownListResult(response, resultCode));
    }

    private void onCountdownListResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            final ArrayList<Map<String, Object>> countdownList = MapUtils.getList(response.getResultMap(), "countdown_list");
            if (countdownList != null && !countdownList.isEmpty()) {
                for (Map<String, Object> map : countdownList) {
                    Map<String, Object> todo = MapUtils.getMap(map, "todo");
                    String key = null;
                    for (Map.Entry<String, Object> p : todo.entrySet()) {
                        key = p.getKey();
                    }
                    String t_time = (String) map.get("t_time");
                    String countdown = (String) map.get("countdown");
                    if (!StringUtils.isEmpty(t_time) && !StringUtils.isEmpty(countdown)) {
                        if ("disinfection".equals(key)) {
                            countDownView.setCountDownProgress(0, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                        } else if ("wind_dry".equals(key)) {
                            countDownView.setCountDownProgress(1, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                        } else if ("hot_dry".equals(key)) {
                            countDownView.setCountDownProgress(2, Integer.valueOf(t_time), Integer.valueOf(t_time) - Integer.valueOf(countdown));
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, the mode saved by onModeToggled gets the seconds value chosen in the picker. The
     * returned task id is committed under the mode key so that sendStopMode can delete the task
     * later.
     */
    private void onCountdownTimeResult(int minute, ApiResponse response, String key, ResultCode resultCode) {
        activity.dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            countDownView.setCountDownTime(mode, minute);
            final String id = MapUtils.getString(response.getResultMap(), "id");
            if (!StringUtils.isEmpty(id)) {
                PreferenceStore.getInstance(activity).putStringCommit(key, id);
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void onSimpleResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showErrorIfFailed(resultCode));
    }

    private void handleCountdownTime(int minute, String minuteKey, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onCountdownTimeResult(minute, response, minuteKey, resultCode));
    }

    public void setCountDownView(CountDownView countDownView) {
        this.countDownView = countDownView;
        countDownView.setListener((mode, isStart) -> onModeToggled(mode, isStart));
    }

    public void setNavView(NavView navView) {
        this.navView = navView;
        navView.setOnCheckedChangeListener((position, isChecked) -> onNavChecked(position, isChecked));
    }

    /**
     * The reply goes through onSimpleResult, which only hides loading and toasts failures.
     */
    public void sendMotorCommand(int index, String key, String value, final boolean isStart) {
        activity.showLoading();
        String command = ControlCommands.buildActionField("SET_SIMPLE_FIELD", key, value);
        ControlApi.getInstance().sendData("CHPresenter", device.getCameraId(), command, response -> onSimpleResult(response));
    }


    /**
     * 发送模式
     *
     * @param second   倒计时时间
     * @param minKey   时间key
     * @param minValue 时间value
     * @param key      模式的key
     * @param value    模式的value
     */
    public void sendModeCommand(final int second, final String minKey, final String minValue, final String key, final String value) {
        activity.showLoading();

        // onItemSelected passes the same mode name as minKey and key, so the id saved under minKey
        // is the one sendStopMode later reads.
        final String command = ControlCommands.buildAddCountdownTask(String.valueOf(second), minKey, minValue, key, value);
        ControlApi.getInstance().sendData("CHPresenter", device.getCameraId(), command, response -> handleCountdownTime(second, minKey, response));
    }

    public void sendSimpleField(final int index, final String key, final String value) {
        activity.showLoading();

        final String command = ControlCommands.buildActionField("SET_SIMPLE_FIELD", key, value);
        ControlApi.getInstance().sendData("CHPresenter", device.getCameraId(), command, response -> handleSetField(key, index, value, response));
    }

    @Override
    public void onItemSelected(int id, String label) {
        //时分秒选择后的回调
        final int second = Integer.valueOf(label) * 60;
        // The label is parsed as minutes and multiplied by 60, e.g. "30" gives 1800 seconds. The
        // command goes to whichever mode was last tapped, and any other mode value sends nothing.
        if (0 == mode) {
            sendModeCommand(second, "disinfection", "0", "disinfection", "1");
        } else if (1 == mode) {
            sendModeCommand(second, "wind_dry", "0", "wind_dry", "1");
        } else if (2 == mode) {
            sendModeCommand(second, "hot_dry", "0", "hot_dry", "1");
        }
    }

    @Override
    public void onMessage(String data) {
        //设备状态监听的回调
        Logger.debug("CHPresenter", "msg: " + data);
        try {
            // Only the "data" sub-map of the message is applied; an empty or missing map is
            // skipped, and malformed JSON is printed and dropped.
            final Map<String, Object> map = MapUtils.getMap(JsonUtil.toMap(data), "data");
            if (map != null && !map.isEmpty()) {
                onDeviceStatus(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStopMode(int mode, String key) {
        activity.showLoading();
        // The id is the one onCountdownTimeResult saved under the same key; if none was saved,
        // whatever getString returns is sent.
        String id = PreferenceStore.getInstance(activity).getString(key);
        String command = ControlCommands.buildDelCountdownTask(id);
        ControlApi.getInstance().sendData("CHPresenter", device.getCameraId(), command, response -> handleModeSet(mode, response));
    }

    /**
     * Unlike the send methods, neither query shows a loading indicator.
     */
    public void queryCountdownTask(String cameraId) {
        String command = ControlCommands.buildActionJson("GET_COUNTDOWN_TASK");
        ControlApi.getInstance().getDeviceStatus("CHPresenter", cameraId, command, response -> handleCountdownList(response));
    }

    public void queryLightSwitch(String cameraId) {
        String command = ControlCommands.buildGetSimpleFields("light_switch");
        ControlApi.getInstance().getDeviceStatus("CHPresenter", cameraId, command, response -> handleLightState(response));
    }
}
