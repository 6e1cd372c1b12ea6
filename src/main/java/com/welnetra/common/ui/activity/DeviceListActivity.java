/*
 * Lists device categories in a title column beside a three-column grid of devices, and sends a
 * tapped device to the screen that sets it up. initData requests the category list and the gateway
 * info through ControlApi, and each response passes through dispatchResult into its handler. The
 * category data is flattened into one list in which each category is a header map followed by its
 * device maps; the headers are also kept apart for the title column. Scrolling the grid keeps the
 * selected title in step with the first visible item, and scrollToHeader scrolls the grid to a
 * header, finishing in onScrolled when the target lay below the visible range.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceTitleAdapter;
import com.welnetra.common.adapter.DeviceTypeAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.listener.ViewEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements ViewEventListener {


    /**
     * Header maps only, one per category, in the same order as in flatItems. Indexes into this
     * list are title-list positions.
     */
    private List<Map<String, Object>> headers = new ArrayList<>();
    /**
     * Headers and device entries in display order. Each header's "position" value is its own index
     * in this list.
     */
    private List<Map<String, Object>> flatItems = new ArrayList<>();

    private RecyclerView titleRecycler;
    private RecyclerView contentRecycler;


    private DeviceTitleAdapter titleAdapter;
    private DeviceTypeAdapter contentAdapter;

    private Map<String, Object> gatewayInfo;

    /**
     * Set by scrollToHeader when the target lies below the visible range. onScrolled then aligns
     * the target's top once it becomes the last visible item.
     */
    private boolean scrollPending;
    /**
     * Adapter position of the header that scrollToHeader was asked for most recently.
     */
    private int scrollTarget;

    private GridLayoutManager gridLayoutManager;

    private DeviceType selectedDevice;
    private String guidePic;
    private RefreshLayout refreshLayout;

    @Override
    protected void initData() {
        loadDeviceList();
        loadGatewayInfo();
    }


    private void loadDeviceList() {
        showLoading();
        ControlApi.getInstance().queryDeviceCategories(
                "DeviceListActivity",
                this::onDeviceListResult
        );
    }


    private void setupContentList() {

        // 1️⃣ 初始化 Adapter
        contentAdapter = new DeviceTypeAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // viewType 1 is a header and uses the header layout; every other value is a device
                // cell.
                if (viewType == 1) {
                    return R.layout.device_list_header_view;   // header 布局
                } else {
                    return R.layout.device_list_content_view; // item 布局
                }
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> information) {
                Object type = information.get("device_type");
                // Headers built in handleDeviceListResult carry device_type "1", which is what
                // this check turns into viewType 1.
                return "1".equals(type) ? 1 : 2; // type=1 → viewType=1 (header)
            }
        });

        // 2️⃣ 设置点击事件监听
        contentAdapter.setListener(this);

        // 3️⃣ 创建 GridLayoutManager
        gridLayoutManager = new GridLayoutManager(this, 3);
        // Headers span all 3 columns, so each category starts on its own row, and each device cell
        // takes one column. Example: a category with 4 devices takes a header row, then a row of 3
        // cells and a row of 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header 占一行（3列）
                if (contentAdapter.getItemViewType(position) == 1) {
                    return 3;
                }
                // item 占一列
                return 1;
            }
        });

        // 4️⃣ 绑定 RecyclerView
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.setLayoutManager(gridLayoutManager);
        // This listener drives both the delayed header alignment and the title selection sync.
        contentRecycler.addOnScrollListener(new ScrollListener());

    }

    private void setupRefresh() {
        // Pull to refresh requests the category list again, and handleDeviceListResult ends the
        // refresh animation.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadDeviceList();
            }
        });
    }

    /**
     * 设置标题列表 RecyclerView（分类标题栏）
     */
    private void setupTitleList() {

        // 1. 使用垂直 LinearLayoutManager
        titleRecycler.setLayoutManager(new LinearLayoutManager(this));

        // 2. 初始化 Adapter
        titleAdapter = new DeviceTitleAdapter(this);

        // 3. 绑定 Adapter
        titleRecycler.setAdapter(titleAdapter);

    }


    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();

            // Second step of scrollToHeader: once smoothScrollToPosition has brought the target in
            // as the last visible item, it scrolls by the target's top so that the header lands at
            // the top of the list.
            if (scrollPending && lastVisibleItemPosition == scrollTarget) {
                scrollPending = false;

                // Turns the adapter position into a child index. Example: target 20 with first
                // visible 14 is child 6, and the index is checked against getChildCount before
                // use.
                int index = scrollTarget - gridLayoutManager.findFirstVisibleItemPosition();
                if (index >= 0 && index < recyclerView.getChildCount()) {

                    int top = recyclerView.getChildAt(index).getTop();
                    recyclerView.smoothScrollBy(0, top);
                }
            }
            // Runs on every scroll event, including the alignment scroll itself.
            syncTitleSelection();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list;
    }

    /**
     * 初始化 View
     */
    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.nav_LeftFirst, this);
        viewHelper.setOnClickListener(R.id.nav_search, this);
        titleRecycler = (RecyclerView) viewHelper.getView(R.id.recycler_view_title);
        contentRecycler = (RecyclerView) viewHelper.getView(R.id.recycler_view_content);
        refreshLayout = (RefreshLayout) viewHelper.getView(R.id.refreshLayout);

        // The refresh, title and content lists are wired before initData's response arrives,
        // because handleDeviceListResult uses refreshLayout, titleAdapter and contentAdapter.
        setupRefresh();
        setupTitleList();
        setupContentList();
    }

    /**
     * 处理内容列表点击事件
     *
     * @param targetView     被点击的 View
     * @param information    当前点击位置对应的数据
     */
    @Override
    public void onViewEvent(View targetView, Map<String, Object> information, int clickViewType) {
        // The tapped map's device_type is looked up as a DeviceType. guide_pic is passed on for
        // the fallback branch.
        selectedDevice = DeviceType.getDeviceType((String) information.get("device_type"));
        guidePic = (String) information.get("guide_pic");
        openDevice(selectedDevice, guidePic);
    }

    private void openDevice(DeviceType detailDevice, String guide_pic) {
        /**
         * 打开设备。
         */

        if (DeviceType.isGatewayChildDevice(detailDevice)) {
            openGatewayDevice(detailDevice.getDeviceTAG());
        } else if (DeviceType.isGateway(detailDevice) || DeviceType.isI9PSeries(detailDevice) || DeviceType.isG3Series(detailDevice)) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", detailDevice.getDeviceTAG());
            // Both setup branches store the chosen type in CurrentDeviceHolder before they start
            // the next screen.
            CurrentDeviceHolder.getInstance().setCurrentDevice(detailDevice);
            startActivity(intent);
        } else if (DeviceType.isI9Series(detailDevice)) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(detailDevice);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", guide_pic);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nav_LeftFirst) {
            finish();
        } else if (view.getId() == R.id.nav_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Three cases, by where the target lies. At or above the first visible position,
     * smoothScrollToPosition brings it to the top. Inside the visible range, scrolling by the
     * child's top offset lands it exactly. Below the range, smoothScrollToPosition stops with it
     * at the bottom, so scrollPending lets onScrolled finish the alignment.
     */
    public void scrollToHeader(int position) {
        scrollTarget = position;

        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int last = gridLayoutManager.findLastVisibleItemPosition();

        if (position <= first) {
            contentRecycler.smoothScrollToPosition(position);
        } else if (position <= last) {
            // The child index is the position minus the first visible position. Example: target 10
            // with first visible 6 uses child 4's top offset.
            int top = contentRecycler.getChildAt(position - first).getTop();
            contentRecycler.smoothScrollBy(0, top);
        } else {
            contentRecycler.smoothScrollToPosition(position);
            scrollPending = true;
        }
    }

    private void onDeviceListResult(final ApiResponse resultVo) {

        // The response goes through ControlApi.dispatchResult, and its ResultCode callback
        // continues in handleDeviceListResult with the same response.
        ControlApi.getInstance().dispatchResult(resultVo, resultCode -> handleDeviceListResult(resultVo, resultCode));
    }


    private void onGatewayInfoResult(final ApiResponse resultVo) {
        ControlApi.getInstance().dispatchResult(resultVo, resultCode -> handleGatewayResult(resultVo, resultCode));
    }


    private void handleDeviceListResult(ApiResponse resultVo, ResultCode resultCode) {

        // The refresh and loading indicators end for success and failure alike.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        dismissLoading();

        if (resultCode == ResultCode.SUCCESS) {
            // Both lists are rebuilt from scratch so that a refresh does not add duplicate
            // entries.
            headers.clear();
            flatItems.clear();

            List<Map<String, Object>> list = MapUtils.getList(resultVo.getResultMap(), "data");
            for (Map<String, Object> map : list) {
                Map<String, Object> header = new HashMap<>();
                header.put("cate_name", map.get("cate_name"));
                header.put("device_type", "1");
                // Recorded before the header is added, so it equals the header's own index in
                // flatItems. Example: a first category at 0 with 5 devices gives the next header
                // position 6.
                header.put("position", flatItems.size()); // 给标题记录当前位置。

                // For the category whose name equals the localized gateway_smart string, the
                // holder is reset with the device_type of that category's first entry.
                if (map.get("cate_name").equals(getString(R.string.gateway_smart)) && map.get("type") != null) {
                    List<Map<String, Object>> gateList = (List<Map<String, Object>>) map.get("type");
                    if (gateList.size() > 0) {
                        CurrentDeviceHolder.getInstance().resetDevice((String) gateList.get(0).get("device_type"));
                    }
                }
                headers.add(header);
                flatItems.add(header);
                // A category without a type list adds only its header.
                if (map.get("type") != null) {
                    flatItems.addAll((List<Map<String, Object>>) map.get("type"));
                }
            }
            titleAdapter.setData(headers);
            contentAdapter.setData(flatItems);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void handleGatewayResult(ApiResponse resultVo, ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {
            // Kept for openGatewayDevice, which reads cnt and gateways from it.
            gatewayInfo = MapUtils.getMap(resultVo.getResultMap(), "data");

        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void openGatewayDevice(String deviceTypeTag) {

        // With no gateway info yet, a tap only starts a new request. The user has to tap again
        // after it arrives.
        if (gatewayInfo == null || gatewayInfo.get("cnt") == null) {
            loadGatewayInfo();
            return;
        }
        // cnt decides the route. 0 shows a tip; 1 opens the page of the only gateway. More than 1
        // stores the device type in CurrentDeviceHolder and opens GatewayListActivity.
        int cnt = (int) gatewayInfo.get("cnt");
        if (cnt == 0) {
            // 未添加任何网关
            showToast(getString(R.string.add_gateway_tips));
        } else if (1 == Integer.valueOf(cnt)) {
            List<Map<String, Object>> gateways = MapUtils.getList(gatewayInfo, "gateways");
            String device_id = (String) gateways.get(0).get("device_id");

            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", device_id);
            // The URL is gatewayPageUrl, then the type tag, then "&pid=" and the gateway's
            // device_id. The id is also passed on its own as intent_device_Id.
            intent.putExtra("intent_string", ControlApi.getInstance().gatewayPageUrl + deviceTypeTag + "&" + "pid=" + device_id);
            startActivity(intent);
        } else {

            DeviceType deviceType = DeviceType.getDeviceType(deviceTypeTag);
            CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);

            viewHelper.startActivity(this, GatewayListActivity.class);
        }
    }

    public void loadGatewayInfo() {
        ControlApi.getInstance().queryRecommend(
                "DeviceListActivity",
                this::onGatewayInfoResult
        );
    }


    private void syncTitleSelection() {
        int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
        // Returns when the first visible position is at or past the end of flatItems.
        if (flatItems.size() <= firstVisible) return;
        // The title is matched by the cate_name of the item at the first visible position. Every
        // header with an equal name is selected in turn, so the last match wins.
        String name = (String) flatItems.get(firstVisible).get("cate_name");

        for (int i = 0; i < headers.size(); i++) {
            Map<String, Object> m = headers.get(i);
            if (name.equals(m.get("cate_name"))) {
                titleAdapter.setSelectedPosition(i);
            }
        }
    }


}
