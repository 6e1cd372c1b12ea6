/*
 * Drives an infrared remote-control screen. It works out which appliance and which code set (kfid)
 * to use, either from the launching intent or from a server lookup, and then fetches that code
 * set's key names. Each key tap becomes two server calls: one resolves the key's infrared data,
 * the other sends that data through the gateway. Button tags map buttons to key names, and a key's
 * position in keyList is the index sent, so taps send -1 until keyList arrives. When candidate
 * models are supplied or fetched, the arrows step through them and reload keys; past the last
 * model a custom-remote prompt appears.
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

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.binding.ActivityInfraredBinding;
import com.welnetra.common.adapter.ExKeyAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.FeedbackHelper;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InfraredEleActivity extends BaseActivity {

    private CameraInfo device;
    private String deviceId;
    private String deviceType;
    private int deviceTypeIcon;
    /**
     * Only the value 1 is ever tested; it selects the brand-id flow, which has no model arrows and
     * no settings icon.
     */
    private int actionOpera;
    private String brandId;
    private String brandName;
    /**
     * Code set id sent with every key lookup; it changes whenever the current model changes.
     */
    private String kfid;
    /**
     * Position of the most recent key in keyList, or -1 when the list is missing or the key isn't
     * in it.
     */
    private int keyIndex = 0;
    /**
     * Index into modelList; the title shows it one-based.
     */
    private int modelIndex;
    private String modelBrandName;
    /**
     * Key names of the current code set; a key's index in this list is what the server is asked to
     * resolve.
     */
    private List<String> keyList;
    /**
     * Candidate models, each a map whose id entry becomes kfid and whose bn entry becomes the
     * title.
     */
    private ArrayList<Map<String, Object>> modelList;
    private CommonDialogBuilder keyboardDialog;
    private CommonDialogBuilder exKeyDialog;
    private ExKeyAdapter exKeyAdapter;
    /**
     * 1 (the default) makes taps vibrate; it is replaced by the device's shake field on each
     * resume when a device object exists.
     */
    private int shakeState = 1;
    /**
     * Buttons whose tags name keys; their tag values are also kept out of the extra-key list.
     */
    private List<Integer> topButtonIds = Arrays.asList(R.id.iv_power, R.id.cb_0, R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.iv_add, R.id.iv_minus);
    /**
     * Digit-pad buttons inside keyboardDialog; their tags give the key names.
     */
    private List<Integer> numberButtonIds = Arrays.asList(R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4, R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9);

    private ActivityInfraredBinding binding;
    private CommonNavBar navBar;
    private RecyclerView exKeyRecycler;

    @Override
    protected ViewBinding getViewBinding() {
        binding = ActivityInfraredBinding.inflate(getLayoutInflater());
        return binding;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.windows_bg);
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // With a device object the gateway id becomes the send target; without one, the caller
        // must supply device_id and device_type instead.
        deviceId = device == null ? getIntent().getStringExtra("device_id") : device.getGatewayId();
        deviceType = device == null ? getIntent().getStringExtra("device_type") : device.getDeviceType().getDeviceTAG();
        brandId = getIntent().getStringExtra("brand_id");
        brandName = getIntent().getStringExtra("brand_name");
        // Defaults to 2 when the extra is absent.
        actionOpera = getIntent().getIntExtra("action_opera", 2);
        deviceTypeIcon = (device == null ? DeviceType.getDeviceType(deviceType) : device.getDeviceType()).getListIcon();
        modelList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("smart_data");
        // Title source in priority order: explicit brand_name, then the device's name, then the
        // first model's bn entry.
        if (getIntent().hasExtra("brand_name")) {
            brandName = getIntent().getStringExtra("brand_name");
        } else if (getIntent().hasExtra("intent_bean")) {
            brandName = device.getCameraName();
        } else if (getIntent().hasExtra("smart_data")) {
            brandName = (String) modelList.get(0).get("bn");
        }
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // With actionOpera 1 the right slot gets no icon; otherwise the settings icon resource is
        // passed only when a device object exists.
        if (1 == actionOpera) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", brandName);
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, device == null ? 0 : R.drawable.selector_setting_opera_black, brandName);
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        updateBottomButtons();
        // A saved device brings its own code set, so the model-selection tips and selector are
        // hidden.
        if (device != null) {
            viewHelper.setVisible(R.id.tv_tips, false);
            viewHelper.setVisible(R.id.ll_sel, false);
        }
        if (1 == actionOpera) {
            viewHelper.setVisible(R.id.iv_last, false);
            viewHelper.setVisible(R.id.iv_next, false);
        }
        // The dialogs must exist before any key list loads, because handleKeyListResult fills
        // exKeyAdapter.
        initKeyboards();
        // Brand-id flow: the brand id itself is used as the code set id.
        if (1 == actionOpera && !TextUtils.isEmpty(brandId)) {
            kfid = String.valueOf(brandId);
            queryKeyList(kfid);
        } else if (modelList != null && !modelList.isEmpty()) {
            modelIndex = 0;
            kfid = (String) modelList.get(0).get("id");
            modelBrandName = (String) modelList.get(modelIndex).get("bn");
            navBar.setTitle(modelBrandName + "(" + (modelIndex + 1) + "/" + modelList.size() + ")");
            queryKeyList(kfid);
        }
    }

    /**
     * Wires the shared buttons, then adapts the top check boxes to deviceTypeIcon. Values 6, 7 and
     * 9 only relabel them. Value 8 also shows the model arrows and the mode and temperature
     * readouts. Values 10 and 11 reduce the panel to power and more icons. Any other value keeps
     * the layout's defaults and leaves the check boxes without this listener.
     */
    private void updateBottomButtons() {
        binding.controlPanel.ivAdd.setOnClickListener(this);
        binding.controlPanel.ivMinus.setOnClickListener(this);
        binding.controlPanel.ivPower.setOnClickListener(this);
        binding.controlPanel.ivMore.setOnClickListener(this);
        binding.controlPanel.selected.setOnClickListener(this);

        binding.controlPanel.checkBox3.setVisibility(View.GONE);

        binding.controlPanel.ivImage.setImageResource(DeviceType.getDeviceType(deviceType).getListSmallIcon());

        if (6 == deviceTypeIcon) {
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox1.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            binding.controlPanel.checkBox0.setText(getString(R.string.wind_speed));
            binding.controlPanel.checkBox1.setText("AUTO");
            binding.controlPanel.checkBox2.setText(getString(R.string.timing));
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.scelect_con_btn_speed);
            setTopDrawable(binding.controlPanel.checkBox1, R.drawable.scelect_con_icon_au);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.scelect_con_btn_timing);
            return;
        }

        if (7 == deviceTypeIcon) {
            binding.controlPanel.checkBox3.setVisibility(View.GONE);
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox1.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            binding.controlPanel.checkBox0.setText(getString(R.string.sw));
            binding.controlPanel.checkBox1.setText(getString(R.string.wind_speed));
            binding.controlPanel.checkBox2.setText(getString(R.string.timing));
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.selected_con_btn_sw);
            setTopDrawable(binding.controlPanel.checkBox1, R.drawable.scelect_con_btn_speed);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.scelect_con_btn_timing);
            return;
        }

        // Layout whose mode, speed, direction and temperature views are later filled by
        // handleIrDataResult and handleAcStatusResult.
        if (8 == deviceTypeIcon) {
            binding.controlPanel.ivLast.setVisibility(View.VISIBLE);
            binding.controlPanel.ivNext.setVisibility(View.VISIBLE);
            binding.controlPanel.name.setVisibility(View.INVISIBLE);
            binding.controlPanel.modes.setVisibility(View.VISIBLE);
            binding.controlPanel.llTempera.setVisibility(View.VISIBLE);
            binding.controlPanel.checkBox3.setVisibility(View.GONE);
            binding.controlPanel.ivLast.setOnClickListener(this);
            binding.controlPanel.ivNext.setOnClickListener(this);
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox1.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            binding.controlPanel.checkBox0.setText(getString(R.string.wind_speed));
            binding.controlPanel.checkBox1.setText(getString(R.string.wind_dire));
            binding.controlPanel.checkBox2.setText(getString(R.string.mode));
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.scelect_con_btn_speed);
            setTopDrawable(binding.controlPanel.checkBox1, R.drawable.scelect_con_btn_direction);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.scelect_con_btn_mode);
            return;
        }

        if (9 == deviceTypeIcon) {
            binding.controlPanel.ivLast.setVisibility(View.GONE);
            binding.controlPanel.ivNext.setVisibility(View.GONE);
            binding.controlPanel.name.setVisibility(View.GONE);
            binding.controlPanel.modes.setVisibility(View.GONE);
            binding.controlPanel.llTempera.setVisibility(View.GONE);
            binding.controlPanel.checkBox3.setVisibility(View.GONE);
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox1.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            binding.controlPanel.checkBox0.setText(getString(R.string.mode));
            binding.controlPanel.checkBox1.setText(getString(R.string.make_an_appoint));
            binding.controlPanel.checkBox2.setText(getString(R.string.thermal));
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.scelect_con_btn_mode);
            setTopDrawable(binding.controlPanel.checkBox1, R.drawable.scelect_con_btn_order);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.scelect_con_btn_keepwarm);
            return;
        }

        // No return follows, but the 11 branch below cannot match, so the method simply ends.
        if (10 == deviceTypeIcon) {
            binding.controlPanel.ivAdd.setVisibility(View.GONE);
            binding.controlPanel.ivMinus.setVisibility(View.GONE);
            binding.controlPanel.ivLast.setVisibility(View.GONE);
            binding.controlPanel.ivNext.setVisibility(View.GONE);
            binding.controlPanel.name.setVisibility(View.GONE);
            binding.controlPanel.modes.setVisibility(View.GONE);
            binding.controlPanel.llTempera.setVisibility(View.GONE);
            binding.controlPanel.checkBox1.setVisibility(View.INVISIBLE);
            binding.controlPanel.checkBox3.setVisibility(View.INVISIBLE);
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.select_dev_power);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.select_dev_more);
            binding.controlPanel.checkBox0.setText(null);
            binding.controlPanel.checkBox2.setText(null);

        }
        if (11 == deviceTypeIcon) {
            binding.controlPanel.ivAdd.setVisibility(View.GONE);
            binding.controlPanel.ivMinus.setVisibility(View.GONE);
            binding.controlPanel.ivLast.setVisibility(View.GONE);
            binding.controlPanel.ivNext.setVisibility(View.GONE);
            binding.controlPanel.name.setVisibility(View.GONE);
            binding.controlPanel.modes.setVisibility(View.GONE);
            binding.controlPanel.llTempera.setVisibility(View.GONE);
            binding.controlPanel.checkBox1.setVisibility(View.INVISIBLE);
            binding.controlPanel.checkBox3.setVisibility(View.INVISIBLE);
            binding.controlPanel.checkBox0.setOnClickListener(this);
            binding.controlPanel.checkBox2.setOnClickListener(this);
            setTopDrawable(binding.controlPanel.checkBox0, R.drawable.select_dev_power);
            setTopDrawable(binding.controlPanel.checkBox2, R.drawable.select_dev_more);
            binding.controlPanel.checkBox0.setText(null);
            binding.controlPanel.checkBox2.setText(null);
        }
    }

    private void setTopDrawable(TextView textView, int drawable) {
        Drawable top = getDrawable(drawable);
        if (top != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is given
            // its minimum size; a null drawable leaves the button unchanged.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            textView.setCompoundDrawables(null, top, null, null);
        }
    }

    /**
     * Left slot closes the screen; right slot opens device settings with request code 100, passing
     * the device and the current shakeState.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores rapid repeat taps so the settings screen opens only once.
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("VIBRATE", shakeState);
            startActivityForResult(intent, 100);
        }
    }

    // 自定义红外遥控器
    private void showCustomRemoteDialog() {
        // Shown when the user steps past the last model; it leads to building a custom remote for
        // the gateway id in deviceId.
        CommonDialogBuilder customDialog = new CommonDialogBuilder(this, R.layout.bottom_custom_remote);
        customDialog.findView(R.id.tv_custom_remote).setOnClickListener(v ->{
            customDialog.dismissDialog();
            Intent intent = new Intent(this, CustomControlActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            startActivity(intent);
        });
        customDialog.findView(R.id.tv_cancel).setOnClickListener(v -> customDialog.dismissDialog());
        customDialog.showDialog();
    }

    /**
     * Routes every tap. Digit keys and plain top buttons send a key, "..." and "123" values open
     * dialogs, the arrows switch model, and the selected button opens scene setup.
     */
    @Override
    public void onClick(View view) {
        // shakeState 1 means vibrate; any other value keeps taps silent.
        if (1 == shakeState) FeedbackHelper.vibrate(this);
        int id = view.getId();
        // Digit buttons live in keyboardDialog, so their tags are read from that dialog rather
        // than from this activity's views.
        if (numberButtonIds.contains(id)) {
            updateKeyIndex(keyboardDialog.getViewTag(id));
            Logger.log("InfraredEleActivity", "keyIndex: " + keyIndex);
            sendKey(view, device != null ? device.getCameraId() : "", kfid, String.valueOf(keyIndex));
        } else if (topButtonIds.contains(id)) {
            String keyTag = getKeyTag(id);
            // A top button resolves to one of three cases: "..." opens the extra-key list at two
            // thirds of screen height, "123" opens the digit pad, and anything else is a key name
            // sent directly.
            if ("...".equals(getKeyValue(keyTag))) {
                if (exKeyDialog != null)
                    exKeyDialog.showDialogWithSize(0, ScreenUtils.getScreenHeight(this) / 3 * 2);
            } else if ("123".equals(getKeyValue(keyTag))) {
                if (keyboardDialog != null)
                    keyboardDialog.showDialog();
            } else {
                updateKeyIndex(keyTag);
                sendKey(view, device != null ? device.getCameraId() : "", kfid, String.valueOf(keyIndex));
            }
        } else if (R.id.iv_more == id) {
            if (exKeyDialog != null)
                exKeyDialog.showDialogWithSize(0, ScreenUtils.getScreenHeight(this) / 3 * 2);
        } else if (R.id.iv_last == id) {
            // Stops at the first model, so modelIndex never drops below 0; with no model list this
            // also returns, since modelIndex stays 0.
            if (modelIndex <= 0) {
                Logger.log("InfraredEleActivity", "not font");
                return;
            }
            modelIndex = modelIndex - 1;
            if (modelIndex >= 0 && modelIndex < modelList.size()) {
                kfid = (String) modelList.get(modelIndex).get("id");
                modelBrandName = (String) modelList.get(modelIndex).get("bn");
                navBar.setTitle(modelBrandName + "(" + (modelIndex + 1) + "/" + modelList.size() + ")");
                queryKeyList(kfid);
            }
        } else if (R.id.iv_next == id) {
            if (modelList == null) return;
            // On the last model (for example index 2 of 3) the next tap offers a custom remote
            // instead of wrapping around.
            if (modelIndex >= modelList.size() - 1) {
                showCustomRemoteDialog();
            } else {
                modelIndex = modelIndex + 1;
                if (modelIndex >= 0 && modelIndex < modelList.size()) {
                    kfid = (String) modelList.get(modelIndex).get("id");
                    modelBrandName = (String) modelList.get(modelIndex).get("bn");
                    navBar.setTitle(modelBrandName + "(" + (modelIndex + 1) + "/" + modelList.size() + ")");
                    queryKeyList(kfid);
                }
            }
        } else if (R.id.tv_selected == id) {
            // The scene screen receives the camera id, gateway id and current code set; the device
            // type is put into CurrentDeviceHolder before the screen starts.
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", device != null ? device.getCameraId() : "");
            intent.putExtra("device_id", deviceId);
            intent.putExtra("kfid", kfid);
            intent.putExtra("IS_BIND", true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceType));
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        // A saved device loads its own code set; layout 8 additionally requests the device's
        // current status.
        if (device != null) {
            if (8 == deviceTypeIcon)
                queryAcStatus(device.getCameraId());
            kfid = device.getKfid();
            queryKeyList(kfid);
        } else if (1 != actionOpera) {
            if ((modelList == null || modelList.isEmpty()) && !TextUtils.isEmpty(brandId)) {
                queryBrandInfo();
            }
        }
    }

    /**
     * Builds both dialogs once. Digit buttons share onClick, extra keys appear three per row, and
     * choosing one calls onExKeySelected.
     */
    private void initKeyboards() {
        keyboardDialog = new CommonDialogBuilder(this, R.layout.number_keyboard_lay);
        for (int key : numberButtonIds) keyboardDialog.setViewClickListener(key, this);
        exKeyDialog = new CommonDialogBuilder(this, R.layout.number_ex_key_lay);
        exKeyRecycler = (RecyclerView) exKeyDialog.findView(R.id.recycler_view);
        exKeyDialog.findView(R.id.iv_cancel).setOnClickListener(this::closeExKeyDialog);
        exKeyRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        exKeyRecycler.setAdapter(exKeyAdapter = new ExKeyAdapter());
        exKeyAdapter.setOnExKeyClickListener(this::onExKeySelected);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, including the return from the settings screen.
        if (device != null) {
            queryShakeState();
        }
    }

    private void queryShakeState() {
        showLoading();
        ControlApi.getInstance().queryDeviceStatus(
                "InfraredEleActivity",
                device.getCameraId(),
                response -> onShakeStateLoaded(response)
        );
    }
    private void onShakeStateLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleShakeStateResult(response, code));
    }

    private void handleShakeStateResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            // The shake field must be an integer string; 1 turns on vibration for later taps.
            shakeState = Integer.parseInt(MapUtils.getString(response.getResultMap(), "shake"));
        } else {
            showToast(code.getMessage());
        }
    }


    private void queryBrandInfo() {
        showLoading();
        ControlApi.getInstance().queryBrandModels(
                "InfraredEleActivity",
                deviceType,
                brandId,
                response -> onBrandInfoLoaded(response)
        );
    }

    private void onBrandInfoLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleBrandInfoResult(response, code));
    }

    private void closeExKeyDialog(View view) {
        exKeyDialog.dismissDialog();
    }

    /**
     * Items come from keyList, so the chosen key's position there is found and sent as the index.
     */
    private void onExKeySelected(String item) {
        if (1 == shakeState) FeedbackHelper.vibrate(this);
        keyIndex = keyList.indexOf(item);
        sendKey(null, device == null ? "" : device.getCameraId(), kfid, String.valueOf(keyIndex));
    }

    private void queryAcStatus(String cameraId) {
        showLoading();
        ControlApi.getInstance().queryDeviceFunction(
                "InfraredEleActivity",
                cameraId,
                response -> onAcStatusLoaded(response)
        );
    }
    private void onAcStatusLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleAcStatusResult(response, code));
    }

    /**
     * First call of the two-step send: the server maps camera id, code set and key index to
     * infrared data, which onIrDataLoaded passes on. The deviceId parameter here carries the
     * camera id, not the gateway field.
     */
    private void sendKey(View view, String deviceId, String kfid, String index) {
        ControlApi.getInstance().queryKeyBinding(
                "InfraredEleActivity",
                deviceId,
                kfid,
                index,
                response -> onIrDataLoaded(view, response)
        );
    }
    private void onIrDataLoaded(View view, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleIrDataResult(response, view, code));
    }
    /**
     * For layout 8 the response also carries the resulting state, which is shown before the code
     * is sent; the temperature drops its ℃ sign, so "26℃" becomes "26".
     */
    private void handleIrDataResult(ApiResponse response, View view, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            String irData = MapUtils.getString(response.getResultMap(), "irdata");
            if (8 == deviceTypeIcon) {
                Map map = MapUtils.getMap(response.getResultMap(), "data");
                binding.controlPanel.airMode.setText(getString(R.string.air_condition_mode, (String) map.get("cmode")));
                binding.controlPanel.airSpeed.setText(getString(R.string.air_condition_speed, (String) map.get("cwind")));
                binding.controlPanel.airDirection.setText(getString(R.string.air_condition_direction, (String) map.get("cwinddir")));
                binding.controlPanel.num.setText(((String) map.get("ctemp")).replace("℃", ""));
            }
            sendInfraredCode(view, irData);
        } else {
            showToast(code.getMessage());
        }
    }
    /**
     * Second step: the command, built for the camera id with "0" as its second argument, goes to
     * the gateway held in the deviceId field; only failures are reported.
     */
    private void sendInfraredCode(View view, String irData) {
        String command = ControlCommands.buildSendInfrared(device == null ? "" : device.getCameraId(), "0", irData);
        ControlApi.getInstance().sendData(
                "InfraredEleActivity",
                deviceId,
                command,
                response -> handleSendResult(response)
        );
    }

    private void handleSendResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> showErrorIfFailed(code));
    }

    /**
     * Sets keyIndex to the key's position in keyList, or -1 when the list isn't loaded or the key
     * isn't found. A comma-separated tag holds one key per device type, so part number
     * deviceTypeIcon is used. For example, with icon 7 the eighth part is looked up, so the tag
     * needs at least eight parts.
     */
    private void updateKeyIndex(String key) {
        if (null == keyList) {
            keyIndex = -1;
            return;
        }
        if (key.contains(",")) {
            String[] keys = key.split(",");
            keyIndex = keyList.indexOf(keys[deviceTypeIcon]);
        } else {
            keyIndex = keyList.indexOf(key);
        }
    }

    // A comma-separated tag holds one key per device type, indexed by the type's list icon
    private String getKeyValue(String key) {
        if (TextUtils.isEmpty(key)) return "";
        return key.contains(",") ? key.split(",")[deviceTypeIcon] : key;
    }

    /**
     * Button tags must be strings; getKeyValue resolves them per device type.
     */
    public String getKeyTag(int id) {
        return (String) viewHelper.getView(id).getTag();
    }

    private void showErrorIfFailed(ResultCode code) {
        if (code != ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

    /**
     * Shows loading until handleKeyListResult dismisses it.
     */
    private void queryKeyList(String kfid) {
        showLoading();
        ControlApi.getInstance().queryKfKeys(
                "InfraredEleActivity",
                kfid,
                response -> onKeyListLoaded(response)
        );
    }
    private void onKeyListLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleKeyListResult(response, code));
    }

    /**
     * Stores keyList for index lookups, then fills the extra-key dialog with only the keys that
     * have no top button. For example, keys [A, B, 0..9, C] with top values A, B and "123" leave
     * [C]. Layout 8 gets an empty extra-key list.
     */
    private void handleKeyListResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            keyList = MapUtils.getList(response.getResultMap(), "keylist");
            List<String> exKeyList = new ArrayList<>(keyList);
            List<String> topKeyList = new ArrayList<>();
            for (int i = 0; i < topButtonIds.size(); i++) {
                String buttonKeyValue = getKeyValue(getKeyTag(topButtonIds.get(i)));
                // A top value of "0" adds nothing to the exclusions.
                if ("0".equals(buttonKeyValue)) continue;
                // "123" stands for the digit keys 0-9
                if ("123".equals(buttonKeyValue)) {
                    for (int j = 0; j < 10; j++) topKeyList.add(String.valueOf(j));
                } else {
                    topKeyList.add(buttonKeyValue);
                }
            }


            if (deviceTypeIcon == 8) {
                exKeyList.clear();
            } else {
                exKeyList.removeAll(topKeyList);
            }

            exKeyAdapter.setNewData(exKeyList);
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Replaces modelList and loads the first model's keys; an empty list leaves the screen with no
     * key list.
     */
    private void handleBrandInfoResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            modelList = MapUtils.getList(response.getResultMap(), "data");
            if (!modelList.isEmpty()) {
                modelIndex = 0;
                kfid = (String) modelList.get(0).get("id");
                modelBrandName = (String) modelList.get(modelIndex).get("bn");
                navBar.setTitle(modelBrandName + "(" + (modelIndex + 1) + "/" + modelList.size() + ")");
                queryKeyList(kfid);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Initial status for layout 8; an empty data map leaves the readouts as the layout set them.
     */
    private void handleAcStatusResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            Map map = MapUtils.getMap(response.getResultMap(), "data");
            if (!map.isEmpty()) {
                binding.controlPanel.airMode.setText(getString(R.string.air_condition_mode, (String) map.get("cmode")));
                binding.controlPanel.airSpeed.setText(getString(R.string.air_condition_speed, (String) map.get("cwind")));
                binding.controlPanel.airDirection.setText(getString(R.string.air_condition_direction, (String) map.get("cwinddir")));
                binding.controlPanel.num.setText(((String) map.get("ctemp")).replace("℃", ""));
            }
        } else {
            showToast(code.getMessage());
        }
    }
}
