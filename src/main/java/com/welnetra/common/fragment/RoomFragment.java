/*
 * Shows the rooms of the default home in a 2-column grid with 9dp spacing. Unless the home is
 * shared, an extra add-room entry is appended. requestRooms queries the home group, and the
 * response is routed through dispatchResult into handleRooms. The adapter data is replaced only
 * while isFirstLoad is true, and the flag is then cleared. Reloads are triggered by initData, by a
 * successful room creation and by any data event except a network failure. onResume only re-arms
 * the flag.
 */
package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.base.ViewFinder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomsAdapter;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.RoomActivity;
import com.welnetra.common.ui.activity.RoomEditActivity;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.universallist.view.GridSpacingItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoomFragment extends BaseFragment {

    private RecyclerView roomList;
    private RoomsAdapter roomAdapter;
    private View footView;

    /**
     * Set to true before each reload so that the next successful response replaces the grid. It is
     * set back to false after that response.
     */
    protected boolean isFirstLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    protected void initView() {

    }

    private void initRoomList() {

        roomList = (RecyclerView) viewHelper.getView(R.id.recycle_view);

        roomList.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dpToPx(getActivity(),
                9f), true));
        roomList.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        roomAdapter = new RoomsAdapter(getActivity());
        roomAdapter.setItemListener(new RoomsAdapter.OnRoomClickListener() {
            @Override
            public void onAddClick() {
                Intent createRoomIntent = new Intent(getActivity(), RoomEditActivity.class);
                createRoomIntent.putExtra("ACTION_TYPE", 0);
                createRoomIntent.putExtra("is_home", false);
                // The stored default_home_id must parse as an integer, or Integer.valueOf throws.
                // Request code 0x01 matches case 1 in onActivityResult.
                createRoomIntent.putExtra("home_id", Integer.valueOf(AccountManager.getInstance().getSetting("default_home_id")));
                startActivityForResult(createRoomIntent, 0x01);
            }

            @Override
            public void onRoomClick(View view, Map<String, Object> room, int position) {

                if (room == null) {
                    showToast("点击项目的数据为null");
                    Logger.log("RoomFragment initRv: item = null");
                    return;
                }

                Intent intent = new Intent(getActivity(), RoomActivity.class);
                // The room map is passed as a Serializable extra, so its runtime type must
                // implement Serializable or the cast throws.
                intent.putExtra("ITEM", (Serializable) room);
                startActivity(intent);

            }
        });
        roomList.setAdapter(roomAdapter);

        footView = ViewFinder.create(getActivity(), R.layout.room_rv_footview).getRootView();
    }

    @Override
    protected void initData() {
        initRoomList();
        requestRooms(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that the launched activity reported as OK are handled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // This is the request code used by onAddClick, so a successfully created room triggers
            // a reload.
            case 1:
                isFirstLoad = true;
                requestRooms(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstLoad = true;
    }

    @Override
    public void onDateReturn(ApiResponse rsp) {
        super.onDateReturn(rsp);
        if (null == rsp) return;

        // 网络改变
        if ("NetWorkStateSucc".equals(rsp.getTaskId())) {
            // Network-restored events are throttled by isFastClick, network-failure events only
            // dismiss loading, and every other task id reloads the rooms.
            if (TimeUtil.isFastClick()) {
                return;
            }
            isFirstLoad = true;
            requestRooms(null);
        } else if ("NetWorkStateFail".equals(rsp.getTaskId())) {
            dismissLoading();
        } else {
            isFirstLoad = true;
            requestRooms(null);
        }
    }

    /**
     * layout is null for programmatic reloads, and handleRooms finishes the refresh only when a
     * layout is given.
     */
    protected void requestRooms(final RefreshLayout layout) {
        String homeId =AccountManager.getInstance().getSetting("default_home_id");
        ControlApi.getInstance().queryHomeGroup("RoomFragment", homeId, response -> onRoomsResponse(layout, response));

    }

    private void onRoomsResponse(RefreshLayout layout, ApiResponse rsp) {
        ControlApi.getInstance().dispatchResult(rsp, code -> handleRooms(layout, rsp, code));
    }

    private void handleRooms(RefreshLayout refreshLayout, ApiResponse rsp, ResultCode code) {
        // The refresh indicator is stopped before the result code is checked, so it also stops on
        // failure.
        if (null != refreshLayout) refreshLayout.finishRefresh();

        if (code == ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> rooms = MapUtils.getList(rsp.getResultMap(), "data");

            // For homes that are not shared, a marker map with addRoom set to "true" is appended
            // as the last item of the list passed to the adapter.
            if (!AccountManager.getInstance().isShareHome()) {
                Map<String, Object> map = new HashMap<>();
                map.put("addRoom", "true");
                rooms.add(map);
            }

            // A response is applied only while the flag is set. Because the flag is then cleared,
            // a second response that arrives before another trigger sets it again is dropped.
            if (isFirstLoad) roomAdapter.replaceData(rooms);
            isFirstLoad = false;
        } else {
            showToast(code.getMessage());
        }
    }

}
