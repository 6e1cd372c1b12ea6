/*
 * Manages a lock's member list and the flow for adding a member. initView reads the CameraInfo
 * extra, wires the nav bar and prepares a bottom-sheet chooser. initData loads the member list.
 * After each successful load memberType records whether the list is empty. That value decides
 * whether the add button goes straight to AddMemberActivity with ACTION_TYPE 0 or first shows the
 * admin/base chooser. The list is refreshed when AddMemberActivity returns RESULT_OK under request
 * code 100, or when an "accessInvite" task returns.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.LockMemberAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.ExpandableBottomSheetDialog;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.List;

public class LockMemActivity extends BaseActivity implements
        LockMemberAdapter.MemberActionListener {

    public static final String TAG = LockMemActivity.class.getName();

    private UniversalRVWithPullToRefresh recyclerView;

    private CommonNavBar navBar;
    private CameraInfo cameraBean;
    private ExpandableBottomSheetDialog memberDialog;
    /**
     * 0 while the member list is empty or not yet loaded, 1 once a successful load finds members
     * or the base‑user option is picked. It is changed only on success, so a failed load keeps the
     * last value.
     */
    private int memberType ;

    private void initAddMemberDialog(){
        // Integer division gives a third of the screen height. For example, 2400 gives 800, which
        // is used as both height arguments.
        int dialogHeight = ScreenUtils.getScreenHeight(this) / 3 * 1;
        memberDialog = new ExpandableBottomSheetDialog(this, dialogHeight, dialogHeight);
        memberDialog.setContentView(R.layout.sheet_dialog_base_layout);
        memberDialog.setViewBackgroundColor(R.id.root_view, R.color.transparent);
        ((TextView)memberDialog.findViewById(R.id.tv_item_1)).setText(getString(R.string.admin_user));
        ((TextView)memberDialog.findViewById(R.id.tv_item_2)).setText(getString(R.string.base_user));
        // Both options route through this activity's onClick, which tells them apart by view id.
        memberDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        memberDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        memberDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> memberDialog.dismiss());

    }
    private void onMemberListResponse(LockMemberAdapter adapter, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> updateMemberType(adapter,code));
    }

    /**
     * Reads the adapter's data after the list view has loaded it, so the empty check reflects the
     * current page of members.
     */
    private void updateMemberType(LockMemberAdapter adapter, ResultCode code) {
        if(code==ResultCode.SUCCESS) {
            List<?> data = adapter.getData();
            if(data.isEmpty()){
                memberType=0;
            }else{
                memberType=1;
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Returning RESULT_OK lets the caller's onActivityResult pass its result-code check.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            Intent intent = new Intent(this, LockLogActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {
        getIntent().getIntExtra("LOCK_USER_ID", 0);
        // cameraBean comes from initView, so that must run first; a missing extra closes the
        // screen.
        if (cameraBean == null) {
            finish();
            return;
        }

        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().lockUsersNewUrl);
        listConfig.setParams(ControlApi.getInstance().buildLockUserParams(cameraBean.getCameraId(), ""));
        listConfig.setDataKey("data");
        LockMemberAdapter adapter = new LockMemberAdapter(this, cameraBean.getCameraId());
        adapter.setListener(this);
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        // The adapter is captured so the listener can check its data after each load.
        listConfig.setResultListener(response -> onMemberListResponse(adapter, response));

        // Posting delays showLoading until the nav bar's message queue runs, after the view is
        // attached.
        navBar.post(this::showLoading);
        recyclerView.setISFirstDeal(false);
        recyclerView.loadData(listConfig, adapter);
    }

    @Override
    protected void initView() {
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = viewHelper.getView(R.id.navBar);
        viewHelper.setOnClickListener(R.id.tv_add_member, this);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.log),getString(R.string.family_mem));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = viewHelper.getView(R.id.recycleView);
        initAddMemberDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Only request code 100, used by every AddMemberActivity launch here, triggers a
                // reload.
                recyclerView.setRefresh();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The CameraInfo extra is set before branching because every target started here receives
        // it.
        Intent intent = new Intent();
        intent.putExtra("intent_bean", cameraBean);
        if (R.id.tv_add_member == viewId) {
            // With no members the first one is added as ACTION_TYPE 0 without the chooser;
            // otherwise the dialog lets the user choose the type.
            if(memberType==0){
                intent.setClass(this, AddMemberActivity.class);
                intent.putExtra("ACTION_TYPE", memberType);
                startActivityForResult(intent, 100);
            }else{
                memberDialog.show();
            }
        }else if(viewId==R.id.tv_item_1){
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", 0);
            startActivityForResult(intent, 100);
        }else if(viewId==R.id.tv_item_2){
            // Choosing the base option also sets memberType to 1, so later taps on the add button
            // show the chooser.
            memberType=1;
            intent.setClass(this, AddMemberActivity.class);
            intent.putExtra("ACTION_TYPE", memberType);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // Only the "accessInvite" task refreshes the list; other tasks are handled by the base
        // class alone.
        if("accessInvite".equals(response.getTaskId())){
            showLoading();
            recyclerView.setRefresh();
        }
    }

}
