/*
 * Shows the available room icons in a four-column grid and returns the tapped one to its caller.
 * Loading starts in initData with a spinner, and queryGroupPics delivers the list, which replaces
 * the adapter data on success or shows a toast on failure. Tapping an icon sets RESULT_OK with its
 * pic under icon_url and closes the screen; RoomEditActivity reads that extra for request code 1.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomIconAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Map;

public class RoomIconActivity extends BaseActivity {

    private CommonNavBar navBar;
    private RecyclerView recyclerView;
    private RoomIconAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_icon;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The right text is empty, so there is no action button. The only ways out are picking an
        // icon or going back.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.icon));
        navBar.setOnNavBarClick(this::onNavBarClick);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new RoomIconAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this::onIconSelected);
    }

    @Override
    protected void initData() {
        showLoading();
        loadIcons();
    }

    @Override
    public void onClick(View v) {

    }

    private void loadIcons() {
        ControlApi.getInstance().queryGroupPics("RoomIconActivity", this::onIconListResult);
    }

    /**
     * The caller reads this extra as icon_url. Each row must hold its URL as a String under pic,
     * or the cast throws.
     */
    private void onIconSelected(View view, Map<String, Object> map, int position) {
        Intent date = new Intent();
        date.putExtra("icon_url", (String) map.get("pic"));
        setResult(RESULT_OK, date);
        finish();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Leaving through back sets no result, so the caller's RESULT_OK check keeps the old
            // icon.
            finish();
        }
    }

    private void onIconListResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onIconListLoaded(response, code);
        });
    }

    private void onIconListLoaded(ApiResponse response, ResultCode code) {
        // Hides the spinner from initData on both outcomes.
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            adapter.setNewData(list);
        } else {
            showToast(code.getMessage());
        }
    }
}
