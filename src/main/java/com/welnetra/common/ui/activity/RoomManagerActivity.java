/*
 * Lists either the rooms of one home or the user's homes, depending on the opera_type extra, and
 * lets the user add, edit and drag-reorder them. The list loads through
 * UniversalRVWithPullToRefresh with a URL and parameters chosen by that mode. The add button and
 * item taps open RoomEditActivity (request 1) or AddHomeActivity and HomeEditActivity (request 2),
 * and a RESULT_OK from any of them refreshes the list. When a drag ends, the adapter's current
 * order is sent to the server as a list of ids.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomManageAdapter;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.DragCallback;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 房间管理
 */
public class RoomManagerActivity extends BaseActivity implements DragCallback.DragListener {

    private UniversalRVWithPullToRefresh recyclerView;
    private RoomManageAdapter adapter;
    private CommonNavBar navBar;
    private ListConfig listConfig;
    private DragCallback dragHelper;
    private int operaType = 0; // 房间管理: 0   家庭管理: 1

    private int homeId;// 家庭信息
    /**
     * Passed on to RoomEditActivity, where it selects the home-wide device list.
     */
    private boolean isHome = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_manager;
    }

    @Override
    protected void initView() {
        this.operaType = getIntent().getIntExtra("opera_type", 0);
        this.isHome = getIntent().getBooleanExtra("is_home", false);
        this.homeId = getIntent().getIntExtra("home_id", 0);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_btn_add_b_n, getString(operaType == 0 ? R.string.room_manager : R.string.home_manage));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setText(R.id.tv_opera_tips, getString(operaType == 0 ? R.string.mine_room : R.string.mine_home));
    }

    @Override
    protected void initData() {
        if (homeId == 0) {
            // Uses the same fallback as RoomEditActivity: the default_home_id setting must parse
            // as an integer.
            homeId = Integer.valueOf(AccountManager.getInstance().getSetting("default_home_id"));
        }

        initList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same refresh. Cancelled child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (1 == requestCode) {
            //添加房间/编辑房间，返回刷新列表
            recyclerView.setRefresh();
        } else if (2 == requestCode) {
            //添加家庭/编辑家庭，返回刷新列表
            recyclerView.setRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back also reports RESULT_OK, matching the nav bar back button, so the caller
        // can refresh.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 处理导航键点击事件
     *
     * @param position
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores rapid repeat taps so that only one add screen opens.
            if (TimeUtil.isFastClick()) return;
            if (operaType == 0) {
                Intent intent = new Intent(this, RoomEditActivity.class);
                intent.putExtra("ACTION_TYPE", 0);//添加房间
                intent.putExtra("is_home", isHome);
                intent.putExtra("home_id", homeId);
                startActivityForResult(intent, 1);
            } else {
                startActivityForResult(new Intent(this, AddHomeActivity.class), 2);
            }
        }
    }

    private void initList() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        dragHelper = new DragCallback();
        dragHelper.setDragListener(this);
        // Attaches dragging to the inner RecyclerView. DragCallback reports the end of a drag
        // through onDragEnded.
        new ItemTouchHelper(dragHelper).attachToRecyclerView(recyclerView.getRecyclerView());

        listConfig = new ListConfig();
        listConfig.setUrl(operaType == 0 ? ControlApi.getInstance().deviceRootUrl : ControlApi.getInstance().homeUrl);
        // Room mode asks for the groups of home homeId, with "1" as the first argument. Home mode
        // sends only the default parameters.
        listConfig.setParams(operaType == 0 ? ControlApi.getInstance().buildGroupParams("1", String.valueOf(homeId)) : ControlApi.getInstance().newParams());
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setDataKey("data");
        listConfig.setTag("RoomManagerActivity");
        // Loading is started explicitly after the spinner is shown, not automatically.
        listConfig.setAutoLoad(false);
        listConfig.setPageKey("page");
        adapter = new RoomManageAdapter(this, operaType);
        listConfig.setResultListener(this::onListLoaded);
        showLoading();
        recyclerView.loadData(listConfig, adapter);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onListLoaded(ApiResponse response) {
        dismissLoading();
        // onListStatus only reports failures; it does not touch the adapter.
        ControlApi.getInstance().dispatchResult(response, this::onListStatus);
    }

    /**
     * 点击事件分为 编辑房间/编辑家庭
     */
    private void onItemClick(View view, Map item, int position) {
        if (operaType == 0) {
            Intent intent = new Intent(this, RoomEditActivity.class);
            intent.putExtra("ACTION_TYPE", 1);//编辑房间
            intent.putExtra("home_id", homeId);
            intent.putExtra("is_home", isHome);
            // Passes the whole row map, so it must be Serializable at runtime. RoomEditActivity
            // reads group_id, group_name, group_device_cnt and pic from it.
            intent.putExtra("ITEM", (Serializable) item);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, HomeEditActivity.class);
            intent.putExtra("ITEM", (Serializable) item);
            // Passes how many home rows are currently listed.
            intent.putExtra("home_num", adapter.getData().size());
            startActivityForResult(intent, 2);
        }
    }

    private void onListStatus(ResultCode code) {
        if (code != ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

    @Override
    public void onItemSwiped() {

    }

    @Override
    public void onDragEnded() {
        // Each drag end sends the complete current order, not just the moved item. An operaType
        // other than 0 or 1 saves nothing.
        if (operaType == 0) {
            saveRoomOrder();
        } else if ((1 == operaType)) {
            saveHomeOrder();
        }
    }

    public void saveRoomOrder() {
        // Collects group ids in adapter order. For example, rows with group_id 4, 2 and 9 after a
        // drag give ["4", "2", "9"]. An empty list is still sent.
        List<String> groupList = new ArrayList<>();
        List<Map<String, Object>> list = adapter.getData();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                groupList.add(String.valueOf(list.get(i).get("group_id")));
            }
        }
        showLoading();
        ControlApi.getInstance().updateGroupOrder("RoomManagerActivity", groupList, this::onSaveOrderResult);
    }

    private void onSaveOrderResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSaveOrderStatus);
    }

    private void onSaveOrderStatus(ResultCode code) {
        // Hides the spinner shown by the save call. On failure the rearranged order stays on
        // screen and is not reverted.
        dismissLoading();
        if (code != ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

    public void saveHomeOrder() {
        // Works like saveRoomOrder, but home rows are identified by id instead of group_id.
        List<String> homeIds = new ArrayList<>();
        List<Map<String, Object>> list = adapter.getData();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                homeIds.add(String.valueOf(list.get(i).get("id")));
            }
        }
        showLoading();
        ControlApi.getInstance().updateHomeOrder("RoomManagerActivity", homeIds, this::onSaveHomeOrderResult);
    }

    private void onSaveHomeOrderResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSaveHomeOrderStatus);
    }

    private void onSaveHomeOrderStatus(ResultCode code) {
        dismissLoading();
        if (code != ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }
}
