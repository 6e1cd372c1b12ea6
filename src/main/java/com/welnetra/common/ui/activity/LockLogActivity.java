/*
 * Lists a lock's log entries in a paged pull-to-refresh list, inserting a date header row before
 * each new day. initData reads the CameraInfo extra and, if present, initList sets up the adapter
 * and ListConfig and starts loading. Each page reply goes through onLogListResponse and
 * dispatchResult to handleLogList. handleLogList tags every row with "mIsHead" ("1" header, "2"
 * entry) and appends the rows to the adapter. The adapter's getItemViewType reads the same tag to
 * pick a layout.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChatHistoryAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockLogActivity extends BaseActivity implements ChatHistoryAdapter.ChatHistoryListener{

    private static final String TAG = LockLogActivity.class.getName();
    private CommonNavBar navBar;
    protected UniversalRVWithPullToRefresh recyclerView;

    protected ChatHistoryAdapter adapter;
    private ListConfig listConfig;
    private CameraInfo cameraBean;


    private void initNavBar() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.log));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }


    /**
     * recyclerView must already be set by initView. isCustomData(true) leaves row building to
     * handleLogList through the result listener.
     */
    private void initList() {

        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);
        adapter = new ChatHistoryAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int i) {
                return 1 == i ? R.layout.rv_lock_msg_header_view : R.layout.rv_lock_msg_item_view;
            }

            @Override
            public int getItemViewType(int i, Map<String, Object> itemData) {
                // Parses the "mIsHead" tag added in handleLogList, so each row, header or entry,
                // must carry it as a numeric string, or parsing fails.
                return Integer.valueOf((String) itemData.get("mIsHead"));
            }
        });
        adapter.setListener(this);
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().lockUpdateUserListUrl);
        // Lists by child device id when present, otherwise by camera id.
        listConfig.setParams(ControlApi.getInstance().buildDeviceIdParams(TextUtils.isEmpty(cameraBean.getChildDeviceId())?cameraBean.getCameraId():cameraBean.getChildDeviceId()));
        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        listConfig.setPageKey("page");
        listConfig.setLoadMoreEnabled(true);
        listConfig.setResultListener(response -> onLogListResponse(response));
        showLoading();
        recyclerView.loadData(listConfig, adapter);
    }


    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }


    private void onLogListResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> handleLogList(response, code));
    }

    /**
     * Rows are read from data.data in the reply. A null or empty list returns before clearData, so
     * existing rows stay on screen.
     */
    private void handleLogList(ApiResponse response, ResultCode code) {
        if(code==ResultCode.SUCCESS) {
            Map<String, Object> infoData = MapUtils.getMap(response.getResultMap(), "data");
            List<Map<String, Object>> logs = MapUtils.getList(infoData, "data");
            if (logs == null || logs.isEmpty()) {
                return;
            }
            List<Map<String, Object>> realList = new ArrayList<>();
            for (int i = 0; i < logs.size(); i++) {
                Map<String, Object> itemMap = logs.get(i);
                itemMap.put("mIsHead", "2");
                // On page 1 the adapter is cleared once, at the first entry, so a refresh replaces
                // old rows. That entry always gets a header.
                if ((1 == recyclerView.getPage()) && i == 0) {
                    adapter.clearData();
                    //数据本身的第一个
                    Map<String, Object> _tempMap = new HashMap<>();
                    _tempMap.put("create_time", logs.get(i).get("create_time"));
                    _tempMap.put("mIsHead", "1");
                    realList.add(_tempMap);

                } else {
                    // On later pages the first entry is added without a header, since comparison
                    // only looks within the current page.
                    if (i == 0) {
                        //每一页新数据的第一个
                    } else {
                        // Days are compared by the text before the first space in create_time. For
                        // example, entries at "dayA 10:00", "dayA 09:00" and "dayB 18:00" on page
                        // 1 give header, entry, entry, header, entry.
                        String[] _hearStrOne = ((String) itemMap.get("create_time")).split(" ");
                        String[] _hearStrTwo = ((String) logs.get(i - 1).get("create_time")).split(" ");

                        if (_hearStrOne[0].equals(_hearStrTwo[0])) {
                            //同一天，不用再添加日期的
                        } else {
                            //两个时间段之间的第一个一起显示
                            //数据本身的第一个
                            Map<String, Object> _tempMap = new HashMap<>();
                            _tempMap.put("create_time", logs.get(i).get("create_time"));
                            _tempMap.put("mIsHead", "1");
                            realList.add(_tempMap);
                        }
                    }

                }
                realList.add(itemMap);
            }
            adapter.addData(realList);
        }else{
            showToast(code.getMessage());
        }
    }

    @Override
    protected void initData() {
        // Without a CameraInfo extra no list is built, leaving the screen empty.
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if (cameraBean == null) {
            return;
        }
        initList();
    }

    @Override
    protected void initView() {
        initNavBar();
        recyclerView = viewHelper.getView(R.id.recycle_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_log;
    }

    @Override
    public void onClick(View v) {

    }
}
