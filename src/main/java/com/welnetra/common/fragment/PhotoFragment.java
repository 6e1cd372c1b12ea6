/*
 * Shows one camera's photos as a paged, pull-to-refresh grid of four columns, with a full-width
 * date header row before each day's photos. initView reads the device from the host activity's
 * intent, and initAdapter then uses it to build the adapter, grid layout and list config. Each
 * page response goes through ControlApi.dispatchResult to handlePhotos, which tags every photo and
 * inserts a header wherever the day of create_time changes. Tapping a photo opens PhotosActivity
 * with the device and that photo's map.
 */
package com.welnetra.common.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseFragment {

    private ListConfig listHelper;
    private RecordAdapter photoAdapter;
    private GridLayoutManager gridManager;
    private UniversalRVWithPullToRefresh photoList;
    private CameraInfo device;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_fragment;
    }

    @Override
    protected void initView() {

        Intent intent = getActivity().getIntent();
        // initAdapter reads this device's camera id to build the request params, so this must run
        // before initData and the extra must hold a CameraInfo.
        device = (CameraInfo) intent.getSerializableExtra("intent_bean");

        photoList = (UniversalRVWithPullToRefresh)viewHelper.getView( R.id.recycle_view );
        photoList.setISFirstDeal(false);
        photoList.isCustomData(true);
    }

    @Override
    protected void initData() {

        initAdapter();

    }

    @Override
    protected void refreshData() {
        photoList.setRefresh();
    }

    private void initAdapter() {

        photoAdapter = new RecordAdapter(getActivity(), new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                return (1 == viewType) ? R.layout.rv_header_layout : R.layout.rv_content_layout;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                // The view type is parsed from the "mIsHead" string that handlePhotos writes: "1"
                // for a header and "2" for a photo.
                return Integer.valueOf((String) item.get("mIsHead"));
            }
        });

        gridManager = new GridLayoutManager(getActivity(), 4);
        //设置SpanSizeLookup
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills all 4 spans, so every date starts its own row, while each photo
                // takes 1 span, giving four photos per row.
                int viewType = photoAdapter.getItemViewType(position);
                if (1 == viewType) {
                    return 4;
                }

                return 1;
            }
        });

        listHelper = new ListConfig();
        listHelper.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listHelper.setUrl(ControlApi.getInstance().photoListApi);
        // The photo list is requested for this camera's id, with null as the second argument.
        listHelper.setParams(ControlApi.getInstance().buildSensorParams(device.getCameraId(), null));

        listHelper.setDataKey("data");
        listHelper.setTag("PhotoFragment");
        // The paging key pairs with photoList.getPage(), which handlePhotos checks to tell the
        // first page from later ones.
        listHelper.setPageKey("page");

        listHelper.setResultListener(response -> onPageRequest(response));

        photoList.loadData(listHelper, photoAdapter, gridManager);

        photoAdapter.setListener((position, item) -> openPhoto(position, item));

    }

    private void onPageRequest(ApiResponse response) {
        // dispatchResult hands a result code to the callback, and handlePhotos acts only on
        // SUCCESS.
        ControlApi.getInstance().dispatchResult(response, code -> handlePhotos(response, code));
    }

    private void openPhoto(int position, Map item) {

        // Quick repeated taps are ignored, so the viewer does not open twice.
        if (TimeUtil.isFastClick()) {  // 双击
           return;
        }

        Intent intent = new Intent(getActivity(), PhotosActivity.class);
        intent.putExtra("intent_bean", device);
        intent.putExtra("ITEM_DATA", (Serializable) item);
        startActivity(intent);

    }

    private void handlePhotos(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {

            Map rsMap = response.getResultMap();
            List<Map<String, Object>> pictures = MapUtils.getList(rsMap, "data");
            // A missing or empty page returns here, before clearData, so on a refresh the rows
            // already shown stay in place.
            if (pictures == null || pictures.isEmpty()) return;

            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {

                Map<String, Object> map = pictures.get(i);
                map.put("mIsHead", "2");
                // On the first page, the first photo clears the old rows and always gets a header.
                if (1 == photoList.getPage() && 0 == i) {
                    photoAdapter.clearData();
                    Map<String, Object> headMap = new HashMap<>();
                    headMap.put("create_time", pictures.get(i).get("create_time"));
                    headMap.put("mIsHead", "1");
                    list.add(headMap);
                } else if (i == 0) {
                    // On later pages, the first photo is compared with the last row already in the
                    // adapter. That row is a photo, because every header added here is followed by
                    // its photo.
                    Map<String, Object> stringMap = (Map<String, Object>) photoAdapter.getData().get(photoAdapter.getData().size() - 1);
                    String time = DateUtils.format((String) map.get("create_time"), "yyyy-MM-dd");
                    String timeOne = DateUtils.format((String) stringMap.get("create_time"), "yyyy-MM-dd");
                    if (!time.equals(timeOne)) {
                        Map<String, Object> headMap = new HashMap<>();
                        headMap.put("create_time", pictures.get(i).get("create_time"));
                        headMap.put("mIsHead", "1");
                        list.add(headMap);
                    }
                } else {
                    // Other photos are compared with the previous photo of the same page. For days
                    // D, D, D+1 the page becomes header, photo, photo, header, photo.
                    Map<String, Object> stringMap = pictures.get(i - 1);
                    String time = DateUtils.format((String) map.get("create_time"), "yyyy-MM-dd");
                    String timeOne = DateUtils.format((String) stringMap.get("create_time"), "yyyy-MM-dd");
                    if (!time.equals(timeOne)) {
                        Map<String, Object> headMap = new HashMap<>();
                        headMap.put("create_time", pictures.get(i).get("create_time"));
                        headMap.put("mIsHead", "1");
                        list.add(headMap);
                    }
                }

                // The photo goes after any header that was just added for it.
                list.add(map);
            }

            photoAdapter.addData(list);
        }
    }
}
