/*
 * Lets the user name a device and pick a scene and a room before the device is added to the
 * account, or only renames an existing device. initView reads the device id, device type and
 * binding extras. initData builds a fixed grid of four scenes, loads the home's rooms into a
 * second grid, and looks up a default name; for some device kinds it first resolves a device id
 * through queryRecommend. The confirm button checks the name and both selections. submitDevice
 * then either calls addDevice and unwinds to the home screen, or calls renameDevice and hands the
 * new name back as the activity result.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSelectAdapter2;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.SceneBean;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectedSceneActivity extends BaseActivity {

    private CommonNavBar navBar;
    private EditText deviceNameEdit;
    private RecyclerView sceneRecyclerView;
    private List<SceneBean> sceneItems;
    private SceneSelectAdapter2 sceneAdapter;
    private RecyclerView roomRecyclerView;
    private List<SceneBean> roomItems;
    /**
     * Last position reported by the scene grid's callback; a -1 here or in roomIndex disables the
     * confirm button.
     */
    private int sceneIndex = 0;
    private SceneSelectAdapter2 roomAdapter;
    private int roomIndex = 0;
    /**
     * Set from the IS_BIND extra: true adds the device, false only renames it.
     */
    private boolean isBind;
    /**
     * Starts as the intent_string extra and is replaced by the device_id from queryRecommend when
     * that lookup runs; addDevice, renameDevice and queryDeviceVersion all use it.
     */
    private String deviceId;
    /**
     * Read from the device_id extra and passed to addDevice next to deviceId without change.
     */
    private String deviceIdExtra;
    private String kfId;
    private String homeId;
    private String lightDeviceIds;
    private String keyList;
    private DeviceType deviceType;
    /**
     * mac and extras are read from the intent only for BLE lock devices, and sent to addDevice
     * only for them.
     */
    private String mac;
    private String extras;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_scene;
    }

    @Override
    protected void initData() {
        // loadRooms and addDevice both send this home id, so it has to be read before loadRooms
        // runs.
        homeId = AccountManager.getInstance().getSetting("default_home_id");
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, "");
        navBar.setOnNavBarClick(navBarPosition -> {
            if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        sceneItems = new ArrayList<>();
        // The first scene starts selected, so the scene grid has a valid choice before the user
        // taps anything.
        sceneItems.add(new SceneBean(getString(R.string.device_scene_family), true));
        sceneItems.add(new SceneBean(getString(R.string.device_scene_child), false));
        sceneItems.add(new SceneBean(getString(R.string.device_scene_elder), false));
        sceneItems.add(new SceneBean(getString(R.string.device_scene_pet), false));
        sceneRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        sceneAdapter = new SceneSelectAdapter2(this, position -> {
            sceneIndex = position;
            // Confirm is enabled only while both grids report a position other than -1; for
            // example, scene 2 with room -1 keeps it disabled.
            if (-1 == position || -1 == roomIndex) {
                viewHelper.setEnabled(R.id.WDevice_GLW, false);
            } else {
                viewHelper.setEnabled(R.id.WDevice_GLW, true);
            }
        });
        sceneRecyclerView.setAdapter(sceneAdapter);
        sceneAdapter.setData(sceneItems);

        roomRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        roomAdapter = new SceneSelectAdapter2(this, position -> {
            roomIndex = position;
            if (-1 == sceneIndex || -1 == position) {
                viewHelper.setEnabled(R.id.WDevice_GLW, false);
            } else {
                viewHelper.setEnabled(R.id.WDevice_GLW, true);
            }
        });
        roomRecyclerView.setAdapter(roomAdapter);
        // Starts empty and is filled by handleRoomsResult once the home's groups arrive.
        roomItems = new ArrayList<>();
        roomAdapter.setData(roomItems);
        loadRooms();

        // These device kinds need a device id from queryRecommend before their type can be looked
        // up; all other kinds query the type with the id from the intent.
        if (DeviceType.isI9Series(deviceType) || DeviceType.isBleLockSeries(deviceType) || !TextUtils.isEmpty(kfId) || DeviceType.isInfraredChildDevice(deviceType) || DeviceType.isLightGroup(deviceType)) {
            queryDeviceId();
        } else {
            queryDeviceType();
        }


    }

    private void queryDeviceId() {
        ControlApi.getInstance().queryRecommend("SelectedSceneActivity", this::onDeviceIdQueried);
    }

    private void queryDeviceType() {
        ControlApi.getInstance().queryDeviceVersion("SelectedSceneActivity", deviceId, this::onDeviceTypeQueried);
    }

    /**
     * Keeps only ASCII letters, digits and CJK characters in U+4E00 to U+9FA5, so spaces and
     * punctuation are dropped as well; for example, "My Cam-1!" becomes "MyCam1". The input must
     * not be null, because Pattern.matcher throws on null.
     */
    public static String stripSpecialChars(String input) {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("").trim();
    }

    /**
     * 房间列表
     */
    private void loadRooms() {
        // The loading dialog shown here is closed in handleRoomsResult, whatever the result code.
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().queryHomeGroup("SelectedSceneActivity", homeId, this::onRoomsQueried);
    }

    private void onRoomsQueried(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleRoomsResult(apiResponse,resultCode));
    }


    /*
     * 添加到设备列表，或修改设备名称
     * */
    public void submitDevice(boolean isBind, String nickName) {
        // onClick removes only spaces, so a name like "!!!" gets past it but becomes empty here
        // and shows the enter-name tip.
        nickName = stripSpecialChars(nickName);
        if (StringUtils.isEmpty(nickName)) {
            showToast(getString(R.string.connect_device_enter_name_tip));
            return;
        }
        if (isBind) {
            // The name of the room selected in the room grid is what addDevice receives as its
            // scene argument.
            String scene = roomItems.get(roomAdapter.getSelectedPosition()).getSceneName();
            DialogManager.getInstance().showLoading(this);
            ControlApi controlApi = ControlApi.getInstance();
            String icon_id = "";
            int need_subscribe = 0;
            // Device kinds matched in either branch send their TAG as icon_id; every other type
            // sends an empty string.
            if (DeviceType.isI9Series(deviceType) || DeviceType.isGatewayChildDevice(deviceType) || DeviceType.isBleLockSeries(deviceType)) {
                icon_id = deviceType.getDeviceTAG();
            } else {
                if (DeviceType.LOCK == deviceType || DeviceType.isInfraredChildDevice(deviceType) || DeviceType.isLightGroup(deviceType) || DeviceType.GCAC == deviceType) {
                    icon_id = deviceType.getDeviceTAG();
                }
            }
            // need_subscribe is 2 for I9P, I9 and I9M, 3 for C1, and 0 for every other type.
            if (DeviceType.I9P == deviceType || DeviceType.I9 == deviceType || DeviceType.I9M == deviceType) {
                need_subscribe = 2;
            } else if (DeviceType.C1 == deviceType) {
                need_subscribe = 3;
            }

            String bind_devId = kfId;
            String group_id = homeId;

            String channel_status = "";
            // Only infrared child devices send a channel status: "0" without a key list and "1"
            // with one; all other types send an empty string.
            if (DeviceType.isInfraredChildDevice(deviceType)) {
                channel_status = TextUtils.isEmpty(keyList) ? "0" : "1";
            }
            String channel = keyList;
            String multi_channel_ids = lightDeviceIds;
            String locks_mac = DeviceType.isBleLockSeries(deviceType) ? mac : "";
            String extra = DeviceType.isBleLockSeries(deviceType) ? extras : "";
            controlApi.addDevice("camera_add", deviceId, deviceIdExtra, nickName,
                    scene, icon_id, need_subscribe, "1", bind_devId, group_id,
                    channel_status, channel, multi_channel_ids, locks_mac, extra,response -> {
                        onAddDeviceCallback(response);
                    });
        } else {
            DialogManager.getInstance().showLoading(this);
            // nickName was reassigned above, so it is copied to an effectively final local that
            // the lambda can capture.
            String newName = nickName;
            ControlApi.getInstance().renameDevice("SelectedSceneActivity", deviceId, newName, response -> {
                submitNameChange(newName, response);
            });
        }
    }


    private void onDeviceIdQueried(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleDeviceIdResult(apiResponse,resultCode));
    }

    private void handleDeviceIdResult(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // Replaces the id from the intent, so queryDeviceType asks for the version of the
            // recommended device.
            deviceId = MapUtils.getString(apiResponse.getResultMap(), "device_id");
            queryDeviceType();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onDeviceTypeQueried(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleDeviceTypeResult(apiResponse,resultCode));
    }

    private void handleDeviceTypeResult(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            dismissLoading();
            // Fills the name field with the returned device_type as an editable default name.
            deviceNameEdit.setText(MapUtils.getString(apiResponse.getResultMap(), "device_type"));
        } else {
            showToast(resultCode.getMessage());
        }
    }


    //返回主页
    private void goToHome() {
        // Gateway child devices keep the gateway screen above home; all other devices unwind
        // straight to HomeActivity.
        if (DeviceType.isGatewayChildDevice(deviceType)) {
            ActivityStack.getInstance().finishAllExcept(SmartGatewayActivity.class, HomeActivity.class);
        } else {
            ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
        }
        finish();
    }

    private void onAddDeviceCallback(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleAddDeviceResult(apiResponse,resultCode));
    }

    private void handleAddDeviceResult(ApiResponse apiResponse, ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            // Posts the raw response as an event, then waits 100 ms before unwinding the stack to
            // home.
            BaseContext.instance.postEvent(apiResponse);
            new Handler().postDelayed(this::goToHome, 100);
        } else if ("4201".equals(MapUtils.getString(apiResponse.getResultMap(), "code"))) {//非本人添加
            DialogManager.getInstance().showSimpleMessage(this, getString(R.string.connect_hint_device_binded), getString(R.string.connect_return_to_home), false, this::goToHomeAfterBind);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Unwinds the stack the same way goToHome does but does not finish this activity itself; the
     * pressed button is ignored.
     */
    private void goToHomeAfterBind(DialogManager.ButtonPosition buttonPosition) {
        if (DeviceType.isGatewayChildDevice(deviceType)) {
            ActivityStack.getInstance().finishAllExcept(SmartGatewayActivity.class, HomeActivity.class);
        } else {
            ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
        }
    }

    private void submitNameChange(String nickName, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleNameChangeResult(nickName,resultCode));
    }

    private void handleNameChangeResult(String nickName, ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        // Codes other than SUCCESS and FAIL only close the dialog and leave the screen open.
        switch (resultCode) {
            case SUCCESS:
                Intent intent = new Intent();
                // The caller reads the new name from the intent_string extra of the RESULT_OK
                // intent.
                intent.putExtra("intent_string", nickName);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }

    }

    @Override
    protected void initView() {
        isBind = getIntent().getBooleanExtra("IS_BIND", false);
        deviceId = getIntent().getStringExtra("intent_string");
        deviceIdExtra = getIntent().getStringExtra("device_id");
        kfId = getIntent().getStringExtra("kfid");
        lightDeviceIds = getIntent().getStringExtra("light_device_ids");
        keyList = getIntent().getStringExtra("key_list");
        deviceType = CurrentDeviceHolder.getInstance().getCurrentDevice();
        deviceNameEdit = viewHelper.getView(R.id.et_device_name);
        sceneRecyclerView = viewHelper.getView(R.id.recycle_view_scene);
        roomRecyclerView = viewHelper.getView(R.id.recycle_view);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        viewHelper.setOnClickListener(R.id.WDevice_GLW, this);

        // Below Android M, the nav bar's margins are reset to zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
            mParams.setMargins(0, 0, 0, 0);
            navBar.setLayoutParams(mParams);
        }
        // Places the tips view below the scene block by changing its existing layout params in
        // place.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) viewHelper.getView(R.id.tv_sel_tips).getLayoutParams();
        mParams.addRule(RelativeLayout.BELOW, R.id.rl_device_Scenes);
        if (DeviceType.isBleLockSeries(deviceType)) {
            mac = getIntent().getStringExtra("mac");
            extras = getIntent().getStringExtra("extras");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.WDevice_GLW:
                // Only spaces are removed here; submitDevice strips the other characters later.
                String nickName = deviceNameEdit.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.show(getString(R.string.hint_enter_device_name));
                } else if (-1 == sceneAdapter.getSelectedPosition() || !sceneItems.get(sceneAdapter.getSelectedPosition()).isSelected()) {
                    ToastUtils.show(getString(R.string.connect_choose_scene));
                } else if (-1 == roomAdapter.getSelectedPosition() || !roomItems.get(roomAdapter.getSelectedPosition()).isSelected()) {
                    ToastUtils.show(getString(R.string.connect_device_hint_selected_room));
                } else {
                    submitDevice(isBind, nickName);
                }
                break;
        }
    }

    private void handleRoomsResult(ApiResponse apiResponse, ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        switch (resultCode) {
            case SUCCESS:
                ArrayList group_names = MapUtils.getList(apiResponse.getResultMap(), "group_name");
                ArrayList<SceneBean> groupItems = new ArrayList<>();
                if (group_names.size() > 0) {
                    for (int i = 0; i < group_names.size(); i++) {
                        SceneBean scene = new SceneBean();
                        scene.setSceneName((String) group_names.get(i));
                        // The first returned room starts selected; for example, ["Living", "Bed"]
                        // leaves Living selected.
                        scene.setSelected(i == 0);
                        groupItems.add(scene);
                    }
                }
                // Rooms are added to the list the adapter already holds; FAIL and other codes
                // leave it unchanged.
                roomItems.addAll(groupItems);
                roomAdapter.setData(roomItems);
                break;
            case FAIL:
                break;
            default:
                break;
        }
    }
}
