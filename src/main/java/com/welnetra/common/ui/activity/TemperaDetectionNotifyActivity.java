/*
 * Edits the temperature detection and notification settings of the camera passed in as a
 * CameraInfo. initData starts three independent queries: the device status, which carries the temp
 * threshold and the temp_push switch; the body_t_check_switch field; and the GET_BODY_T_BC action,
 * which carries the speech text, the bc_type play mode and the normal and exception voice URLs. If
 * either URL is set, the device music list is then fetched to turn the URLs into names. Changes
 * are saved in one of three ways. saveSetting sends a single common field. saveSwitch sends the
 * detection switch. saveThermSettings resends the whole broadcast config from the fields
 * tempTtsText, thermPlayType, normalVoiceUrl and eVoiceUrl, so those fields must hold the loaded
 * values before any save. Two sections collapse and expand: their heights are measured after the
 * first layout, the sections are then hidden, and later they are animated between 0 and that
 * height.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.List;
import java.util.Map;

/**
 * 体温检测与通知
 */
public class TemperaDetectionNotifyActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {

    private CommonNavBar navBar;

    private CameraInfo cameraInfo;
    /**
     * Holds the measured height of ll_tempera_dt and stays 0 until the post in initView has run.
     * thermLayoutHeight works the same way for ll_ev_therm.
     */
    private int dtLayoutHeight;
    private int thermLayoutHeight;
    /**
     * Holds the play mode from bc_type. Values 0, 1 and 2 pick the labels all_play, player_n_num
     * and player_e_num, and 3 means the ev_therm switch is off.
     */
    private int thermPlayType;
    private String tempTtsText;
    /**
     * Both URLs come from the GET_BODY_T_BC response and are sent back as they are by
     * saveThermSettings and to PetFeedVoiceActivity.
     */
    private String normalVoiceUrl, eVoiceUrl;

    @Override
    protected void initData() {
        // Returns early when the "intent_bean" extra is missing, since every request needs the
        // camera id.
        if (cameraInfo == null) {
            return;
        }
        // The last two calls both go through fetchConfigValue, and both responses land in
        // onDetectionSettingsResult. That method applies only the keys present in each response.
        fetchDetectionConfig();
        fetchConfigValue(ControlCommands.buildGetSimpleFields("body_t_check_switch"));
        fetchConfigValue(ControlCommands.buildActionJson("GET_BODY_T_BC"));
    }

    /**
     * 通用的动画高度调整方法
     * 用于处理展开和收起的动画
     */
    private void animateHeight(final View view, int startHeight, int endHeight) {
        // The section must be made visible first because recordDtHeight and recordThermHeight
        // leave it GONE. After a collapse it stays VISIBLE with a height of 0.
        view.setVisibility(View.VISIBLE); // 开始前设置为可见

        // Interpolates between the two heights over 300 ms and truncates each frame to an int. For
        // example, 0 to 240 sets heights rising from 0 up to 240. The height is left fixed in the
        // layout params afterwards.
        ValueAnimator animator = ValueAnimator.ofFloat(startHeight, endHeight);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) value;
            view.setLayoutParams(layoutParams);
        });

        animator.setDuration(300);
        animator.start();
    }

    private void fetchDetectionConfig() {
        ControlApi.getInstance().queryDeviceStatus("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), (ApiResponse response) -> {
            onDetectionConfigResponse(response);
        });
    }

    private void onDetectionConfigResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onThermConfigResult(response, code);
        });
    }

    private void onThermConfigResult(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // A missing temp shows as empty right text.
            String temp = MapUtils.getString(response.getResultMap(), "temp");
            String temp_push = MapUtils.getString(response.getResultMap(), "temp_push");
            ((EntryView) viewHelper.getView(R.id.ev_therm_setting)).setRightText(StringUtils.isEmpty(temp) ? "" : temp);
            if (!StringUtils.isEmpty(temp_push)) {
                // A temp_push of 1 opens the notify switch, and any other integer closes it. A
                // non-numeric string makes Integer.valueOf throw NumberFormatException.
                int temp_push1 = Integer.valueOf(temp_push);
                ((EntryView) viewHelper.getView(R.id.ev_tempera_notify)).setSwitchIsOpen(1 == temp_push1);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void fetchConfigValue(String parameters) {
        // Each call shows loading, and the loading is dismissed in onDetectionSettingsResult
        // whatever the result.
        showLoading();
        ControlApi.getInstance().getDeviceStatus("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), parameters, (ApiResponse response) -> {
            onConfigValueResponse(response);
        });
    }

    private void onConfigValueResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onDetectionSettingsResult(response,code);
        });
    }

    private void onDetectionSettingsResult(ApiResponse response, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            String body_t_check_switch = MapUtils.getString(response.getResultMap(), "body_t_check_switch");
            if (!StringUtils.isEmpty(body_t_check_switch)) {
                ((EntryView) viewHelper.getView(R.id.ev_tempera_dt)).setSwitchIsOpen(1 == Integer.valueOf(body_t_check_switch));
                // A value of 1 expands the section from 0 to dtLayoutHeight. Any other value
                // collapses it from dtLayoutHeight to 0.
                animateHeight((ViewGroup) viewHelper.getView(R.id.ll_tempera_dt), (1 == Integer.valueOf(body_t_check_switch)) ? 0 : dtLayoutHeight, (1 == Integer.valueOf(body_t_check_switch)) ? dtLayoutHeight : 0);
            }
            String at_v = MapUtils.getString(response.getResultMap(), "at_v");
            if (!StringUtils.isEmpty(at_v)) {
                // Only overwritten when at_v is present, so the body_t_check_switch response keeps
                // the text loaded by the other query.
                tempTtsText = at_v;
                ((EntryView) viewHelper.getView(R.id.ev_therm_setting_tts)).setRightText(tempTtsText);
            }
            String bcType = MapUtils.getString(response.getResultMap(), "bc_type");
            if (!StringUtils.isEmpty(bcType)) {
                // For example, a bc_type of "2" opens the switch, shows player_e_num and expands
                // ll_ev_therm. A value of "3" closes the switch and collapses the section.
                thermPlayType = Integer.valueOf(bcType);
                ((EntryView) viewHelper.getView(R.id.ev_therm)).setSwitchIsOpen(3 != thermPlayType);
                ((EntryView) viewHelper.getView(R.id.ev_therm_type)).setRightText(getString(thermPlayType == 0 ? R.string.all_play : 1 == thermPlayType ? R.string.player_n_num : 2 == thermPlayType ? R.string.player_e_num : R.string.not_player));
                animateHeight((ViewGroup) viewHelper.getView(R.id.ll_ev_therm), (3 != thermPlayType) ? 0 : thermLayoutHeight, (3 != thermPlayType) ? thermLayoutHeight : 0);
            }
            // Unlike at_v, these are assigned on every successful response, including the
            // body_t_check_switch one, so the response that arrives last decides their values.
            normalVoiceUrl = MapUtils.getString(response.getResultMap(), "n_url");
            eVoiceUrl = MapUtils.getString(response.getResultMap(), "e_url");
            // When both URLs are empty, both rows show the no-voice text and no list is fetched.
            if (TextUtils.isEmpty(normalVoiceUrl) && TextUtils.isEmpty(eVoiceUrl)) {
                ((EntryView) viewHelper.getView(R.id.ev_voice)).setRightText(getString(R.string.no_temp_tips_voice));
                ((EntryView) viewHelper.getView(R.id.ev_e_voice)).setRightText(getString(R.string.no_temp_tips_voice));
            } else {
                fetchVoiceSettings();
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void fetchVoiceSettings() {
        ControlApi.getInstance().queryDeviceMusicList("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), (ApiResponse response) -> {
            onVoiceSettingsResponse(response);
        });
    }

    private void onVoiceSettingsResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onVoiceListResult(response, code);
        });
    }

    private void onVoiceListResult(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // Each entry is a map with "url" and "name" keys. A row whose URL matches an entry
            // shows that entry's name, and a row with no match keeps its previous text.
            List listData = MapUtils.getList(response.getResultMap(), "data");
            for (int i = 0; i < listData.size(); i++) {
                Map item = (Map) listData.get(i);
                if (!TextUtils.isEmpty(normalVoiceUrl)) {
                    if (normalVoiceUrl.equals(item.get("url"))) {
                        ((EntryView) viewHelper.getView(R.id.ev_voice)).setRightText((String) item.get("name"));
                    }
                }
                if (!TextUtils.isEmpty(eVoiceUrl)) {
                    if (eVoiceUrl.equals(item.get("url"))) {
                        ((EntryView) viewHelper.getView(R.id.ev_e_voice)).setRightText((String) item.get("name"));
                    }
                }
            }
        } else {
            showToast(code.getMessage());
        }
    }
    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.tempera_detection));
        navBar.setOnNavBarClick(this::handleNavBarAction);

        final LinearLayout ll_tempera_dt = (LinearLayout) viewHelper.getView(R.id.ll_tempera_dt);
        final LinearLayout ll_ev_therm = (LinearLayout) viewHelper.getView(R.id.ll_ev_therm);
        // post runs after the first layout, so getHeight returns the real height before the
        // section is hidden.
        ll_tempera_dt.post(() -> recordDtHeight(ll_tempera_dt));
        ll_ev_therm.post(() -> recordThermHeight(ll_ev_therm));
        ((EntryView) viewHelper.getView(R.id.ev_tempera_dt)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_therm)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_tempera_notify)).setListener(this);
        // These rows are handled in onClick. The three switches above report through
        // onSwitchToggled instead.
        viewHelper.setOnClickListener(R.id.ev_therm_type, this);
        viewHelper.setOnClickListener(R.id.ev_therm_setting, this);
        viewHelper.setOnClickListener(R.id.ev_therm_setting_tts, this);
        viewHelper.setOnClickListener(R.id.ev_voice, this);
        viewHelper.setOnClickListener(R.id.ev_e_voice, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tempera_detection_notify;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Stays null if the extra is missing, and initData then skips all requests.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    private void handleNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * 记录 体温检测 布局的初始高度
     */
    private void recordDtHeight(LinearLayout ll_tempera_dt) {
        // Records the height and then sets the section GONE, so it starts collapsed until a
        // response expands it.
        dtLayoutHeight = ll_tempera_dt.getHeight();
        ll_tempera_dt.setVisibility(View.GONE);
    }

    /**
     * 记录 语音提示 布局的初始高度
     */
    private void recordThermHeight(LinearLayout ll_ev_therm) {
        thermLayoutHeight = ll_ev_therm.getHeight();
        ll_ev_therm.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Request 1 comes back from SelectTemperaTTSActivity. A missing play_type defaults
                // to 0. The whole config is then saved with a null view, so onSaveResult touches
                // no row.
                thermPlayType = data.getIntExtra("play_type", 0);
                ((EntryView) viewHelper.getView(R.id.ev_therm_type)).setRightText(
                        getString(1 == thermPlayType ? R.string.player_n : 2 == thermPlayType ? R.string.player_e : R.string.player_tempera));
                saveThermSettings(null);
                break;
            case 2:
                // Request 2 comes back from PetFeedVoiceActivity. The broadcast config is reloaded
                // to pick up the new URLs and their names.
                fetchConfigValue(ControlCommands.buildActionJson("GET_BODY_T_BC"));
                break;
            default:
                break;
        }
    }

    /**
     * 体温设置弹窗
     */
    private void showTempUnitDialog(int tag, View tempera_setting) {
        WheelSelectDialog tempDialog = new WheelSelectDialog(this);
        tempDialog.setTitle(getString(R.string.e_tempera_setting));
        tempDialog.setUnit(getString(R.string.unit_te));
        tempDialog.setWheelStyle(16);
        tempDialog.setListener((position, text) -> {
            // Tag 2 saves the "temp" field alone. Any other tag (3 here) stores the text in
            // tempTtsText and resends the whole broadcast config.
            if (2 == tag) {
                saveSetting(tempera_setting, "temp", String.valueOf(text));
            } else {
                // The field is changed before the save is answered, and the row shows the new text
                // only on success.
                tempTtsText = String.valueOf(text);
                saveThermSettings(tempera_setting);
            }
        });
        tempDialog.show();
    }

    /**
     * 保存单项设置
     */
    private void saveSetting(View view, final String key, final Object value) {
        showLoading();
        // The key and value are carried through to onSaveSettingResult so that the result can be
        // applied to the same view.
        ControlApi.getInstance().updateCommonField("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), key, value, (ApiResponse response) -> {
            handleSaveResponse(key, view, value, response);
        });
    }

    private void handleSaveResponse(String key, View view, Object value, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onSaveSettingResult(key, view, value, code);
        });
    }

    private void onSaveSettingResult(String key, View view, Object value, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // "temp" sets the right text. Every other key casts the value to int, so callers must
            // pass an Integer for those keys, as the temp_push path does.
            if ("temp".equals(key)) {
                ((EntryView) view).setRightText(String.valueOf(value));
            } else {
                ((EntryView) view).setSwitchIsOpen(1 == (int) value);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void saveSwitch(View view, final String key, final int flag) {
        showLoading();
        // Builds the command from the key and the 0 or 1 flag and sends it through sendData rather
        // than updateCommonField.
        String command = ControlCommands.buildSimpleField(key, flag);
        ControlApi.getInstance().sendData("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), command, (ApiResponse response) -> {
            handleSwitchResponse(view, flag, key, response);
        });
    }

    private void handleSwitchResponse(View view, int flag, String key, ApiResponse response) {
        // Here loading is dismissed before dispatching the result. The other save paths dismiss it
        // inside their result callbacks.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onSwitchSaveResult(view, flag, key, code);
        });
    }

    private void onSwitchSaveResult(View view, int flag, String key, FrameConfig.ResultCode code) {
        // The switch shows the flag only after the device accepts it.
        if (code == FrameConfig.ResultCode.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(1 == flag);
            //体温检测开关切换时，通过高度动画展开或收起其设置区域
            if ("body_t_check_switch".equals(key)) {
                // Works the same as the expand or collapse in onDetectionSettingsResult, but is
                // driven by the flag that was saved.
                animateHeight((ViewGroup) viewHelper.getView(R.id.ll_tempera_dt), (1 == flag) ? 0 : dtLayoutHeight, (1 == flag) ? dtLayoutHeight : 0);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * 体温语音提示 播报方式:保存
     */
    private void saveThermSettings(View view) {
        showLoading();
        // Sends all four values together, so changing any one of them resends the others from the
        // current fields.
        String command = ControlCommands.buildBodyTBc(tempTtsText, String.valueOf(thermPlayType), normalVoiceUrl, eVoiceUrl);
        ControlApi.getInstance().sendData("TemperaDetectionNotifyActivity", cameraInfo.getCameraId(), command, (ApiResponse response) -> {
            handleThermResponse(view, response);
        });
    }

    private void handleThermResponse(View view, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onSaveResult(view, code);
        });
    }

    private void onSaveResult(View view, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // A null view comes from the play-type paths, which have already updated their own UI.
            if (view != null) {
                ((EntryView) view).setRightText(tempTtsText);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.ev_move_detection_hours) {
            intent = new Intent(this, SelectTemperaTTSActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
        } else if (id == R.id.ev_voice_detection_hours) {
            // 不做处理
        } else if (id == R.id.ev_therm_type) {
            //体温检测 播放方式更改
            intent = new Intent(this, SelectTemperaTTSActivity.class);
            // The request code 1 matches case 1 in onActivityResult, which saves the returned play
            // type.
            intent.putExtra("play_type", thermPlayType);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ev_therm_setting) {
            //温度设置
            showTempUnitDialog(2, v);
        } else if (id == R.id.ev_therm_setting_tts) {
            //体温检测 文字更改
            showTempUnitDialog(3, v);
        } else if (id == R.id.ev_voice) {
            //体温提示音-普通播放文件 设置
            intent = new Intent(this, PetFeedVoiceActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("temp_value", tempTtsText);
            intent.putExtra("play_type", String.valueOf(thermPlayType));
            intent.putExtra("n_url", normalVoiceUrl);
            intent.putExtra("e_url", eVoiceUrl);
            // opera_type 2 is for the normal file and 3 for the exception file. Both use request
            // code 2, which triggers a reload.
            intent.putExtra("opera_type", 2);
            startActivityForResult(intent, 2);
        } else if (id == R.id.ev_e_voice) {
            //体温提示音-异常播放文件 设置
            intent = new Intent(this, PetFeedVoiceActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("temp_value", tempTtsText);
            intent.putExtra("play_type", String.valueOf(thermPlayType));
            intent.putExtra("n_url", normalVoiceUrl);
            intent.putExtra("e_url", eVoiceUrl);
            intent.putExtra("opera_type", 3);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 开关切换
     */
    @Override
    public void onSwitchToggled(View view, boolean isChecked) {
        if (view.getId() == R.id.ev_tempera_dt) {
            // Sends 1 or 0. The switch and the section follow only after success, in
            // onSwitchSaveResult.
            saveSwitch(view, "body_t_check_switch", isChecked ? 1 : 0);
        } else if (view.getId() == R.id.ev_therm) {
            //体温语音提示 开关
            thermPlayType = isChecked ? 0 : 3;
            ((EntryView) view).setSwitchIsOpen(isChecked);
            animateHeightToggle(isChecked, (ViewGroup) viewHelper.getView(R.id.ll_ev_therm), thermLayoutHeight);
            saveThermSettings(null);
        } else if (view.getId() == R.id.ev_tempera_notify) {
            //体温通知开关
            saveSetting(view, "temp_push", isChecked ? 1 : 0);
        }
    }

    /**
     * Expands from 0 to the given height when checked, and collapses to 0 otherwise.
     */
    private void animateHeightToggle(boolean isChecked, ViewGroup viewGroup, int thermLayoutHeight) {
        if (isChecked) {
            animateHeight(viewGroup, 0, thermLayoutHeight); // 展开
        } else {
            animateHeight(viewGroup, thermLayoutHeight, 0); // 收起
        }
    }
}
