/*
 * Shows and edits one home passed in through the "ITEM" intent extra: initView fills the name,
 * location and device-count rows from that map, and onResume reloads the member list from the
 * server each time the screen comes back. Whether the current user owns the home ("self" nonzero)
 * decides the controls. Owners can rename, relocate, manage rooms, add members and delete; other
 * users see read-only rows and an exit button. Each server call goes through ControlApi, and
 * dispatchResult turns its response into a ResultCode callback that updates the stored default
 * home or shows a toast. A successful delete or exit ends the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeListAdapter;
import com.welnetra.common.adapter.HomeMemberAdapter;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeEditActivity extends BaseActivity implements HomeListAdapter.HomeListListener {

    /**
     * Home record from the intent, read for "id", "self", "home_name", "countyname" and
     * "device_num"; set in initView, and the activity finishes at once if it is missing.
     */
    private Map<String, Object> homeInfo;

    private RecyclerView memberRecycler;
    private HomeMemberAdapter memberAdapter;
    private CommonDialogBuilder nameDialog;
    /**
     * Copied from homeInfo "id" in initView so onResume can query the detail; the other handlers
     * read the id from homeInfo again.
     */
    private int homeId;

    private List<Map<String, Object>> members;
    /**
     * Count of the user's homes from the "home_num" extra, default 0; a value of exactly 1 blocks
     * deletion.
     */
    private int homeNum;
    /**
     * Device count taken from homeInfo; any value above 0 blocks deletion with a toast.
     */
    private int deviceNum;
    private CommonNavBar navBar;

    /**
     * The loading spinner shown here is dismissed in onDeleteHomeResult whatever the result code.
     */
    private void deleteHome() {
        showLoading();
        ControlApi.getInstance().deleteHome("HomeEditActivity", (Integer) homeInfo.get("id"),this::handleDeleteResponse);
    }

    /**
     * Sends up to two field/value pairs in one updateHome call; name edits pass empty strings for
     * the second pair. When the first field is "home_name", the response goes to
     * handleNameUpdateResponse so the new name is also stored as the default_home_name setting.
     * Other updates, such as the areaid/countyname pair from city selection, only dismiss loading
     * and toast on failure.
     */
    private void updateHomeField(int homeId, String fieldName, Object value, String fieldName2, Object value2) {
        ControlApi.getInstance().updateHome("HomeEditActivity", homeId, fieldName, value, fieldName2, value2, response -> {
            if ("home_name".equals(fieldName)) {
                handleNameUpdateResponse(value, response);
            } else {
                ControlApi.getInstance().dispatchResult(response, result -> {
                    dismissLoading();
                    if (result != ResultCode.SUCCESS) {
                        showToast(result.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh adapter each time a detail response arrives, which happens on every onResume,
     * so the list shows the latest server members; member taps go to onMemberClick.
     */
    private void showHomeDetail(Map<String, Object> item) {
        Logger.debug("获取结果<1>：Map<>=" + item.toString());

        members = MapUtils.getList(item, "members");

        memberRecycler = (RecyclerView) viewHelper.getView(R.id.recycle_view);
        memberRecycler.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new HomeMemberAdapter(this, members);
        memberAdapter.setItemListener(this::onMemberClick);
        memberRecycler.setAdapter(memberAdapter);
    }

    private void handleDeleteResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onDeleteHomeResult(response, result));
    }

    private void handleNameUpdateResponse(Object value, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> saveDefaultHomeName(value, result));
    }

    private void onNameCancel(View view) {
        nameDialog.dismissDialog();
    }

    private void onNameConfirm(View view) {
        // Trimmed so whitespace-only input counts as empty and keeps the dialog open with a hint.
        String name = nameDialog.getViewText(R.id.et_input).toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastRes(R.string.input_home_mane_tips);
            return;
        }
        // The dialog closes and the row shows the new name before the server replies; a failed
        // update only shows a toast and the row keeps the new text.
        nameDialog.dismissDialog();
        ((EntryView) viewHelper.getView(R.id.ev_home_name)).setRightText(name);
        updateHomeField((int) homeInfo.get("id"), "home_name", name, "", "");
    }

    /**
     * LEFT_FIRST is the back icon; RIGHT_TEXT is the delete label, which initView sets only for
     * owned homes. Example: homeNum 1 shows an info dialog whose callback does nothing; homeNum 3
     * with deviceNum 2 shows a toast; homeNum 3 with deviceNum 0 asks for confirmation.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            if (1 == homeNum) {
                DialogManager.getInstance().showStyledMessage(this, getResources().getString(R.string.not_del_home), getResources().getString(R.string.del_home_one_tips),
                        "", getResources().getString(R.string.setting_sign_out_sure), false, result -> { });
            } else {
                if (deviceNum > 0) {
                    showToast(getString(R.string.del_home_tips_a));
                } else {
                    DialogManager.getInstance().showMessage(this, getResources().getString(R.string.del_home_tips),
                            getResources().getString(R.string.setting_sign_out_cancel),
                            getResources().getString(R.string.setting_sign_out_sure), false, this::onDeleteDialogResult);
                }
            }
        }
    }

    /**
     * Only the right (confirm) button proceeds to the delete request.
     */
    private void onDeleteDialogResult(DialogManager.ButtonPosition result) {
        if (result == DialogManager.ButtonPosition.RIGHT) {
            deleteHome();
        }
    }

    /**
     * On success the server's "data" map describes the home that becomes the default, and its
     * fields are saved in AccountManager, with share_home 1 meaning shared. An empty map leaves
     * the saved default unchanged. The screen then finishes with RESULT_OK.
     */
    private void onDeleteHomeResult(ApiResponse response, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            Map<String, Object> resultJSON = MapUtils.getMap(response.getResultMap(), "data");
            if (!resultJSON.isEmpty()) {
                AccountManager.getInstance().saveDefaultHome(String.valueOf(resultJSON.get("home_id")), (String) resultJSON.get("home_name"),
                        String.valueOf(resultJSON.get("areaid")), (String) resultJSON.get("countyname"), 1 == (int) resultJSON.get("share_home"));
            }
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Handles leaving a shared home the same way as a delete. The button is re-enabled first
     * because exitHome disabled it to block repeated requests.
     */
    private void onExitHomeResult(ApiResponse response, ResultCode result) {
        viewHelper.setEnabled(R.id.tv_add_member, true);
        if (result == ResultCode.SUCCESS) {
            Map<String, Object> resultJSON = MapUtils.getMap(response.getResultMap(), "data");
            if (!resultJSON.isEmpty()) {
                AccountManager.getInstance().saveDefaultHome(String.valueOf(resultJSON.get("home_id")), (String) resultJSON.get("home_name"),
                        String.valueOf(resultJSON.get("areaid")), (String) resultJSON.get("countyname"), 1 == (int) resultJSON.get("share_home"));
            }
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * The detail "data" is a list and only its first entry is used; an empty list leaves the
     * member list as it was.
     */
    private void onHomeDetailResult(ApiResponse response, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            List<Map<String, Object>> resultJSON = MapUtils.getList(response.getResultMap(), "data");
            Logger.debug("获取结果<2>：Map<>=" + resultJSON.toString());
            if (resultJSON.size() > 0)
                showHomeDetail(resultJSON.get(0));
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * The new name is persisted only after the server confirms it; value is the trimmed string
     * from onNameConfirm.
     */
    private void saveDefaultHomeName(Object value, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            AccountManager.getInstance().saveSetting("default_home_name", String.valueOf(value));
        } else {
            showToast(result.getMessage());
        }
    }

    private void onExitDialogResult(DialogManager.ButtonPosition result) {
        if (result == DialogManager.ButtonPosition.RIGHT) {
            exitHome();
        }
    }

    private void handleHomeDetailRequest(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onHomeDetailResult(response, result));
    }

    /**
     * Opens room management in type 1 with request code 1; this screen's onActivityResult acts
     * only on request code 4.
     */
    @Override
    public void onManageClick(View view, Map<String, Object> item) {
        Intent mIntent = new Intent(this, RoomManagerActivity.class);
        mIntent.putExtra("opera_type", 1);
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void initData() {
        // The name dialog is built once and reused for every rename; the left button cancels and
        // the right confirms.
        nameDialog = new CommonDialogBuilder(this, R.layout.input_item_dialog);
        nameDialog.setViewClickListener(R.id.MessageDialog_LeftBtn, this::onNameCancel);
        nameDialog.setViewClickListener(R.id.MessageDialog_RightBtn, this::onNameConfirm);
    }

    @Override
    protected void initView() {
        homeInfo = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        // Without the map the activity ends at once with RESULT_OK, before any view is set up.
        if (homeInfo == null) {
            setResult(RESULT_OK);
            Logger.debug("HomeEditActivity--item is null");
            finish();
            return;
        }
        // The int casts require these map values to be Integers; a missing value throws.
        homeId = (int) homeInfo.get("id");
        homeNum = getIntent().getIntExtra("home_num", 0);

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // A "self" of 0 means the user does not own this home, so the nav bar gets no delete
        // label.
        if ((int) homeInfo.get("self") == 0) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.home_manage));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.preview_del),
                    getString(R.string.home_manage));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
        ((EntryView) viewHelper.getView(R.id.ev_home_name)).setRightText((String) homeInfo.get("home_name"));
        ((EntryView) viewHelper.getView(R.id.ev_home_location)).setRightText((String) homeInfo.get("countyname"));

        deviceNum = (int) homeInfo.get("device_num");
        ((EntryView) viewHelper.getView(R.id.ev_home_device_num)).setRightText(String.valueOf(deviceNum));

        // This button always gets a listener; onClick applies the same "self" test to choose
        // between adding members and exiting.
        viewHelper.setOnClickListener(R.id.tv_add_member,this);

        // For non-owners the row arrows are removed and the rows get no click listeners, so they
        // are display-only; the bottom button becomes a red exit button.
        if ((int) homeInfo.get("self") == 0) {
            ((EntryView) viewHelper.getView(R.id.ev_home_name)).closeRightMore();
            ((EntryView) viewHelper.getView(R.id.ev_home_location)).closeRightMore();
            ((EntryView) viewHelper.getView(R.id.ev_room_manager)).closeRightMore();
            viewHelper.setText(R.id.tv_add_member, getString(R.string.exit_home));
            viewHelper.setBackgroundResource(R.id.tv_add_member, R.drawable.shape_btn_red);
        } else {
            viewHelper.setOnClickListener(R.id.ev_home_name,this);
            viewHelper.setOnClickListener(R.id.ev_home_location,this);
            viewHelper.setOnClickListener(R.id.ev_room_manager,this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_edit;
    }

    /**
     * Passes the member map plus the owner flag and home id as strings to the member screen, with
     * request code 5.
     */
    public void onMemberClick(View view, Map<String, Object> item, int position) {
        Intent mIntent = new Intent(this, HomeMemberInfoActivity.class);
        mIntent.putExtra("ITEM", (Serializable) item);
        mIntent.putExtra("SELF", String.valueOf(homeInfo.get("self")));
        mIntent.putExtra("HOMEID", String.valueOf(homeInfo.get("id")));
        startActivityForResult(mIntent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Only request code 4 (city selection) is
        // handled: the new city is shown and areaid/countyname go to the server in one update,
        // with area_id defaulting to 0 if absent.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 4:
                if (data != null) {
                    int cityId = data.getIntExtra("area_id", 0);
                    String cityName = data.getStringExtra("city_name");
                    ((EntryView) viewHelper.getView(R.id.ev_home_location)).setRightText(cityName);
                    updateHomeField((int) homeInfo.get("id"), "areaid", cityId, "countyname", cityName);
                }
                break;
        }
    }

    @Override
    public void onHomeSwitched() {

    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, so the caller treats it like the nav-bar back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_home_name) {
            if (nameDialog != null)
                nameDialog.show();
        } else if (view.getId() == R.id.ev_home_location) {
            Intent mIntent = new Intent(this, SelectCityActivity.class);
            mIntent.putExtra("sel_city", (String) homeInfo.get("countyname"));
            mIntent.putExtra("opera_type", 3);
            // Request code 4 matches the city case in onActivityResult.
            startActivityForResult(mIntent, 4);
        } else if (view.getId() == R.id.ev_room_manager) {
            Intent mIntent = new Intent(this, RoomManagerActivity.class);
            mIntent.putExtra("opera_type", 0);
            mIntent.putExtra("home_id", (int) homeInfo.get("id"));
            mIntent.putExtra("is_home", true);
            startActivityForResult(mIntent, 2);
        }else if (view.getId() == R.id.tv_add_member) {
            if ((int) homeInfo.get("self") == 0) {
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.sure_exit_home_tips),
                        getResources().getString(R.string.setting_sign_out_cancel),
                        getResources().getString(R.string.setting_sign_out_sure), false, this::onExitDialogResult);
            } else {
                // Owners add members through the family list with share_type 1 and request code 3.
                Intent mIntent = new Intent(this, FamilyListActivity.class);
                mIntent.putExtra("home_id", (int) homeInfo.get("id"));
                mIntent.putExtra("share_type", 1);
                startActivityForResult(mIntent, 3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and after returning from any child screen, so changes made there
        // show up here.
        showLoading();
        ControlApi.getInstance().queryHomeDetail("HomeEditActivity", String.valueOf(homeId),
                this::handleHomeDetailRequest);
    }

    private void exitHome() {
        // The button stays disabled until onExitHomeResult re-enables it; the request removes the
        // current user's id from this home's members.
        viewHelper.setEnabled(R.id.tv_add_member, false);
        ControlApi.getInstance().deleteHomeMember("HomeEditActivity",
                String.valueOf(homeInfo.get("id")),
                AccountManager.getInstance().getUserId(),
                response -> handleExitRequest(response));
    }

    private void handleExitRequest(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onExitHomeResult(response, result));
    }

}
