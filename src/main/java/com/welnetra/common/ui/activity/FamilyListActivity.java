/*
 * Serves two modes chosen by the share_type extra. With 0 it shares one device and lists the
 * current share members from the server in a pull-to-refresh list. Any other value adds a member
 * to the home given by home_id, hiding the list and showing two entry rows instead. Both modes
 * offer adding by QR code scan or by user ID, and they forward either the device, or the share
 * type and home id, to the next screen. In device mode the list reloads on every resume and after
 * an accessInvite result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FamilyMemberAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class FamilyListActivity extends BaseActivity {
    private CommonNavBar navBar;
    private CameraInfo device;

    public static final String TAG = FamilyListActivity.class.getName();
    private UniversalRVWithPullToRefresh recycleView;
    /**
     * 0 means device-share mode; any other value means home member mode.
     */
    private int shareType;
    private int homeId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share_list;
    }

    @Override
    protected void initData() {
        // shareType is set in initView, so this depends on initView having already run; in home
        // mode there is no device and no list load.
        if(shareType == 0){
            // The device arrives under the intent_string key, not intent_bean.
            device = (CameraInfo) getIntent().getSerializableExtra("intent_string");
            loadList();
        }
    }

    @Override
    protected void initView() {
        shareType = getIntent().getIntExtra("share_type",0);
        homeId = getIntent().getIntExtra("home_id",0);
        navBar = (CommonNavBar) this.viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"",shareType == 0? getString(R.string.device_share):getString(R.string.add_member));
        this.viewHelper.setOnClickListener(R.id.ev_qrcode,this);
        this.viewHelper.setOnClickListener(R.id.ev_user_id,this);
        navBar.setOnNavBarClick(type -> { onNavBarClick(type); });
        if(shareType == 0){
            // The list view is only looked up in device mode, so it stays null in home mode, and
            // each later use checks the mode or null first.
            recycleView = (UniversalRVWithPullToRefresh) this.viewHelper.getView(R.id.recycle_view);
        }else{
            this.viewHelper.setVisible(R.id.tv_share_tips,false);
            this.viewHelper.setVisible(R.id.recycle_view,false);
            EntryView qrCodeView = (EntryView) this.viewHelper.getView(R.id.ev_qrcode);
            qrCodeView.setTwoText(getString(R.string.scan_qrcode_add),getString(R.string.scan_qrcode_add_tips));
            EntryView userIdView = (EntryView) this.viewHelper.getView(R.id.ev_user_id);
            userIdView.setTwoText(getString(R.string.user_id_add),getString(R.string.user_id_add_tips));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_qrcode) {
            Intent intent = new Intent(this,ShareScanCodeActivity.class);
            intent.putExtra("intent_string", "SHARE");
            if(shareType == 0){
                // In device mode the scan screen gets the camera id; in home mode it gets the
                // share type and home id instead.
                intent.putExtra("intent_device_Id",device.getCameraId());
            }else {
                intent.putExtra("share_type",shareType);
                intent.putExtra("home_id",homeId);
            }
            startActivity(intent);
        } else if (id == R.id.ev_user_id) {
            Intent intent = new Intent(this,AddFamilyActivity.class);
            if(shareType == 0){
                intent.putExtra("intent_string", device);
            }else {
                intent.putExtra("share_type",shareType);
                intent.putExtra("home_id",homeId);
            }
            startActivity(intent);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition type) {
        if (type == CommonNavBar.NavBarPosition.LEFT_FIRST){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen becomes visible again, the first resume included.
        if(shareType == 0)recycleView.setRefresh();
    }

    private void loadList() {
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().shareListApi);
        // When childDeviceId is null or empty the camera id is used instead; the adapter below
        // uses the same id, and it uses the child type unless that is null.
        listConfig.setParams(ControlApi.getInstance().buildSensorParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),null));
        listConfig.setDataKey("data");
        FamilyMemberAdapter adapter = new FamilyMemberAdapter(this, TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),device.getChildDeviceType()==null?device.getDeviceType():device.getChildDeviceType());
        adapter.setStationId(device.getStationId());
        listConfig.setTag(TAG);
        // Load-more is off, so only pull-to-refresh and setRefresh reload the list.
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener(response -> {

        });
        recycleView.loadData(listConfig, adapter);
    }
    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if ("accessInvite".equals(response.getTaskId())) {
            // In home mode the list was never set up, so the invite result is ignored there.
            if(recycleView == null)return;
            showLoading();
            recycleView.setRefresh();
        }
    }
}
