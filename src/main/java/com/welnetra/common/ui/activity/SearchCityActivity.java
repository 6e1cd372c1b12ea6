/*
 * Searches counties by name and applies the chosen one in one of two ways. A submitted query
 * reloads a paged server list keyed by countyname. Tapping a row either posts a change_city event
 * through BaseContext when no camera was passed in, or sends a city_code command to that camera
 * and waits for success. Both paths close this screen together with SelectCityActivity from the
 * activity stack. cameraInfo, read from the intent in initView, decides between the two paths.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.CountyAdapter;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchCityActivity extends BaseActivity implements SearchView.OnQueryTextListener, CountyAdapter.CountyClickListener {


    /**
     * Camera passed under intent_bean; null means the county is applied through an app event
     * instead of being sent to a device.
     */
    private CameraInfo cameraInfo;
    private SearchView searchView;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;
    private CountyAdapter adapter;

    private void initList() {
        recyclerView = viewHelper.getView(R.id.recycler_view);
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().citySearchUrl);
        listConfig.setParams(ControlApi.getInstance().buildSingleParam("countyname", ""));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setDataKey("data");
        listConfig.setTag("SearchCityActivity");
        // Nothing loads until a query is submitted, and each submit replaces the empty countyname
        // parameter set above.
        listConfig.setAutoLoad(false);
        listConfig.setPageKey("page");
        adapter = new CountyAdapter(this);
        adapter.setListener(this);
        listConfig.setResultListener(this::onCityPageResponse);
        recyclerView.loadData(listConfig, adapter, new LinearLayoutManager(this), false);
    }

    private void onCityPageResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, (result) -> onCityPageResult(response, result));
    }
    private void onCityPageResult(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> countyList = MapUtils.getList(response.getResultMap(), "data");
            // Page "1" replaces the rows and later pages append, so paging adds to the current
            // search instead of restarting it.
            if ("1".equals(listConfig.getPageNum())) {
                adapter.setData(countyList);
            } else {
                adapter.addData(countyList);
            }
        } else {
            showToast(result.getMessage());
        }
    }
    private void onChangeCityResult(FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // Success also closes the city picker underneath, so both screens leave together; on
            // failure this screen stays open with a toast.
            ActivityStack.getInstance().finishActivity(SelectCityActivity.class);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }
    private void onCityChangeResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,  (result) -> onChangeCityResult(result));
    }
    private void requestCityChange(String key, int areaId) {
        showLoading();
        String params = ControlCommands.buildSimpleField(key, areaId);
        // The reply arrives in onCityChangeResponse, which clears the loading indicator before
        // dispatching the result.
        ControlApi.getInstance().sendData("SearchCityActivity", cameraInfo.getCameraId(), params, response -> onCityChangeResponse(response));
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.debug("SearchCityActivity", "onQueryTextChange newText: " + newText);
        return false;
    }

    /**
     * Packs the id and name into an ApiResponse tagged change_city and posts it through
     * BaseContext for whatever handles that task id, then closes the picker and this screen
     * without any server call.
     */
    public void changeCity(int id, String name) {
        ApiResponse response = new ApiResponse();
        response.setTaskId("change_city");
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        response.setResultMap(map);
        BaseContext.instance.postEvent(response);
        ActivityStack.getInstance().finishActivity(SelectCityActivity.class);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Logger.debug("SearchCityActivity", "onQueryTextSubmit query: " + query);
        // Each submit swaps in the typed countyname and reloads the list with it.
        listConfig.setParams(ControlApi.getInstance().buildSingleParam("countyname", query));
        recyclerView.changeData(listConfig);
        return false;
    }

    @Override
    protected void initData() {
        // 加载数据
        initList();
    }

    @Override
    protected void initView() {
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // 设置点击事件
        viewHelper.setOnClickListener(R.id.iv_back, this);
        searchView = viewHelper.getView(R.id.search_view);
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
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


    @Override
    public void onItemClick(Map<String, Object> result) {
        // Example: a row whose areaid is 101 goes to changeCity(101, its countyname) without a
        // camera, or becomes a city_code field of 101 sent to the camera otherwise.
        if (cameraInfo == null) {
            changeCity((int) result.get("areaid"), String.valueOf(result.get("countyname")));
        } else {
            requestCityChange("city_code", (int) result.get("areaid"));
        }
    }
}
