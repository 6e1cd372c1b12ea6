/*
 * Shows a device-type search screen: a submitted query reloads a paged server list, and tapping a
 * result opens a setup screen chosen by the result's device type. Gateway information is requested
 * when the screen starts and kept in gatewayInfo. When a gateway child device is tapped, its
 * gateway count decides between a hint, a browser page for the single gateway, or a gateway list.
 * Both network paths pass their ApiResponse through ControlApi.dispatchResult and act only on the
 * SUCCESS result code, showing the message as a toast otherwise.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SearchResultAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,SearchResultAdapter.ItemClickListener{

    private SearchView searchView;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;
    private SearchResultAdapter adapter;
    /**
     * Last gateway summary from the server; null until the first successful load, and read by
     * openGatewayDevice for its cnt and gateways entries.
     */
    private Map<String,Object> gatewayInfo;
    /**
     * Set from the last tapped result before routing; guidePic becomes the browser page's string
     * when the type needs no other screen.
     */
    private DeviceType deviceInfo;
    private String guidePic;


    private void initList() {
        recyclerView = viewHelper.getView(R.id.recycler_view);
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().searchPageUrl);
        listConfig.setParams(ControlApi.getInstance().buildCateTypeParams(""));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setDataKey("data");
        listConfig.setTag("SearchActivity");
        // Auto-load is off, so the list stays empty until a query is submitted; each submit
        // replaces the empty category parameters set above.
        listConfig.setAutoLoad(false);
        listConfig.setPageKey("page");
        adapter = new SearchResultAdapter(this);
        adapter.setListener(this);
        // Page responses come back here, so this class fills the adapter itself rather than the
        // list doing it.
        listConfig.setResultListener(this::onSearchPageResponse);
        recyclerView.loadData(listConfig, adapter, new LinearLayoutManager(this),false);
    }

    private void onGatewayInfoResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (result) -> onGatewayInfoResult(response, result));
    }

    private void onSearchPageResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, (result) -> onSearchPageResult(response, result));
    }

    private void onSearchPageResult(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> items = MapUtils.getList(response.getResultMap(), "data");
            // The list's page counter decides between replacing and appending: page "1" (a fresh
            // search) replaces the rows, and any later page appends, so loading more keeps earlier
            // results.
            if ("1".equals(listConfig.getPageNum())) {
                adapter.setData(items);
            } else {
                adapter.addData(items);
            }
        } else {
            showToast(result.getMessage());
        }
    }

    private void onGatewayInfoResult(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // Keeps the whole data map; openGatewayDevice later reads cnt and gateways from it.
            gatewayInfo = MapUtils.getMap(response.getResultMap(),"data");
        } else {
            showToast(result.getMessage());
        }
    }

    private void openDevicePage(DeviceType type, String guidePic) {
        // Order matters: gateway child devices are checked first, then scan-code devices (gateways
        // and the I9P and G3 series), then the I9 series, and every other type falls back to the
        // guide page.
        if (DeviceType.isGatewayChildDevice(type)) {
            openGatewayDevice(type.getDeviceTAG());
        } else if (DeviceType.isGateway(type) || DeviceType.isI9PSeries(type) || DeviceType.isG3Series(type)) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", type.getDeviceTAG());
            startActivity(intent);
        } else if (DeviceType.isI9Series(type)) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            // The I9 branch stores the type in the shared CurrentDeviceHolder for the scene screen
            // and flags the visit as binding.
            CurrentDeviceHolder.getInstance().setCurrentDevice(type);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guidePic);
            startActivity(intent);
        }
    }
    private void openGatewayDevice(String deviceTAG) {
        // Without a loaded count the tap only starts another gateway load and returns, so the user
        // has to tap again once it arrives.
        Object cnt = gatewayInfo == null ? null : gatewayInfo.get("cnt");
        if (cnt == null) {
            loadGatewayInfo();
            return;
        }
        int count = (int) cnt;
        // Example: cnt 0 shows the add-gateway hint; cnt 1 opens the browser for gateways[0] at
        // browserBaseUrl + TAG + "&pid=" + its device_id; cnt 2 or more hands the device type to
        // GatewayListActivity through CurrentDeviceHolder.
        if (count == 0) {
            showToast(getString(R.string.add_gateway_tips));
        } else if (1 == count) {
            ArrayList<Map<String, Object>> gateways = MapUtils.getList(gatewayInfo, "gateways");
            String deviceId = (String) gateways.get(0).get("device_id");
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            intent.putExtra("intent_string", ControlApi.getInstance().browserBaseUrl + deviceTAG + "&pid=" + deviceId);
            startActivity(intent);
        } else {
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceTAG));
            viewHelper.startActivity(this, GatewayListActivity.class);
        }
    }
    /**
     * 加载网关信息，选择网关子设备时使用
     */
    public void loadGatewayInfo() {
        ControlApi.getInstance().queryRecommend("SearchActivity", response -> onGatewayInfoResponse(response));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.debug("SearchActivity", "onQueryTextChange newText: " + newText);
        // Returning false leaves the SearchView's default handling in place, and typing alone
        // never sends a request.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.debug("SearchActivity", "onQueryTextSubmit query: " + query);
        // Each submit rebuilds the category parameters from the query and asks the list to reload
        // with them.
        listConfig.setParams(ControlApi.getInstance().buildCateTypeParams(query));
        recyclerView.changeData(listConfig);
        return false;
    }


    @Override
    protected void initData() {
        initList();
        // Gateway info is requested up front so it is usually ready before a gateway child device
        // is tapped.
        loadGatewayInfo();
    }


    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.iv_back, this);
        searchView = viewHelper.getView(R.id.search_view);
        EditText searchEt = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        searchEt.setSingleLine(true);
        // The search box is single-line and cut at 50 characters before any query is built from
        // it.
        searchEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // Starts collapsed to its icon.
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onItemClick(Map<String, Object> result) {
        deviceInfo = DeviceType.getDeviceType((String) result.get("device_type"));
        guidePic = (String) result.get("guide_pic");
        openDevicePage(deviceInfo, guidePic);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
