/*
 * Drives an on-screen infrared remote. It lays out one remote panel to match the device type's
 * icon index and fetches the key list of the current remote code set. Each button press becomes a
 * two-step server exchange: the press is mapped to an index in keyList, queryKeyBinding returns IR
 * data for that index, and sendData pushes it, wrapped by ControlCommands, to the gateway in
 * deviceId. Candidate code sets come from a saved device's kfid, from the intent's smart_data
 * list, or from a brand query, and iv_last and iv_next step through them, reloading keys each
 * time. initParams sets the fields and listeners that all later handlers read, and every network
 * reply passes through dispatchResult before it is handled.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ExKeyAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.FeedbackHelper;
import com.welnetra.common.binding.InfraredDeviceBinding;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SteeringSView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InfraredDeviceActivity extends BaseActivity implements SteeringSView.SteeringListener {
    /**
     * Remote-panel views whose tags carry key names. onKeyListResult strips their keys from the
     * extra-key list, and onClick treats them as key buttons. The steering view is listed so that
     * its five direction keys are stripped as well, while its presses arrive through
     * onDirectionChosen instead.
     */
    private final List<Integer> allViews = Arrays.asList(R.id.iv_power, R.id.iv_mute, R.id.iv_sum, R.id.iv_voice_add, R.id.iv_voice_minus, R.id.iv_play_suspend,
            R.id.iv_microphone_add, R.id.iv_microphone_minus, R.id.cb_0, R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_8, R.id.cb_9, R.id.ib_off, R.id.ib_on, R.id.steering_view);
    /**
     * Digit buttons of the number keyboard dialog, in order 0 to 9. Their tags, read through
     * numberKeyboard.getViewTag, give the key name that is sent.
     */
    private final List<Integer> kbIdViews = Arrays.asList(R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
            R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9);
    private InfraredDeviceBinding binding;
    /**
     * deviceId is the gateway that sendData targets. currentId is the active code set, passed to
     * queryKfKeys and queryKeyBinding.
     */
    private String deviceType, brandId, brandName, deviceId, currentName, currentId;
    /**
     * Equals 1 when the screen is opened to add a remote by brand: prev and next are hidden, there
     * is no settings icon, and brandId is queried directly. Defaults to 2 when the intent has no
     * action_opera.
     */
    private int actionOpera;
    /**
     * Candidate code sets. Each map holds an id and a display name under bn, and currentIndex
     * points into this list.
     */
    private ArrayList<Map<String, Object>> smartData;
    private CommonNavBar navBar;
    private CameraInfo device;
    private CommonDialogBuilder numberKeyboard, exKeyPopup;
    private ExKeyAdapter exKeyAdapter;
    /**
     * iconIndex picks both the panel layout branch and the column of a comma-separated key tag.
     * keyIndex is the position of the last pressed key in keyList, or -1 when the key is unknown.
     * vibrateOn is 1 for haptic feedback and starts at 1 until the shake query answers.
     */
    private int currentIndex, iconIndex = 0, keyIndex = 0, vibrateOn = 1;
    /**
     * Key names of the current code set in server order. A key is sent by its index in this list,
     * not by its name.
     */
    private List<String> keyList;
    private RecyclerView recyclerView;

    /**
     * Builds both dialogs once. numberKeyboard routes digit taps back into onClick. The extra-key
     * popup shows keyList minus the panel keys in a three-column grid and sends taps through
     * onExKeyItemClick.
     */
    private void initViews() {
        //数字键盘
        this.numberKeyboard = new CommonDialogBuilder(InfraredDeviceActivity.this, R.layout.number_keyboard_lay);
        for (int i = 0; i < kbIdViews.size(); i++) {
            this.numberKeyboard.setViewClickListener(kbIdViews.get(i), this);
        }

        //更多按键
        this.exKeyPopup = new CommonDialogBuilder(InfraredDeviceActivity.this, R.layout.number_ex_key_lay);
        this.exKeyPopup.findView(R.id.iv_cancel).setOnClickListener(v -> onExKeyCloseClick(v));

        //ex keys
        recyclerView = (RecyclerView) this.exKeyPopup.findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(InfraredDeviceActivity.this, 3));
        exKeyAdapter = new ExKeyAdapter();
        recyclerView.setAdapter(exKeyAdapter);
        exKeyAdapter.setOnExKeyClickListener(key -> onExKeyItemClick(key));
    }

    /**
     * Configures the panel for iconIndex. Each branch sets labels, icons and visibility, and
     * registers only the buttons that branch uses, so a view without a listener does nothing when
     * tapped. Any iconIndex other than 0 to 5, 12 or 13 keeps the layout defaults, with only the
     * seven common buttons and the steering view active.
     */
    private void bindClickListeners() {
        binding.remotePanel.steeringView.setListener(this);
        // 按钮
        binding.remotePanel.btnMicRed.setOnClickListener(this);
        binding.remotePanel.btnMicAdd.setOnClickListener(this);
        binding.remotePanel.ivVoiceAdd.setOnClickListener(this);
        binding.remotePanel.ivVoiceMinus.setOnClickListener(this);
        binding.remotePanel.tvSelected.setOnClickListener(this);
        binding.remotePanel.ivMute.setOnClickListener(this);
        binding.remotePanel.ivMore.setOnClickListener(this);

        // Karaoke layout: the four mode checkboxes and the microphone up and down buttons stay
        // active, and btnMicRed is hidden.
        if (0 == iconIndex) { // 麦克风
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.tvTypeLeftName.setEms(2);
            binding.remotePanel.tvTypeRightName.setEms(2);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.microphone_add));
            binding.remotePanel.tvTypeRightName.setText(getString(R.string.microphone_box_add));
            binding.remotePanel.btnMicRed.setVisibility(View.GONE);

            binding.remotePanel.ivPlaySuspend.setOnClickListener(this);
            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox2.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneAdd.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneMinus.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.tv));
            binding.remotePanel.checkBox1.setText(getString(R.string.film));
            binding.remotePanel.checkBox2.setText(getString(R.string.song));
            binding.remotePanel.checkBox3.setText(getString(R.string.music));

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.scelect_con_btn_tv);
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_movie);
            setTopDrawable(binding.remotePanel.checkBox2, R.drawable.selected_con_btn_ksong);
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selected_con_btn_music);
        } else if (1 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.volume));
            binding.remotePanel.tvTypeRightName.setText(getString(R.string.tv_channel));
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox2.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneAdd.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneMinus.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.home));
            binding.remotePanel.checkBox1.setText(getString(R.string.menu));
            binding.remotePanel.checkBox2.setText(getString(R.string.back)); //返回
            binding.remotePanel.checkBox3.setText(getString(R.string.number_key));

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_btn_home); // home
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_menu); // menu
            setTopDrawable(binding.remotePanel.checkBox2, R.drawable.selected_con_btn_back); // 返回
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selected_con_btn_num); // 数字
        } else if (2 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.btnMicRed.setVisibility(View.GONE);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.volume));
            binding.remotePanel.tvTypeRightName.setText(getString(R.string.ipr_scale));
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox2.setVisibility(View.GONE);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);

            binding.remotePanel.ivMicrophoneAdd.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneMinus.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.home));
            binding.remotePanel.checkBox1.setText(getString(R.string.menu));
            binding.remotePanel.checkBox3.setText(getString(R.string.back));

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_btn_home); // home
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_menu); // menu
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selected_con_btn_back); // 返回
        } else if (3 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.volume));
            binding.remotePanel.tvTypeRightName.setText(getString(R.string.tv_channel));
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.ivSum.setVisibility(View.VISIBLE);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox2.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);
            binding.remotePanel.ivSum.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneAdd.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneMinus.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.home));
            binding.remotePanel.checkBox1.setText(getString(R.string.menu));
            binding.remotePanel.checkBox2.setText(getString(R.string.back)); //返回
            binding.remotePanel.checkBox3.setText(getString(R.string.back_see)); //回看

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_btn_home); // home
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_menu); // menu
            setTopDrawable(binding.remotePanel.checkBox2, R.drawable.selected_con_btn_back); // 返回
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.scelect_con_btn_backsee); // 回看
        } else if (4 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.llVoice.setVisibility(View.GONE);
            binding.remotePanel.rlVoice.setVisibility(View.GONE);
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox8.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox9.setVisibility(View.VISIBLE);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox2.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);
            binding.remotePanel.checkBox8.setOnClickListener(this);
            binding.remotePanel.checkBox9.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.quick_back));
            binding.remotePanel.checkBox1.setText(getString(R.string.pause));
            binding.remotePanel.checkBox2.setText(getString(R.string.mplay));
            binding.remotePanel.checkBox3.setText(getString(R.string.quick_com_in));
            binding.remotePanel.checkBox8.setText(getString(R.string.menu)); //菜单
            binding.remotePanel.checkBox9.setText(getString(R.string.in_out)); //进入

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.scelect_con_btn_fastreverse); // 快退
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.scelect_con_btn_suspend); // 暂停
            setTopDrawable(binding.remotePanel.checkBox2, R.drawable.scelect_con_btn_play); // 播放
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.scelect_con_btn_fastforward); // 快进
            setTopDrawable(binding.remotePanel.checkBox8, R.drawable.selected_con_btn_menu); // 菜单
            setTopDrawable(binding.remotePanel.checkBox9, R.drawable.scelect_con_btn_out); // 退出
        } else if (5 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.btnMicRed.setVisibility(View.GONE);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.volume));
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.rlVoice.setVisibility(View.INVISIBLE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox2.setVisibility(View.GONE);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.home));
            binding.remotePanel.checkBox1.setText(getString(R.string.menu));
            binding.remotePanel.checkBox3.setText(getString(R.string.back)); //返回

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_btn_home); // home
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_menu); // menu
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selected_con_btn_back); // 返回

        } else if (12 == iconIndex) {
            binding.remotePanel.ivPower.setOnClickListener(this);
            binding.remotePanel.tvTypeLeftName.setText(getString(R.string.volume));
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.rlVoice.setVisibility(View.VISIBLE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox2.setVisibility(View.GONE);

            binding.remotePanel.ivMicrophoneAdd.setOnClickListener(this);
            binding.remotePanel.ivMicrophoneMinus.setOnClickListener(this);
            binding.remotePanel.tvTypeRightName.setText(null);
            binding.remotePanel.ivMicrophoneAdd.setImageResource(R.drawable.selected_con_btn_sig_source);
            binding.remotePanel.ivMicrophoneMinus.setImageResource(R.drawable.selected_con_btn_num);

            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.home));
            binding.remotePanel.checkBox1.setText(getString(R.string.menu));
            binding.remotePanel.checkBox3.setText(getString(R.string.back));

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_btn_home); // home
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.selected_con_btn_menu); // menu
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selected_con_btn_back); // 返回
        } else if (13 == iconIndex) {
            binding.remotePanel.ivPower.setVisibility(View.INVISIBLE);
            binding.remotePanel.powerSwitch.contentLayout.setVisibility(View.VISIBLE);

            binding.remotePanel.btnMicRed.setVisibility(View.GONE);
            binding.remotePanel.ivPlaySuspend.setVisibility(View.GONE);
            binding.remotePanel.karaokePanel.setVisibility(View.GONE);
            binding.remotePanel.karaokeExtraPanel.setVisibility(View.GONE);
            binding.remotePanel.llVoice.setVisibility(View.GONE);
            binding.remotePanel.rlVoice.setVisibility(View.GONE);
            binding.remotePanel.steeringView.setVisibility(View.VISIBLE);
            binding.remotePanel.checkBox2.setVisibility(View.GONE);
            binding.remotePanel.powerSwitch.ibOff.setOnClickListener(this);
            binding.remotePanel.powerSwitch.ibOn.setOnClickListener(this);
            binding.remotePanel.checkBox0.setOnClickListener(this);
            binding.remotePanel.checkBox1.setOnClickListener(this);
            binding.remotePanel.checkBox3.setOnClickListener(this);

            binding.remotePanel.checkBox0.setText(getString(R.string.power_in));
            binding.remotePanel.checkBox1.setText(getString(R.string.auto));
            binding.remotePanel.checkBox3.setText(getString(R.string.location_op));

            setTopDrawable(binding.remotePanel.checkBox0, R.drawable.selected_con_power_in); // 进入
            setTopDrawable(binding.remotePanel.checkBox1, R.drawable.scelect_con_icon_au); // AU
            setTopDrawable(binding.remotePanel.checkBox3, R.drawable.selector_con_position); // 定位
        }
    }

    /**
     * The left button closes the screen. The right button opens device settings with the device
     * and the current vibration flag, and isFastClick guards it against repeated taps.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) { //返回
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(InfraredDeviceActivity.this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("VIBRATE", vibrateOn);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Reads the per-device vibration setting. The reply flows through onShakeQueried and
     * dispatchResult to onShakeResult, which hides the loading indicator on both outcomes.
     */
    private void loadShakeState() {
        showLoading();
        ControlApi.getInstance().queryDeviceStatus(InfraredDeviceActivity.class.getSimpleName(), device.getCameraId(), response -> onShakeQueried(response));
    }

    private void onShakeQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onShakeResult(response, code));
    }

    private void onShakeResult(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // The shake value arrives as a string; for example "0" turns vibration off for every
            // later press.
            vibrateOn = Integer.parseInt(MapUtils.getString(response.getResultMap(), "shake"));
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 转向键
     *
     * @param position
     * @param value
     * @param isContinuous
     */
    @Override
    public void onDirectionChosen(int position, String value, boolean isContinuous) {
        // Only continuous direction events send a key; a one-off event is ignored.
        if (!isContinuous) {
            return;
        }
        if (1 == vibrateOn) {
            FeedbackHelper.vibrate(InfraredDeviceActivity.this);
        }
        // value is the direction tag, either a comma list indexed by iconIndex or a plain key
        // name. The key is sent as its keyList index.
        updateKeyIndex(value);
        // Without a device, an empty camera id is sent, as on the other send paths.
        sendIrKey(null, null == device ? "" : device.getCameraId(), currentId, String.valueOf(keyIndex));
    }

    /**
     * Fetches the code sets of brandId for deviceType. onBrandDataResult stores them and selects
     * the first.
     */
    private void loadRemoteByBrand() {
        showLoading();
        ControlApi.getInstance().queryBrandModels(InfraredDeviceActivity.class.getSimpleName(), deviceType, brandId, response -> onBrandQueried(response));
    }

    private void onBrandQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onBrandDataResult(response, code));
    }

    private void onBrandDataResult(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {// 成功
            smartData = MapUtils.getList(response.getResultMap(), "data");
            // An empty list leaves the previous selection and title untouched.
            if (!smartData.isEmpty()) {
                currentIndex = 0;
                currentId = (String) smartData.get(0).get("id");
                currentName = (String) smartData.get(currentIndex).get("bn");
                // The title reads name(position/total); for example, index 0 of 5 sets gives
                // name(1/5).
                navBar.setTitle(currentName + "(" + (currentIndex + 1) + "/" + smartData.size() + ")");
                queryKeyList(currentId);
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Loads the key list of one code set. dispatchResult routes the reply to onKeyListResult,
     * which rebuilds the popup's grid.
     */
    private void queryKeyList(String keyId) {
        showLoading();
        ControlApi.getInstance().queryKfKeys(InfraredDeviceActivity.class.getSimpleName(), keyId, response -> onKeyListQueried(response));
    }

    private void onKeyListQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onKeyListResult(response, code));
    }

    private void onKeyListResult(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {// 成功
            keyList = MapUtils.getList(response.getResultMap(), "keylist");
            // exKeyList starts as a copy, so keyList itself keeps every key and its indices stay
            // valid for sending.
            List<String> exKeyList = new ArrayList<>(keyList);
            List<String> removedKeyList = new ArrayList<>();
            // Collects the key that each panel view stands for under iconIndex, then removes all
            // of them so the popup offers only keys not on the panel.
            for (int i = 0; i < allViews.size(); i++) {
                if (R.id.steering_view == allViews.get(i)) {
                    // Each direction string has 14 entries, one per icon index from 0 to 13. For
                    // example, iconIndex 0 picks "0", and iconIndex 1 and 13 both pick "OK".
                    removedKeyList.add(extractKeyValue("0,OK,OK,确认,OK,OK,0,0,0,0,0,0,OK,OK"));
                    removedKeyList.add(extractKeyValue("0,左,左,左,左,左,0,0,0,0,0,0,左,左"));
                    removedKeyList.add(extractKeyValue("0,上,上,上,上,上,0,0,0,0,0,0,上,上"));
                    removedKeyList.add(extractKeyValue("0,右,右,右,右,右,0,0,0,0,0,0,右,右"));
                    removedKeyList.add(extractKeyValue("0,下,下,下,下,下,0,0,0,0,0,0,下,下"));
                } else {
                    String viewTag = extractKeyValue(getKeyTag(allViews.get(i)));
                    // A "0" entry marks a view with no key for this type and is skipped. "123"
                    // stands for the number keyboard, so the digits 0 to 9 are removed instead.
                    if (!"0".equals(viewTag)) {
                        if ("123".equals(viewTag)) {
                            for (int j = 0; j < 10; j++) {
                                removedKeyList.add(String.valueOf(j));
                            }
                        } else {
                            removedKeyList.add(viewTag);
                        }
                    }
                }
            }
            // removeAll drops every occurrence of each collected name, not just the first.
            exKeyList.removeAll(removedKeyList);
            exKeyAdapter.setNewData(exKeyList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 双图标时，获取key值
     */
    private String  extractKeyValue(String keyValue) {
        // Returns the field at iconIndex from a comma-separated tag, or the tag unchanged when it
        // has no comma. Null or empty input gives an empty string. For tag "a,b,c" with iconIndex
        // 1, the result is b.
        if (TextUtils.isEmpty(keyValue)) {
            return "";
        }
        return keyValue.contains(",") ? keyValue.split(",")[iconIndex] : keyValue;
    }

    /**
     * 双图标时，分类处理值
     *
     * @param buttonText
     */
    private void updateKeyIndex(String buttonText) {
        // Without a loaded key list, the index becomes -1, and callers still send it as "-1".
        if (null == keyList) {
            keyIndex = -1;
            return;
        }
        // Uses the same column rule as extractKeyValue: the iconIndex field of a comma tag,
        // otherwise the whole text. indexOf yields -1 when the name is absent.
        if (buttonText.contains(",")) {
            String[] text = buttonText.split(",");
            keyIndex = keyList.indexOf(text[iconIndex]);
        } else {
            keyIndex = keyList.indexOf(buttonText);
        }
    }

    //发送按键
    private void sendIrKey(View v, String gId, String kfId, String keyValue) {
        // First step of sending. The server resolves the camera id, code set and key index to IR
        // data, then onIrDataResult hands that data to sendIrData.
        ControlApi.getInstance().queryKeyBinding(InfraredDeviceActivity.class.getSimpleName(), gId, kfId, keyValue, response -> onIrSendQueried(v, response));
    }

    private void onIrSendQueried(View v, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onIrDataResult(response, v, code));
    }

    private void onIrDataResult(ApiResponse response, View v, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {// 成功
            sendIrData(v, MapUtils.getString(response.getResultMap(), "irdata"));
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onExKeyCloseClick(View v) {
        exKeyPopup.dismissDialog();
    }

    /**
     * Grid names come from keyList, so indexOf finds each extra key's first position there, and
     * that position is what gets sent.
     */
    private void onExKeyItemClick(String key) {
        if (1 == vibrateOn) {
            FeedbackHelper.vibrate(InfraredDeviceActivity.this);
        }
        keyIndex = keyList.indexOf(key);
        String cameraId = null == device ? "" : device.getCameraId();
        sendIrKey(null, cameraId, currentId, String.valueOf(keyIndex));
    }

    @Override
    public void onClick(View v) {
        // Vibration happens before dispatch, so every click routed here vibrates when enabled,
        // including clicks that send nothing.
        if (1 == vibrateOn) {
            FeedbackHelper.vibrate(InfraredDeviceActivity.this);
        }
        int i = v.getId();
        // Digit keys on the keyboard dialog send their own tag's key.
        if (kbIdViews.contains(i)) { // 键盘数字键
            updateKeyIndex(numberKeyboard.getViewTag(i));
            sendIrKey(v, null == device ? "" : device.getCameraId(), currentId, String.valueOf(keyIndex));
        } else if (allViews.contains(i) && R.id.steering_view != i) { //遥控器其他按
            String viewTag = getKeyTag(i);
            if ("123".equals(extractKeyValue(viewTag))) { // 123
                if (null != numberKeyboard) {
                    numberKeyboard.show();
                }
            } else {
                updateKeyIndex(viewTag);
                sendIrKey(v, null == device ? "" : device.getCameraId(), currentId, String.valueOf(keyIndex));
            }
        } else if (R.id.iv_more == i) { //更多键
            if (exKeyPopup != null) {
                // The popup height is two thirds of the screen, with the division done first: a
                // 1920 px screen gives 1920 / 3 * 2 = 1280.
                exKeyPopup.showDialogWithSize(0, ScreenUtils.getScreenHeight(InfraredDeviceActivity.this) / 3 * 2);
            }
        } else if (R.id.iv_last == i) { // 上一个
            // At the first code set, nothing happens except a debug log.
            if (currentIndex <= 0) {
                Logger.debug(InfraredDeviceActivity.class.getSimpleName(), "not font");
            } else {
                currentIndex--;
                if (currentIndex >= 0 && currentIndex < smartData.size()) {
                    currentId = (String) smartData.get(currentIndex).get("id");
                    currentName = (String) smartData.get(currentIndex).get("bn");
                    navBar.setTitle(currentName + "(" + (currentIndex + 1) + "/" + smartData.size() + ")");
                    queryKeyList(currentId);
                }
            }
        } else if (R.id.iv_next == i) { // 下一个
            // Without a candidate list, next does nothing.
            if (null == smartData) return;
            // Past the last code set, the user is offered a custom remote instead.
            if (currentIndex >= smartData.size() - 1) {
                showBottomRemoteDialog();
            } else {
                currentIndex++;
                if (currentIndex >= 0 && currentIndex < smartData.size()) {
                    currentId = (String) smartData.get(currentIndex).get("id");
                    currentName = (String) smartData.get(currentIndex).get("bn");
                    navBar.setTitle(currentName + "(" + (currentIndex + 1) + "/" + smartData.size() + ")");
                    queryKeyList(currentId);
                }
            }
        } else if (R.id.tv_selected == i) {
            // Opens scene selection bound to this code set, and publishes the device type through
            // CurrentDeviceHolder before starting it.
            Intent intent = new Intent(InfraredDeviceActivity.this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", null != device ? device.getCameraId() : "");
            intent.putExtra("device_id", deviceId);
            intent.putExtra("kfid", currentId);
            intent.putExtra("IS_BIND", true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceType));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The vibration flag is fetched only for a saved device, and again on every resume,
        // including the return from settings.
        if (device != null) {
            loadShakeState();
        }
    }

    private void sendIrData(View view, String irdata) {
        // Wraps the IR data with the camera id and a fixed "0" argument, then sends it to the
        // gateway. A failure only raises a toast.
        String irControl = ControlCommands.buildSendInfrared(null == device ? "" : device.getCameraId(), "0", irdata);
        ControlApi.getInstance().sendData(InfraredDeviceActivity.class.getSimpleName(), deviceId, irControl, response -> onIrSent(response));
    }

    private void onIrSent(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onSimpleResult(code);
        });
    }

    private void onSimpleResult(ResultCode resultCode) {
        if (resultCode != ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Panel view tags hold key names, possibly comma-separated per icon index. The cast expects
     * each tag to be a String.
     */
    public String getKeyTag(int keyId) {
        return (String) viewHelper.getView(keyId).getTag();
    }

    @Override
    protected void initData() {
        if (null == device) {
            // In brand-adding mode (actionOpera 1), initParams has already queried the keys of
            // brandId.
            if (1 == actionOpera) {
                return;
            }
            // 数据不更新
            if (null != smartData && !smartData.isEmpty()) {
                return;
            }
            // 根据品牌更新
            if (!TextUtils.isEmpty(brandId)) {
                loadRemoteByBrand();
            }
        } else {
            // A saved device's own kfid becomes the current code set.
            queryKeyList(currentId = device.getKfid());
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout comes from getViewBinding rather than a resource id.
        return 0;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.windows_bg);
    }

    @Override
    protected ViewBinding getViewBinding() {
        binding = InfraredDeviceBinding.inflate(getLayoutInflater());
        return binding;
    }

    @Override
    protected void initParams() {
        // device is null when the screen is opened for a brand or a candidate list; the gateway id
        // and type then come from plain extras.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceId = null == device ? getIntent().getStringExtra("device_id") : device.getGatewayId();
        deviceType = null == device ? getIntent().getStringExtra("device_type") : device.getDeviceType().getDeviceTAG();
        brandId = getIntent().getStringExtra("brand_id");
        brandName = getIntent().getStringExtra("brand_name");
        actionOpera = getIntent().getIntExtra("action_opera", 2);
        // 根据设备类型，设置图标
        DeviceType deviceType = null == device ? DeviceType.getDeviceType(this.deviceType) : device.getDeviceType();
        iconIndex = deviceType.getListIcon();
        // 智能控制
        smartData = (ArrayList) getIntent().getSerializableExtra("smart_data");

        // 初始化导航标题
        if (getIntent().hasExtra("brand_name")) { // 根据品牌添加
            brandName = getIntent().getStringExtra("brand_name");
        } else if (getIntent().hasExtra("intent_bean")) {
            brandName = device.getCameraName();
        } else if (getIntent().hasExtra("smart_data")) {
            brandName = (String) smartData.get(0).get("bn");
        }
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The settings icon appears only for a saved device, and never in brand-adding mode.
        if (1 == actionOpera) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", brandName);
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, null == device ? 0 : R.drawable.selector_setting_opera_black, brandName);
        }

        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        // Relies on iconIndex having been set above.
        bindClickListeners();
        // 选作场景
        if (null != device) {
            viewHelper.setVisible(R.id.tv_tips, false);
            viewHelper.setVisible(R.id.ll_sel, false);
        }
        // Brand adding shows a single code set, so stepping is hidden.
        if (1 == actionOpera) {
            viewHelper.setVisible(R.id.iv_last, false);
            viewHelper.setVisible(R.id.iv_next, false);
        }
        // 初始化控件
        initViews();

        //更新公共数据
        if (1 == actionOpera && !TextUtils.isEmpty(brandId)) { // 根据品牌添加
            // brandId itself is used as the code-set id here.
            currentId = String.valueOf(brandId);
            queryKeyList(currentId);
        } else if (null != smartData && !smartData.isEmpty()) {
            currentIndex = 0; // 初始化从0开始
            currentId = (String) smartData.get(0).get("id");
            currentName = (String) smartData.get(currentIndex).get("bn");
            navBar.setTitle(currentName + "(" + (currentIndex + 1) + "/" + smartData.size() + ")");
            queryKeyList(currentId);
        }
    }

    /**
     * Closes the prompt dialog and opens the custom remote editor for the same gateway.
     */
    private void openCustomRemote(CommonDialogBuilder dialog, View v) {
        dialog.dismissDialog();
        Intent intent = new Intent(InfraredDeviceActivity.this, CustomControlActivity.class);
        intent.putExtra("intent_device_Id", deviceId);
        startActivity(intent);
    }

    //设置drawable
    private void setTopDrawable(TextView textView, int btnIcon) {
        // setCompoundDrawables needs explicit bounds, which are set here to the drawable's minimum
        // size. A null drawable leaves the text view unchanged.
        Drawable drawable = getDrawable(btnIcon);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    // 底部显示弹框自定义按键
    private void showBottomRemoteDialog() {
        // A new dialog is built on each call. It is reached from next at the last code set.
        CommonDialogBuilder dialog = new CommonDialogBuilder(InfraredDeviceActivity.this, R.layout.bottom_custom_remote);
        dialog.findView(R.id.tv_custom_remote).setOnClickListener(v -> {
            openCustomRemote(dialog, v);
        });
        dialog.findView(R.id.tv_cancel).setOnClickListener(v -> dialog.dismissDialog());
        dialog.showDialog();
    }

}
