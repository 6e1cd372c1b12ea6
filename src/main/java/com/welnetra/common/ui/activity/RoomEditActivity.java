/*
 * Lets the user create a room or edit an existing one by setting its name, its icon and which
 * devices belong to it. Launch extras pick the mode and the device source. initList loads the
 * devices into RoomEditAdapter and marks each row selected when it already sits in the edited
 * group; those is_selected flags are read back at save time. In add mode, saving first creates the
 * group and then passes the returned id to the same update call that edit mode makes directly,
 * sending the name, the icon and the device ids to add and to remove. Icons come back from
 * RoomIconActivity through request code 1, and a successful save or delete finishes with
 * RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomEditAdapter;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomEditActivity extends BaseActivity {

    private UniversalRVWithPullToRefresh recyclerView;
    private CommonNavBar navBar;
    /**
     * 0 means adding a new room. Any other value means editing groupInfo, which must then be
     * non-null because saving and deleting read its group_id.
     */
    private int actionType;
    /**
     * Holds either the icon picked in RoomIconActivity or the edited group's pic. Both save paths
     * stop with a toast while it is empty.
     */
    private String iconUrl;
    /**
     * Row of the room being edited, passed as the ITEM extra. It is null when adding, so every
     * device row then starts unselected.
     */
    private Map<String, Object> groupInfo;
    private int homeId;
    private ListConfig listConfig;
    private RoomEditAdapter adapter;
    /**
     * Selects the home-wide device URL and the header-grouped layout in onRoomListLoaded instead
     * of the flat list of the room's devices.
     */
    private boolean isHome;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_edit;
    }

    @Override
    protected void initView() {
        homeId = getIntent().getIntExtra("home_id", 0);
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        isHome = getIntent().getBooleanExtra("is_home", false);
        groupInfo = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The right-hand text acts as the save button, and the title shows whether the user is
        // adding or editing.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(actionType == 0 ? R.string.add_room : R.string.edit_room));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setOnClickListener(R.id.rl_icon, this);
        // Starts at zero and is replaced with group_device_cnt in initData when editing.
        viewHelper.setText(R.id.tv_sel_device, getString(R.string.selected_num_device, "0"));
        // Deleting only applies to an existing room, so the button is hidden in add mode.
        viewHelper.setVisible(R.id.tv_delete_devices, actionType != 0);
        viewHelper.setOnClickListener(R.id.tv_delete_devices, this);
        ((EntryView) viewHelper.getView(R.id.ev_room_name)).setInputLength(8);
    }

    @Override
    protected void initData() {
        if (homeId == 0) {
            // Falls back to the account's default home. The stored setting must be an integer
            // string, or Integer.valueOf throws NumberFormatException.
            homeId = Integer.valueOf(AccountManager.getInstance().getSetting("default_home_id"));
        }
        if (groupInfo != null) {
            ((EntryView) viewHelper.getView(R.id.ev_room_name)).setEditText((String) groupInfo.get("group_name"));
            viewHelper.setText(R.id.tv_sel_device, getString(R.string.selected_num_device, String.valueOf(groupInfo.get("group_device_cnt"))));

            // 处理房间图标，如果有。
            if (!TextUtils.isEmpty((String) groupInfo.get("pic"))) {
                iconUrl = (String) groupInfo.get("pic");
                ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.iv_icon_image), iconUrl);
            }
        }
        // Runs after groupInfo is read so the list request can use its group_id and mark the
        // devices already in the room.
        initList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current icon unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 1 is the RoomIconActivity launch in onClick, which returns the chosen URL
        // under icon_url.
        if (requestCode == 1) {
            if (data != null) {
                iconUrl = data.getStringExtra("icon_url");
                ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.iv_icon_image), iconUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_icon) {
            Intent intent = new Intent(this, RoomIconActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.tv_delete_devices) {
            // Deletion starts only from onDeleteConfirmed, after the user answers this dialog.
            DialogManager.getInstance().showMessage(this, getString(R.string.del_room_tips),
                    getString(R.string.setting_sign_out_cancel),
                    getString(R.string.setting_sign_out_sure), false, this::onDeleteConfirmed);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back reports RESULT_OK even without saving, so the caller refreshes either way.
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            if (actionType == 0) {
                saveRoom();//添加房间
            } else {
                // Edit mode updates the existing group directly. Add mode goes through createGroup
                // first and reaches the same method with the new id.
                saveRoomWithDevices(String.valueOf(groupInfo.get("group_id")));
            }
        }
    }

    private void initList() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);
        adapter = new RoomEditAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // Type 1 rows are home-name headers; every other type is a device row.
                return 1 == viewType ? R.layout.rv_home_edit_room_item : R.layout.rv_room_edit_item_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> map) {
                // Every row must carry mIsHead as a numeric string, otherwise the cast or the
                // parse throws. onRoomListLoaded sets "2" on devices and "1" on headers.
                return Integer.valueOf((String) map.get("mIsHead"));
            }
        });
        listConfig = new ListConfig();
        listConfig.setUrl(isHome ? ControlApi.getInstance().deviceHomeUrl : ControlApi.getInstance().deviceGroupUrl);
        // When adding there is no group yet, so an empty group id is sent.
        listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(groupInfo == null ? "" : String.valueOf(groupInfo.get("group_id"))));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_SCENE_DATA);
        listConfig.setDataKey("data");
        listConfig.setTag("RoomManagerActivity");
        // Automatic loading is off; the load starts explicitly below, after the spinner is shown.
        listConfig.setAutoLoad(false);
        listConfig.setResultListener(this::onListResult);
        showLoading();
        recyclerView.loadData(listConfig, adapter);
    }

    private void onListResult(ApiResponse response) {
        dismissLoading();
        // dispatchResult turns the response into a ResultCode, which onRoomListLoaded receives
        // together with the response.
        ControlApi.getInstance().dispatchResult(response, code -> onRoomListLoaded(response, code));
    }

    private void onRoomListLoaded(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            List<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            // Flat mode: every row is a device, tagged type 2 and preselected when its group_id
            // equals the edited room's group_id.
            if (!isHome) {
                for (Map<String, Object> map : list) {
                    map.put("mIsHead", "2");
                    map.put("is_selected", groupInfo != null
                            && ((Integer) groupInfo.get("group_id")).intValue() == ((Integer) map.get("group_id")).intValue());
                }
                // A first page with data replaces the adapter contents. Later pages, and an empty
                // first page, are appended.
                if ("1".equals(listConfig.getPageNum()) && !list.isEmpty()) {
                    adapter.setData(list);
                } else {
                    adapter.addData(list);
                }
            } else {
                // Home mode rebuilds the page with a header row wherever home_name changes. For
                // example, page 1 homes [A, A, B] become [header A, A, A, header B, B].
                List<Map<String, Object>> rows = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    map.put("mIsHead", "2");
                    map.put("is_selected", groupInfo != null
                            && ((Integer) groupInfo.get("group_id")).intValue() == ((Integer) map.get("group_id")).intValue());
                    // The first row of page 1 always clears the adapter and starts with its own
                    // header.
                    if (1 == recyclerView.getPage() && i == 0) {
                        adapter.clearData();
                        Map<String, Object> devHead = new HashMap<>();
                        devHead.put("home_name", map.get("home_name"));
                        devHead.put("mIsHead", "1");
                        rows.add(devHead);
                    } else if (i == 0) {
                        // The first row of a later page is compared with the last row already
                        // shown, so a home split across pages gets no second header. This needs
                        // the adapter to be non-empty.
                        Map<String, Object> lastItem = adapter.getData().get(adapter.getData().size() - 1);
                        String home_name = (String) map.get("home_name");
                        String home_name2 = (String) lastItem.get("home_name");
                        if (!home_name.equals(home_name2)) {
                            Map<String, Object> devHead = new HashMap<>();
                            devHead.put("home_name", home_name);
                            devHead.put("mIsHead", "1");
                            rows.add(devHead);
                        }
                    } else {
                        String home_name = (String) map.get("home_name");
                        // Inside a page, each row is compared with the previous row of the same
                        // response.
                        String home_name2 = (String) list.get(i - 1).get("home_name");
                        if (!home_name.equals(home_name2)) {
                            Map<String, Object> devHead = new HashMap<>();
                            devHead.put("home_name", home_name);
                            devHead.put("mIsHead", "1");
                            rows.add(devHead);
                        }
                    }
                    rows.add(map);
                }
                // Applies the same replace-or-append rule as the flat branch to the rows that
                // include headers.
                if ("1".equals(listConfig.getPageNum()) && !list.isEmpty()) {
                    adapter.setData(rows);
                } else {
                    adapter.addData(rows);
                }
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void saveRoom() {
        // Add mode checks the name and icon, then creates the group. Devices are attached
        // afterwards through onRoomSaveCallback.
        String name = ((EntryView) viewHelper.getView(R.id.ev_room_name)).getEditText();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.input_room_name_tips));
            return;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            showToast(getString(R.string.sel_room_icon_tips));
            return;
        }
        // The result goes to onSaveRoomResult, which on success chains into saveRoomWithDevices
        // with the new id.
        ControlApi.getInstance().createGroup("RoomManagerActivity", String.valueOf(homeId), name, iconUrl, this::onSaveRoomResult);
    }

    private void deleteRoom() {
        showLoading();
        // Deletes by the edited room's group_id. It goes through its string form, so the map may
        // hold either a number or a string.
        ControlApi.getInstance().deleteMedia("RoomManagerActivity",
                Integer.parseInt(String.valueOf(groupInfo.get("group_id"))), this::onDeleteRoomResult);
    }

    private void onSaveRoomResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onRoomSaveCallback(response, code);
        });
    }

    private void onDeleteRoomResult(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> {
            onDeleteFinished(code);
        });
    }


    /**
     * Sends the full state of room groupId: its name, its icon and the device ids to add and to
     * remove, derived from each device row's is_selected flag.
     */
    private void saveRoomWithDevices(String groupId) {
        String name = ((EntryView) viewHelper.getView(R.id.ev_room_name)).getEditText();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.add_group_name));
            return;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            showToast(getString(R.string.sel_room_icon_tips));
            return;
        }

        List<String> addDevices = new ArrayList<>();
        List<String> deleteDevices = new ArrayList<>();

        List<Map<String, Object>> datas = adapter.getData();

        // The removal list holds unselected device rows whose group_id matches this room. The
        // addition list holds every selected device row, including rows already in the room. With
        // groupId "5", row (5, unselected) is removed, while (7, selected) and (5, selected) are
        // both added.
        if (datas != null && !datas.isEmpty()) {
            //判断设备是否移动
            for (Map<String, Object> map : datas) {
                // Header rows fail the "2" check and are skipped. is_selected is unboxed, so every
                // device row needs it set, as onRoomListLoaded does.
                if ("2".equals(map.get("mIsHead"))//设备item状态
                        && !(Boolean) map.get("is_selected")//选中状态
                        && groupId.equals(String.valueOf(map.get("group_id")))//所在分组
                ) {
                    deleteDevices.add((String) map.get("device_id"));
                }
            }
            for (Map<String, Object> map : datas) {
                if ("2".equals(map.get("mIsHead"))//设备item状态
                        && (Boolean) map.get("is_selected")//选中状态
                ) {
                    addDevices.add((String) map.get("device_id"));
                }
            }
        }

        // In add mode this is the second request, so the spinner only appears now;
        // onSaveWithDevicesResult hides it.
        showLoading();
        ControlApi.getInstance().updateGroup("RoomManagerActivity",
                String.valueOf(homeId), groupId, name, iconUrl, addDevices, deleteDevices, this::onSaveWithDevicesResult);
    }

    private void onSaveWithDevicesResult(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> onSaveFinished(code));
    }

    private void onRoomSaveCallback(ApiResponse response, ResultCode code) {
        switch (code) {
            case SUCCESS:
                // The new group's id comes back under id and becomes the target of the device
                // update.
                String groupId = MapUtils.getString(response.getResultMap(), "id");
                saveRoomWithDevices(groupId);
                break;
            // Any code other than SUCCESS or FAIL is ignored without feedback.
            case FAIL:
                ToastUtils.showError(code.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Failures are only logged, so the screen stays open for another try.
     */
    private void onSaveFinished(ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.error(code.getMessage());
        }
    }

    private void onDeleteFinished(ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            Logger.error(code.getMessage());
        }
    }

    /**
     * Only the dialog's right button, labelled with the sign-out confirm text, starts the delete.
     */
    private void onDeleteConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deleteRoom();
        }
    }
}
