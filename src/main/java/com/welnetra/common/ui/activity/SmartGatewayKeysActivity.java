/*
 * Shows the keys of one gateway device in a list and opens a key for editing when it is tapped.
 * The device is the child device when a child device id is set, otherwise the camera itself.
 * UniversalRecycleView runs the request and fills keyAdapter. onKeysLoaded also copies the
 * returned rows into keyList. An edit result patches keyList by sub_id, and keyList is handed back
 * to the caller on back when a child device id exists. initList reads cameraInfo, so the intent
 * extra read in initView must already be set.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.BottomListAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SmartGatewayKeysActivity extends BaseActivity implements BottomListAdapter.OnItemSelectedListener {

    private final static String TAG = SmartGatewayKeysActivity.class.getName();
    private CameraInfo cameraInfo;
    private BottomListAdapter keyAdapter;
    private UniversalRecycleView recycleView;
    /**
     * Local copy of the loaded key rows, kept apart from the adapter. It is refilled on each
     * successful load, patched by edit results, pushed back into the adapter and returned to the
     * caller as the "data" extra.
     */
    private List<Map<String, Object>> keyList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.gateway_key_set));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void initList() {
        recycleView = (UniversalRecycleView) viewHelper.getView(R.id.condition_list);
        keyAdapter = new BottomListAdapter(this);
        keyAdapter.setListener(this);
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        config.setUrl(ControlApi.getInstance().deviceKeyMissionUrl);
        // The device id goes in the second slot: the child device id when non-empty, otherwise the
        // camera id. For example, an empty child id sends getCameraId(). The first and third slots
        // are empty strings.
        config.setParams(ControlApi.getInstance().buildGatewayTimeParams("", TextUtils.isEmpty(cameraInfo.getChildDeviceId()) ? cameraInfo.getCameraId() : cameraInfo.getChildDeviceId(), ""));
        config.setDataKey("data");
        config.setTag(TAG);
        config.setPageKey("page");
        // Paging is off, so the whole key list arrives in one response and keyList always mirrors
        // a single page.
        config.setLoadMoreEnabled(false);
        config.setResultListener(this::onKeysResponse);
        // Paired with dismissLoading in onKeysLoaded, which runs whatever the result code is.
        showLoading();
        recycleView.loadData(config, keyAdapter);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // The key list is returned only for a child device. For the camera itself the screen
            // finishes without setting a result.
            if (!TextUtils.isEmpty(cameraInfo.getChildDeviceId())){
                Intent it = new Intent();
                it.putExtra("data", (Serializable) keyList);
                setResult(RESULT_OK, it);
            }
            finish();
        }
    }


    @Override
    protected void initData() {
        initList();
    }

    @Override
    protected void initView() {
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        initNavBar();
    }

    @Override
    public void onClick(View v) {

    }

    private void onKeysResponse(ApiResponse response) {
        // The lambda keeps the response so onKeysLoaded can read its result map once
        // dispatchResult has produced the ResultCode.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onKeysLoaded(response, resultCode));
    }

    @Override
    public void onItemSelected(Map<String, Object> item) {
        Intent it = new Intent();
        it.setClass(this, KeyMissionEditActivity.class);
        it.putExtra("intent_bean", cameraInfo);
        it.putExtra("SENSOR", (Serializable) item);
        // Request code 1 is the only one onActivityResult acts on.
        startActivityForResult(it, 1);
    }

    private void onKeysLoaded(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            keyList.clear();
            // On any non-success code keyList keeps its previous rows.
            keyList.addAll(MapUtils.getList(response.getResultMap(), "data"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the list as it was and returns before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            // replace the edited key in the list by its sub_id
            Map<String, Object> item = (Map<String, Object>) data.getSerializableExtra("data");
            // Every entry whose sub_id equals the returned item's sub_id is replaced;
            // Objects.equals also treats two null sub_ids as equal. If nothing matches, the
            // unchanged list is still pushed to the adapter.
            for (int i = 0; i < keyList.size(); i++) {
                if (Objects.equals(item.get("sub_id"), keyList.get(i).get("sub_id")))
                    keyList.set(i, item);
            }
            keyAdapter.setData(keyList);
        }
    }
}
