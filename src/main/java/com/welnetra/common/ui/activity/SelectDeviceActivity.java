/*
 * Lets the user pick devices from the group device list, with any devices already in the group
 * pre-marked. initView reads the group's MAC ids and nickname from the intent and hands them to
 * the adapter. initData then configures a ListConfig for the group device list, using the current
 * user's parameters and the "data" key, and loads it into the list view. initData depends on the
 * adapter and list view that initView creates. The adapter reports each selection change back
 * through onSelectionChanged.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceSelectAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity implements DeviceSelectAdapter.OnSelectionChangedListener {
    private ArrayList<Object> selectedList = new ArrayList<>();
    private UniversalRecycleView deviceList;
    private DeviceSelectAdapter adapter;
    /**
     * Holds the class's full name and serves as the list request tag.
     */
    private static String TAG = SelectDeviceActivity.class.getName();
    private ListConfig dataProvider;
    private String groupDeviceMacId;
    private String groupNick;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    protected void initView() {
        initNavBar();
        deviceList = (UniversalRecycleView) viewHelper.getView(R.id.device_list);
        adapter = new DeviceSelectAdapter(this);
        // The extra may hold one MAC id or several joined by commas, and it is passed to the
        // adapter as one string.
        groupDeviceMacId = getIntent().getStringExtra("group_device_macid");
        groupNick = getIntent().getStringExtra("group_nick");
        // Only a non-empty extra triggers pre-selection and sets the group name, so opening
        // without the extra starts with nothing selected.
        if (!TextUtils.isEmpty(groupDeviceMacId)) {
            if (groupDeviceMacId.contains(",")) {
                groupDeviceMacId.split(",");
            }
            adapter.setSelectedMacIds(groupDeviceMacId);
            adapter.setGroupName(groupNick);
        }
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shows a back icon, the Save text on the right and the select-device title.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.select_device));
        navBar.setOnNavBarClick(position -> {
            handleNavBarClick(position);
        });
    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                // Back closes the screen without setting a result.
                finish();
                break;
            case RIGHT_TEXT:
                break;
        }
    }

    private void onListResponse(ApiResponse response) {
        handleListResponse(response);
    }

    private void handleListResponse(ApiResponse response) {
        // Dismisses the dialog before dispatching, so it is closed on success and on failure
        // alike.
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(response, code -> {
            switch (code) {
                case SUCCESS:
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void initData() {
        dataProvider = new ListConfig();
        dataProvider.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        dataProvider.setUrl(ControlApi.getInstance().groupDeviceListUrl);
        dataProvider.setParams(ControlApi.getInstance().buildCurrentUserParams());
        dataProvider.setDataKey("data");
        dataProvider.setTag(TAG);
        dataProvider.setAutoLoad(false);
        dataProvider.setResultListener(this::onListResponse);

        // Use the cached device list when one is available
        if (BaseContext.instance.getCache() != null) {
            // Reads the cached result map under "data", the same key the dataProvider uses for
            // fresh responses.
            ArrayList<Map<String, Object>> mList = MapUtils.getList(
                    BaseContext.instance.getCache().getResultMap(), "data");
            adapter.setData(mList);
            // Both branches call loadData; the cache only pre-fills the adapter before the request
            // runs.
            deviceList.loadData(dataProvider, adapter);
        } else {
            deviceList.loadData(dataProvider, adapter);
        }
    }

    @Override
    public void onSelectionChanged(ArrayList list) {
        // Joins the selected items with commas and adds no separator after the last one, so [A, B,
        // C] gives "A,B,C" and a single item [A] gives "A".
        String deviceIds;
        StringBuffer buffer = new StringBuffer();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    buffer.append(list.get(i));
                } else {
                    buffer.append(list.get(i)).append(",");
                }
            }
            deviceIds = buffer.toString();
        } else {
            // An empty selection clears the buffer and leaves deviceIds unassigned.
            buffer.setLength(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the group name each time the screen returns to the foreground; it is null when
        // the intent had no group_nick.
        adapter.setGroupName(groupNick);
    }

    @Override
    public void onClick(View v) {

    }
}
