/*
 * Shows the sub-switches of one multi-key switch in a two-column grid. Tapping a key runs the
 * mission bound to it, and an input dialog renames a key. initParams reads the CameraInfo and the
 * device item extras that initView and the dialog flow use, and onResume reloads the sub-device
 * list each time the screen shows. Each ControlApi response goes through dispatchResult to produce
 * a ResultCode, and the matching handler then closes the loading indicator and updates the adapter
 * or shows a toast. The rename flow keeps subId, subName and position from the edit tap until
 * onClick handles the dialog's confirm button.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MultiSwitchAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Map;

public class SmartMultiSwitchActivity extends BaseActivity implements MultiSwitchAdapter.OnSwitchItemListener {

    private CommonNavBar navBar;
    private RecyclerView recycleView;
    private MultiSwitchAdapter adapter;
    private CameraInfo cameraInfo;
    private Map<String, Object> deviceItem;
    /**
     * subId, subName and position are set in onEditClicked and read after the dialog is confirmed.
     * position indexes the adapter data so the renamed row can be patched in place.
     */
    private int subId;
    private String subName;
    private int position;
    private CommonDialogBuilder dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_multi_switch;
    }

    private void initDialog() {
        dialog = new CommonDialogBuilder(this, R.layout.dialog_input_layout);

        dialog.setViewClickListener(R.id.MessageDialog_LeftBtn, this::onDialogCancel);
        // The confirm button is routed to this activity's onClick, which validates the name and
        // sends the rename.
        dialog.setViewClickListener(R.id.MessageDialog_RightBtn, this);
    }

    private void initRecycler() {
        recycleView = (RecyclerView) viewHelper.getView(R.id.recycler_view);
        recycleView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MultiSwitchAdapter(this);
        recycleView.setAdapter(adapter);
        adapter.setItemListener(this);
        initDialog();

    }

    private void onSwitchOperated(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onOperationDone);
    }

    private void onSwitchListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onSwitchListLoaded(response, result));
    }

    private void onDialogCancel(View v) {
        dialog.dismissDialog();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Debounces repeated taps so the settings screen is not opened twice.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent it = new Intent(this, DeviceSettingsActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            startActivityForResult(it, 100);
        }
    }

    private void onSwitchListLoaded(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> keyList = MapUtils.getList(response.getResultMap(), "data");
            // Replaces the adapter contents with the freshly loaded sub-devices.
            adapter.setNewData(keyList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onOperationDone(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            showToast(getString(R.string.opera_success));
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onSubNameUpdated(String newName, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            if (!TextUtils.isEmpty(newName)) {
                // The new name is patched into the row at the stored position instead of reloading
                // the list. An empty name skips the patch but still reports success.
                adapter.getData().get(position).put("sub_name", newName);
                adapter.notifyDataSetChanged();
            }
            showToast(getString(R.string.opera_success));
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onSubNameResponse(String newName, ApiResponse response) {
        // newName is captured here because the response alone does not carry the new name the
        // handler needs to patch the row.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onSubNameUpdated(newName, resultCode));
    }

    @Override
    protected void initData() {
        initRecycler();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        String deviceName = deviceItem != null ? (String) deviceItem.get("device_name") : "";
        // A shared device gets no right icon, so only a non-shared device has the settings entry.
        if (cameraInfo.getIsShare()){
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", deviceName);
        }else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, deviceName);
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.getView(R.id.iv_device_image).setVisibility(View.GONE);
        // The device image shows and the status text hides only when device_status is the string
        // "1". Otherwise the image stays hidden.
        if (deviceItem != null && deviceItem.get("device_status") != null && "1".equals((String) deviceItem.get("device_status"))) {
            viewHelper.getView(R.id.iv_device_image).setVisibility(View.VISIBLE);
            viewHelper.getView(R.id.tv_device_status).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        // getChildDeviceType must be non-null here. SmartGatewayListActivity sets it before
        // launching this screen.
        viewHelper.setImageResource(R.id.iv_device_image, cameraInfo.getChildDeviceType().getSetNameImg());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.MessageDialog_RightBtn) {
            // An empty entry shows a prompt and returns before dismissDialog, so the dialog stays
            // open for another try.
            subName = dialog.getViewText(R.id.add_camera_id_edt).toString();
            if (TextUtils.isEmpty(subName)) {
                showToast("请输入名称");
                return;
            }
            // The child device id is the target, and the int subId is sent as a string.
            renameSubDevice(cameraInfo.getChildDeviceId(), String.valueOf(subId), subName);
            dialog.dismissDialog();
        }
    }

    public void renameSubDevice(String deviceId, String subId, String subName) {
        showLoading();
        ControlApi.getInstance().renameSubDevice("SmartMultiSwitchActivity", deviceId, subId,
                subName, response -> onSubNameResponse(subName, response));

    }

    public void refreshSwitchList() {
        showLoading();
        // Sets the loading state that onSwitchListLoaded clears on both success and failure.
        ControlApi.getInstance().querySubDevices("SmartMultiSwitchActivity", cameraInfo.getChildDeviceId(), response -> onSwitchListResponse(response));
    }


    public void runMission(String missionId) {
        // "0" means no mission is bound to this key yet
        if (missionId.equals("0")) {
            // No request is sent for a key without a mission; the user is only prompted.
            showToast("请先定义按键功能");
        } else {
            showLoading();
            ControlApi.getInstance().runMission("SmartMultiSwitchActivity", missionId, response -> onSwitchOperated(response));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchList();
    }

    @Override
    public void onEditClicked(View view, Map<String, Object> item, int position) {
        // sub_id must hold an Integer, or this cast throws.
        subId = (int) item.get("sub_id");
        subName = (String) item.get("sub_name");
        this.position = position;
        EditText mEdt = (EditText) dialog.findView(R.id.add_camera_id_edt);
        // The input is cleared each time, and the current name is shown only as a formatted hint.
        mEdt.setText("");
        mEdt.setHint(getString(R.string.left_keyword_tips_diy, subName));
        dialog.show();

    }

    @Override
    public void onItemClicked(View view, Map<String, Object> item) {
        // mission_id must be present, because toString is called on it directly.
        runMission(item.get("mission_id").toString());
    }
}
