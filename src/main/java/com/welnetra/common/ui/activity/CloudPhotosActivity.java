/*
 * Shows the camera's stored photos as a paged four-column grid grouped by day. initView reads the
 * CameraInfo from the intent before initData builds the list, because the request parameters are
 * built from its camera id. Each page reply comes back through onPhotoPageResponse, and
 * handlePhotoPageResult marks every photo map as content ("2") and inserts header maps ("1")
 * wherever the day changes. The adapter and the span lookup read that mIsHead flag to choose a
 * layout and a width, and tapping a photo opens PhotosActivity with the camera and the tapped map.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotoHistoryAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudPhotosActivity extends BaseActivity {
    private CameraInfo cameraInfo;
    private UniversalRVWithPullToRefresh listView;
    private CommonNavBar navBar;
    private PhotoHistoryAdapter photoAdapter;
    private ListConfig dataLoader;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_photos;
    }

    @Override
    protected void initData() {
        initList();
    }


    private void initList() {
        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        listView.setISFirstDeal(false);
        listView.isCustomData(true);
        photoAdapter = new PhotoHistoryAdapter(this, new ListCallback<Map<String,Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                int layout = 1 == viewType ? R.layout.rv_header_layout : R.layout.rv_content_layout;
                return layout;
            }

            @Override
            public int getItemViewType(int position, Map<String,Object> entity) {
                // mIsHead must be a numeric string on every row; handlePhotoPageResult sets it on
                // headers and photos alike.
                return Integer.valueOf((String)entity.get("mIsHead"));
            }
        });
        gridLayoutManager = new GridLayoutManager(this, 4);
        // header rows span the whole grid
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (1 == photoAdapter.getItemViewType(position)) {
                    return 4;
                }
                return 1;
            }
        });
        dataLoader = new ListConfig();
        dataLoader.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        // The list requests mediaUrl with parameters built from the camera id, using "page" as its
        // paging key.
        dataLoader.setUrl(ControlApi.getInstance().mediaUrl);
        dataLoader.setParams(ControlApi.getInstance().buildSensorParams(cameraInfo.getCameraId(), null));
        dataLoader.setDataKey("data");
        dataLoader.setTag("CloudPhotosActivity");
        dataLoader.setPageKey("page");
        // Rows come from handlePhotoPageResult, which builds them itself instead of taking the
        // "data" list as is.
        dataLoader.setResultListener(response -> onPhotoPageResponse(response));
        listView.loadData(dataLoader, photoAdapter, gridLayoutManager);
        photoAdapter.setOnItemClickListener((position, bean) -> openPhoto(position, bean));
    }

    private void onPhotoPageResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handlePhotoPageResult(response, result));
    }

    private void openPhoto(int position, Map bean) {
        // Quick repeated taps are dropped so only one photo screen opens.
        if (TimeUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(CloudPhotosActivity.this, PhotosActivity.class);
        intent.putExtra("intent_bean", cameraInfo);
        intent.putExtra("ITEM_DATA", (Serializable) bean);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // RESULT_OK is set before finishing so the caller receives a normal return.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initView() {
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_detection_tempera));
        navBar.setOnNavBarClick(position -> handleNavClick(position));
    }

    private void handlePhotoPageResult(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            // The photo list sits two levels down, under data and then data again; a missing or
            // empty list leaves the grid unchanged.
            Map<String, Object> entity = MapUtils.getMap(response.getResultMap(), "data");
            ArrayList<Map<String, Object>> alarmMsgList = MapUtils.getList(entity, "data");
            if (alarmMsgList == null || alarmMsgList.isEmpty()) {
                return;
            }
            List<Map<String, Object>> temporary = new ArrayList<>();
            for (int i = 0; i < alarmMsgList.size(); i++) {
                Map<String, Object> data = alarmMsgList.get(i);
                data.put("mIsHead", "2");
                // On page 1 the first photo clears the adapter and always gets a header in front
                // of it.
                if (1 == listView.getPage() && i == 0) {
                    photoAdapter.clearData();
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("create_time", alarmMsgList.get(i).get("create_time"));
                    maps.put("mIsHead", "1");
                    temporary.add(maps);
                } else if (i == 0) {
                    Map<String, Object> lastEntity = photoAdapter.getData().get(photoAdapter.getData().size() - 1);
                    String lastDate = DateUtils.format((String) data.get("create_time"), "yyyy-MM-dd");
                    String date = DateUtils.format((String) lastEntity.get("create_time"), "yyyy-MM-dd");
                    if (!lastDate.equals(date)) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("create_time", alarmMsgList.get(i).get("create_time"));
                        maps.put("mIsHead", "1");
                        temporary.add(maps);
                    }
                } else {
                    Map<String, Object> lastEntity = alarmMsgList.get(i - 1);
                    String lastDate = DateUtils.format((String) data.get("create_time"), "yyyy-MM-dd");
                    String date = DateUtils.format((String) lastEntity.get("create_time"), "yyyy-MM-dd");
                    if (!lastDate.equals(date)) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("create_time", alarmMsgList.get(i).get("create_time"));
                        maps.put("mIsHead", "1");
                        temporary.add(maps);
                    }
                }
                temporary.add(data);
            }
            // The built list, headers included, is handed to the adapter in a single call.
            photoAdapter.setData(temporary);
        }
    }
}
