/*
 * Shows a paged, pull-to-refresh list of shared devices, grouped under header rows named after
 * each home. initData builds an adapter whose row type comes from each row's "mIsHead" value, and
 * a ListConfig pointing at the share-list endpoint. The list view loads pages with that config and
 * passes each response to onShareListLoaded, which dispatches it to handleResponse. That method
 * tags rows, inserts headers where home_name changes, and appends the result to the adapter, or
 * shows a toast on failure.
 */
package com.welnetra.common.fragment;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FamilyShareAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDeviceFragment extends BaseFragment {
    protected UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;
    private FamilyShareAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
    }

    @Override
    protected void initData() {
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);

        adapter = new FamilyShareAdapter(getActivity(), new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int layoutType) {
                // Layout type 1 is a header and any other type gets the device item layout,
                // matching the "1" and "2" values set in handleResponse.
                return 1 == layoutType ? R.layout.rv_header_layout : R.layout.rv_share_device_item_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> data) {
                // Every row must carry "mIsHead" as a String before binding, or the cast or
                // Integer.valueOf fails.
                return Integer.valueOf((String) data.get("mIsHead"));
            }
        });

        listConfig = new ListConfig();
        listConfig.setTag("ShareFragment");
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().shareListPath);
        listConfig.setParams(new HashMap<>());
        listConfig.setDataKey("data");
        listConfig.setPageKey("page");
        // Each loaded page response is routed here, so grouping happens per page.
        listConfig.setResultListener(response -> onShareListLoaded(response));

        recyclerView.loadData(listConfig, adapter);
    }

    private void onShareListLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (result -> handleResponse(response, result)));
    }

    private void handleResponse(ApiResponse response, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            List<Map<String, Object>> data = MapUtils.getList(response.getResultMap(), "data");
            // A missing or empty list leaves the adapter unchanged.
            if (data == null || data.isEmpty()) return;

            // Items are grouped by home; a header row ("mIsHead" = "1") is inserted whenever home_name changes
            List<Map<String, Object>> processedData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> currentItem = data.get(i);
                currentItem.put("mIsHead", "2");

                // The first row of page 1 clears the previous rows, as on a refresh, and always
                // opens with a header.
                if (1 == recyclerView.getPage() && i == 0) {
                    adapter.clearData();
                    Map<String, Object> header = new HashMap<>();
                    header.put("home_name", data.get(i).get("home_name"));
                    header.put("mIsHead", "1");
                    processedData.add(header);
                } else if (i == 0) {
                    // On later pages the first row is compared with the last row already shown, so
                    // a home spanning a page break gets one header. Example: page 1 ends with "A"
                    // and page 2 starts with "A", so no header is added; if it starts with "B",
                    // one is added.
                    Map<String, Object> previousItem = (Map<String, Object>) adapter.getData().get(adapter.getData().size() - 1);
                    // home_name is cast and dereferenced, so it must be a non-null String.
                    if (!((String) currentItem.get("home_name")).equals((String) previousItem.get("home_name"))) {
                        Map<String, Object> header = new HashMap<>();
                        header.put("home_name", currentItem.get("home_name"));
                        header.put("mIsHead", "1");
                        processedData.add(header);
                    }
                } else {
                    // Within a page each row is compared with the row before it. Example: homes A,
                    // A, B become header A, A, A, header B, B.
                    Map<String, Object> previousItem = data.get(i - 1);
                    if (!((String) currentItem.get("home_name")).equals((String) previousItem.get("home_name"))) {
                        Map<String, Object> header = new HashMap<>();
                        header.put("home_name", data.get(i).get("home_name"));
                        header.put("mIsHead", "1");
                        processedData.add(header);
                    }
                }
                processedData.add(currentItem);
            }

            // Headers and items are appended together in one call, after grouping is done.
            adapter.addData(processedData);
        } else {
            // On failure the result's message is shown and the list keeps its rows.
            showToast(result.getMessage());
        }
    }
}
