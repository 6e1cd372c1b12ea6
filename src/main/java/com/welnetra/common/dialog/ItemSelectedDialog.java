/*
 * Shows a centered dialog listing voice entries, loaded through a pull-to-refresh list widget from
 * the petMusicUrl endpoint. On a successful load, a locally built entry with a selected flag is
 * inserted at the top before the data reaches the adapter. Tapping an entry stores its play_url as
 * the key and its name as the value. Both buttons only dismiss, so callers read getSelectedKey and
 * getSelectedValue afterwards. setSize must be called before the first show for a custom size to
 * take effect.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedVoiceAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemSelectedDialog extends Dialog implements View.OnClickListener, PetFeedVoiceAdapter.OnVoiceItemListener {

    private int height;
    private Context context;
    protected PetFeedVoiceAdapter adapter;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listParams;
    private int width;
    private String selectedValue;
    private String selectedKey;

    public ItemSelectedDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.isCustomData(true);
        recyclerView.setISFirstDeal(false);
        adapter = new PetFeedVoiceAdapter(context, 0);
        adapter.setListener(this);
        listParams = new ListConfig();
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setUrl(ControlApi.getInstance().petMusicUrl);
        listParams.setParams(ControlApi.getInstance().newParams());
        listParams.setDataKey("data");
        listParams.setTag("ItemSelectedDialog");
        listParams.setAutoLoad(false);
        listParams.setPageKey("page");
        // Every load result passes through onVoiceListLoaded, which gets the result code from
        // dispatchResult.
        listParams.setResultListener(this::onVoiceListLoaded);
        recyclerView.loadData(listParams, adapter);
    }

    private void onVoiceListLoaded(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> addNoneOption(apiResponse, resultCode));
    }
    /**
     * Runs only when the result code is SUCCESS. The local entry is put at index 0, so it is
     * always the first row, ahead of the server data.
     */
    private void addNoneOption(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> data = MapUtils.getList(apiResponse.getResultMap(), "data");
            Map<String, Object> item = new HashMap<>();
            item.put("name", context.getString(R.string.pet_feed_no_tips_voice));
            item.put("play_url", "");
            item.put("selected", 1);
            data.add(0, item);
            adapter.setData(data);
        }
    }

    public String getSelectedKey() {
        return this.selectedKey;
    }

    public String getSelectedValue() {
        return this.selectedValue;
    }

    /**
     * These values are read only in onCreate, so they must be set before the dialog is first
     * shown. A value of 0 keeps the default for that side.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onVoiceItemSelected(Map<String, Object> item, int position) {
        selectedKey = (String) item.get("play_url");
        selectedValue = (String) item.get("name");
    }

    /**
     * Done and cancel behave the same. The stored key and value keep the last tapped entry either
     * way.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_selected);
        initRecyclerView();
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        if(width != 0){
            lp.width = width;
        }else{
            // The default width is the screen width less 28dp, which leaves a margin of about 14dp
            // on each side.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 28.0F);
        }
        if(height != 0){
            lp.height = height;
        }else{
            // The default height is half the screen height, truncated: 2001 px gives 1000.
            lp.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(lp);
    }
}
