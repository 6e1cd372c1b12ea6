/*
 * Shows the voice clips stored for a camera and marks which one is selected, with a built-in "no
 * voice" entry at the top. operaType comes from the opera_type extra. For 0, the selected URL is
 * first fetched from the device as voice_url and the list loads only after that succeeds. For
 * other values the list loads at once, and for 2 or 3 the selection comes from the n_url or e_url
 * extra. Adding a clip opens AddPetFeedVoiceActivity for a result and refreshes on RESULT_OK;
 * tapping an item opens the same screen to edit it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedVoiceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PetFeedVoiceActivity extends BaseActivity implements PetFeedVoiceAdapter.OnVoiceItemListener {


    private String TAG = PetFeedVoiceActivity.class.getName();

    private CameraInfo cameraInfo;

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerList;
    private ListConfig listConfig;
    private PetFeedVoiceAdapter voiceAdapter;
    /**
     * A null or empty value means no clip is selected, which flags the "no voice" row instead.
     */
    private String selectedUrl;//已经选择的声音
    private String cameraId;

    /**
     * 0 also changes the "no voice" label and the title, and enables the device lookup in
     * initData.
     */
    private int operaType;

    private void requestVoiceUrl(String cameraId) {
        ControlApi.getInstance().getDeviceStatus("PetFeedVoiceActivity", cameraId,
                ControlCommands.buildActionJson("voice_url"), res -> onVoiceUrlResponse(res));
    }

    private void loadVoiceList() {
        showLoading();
        listConfig.setUrl(ControlApi.getInstance().feedVoiceListApi);
        listConfig.setParams(ControlApi.getInstance().buildDeviceParams(cameraId));
        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        // Paging is off, so the whole list comes back in one response.
        listConfig.setLoadMoreEnabled(false);
        listConfig.setPageKey("page");
        listConfig.setResultListener(res -> onVoiceListResponse(res));
        recyclerList.loadData(listConfig, voiceAdapter);
    }

    private void onVoiceUrlResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, (resultCode) -> onVoiceUrlLoaded(apiResponse, resultCode));
    }

    private void onVoiceListResponse(ApiResponse apiResponse) {
        // Loading is hidden before dispatch, so it is cleared whatever the result code.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(apiResponse, (resultCode) -> onVoiceListLoaded(apiResponse, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Adding is allowed only while the adapter holds fewer than 6 entries; at 6 or more,
            // max_voice_tips is shown instead.
            if (voiceAdapter.getData().size() < 6) {
                if (TimeUtil.isFastClick())
                    return;
                Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
                intent.putExtra("intent_bean", cameraInfo);
                startActivityForResult(intent, 100);
            } else {
                showToast(getString(R.string.max_voice_tips));
            }
        }
    }

    private void onVoiceListLoaded(ApiResponse apiResponse, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            List<Map<String, Object>> list = MapUtils.getList(apiResponse.getResultMap(), "data");
            Map<String, Object> voiceItem = new HashMap<>();
            // The built-in entry's label depends on operaType: pet_feed_no_tips_voice for 0,
            // no_temp_tips_voice otherwise.
            voiceItem.put("name", getString(operaType == 0 ? R.string.pet_feed_no_tips_voice : R.string.no_temp_tips_voice));
            voiceItem.put("device_id", cameraId);
            // With no selection, only the top row gets selected=1 and clip flags are left as
            // returned. Otherwise each clip gets 1 only if its url equals selectedUrl: selectedUrl
            // "b" over clips a, b, c gives 0, 1, 0.
            if (StringUtils.isEmpty(selectedUrl)) {//当前选择的无声音。
                voiceItem.put("selected", 1);
            } else {
                voiceItem.put("selected", 0);

                for (Map<String, Object> item : list) {
                    if (selectedUrl.equals(item.get("url"))) {
                        item.put("selected", 1);
                    } else {
                        item.put("selected", 0);
                    }
                }
            }
            // Inserted at index 0 after the flags are set, so the loop never touches the built-in
            // entry.
            list.add(0, voiceItem);
            voiceAdapter.setData(list);
        }


    }


    private void onVoiceUrlLoaded(ApiResponse apiResponse, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            Map<String, Object> resultMap = apiResponse.getResultMap();
            // The list loads only after this lookup succeeds; on any other result code the list
            // stays empty.
            selectedUrl = MapUtils.getString(resultMap, "voice_url");
            loadVoiceList();
        }
    }


    @Override
    protected void initData() {
        if (operaType == 0) {
            requestVoiceUrl(cameraInfo.getCameraId());
        } else {
            loadVoiceList();
        }

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable
                .home_title_right_btn, getString(operaType == 0 ? R.string.feed_voice : R.string.play_voice));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        recyclerList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        recyclerList.setISFirstDeal(false);
        recyclerList.isCustomData(true);
        listConfig = new ListConfig();
        voiceAdapter = new PetFeedVoiceAdapter(this, operaType);
        voiceAdapter.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onVoiceItemSelected(Map<String, Object> voiceData, int position) {
        Intent intent = new Intent(this, AddPetFeedVoiceActivity.class);
        intent.putExtra("intent_bean", cameraInfo);
        // The item's map is passed under EDIT_VOICE. This start is not for a result, so it
        // triggers no refresh through onActivityResult.
        intent.putExtra("EDIT_VOICE", (Serializable) voiceData);
        startActivity(intent);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // cameraInfo comes from the intent_bean extra and is needed here, since cameraId is read
        // from it straight away.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        cameraId = cameraInfo.getCameraId();
        operaType = getIntent().getIntExtra("opera_type", 0);
        if (2 == operaType) {
            this.selectedUrl = getIntent().getStringExtra("n_url");
        } else if (3 == operaType) {
            this.selectedUrl = getIntent().getStringExtra("e_url");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        //添加语音
        if (100 == requestCode) {
            // Reloads after a clip was added through request 100; other request codes are ignored.
            recyclerList.setRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
