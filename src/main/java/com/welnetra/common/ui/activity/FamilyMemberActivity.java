/*
 * Lists a device's members and lets the user open one, add a new one, or view the log. initView
 * reads the device and views and builds a bottom sheet. initData then loads the member list,
 * choosing the old or proxy endpoint by device type, and closes the screen if no device was
 * passed. Once the list loads, whether it is empty decides what the add button does: with no
 * members it goes straight to adding with action type 0; otherwise it opens the sheet to choose
 * admin (0) or base user (1). Each child screen starts with request code 100, and a RESULT_OK
 * reply refreshes the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.MemberAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.ExpandableBottomSheetDialog;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

public class FamilyMemberActivity extends BaseActivity implements MemberAdapter.MemberClickListener {
    private CommonNavBar navBar;
    private CameraInfo device;


    public static final String TAG = FamilyMemberActivity.class.getName();
    private UniversalRVWithPullToRefresh recycleView;
    /**
     * Taken from the IS_SELECT extra, defaults to false, and is passed to the adapter.
     */
    private boolean isSelectMode;

    private ExpandableBottomSheetDialog bottomDialog;
    /**
     * Member category used for the next add: 0 for admin, 1 for base user. It is set by the list
     * load and by the sheet choices.
     */
    private int actionType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_list;
    }

    @Override
    protected void initData() {
        String sensorId = getIntent().getStringExtra("intent_sensor_id");
        isSelectMode = getIntent().getBooleanExtra("IS_SELECT", false);
        int lockUserId = getIntent().getIntExtra("LOCK_USER_ID", 0);
        // device is set in initView, so this relies on initView having run first; a missing device
        // ends the screen before any request is made.
        if (null == device) {
            finish();
            return;
        }

        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        // Old-proxy devices use the member list endpoint with the sensor id from the intent; all
        // others use the proxy endpoint with lock user params and an empty second argument. In
        // both cases a non-empty child id takes the place of the camera id.
        listConfig.setUrl(DeviceType.useOldProxy(device.getDeviceType()) ? ControlApi.getInstance().memberListApi : ControlApi.getInstance().proxyMemberListApi);
        listConfig.setParams(DeviceType.useOldProxy(device.getDeviceType()) ? ControlApi.getInstance().buildSensorParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),sensorId) : ControlApi.getInstance().buildLockUserParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), ""));
        listConfig.setDataKey("data");
        // lockUserId defaults to 0 when the extra is absent.
        MemberAdapter adapter = new MemberAdapter(this, isSelectMode, lockUserId, device.getDeviceType());
        adapter.setListener(this);
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener(response -> onLoadMembers(adapter, response));
        // Posted to the nav bar's message queue rather than shown straight away; onLoadMembers
        // dismisses it when the response arrives.
        navBar.post(this::showLoading);
        recycleView.setISFirstDeal(false);
        recycleView.loadData(listConfig, adapter);
    }

    private void onLoadMembers(MemberAdapter adapter, ApiResponse response) {
        dismissLoading();
        // Only a SUCCESS result updates actionType; on failure it keeps its previous value.
        ControlApi.getInstance().dispatchResult(response, result -> updateAddStatus(adapter,result));
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        viewHelper.setOnClickListener(R.id.tv_add_member,this);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.log), getString(R.string.family_mem));
        navBar.setOnNavBarClick(type -> {
            onNavBarAction(type);
        });
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycleView);
        initBottomDialog();
    }

    private void initBottomDialog(){
        // A third of the screen height, using integer division: a 2400 px screen gives 800 px,
        // which is passed to the dialog as both sizes.
        int sheetH = ScreenUtils.getScreenHeight(this) / 3 * 1;
        bottomDialog = new ExpandableBottomSheetDialog(this,sheetH,sheetH);
        bottomDialog.setContentView(R.layout.sheet_dialog_base_layout);
        bottomDialog.setViewBackgroundColor(R.id.root_view,R.color.transparent);
        ((TextView)bottomDialog.findViewById(R.id.tv_item_1)).setText(getString(R.string.admin_user));
        ((TextView)bottomDialog.findViewById(R.id.tv_item_2)).setText(getString(R.string.base_user));
        bottomDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        bottomDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        // Cancel only closes the sheet; the two category rows go to onClick.
        bottomDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> { dismissDialog(v); });
    }

    private void dismissDialog(View v){
        bottomDialog.dismiss();
    }

    private void onNavBarAction(CommonNavBar.NavBarPosition type) {
        if (type == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (type == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            Intent intent = new Intent(this, LockLogActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(Map<String, Object> member) {
        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        intent.putExtra("ITEM", (Serializable) member);
        // I10M devices edit members on AddMemberActivity, others on MemberActivity, which also
        // gets the child id or camera id as device_id.
        if(DeviceType.isI10MSeries(device.getDeviceType())){
            intent.setClass(this,AddMemberActivity.class);
            // user_category must be a numeric String: a non-String value fails the cast and a
            // non-numeric one makes Integer.valueOf throw; for example, "1" gives action type 1.
            intent.putExtra("ACTION_TYPE", Integer.valueOf((String)member.get("user_category")));
            startActivityForResult(intent, 100);
        }else{
            intent.setClass(this,MemberActivity.class);
            intent.putExtra("device_id", TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId());
            intent.putExtra("ACTION_TYPE", Integer.valueOf((String)member.get("user_category")));
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies to request 100 reload the list; cancelled child screens leave it
        // as it is.
        if(resultCode != RESULT_OK) return;
        if (requestCode == 100) {
            recycleView.setRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        if(R.id.tv_add_member == id){
            // With no members yet, actionType is 0 and the add screen opens directly; once any
            // member exists, the sheet asks which category to add.
            if(actionType == 0){
                intent.setClass(this,AddMemberActivity.class);
                intent.putExtra("ACTION_TYPE", actionType);
                startActivityForResult(intent, 100);
            }else{
                bottomDialog.show();
            }
        }else if(id == R.id.tv_item_1){
            // Choosing admin sets actionType 0, which also makes later add clicks skip the sheet
            // until a successful list reload sets it back to 1.
            actionType = 0;
            intent.setClass(this,AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", actionType);
            startActivityForResult(intent, 100);
        }else if(id == R.id.tv_item_2){
            actionType = 1;
            intent.setClass(this,AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", actionType);
            startActivityForResult(intent, 100);
        }
    }

    private void updateAddStatus(MemberAdapter adapter,ResultCode code){
        if(code == ResultCode.SUCCESS){
            // An empty list gives 0, so the first member is added in the admin category; a
            // non-empty list gives 1, which routes the add button through the sheet.
            if(adapter.getData().isEmpty()){
                actionType = 0;
            }else{
                actionType = 1;
            }
        }
    }
    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // An accessInvite result reloads the member list behind a loading indicator.
        if ("accessInvite".equals(response.getTaskId())) {
            showLoading();
            recycleView.setRefresh();
        }
    }
}
