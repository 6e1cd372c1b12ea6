/*
 * Turns the screen into an infrared air-conditioner remote that works in two modes. With a bound
 * device passed as "intent_bean", it loads that device's current mode, speed, direction and
 * temperature, and the key list for the device's kfid. Without one, it steps through candidate
 * remote models so the user can try each one. A button press maps the view's tag to its index in
 * keyCodes and queries the binding for kfid and that index. The returned irdata is wrapped by
 * ControlCommands and sent through the gateway, and the returned state refreshes the labels.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every ControlApi callback is routed through dispatchResult into a handle* method, which receives
 * the ResultCode; all but handleKeyCommand and handleIrSent also close the loading indicator.
 */
public class IAirConditionerActivity extends BaseActivity{

    private String gatewayId;
    private String brandId;
    private String brandName;
    private CameraInfo device;
    private CommonNavBar navBar;
    /**
     * Read from "action_opera" with a default of 2; the value 1 hides the model-stepping arrows
     * and lets a non-empty brandId be used directly as kfid.
     */
    private int actionOpera;
    private RecyclerView keyRecycler;
    private ExKeyAdapter keyAdapter;
    private CommonDialogBuilder keyDialog;
    private String deviceType;
    /**
     * Candidate remote models, each map holding at least an "id" used as kfid; currentIndex points
     * at the one being tried.
     */
    private ArrayList<Map<String, Object>> smartDataList;
    private int currentIndex;
    /**
     * Copied from the "shake" field of the status query; onClick vibrates only when it parses to
     * 1.
     */
    private String shakeState;
    private NavView deviceInfoBar;

    /**
     * Full key list of the current kfid; key commands send a position in this list, not a position
     * in the keypad adapter's shorter list.
     */
    private List<String> keyCodes;
    /**
     * Becomes -1 when a tag is not found in keyCodes, and that -1 is sent as is.
     */
    private int keyIndex = 0;
    private String kfid;
    /**
     * Clicks on exactly these three views send a key command; the other clickable views navigate
     * instead.
     */
    private List<Integer> operaIds = Arrays.asList(R.id.iv_power,R.id.iv_start_opera, R.id.iv_end_opera);

    private void queryDeviceStatus(){
        if (device == null) return;
        showLoading();
        // The child device id is preferred, and the camera id is the fallback when the child id is
        // empty.
        ControlApi.getInstance().queryDeviceStatus("IAirConditionerActivity", TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), this::onDeviceStatusQueried);
    }

    private void queryRemoteList(){
        showLoading();
        ControlApi.getInstance().queryBrandModels("IAirConditionerActivity", deviceType, brandId, this::onRemoteListQueried);
    }

    private void queryAirState(String childId){
        showLoading();
        ControlApi.getInstance().queryDeviceFunction("IAirConditionerActivity", childId, this::onAirStateQueried);
    }

    private void sendKeyCommand(View view, String childId,String kfid, String keyValue) {
        ControlApi.getInstance().queryKeyBinding("IAirConditionerActivity", childId,kfid, keyValue, it -> onKeyCommandQueried(view,it));
    }
    
    /**
     * Keeps the previous keyIndex when no key list has loaded yet, so an early press resends the
     * last index.
     */
    private void updateKeyIndex(String viewTag) {
        if (null == keyCodes) return;
        keyIndex = keyCodes.indexOf(viewTag);
    }

    private void queryKeyCodes(String kfid) {
        showLoading();
        ControlApi.getInstance().queryKfKeys("IAirConditionerActivity", kfid, this::onKeyCodesQueried);
    }

    /**
     * Builds the extra-key dialog as a three-column grid; onDeviceInfoChecked opens it and
     * handleKeyCodes fills it.
     */
    private void initKeyPad() {
        keyDialog = new CommonDialogBuilder(this, R.layout.number_ex_key_lay);
        keyRecycler = (RecyclerView) keyDialog.findView(R.id.recycler_view);
        keyRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        keyAdapter = new ExKeyAdapter();
        keyRecycler.setAdapter(keyAdapter);
        keyAdapter.setOnExKeyClickListener(this::onKeyPressed);
    }
    
    private void onDeviceStatusQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleDeviceStatus(response, resultCode));
    }

    private void onRemoteListQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleRemoteList(response, resultCode));
    }

    private void onAirStateQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleAirState(response, resultCode));
    }

    private void onKeyCommandQueried(View view, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleKeyCommand(response, view, resultCode));
    }

    private void onKeyCodesQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleKeyCodes(response, resultCode));
    }

    /**
     * Looks the tag up in the full keyCodes list. For example, a tag at position 14 of keylist
     * sends "14" even though it is shown at position 1 of the trimmed grid.
     */
    private void onKeyPressed(String keyTag) {
        keyIndex = keyCodes.indexOf(keyTag);
        Logger.info("IAirConditionerActivity","keyIndex: "+keyIndex);
        sendKeyCommand(null, device == null ? "" : device.getCameraId(),kfid, String.valueOf(keyIndex));
    }
    
    /**
     * The right button opens the device settings with request code 100; isFastClick drops repeated
     * taps.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, 100);
        }
    }

    private void handleIrSent(ResultCode resultCode) {
        if (resultCode != ResultCode.SUCCESS) showToast(resultCode.getMessage());
    }

    private void handleDeviceStatus(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            shakeState = MapUtils.getString(resultMap, "shake");
        }else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleAirState(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            Map<String, Object> data = MapUtils.getMap(resultMap, "data");
            if(!data.isEmpty()){
                // Each label is built from a format string plus the raw server value; the
                // temperature label drops the ℃ sign, turning "26℃" into "26".
                viewHelper.setText(R.id.tv_air_mode, getString(R.string.air_condition_mode, (String) data.get("cmode")));
                viewHelper.setText(R.id.tv_air_speed, getString(R.string.air_condition_speed, (String) data.get("cwind")));
                viewHelper.setText(R.id.tv_air_direction, getString(R.string.air_condition_direction, (String) data.get("cwinddir")));
                viewHelper.setText(R.id.tv_num, ((String) data.get("ctemp")).replace("℃", ""));
            }
        }else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleRemoteList(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            // A successful list always restarts at the first model, sets the title as "brand(1/n)"
            // and loads that model's keys.
            smartDataList = MapUtils.getList(resultMap, "data");
            if(!smartDataList.isEmpty()){
                currentIndex = 0;
                kfid = (String) smartDataList.get(currentIndex).get("id");
                String bn = (String) smartDataList.get(currentIndex).get("bn");
                navBar.setTitle(brandName+"("+(currentIndex+1)+"/"+smartDataList.size()+")");
                queryKeyCodes(kfid);
            }
        }else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleKeyCodes(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            keyCodes = MapUtils.getList(resultMap, "keylist");
            // Keys after the later of "0" and "9" go to the grid. For example, "0" at index 3 and
            // "9" at 12 give startIndex 12, and entries from 13 onward are shown. If only one of
            // them is present, max picks its index because the other is -1. If neither is present,
            // the adapter keeps its previous data.
            int startIndex = Math.max(keyCodes.indexOf("0"), keyCodes.indexOf("9"));
            if (-1 != startIndex) {
                List<String> list = keyCodes.subList(startIndex + 1, keyCodes.size());
                keyAdapter.setNewData(list);
            }
        }else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * On success the IR payload is sent through the gateway first, then the returned state updates
     * the same labels as handleAirState.
     */
    private void handleKeyCommand(ApiResponse response, View view, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            String irData = MapUtils.getString(resultMap, "irdata");
            sendIrData(view, irData);
            Map<String, Object> data = MapUtils.getMap(resultMap, "data");
            viewHelper.setText(R.id.tv_air_mode, getString(R.string.air_condition_mode, (String) data.get("cmode")));
            viewHelper.setText(R.id.tv_air_speed, getString(R.string.air_condition_speed, (String) data.get("cwind")));
            viewHelper.setText(R.id.tv_air_direction, getString(R.string.air_condition_direction, (String) data.get("cwinddir")));
            viewHelper.setText(R.id.tv_num, ((String) data.get("ctemp")).replace("℃", ""));
        }else {
            showToast(resultCode.getMessage());
        }
    }

    private void onIrSent(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleIrSent(resultCode));
    }

    /**
     * The infrared payload is wrapped for the gateway with a fixed "0" argument; only a failed
     * send is reported, by a toast.
     */
    private void sendIrData(View view, String kfCmd) {
        String sdData = ControlCommands.buildSendInfrared(gatewayId, "0", kfCmd);
        ControlApi.getInstance().sendData("IAirConditionerActivity", gatewayId, sdData, this::onIrSent);
    }

    /**
     * Maps the tab index to a key position: 0 sends 4, 1 sends 5, and 2 keeps the default 1. Index
     * 3 only opens the extra-key dialog, and any other index sends nothing, because keyIndex 0
     * means no command.
     */
    public void onDeviceInfoChecked(int mViewId, boolean checked) {
        int keyIndex = 1;
		if (mViewId == 0) {
            keyIndex = 4;
		} else if (1 == mViewId) {
            keyIndex = 5;
		} else if (2 != mViewId) {
			if (3 == mViewId){
				if (null != keyDialog) {
	                keyDialog.show();
	            }
			}
			keyIndex = 0;
		}
		if (keyIndex != 0) {
            sendKeyCommand(null, device == null ? "" : device.getCameraId(),kfid, String.valueOf(keyIndex));
        }
	}
    
    /**
     * The tags of the three operation buttons hold the key names that are looked up in keyCodes.
     */
    public String getViewTag(int resId) {
        return (String) viewHelper.getView(resId).getTag();
    }
    
    /**
     * Relies on initView having read device and smartDataList from the intent. A bound device
     * loads its air state and its own kfid keys. Otherwise the remote list is fetched by brand
     * only when no models came with the intent.
     */
    @Override
    protected void initData() {
        if (device != null) {
            queryAirState(device.getCameraId());
            kfid = device.getKfid();
            queryKeyCodes(kfid);
        }else {
            if(null == smartDataList || smartDataList.isEmpty()){
                queryRemoteList();
            }
        }
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // A bound device supplies the gateway id and device type, and the intent extras are used
        // otherwise.
        gatewayId = device == null ? getIntent().getStringExtra("device_id") : device.getGatewayId();
        deviceType = device == null ? getIntent().getStringExtra("device_type") : device.getDeviceType().getDeviceTAG();
        brandId = getIntent().getStringExtra("brand_id");
        brandName = getIntent().getStringExtra("brand_name");
        actionOpera = getIntent().getIntExtra("action_opera", 2);
        smartDataList = (ArrayList<Map<String, Object>>)getIntent().getSerializableExtra("smart_data");

        // A missing or empty brand name falls back to a fixed default title.
        if (null == brandName || brandName.equals("")) {
            brandName = "空调";
        }
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        if (1 == actionOpera) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", brandName);
        } else {
            // The right-hand settings drawable is given only when a device is bound, and 0 is
            // passed in its place otherwise.
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, device == null ? 0 : R.drawable.selector_setting_opera_black, brandName);
        }
        navBar.setBG(R.color.transparent);
        navBar.setOnNavBarClick(this::onNavBarClick);
        deviceInfoBar = (NavView) viewHelper.getView(R.id.device_info_ctrl_bar);
        deviceInfoBar.setOnCheckedChangeListener(this::onDeviceInfoChecked);

        // A bound device has no model to choose, so the tip and selection areas are hidden.
        if (this.device != null) {
            viewHelper.setVisible(R.id.tv_tips,false);
            viewHelper.setVisible(R.id.ll_sel,false);
        }
        initKeyPad();
        viewHelper.setOnClickListener(R.id.iv_power, this);
        viewHelper.setOnClickListener(R.id.iv_start_opera, this);
        viewHelper.setOnClickListener(R.id.iv_end_opera, this);
        viewHelper.setOnClickListener(R.id.iv_last, this);
        viewHelper.setOnClickListener(R.id.iv_next, this);
        viewHelper.setOnClickListener(R.id.tv_selected, this);
        if (1 == actionOpera) {
            viewHelper.setVisible(R.id.iv_last,false);
            viewHelper.setVisible(R.id.iv_next,false);
        }

        // When actionOpera is 1 and brandId is set, brandId itself becomes kfid. Otherwise the
        // first model passed in smart_data, if any, is loaded and titled "brand(1/n)".
        if (1 != actionOpera || TextUtils.isEmpty(brandId)) {
            if(null != smartDataList && !smartDataList.isEmpty()){
                currentIndex = 0;
                kfid = (String) smartDataList.get(currentIndex).get("id");
                String bn = (String) smartDataList.get(currentIndex).get("bn");
                navBar.setTitle(brandName+"("+(currentIndex+1)+"/"+smartDataList.size()+")");
                queryKeyCodes(kfid);
            }
        }else {
            kfid = brandId;
            queryKeyCodes(String.valueOf(kfid));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_i_conditioner;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        setStatusBarColor(R.color.default_background_color);
    }

    @Override
    public void onClick(View v) {
        int mViewId = v.getId();
        if (!StringUtils.isEmpty(shakeState) && 1 == Integer.valueOf(shakeState)) {
            FeedbackHelper.vibrate(this);
        }
        if (operaIds.contains(mViewId)) {
            String keyTag = getViewTag(mViewId);
            Logger.debug("空调遥控器" +"tag: "+ keyTag);
            updateKeyIndex(keyTag);
            Logger.debug("空调遥控器" +"keyIndex: "+ keyIndex);
            Logger.info("IAirConditionerActivity","keyIndex: "+keyIndex);
            sendKeyCommand(v, device == null ? "" : device.getCameraId(),kfid, String.valueOf(keyIndex));
        } else if (R.id.iv_last == mViewId) {
            if(currentIndex <=0){
                Logger.info("IAirConditionerActivity","not font");
                return;
            }
            currentIndex --;
            if (currentIndex >= 0 && currentIndex < smartDataList.size()){
                kfid = (String) smartDataList.get(currentIndex).get("id");
                String bn = (String) smartDataList.get(currentIndex).get("bn");
                navBar.setTitle(brandName+"("+(currentIndex+1)+"/"+smartDataList.size()+")");
                queryKeyCodes(kfid);
            }
        } else if (R.id.iv_next == mViewId) {
            if(currentIndex >= smartDataList.size() - 1){
                Logger.info("IAirConditionerActivity","not font");
                return;
            }
            currentIndex ++;
            if (currentIndex >= 0 && currentIndex < smartDataList.size()){
                kfid = (String) smartDataList.get(currentIndex).get("id");
                String bn = (String) smartDataList.get(currentIndex).get("bn");
                navBar.setTitle(brandName+"("+(currentIndex+1)+"/"+smartDataList.size()+")");
                queryKeyCodes(kfid);
            }
        } else if (R.id.tv_selected == mViewId) {
            // The gateway id is passed under two keys, and the device type is stored in
            // CurrentDeviceHolder before the scene screen starts.
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string",gatewayId);
            intent.putExtra("device_id",gatewayId);
            intent.putExtra("kfid",kfid);
            intent.putExtra("IS_BIND",true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceType));
            startActivity(intent);
        }
    }

    /**
     * The shake setting is queried again each time the screen resumes, so a change made in the
     * settings screen takes effect on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryDeviceStatus();
    }
}
