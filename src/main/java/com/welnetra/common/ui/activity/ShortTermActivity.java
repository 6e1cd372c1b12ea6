/*
 * Shows the list of short-term users for the device passed in the "intent_string" extra, and opens
 * screens to add or edit users and to record messages. initParams reads the device, which
 * initView, initData and onResume all use. The list is reloaded on every onResume, and
 * onListLoaded copies the loaded rows into dataList, which row clicks index into. A popup chooses
 * the message type and dims the window while open. A keep-alive for the device starts in initData
 * and stops in onDestroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ShortTermUserAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ShortTermActivity extends BaseActivity implements ItemClickListener {

    /**
     * Request tag given to the list loader, so its requests can be told apart.
     */
    private String requestTag = ShortTermActivity.class.getName();
    /**
     * Last chosen message type: 0 text, 1 voice, 2 video; an unmatched click keeps the previous
     * value.
     */
    private int messageType = 0;
    private CommonNavBar navBar;
    private PopupWindow popupWindow;
    private UniversalRVWithPullToRefresh recycleView;
    private CameraInfo device;
    private String cameraId;
    private ShortTermUserAdapter adapter;
    /**
     * Snapshot of the adapter's data after each load; null until the first load finishes.
     */
    private ArrayList<Map<String, Object>> dataList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_short_term;
    }

    @Override
    protected void initData() {
        startKeepAlive(device.getDeviceType(), cameraId);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        // Only door locks get the white icons and the management title; other devices keep the
        // layout's nav bar.
        if (DeviceType.isDoorLock(device.getDeviceType()))
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_add_device, getString(R.string.short_term_anagement));
        navBar.setOnNavBarClick(navBarPosition -> onNavBarClick(navBarPosition));
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycleView);
        initPopupWindow();
    }

    private void initPopupWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_select_message_way_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popView);
        //设置宽高
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置触摸外面时消失
        popupWindow.setOutsideTouchable(true);
        //设置可以聚焦
        popupWindow.setFocusable(true);
        // I10M-series and OneKey devices add a video option with its divider, and I9MAX hides the
        // text option and its divider; other devices show the layout as it is.
        if (DeviceType.isI10MSeries(device.getDeviceType()) || DeviceType.OneKey == device.getDeviceType()) {
            popView.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.tv_video).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.tv_video).setOnClickListener(this);
        } else if (DeviceType.isI9MAX(device.getDeviceType())) {
            popView.findViewById(R.id.line_1).setVisibility(View.GONE);
            popView.findViewById(R.id.tv_text).setVisibility(View.GONE);
        }
        popView.findViewById(R.id.tv_voice).setOnClickListener(this);
        popView.findViewById(R.id.tv_text).setOnClickListener(this);
        // Dismissal, whether by an option click or a touch outside, restores full window opacity
        // after the dimming in onItemClick.
        popupWindow.setOnDismissListener(() -> onPopupDismiss());
    }


    private void onPopupDismiss() {
        setWindowAlpha(1f);
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        // Falls back to an empty id when no device was passed.
        cameraId = device == null ? "" : device.getCameraId();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller, the same as the left nav button does.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores clicks until a load has filled dataList, because position indexes into it below.
        if (null == dataList || dataList.size() == 0)
            return;
        if (view.getId() == R.id.short_user) {
            Intent intent = new Intent(this, AddShortTermActivity.class);
            intent.putExtra("intent_string", device);
            // The row's map is passed to the edit screen under "ITEM_DATA", so the map must be
            // Serializable for the cast to hold.
            intent.putExtra("ITEM_DATA", (Serializable) dataList.get(position));
            startActivity(intent);
        } else if (view.getId() == R.id.add_voice) {
            if (popupWindow != null) {
                // Dims the window to half opacity behind the popup; onPopupDismiss sets it back to
                // 1.
                setWindowAlpha(0.5f);
                popupWindow.showAtLocation((View) viewHelper.getView(R.id.recycleView), Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Drops rapid repeat taps so the add screen is not opened twice.
            if (TimeUtil.isFastClick())
                return;
            Intent intent = new Intent(this, AddShortTermActivity.class);
            intent.putExtra("intent_string", device);
            // intent_int 1 opens the add screen without item data, unlike the row click.
            intent.putExtra("intent_int", 1);
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add or edit screens rebuilds the adapter and
        // reloads the list; onListLoaded hides the loader.
        showLoading();
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD_DATA);
        listConfig.setUrl(ControlApi.getInstance().shortTermUserUrl);
        // Queries by child device id when one is set and by camera id otherwise; for example, an
        // empty child id with camera id "A1" sends "A1".
        listConfig.setParams(ControlApi.getInstance().buildLockUserCategoryParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), "", "2"));
        listConfig.setDataKey("data");
        adapter = new ShortTermUserAdapter(this, device);
        adapter.setItemClickListener(this);
        listConfig.setTag(requestTag);
        listConfig.setPageKey("page");
        listConfig.setResultListener(apiResponse -> onListLoaded(apiResponse));
        recycleView.setISFirstDeal(false);
        recycleView.loadData(listConfig, adapter);
    }

    private void onListLoaded(ApiResponse apiResponse) {
        dismissLoading();
        // Takes the adapter's current rows so that onItemClick can map a position to its data.
        dataList = adapter.getData();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_text) {
            messageType = 0;
        } else if (view.getId() == R.id.tv_voice) {
            messageType = 1;
        } else if (view.getId() == R.id.tv_video) {
            messageType = 2;
        }
        // Every click reaching here opens the message screen with messageType, then closes the
        // popup.
        Intent intent = new Intent(this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", device);
        intent.putExtra("intent_int", messageType);
        startActivity(intent);
        popupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Applies to the whole activity window: 1 is opaque and 0.5 is half transparent.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startKeepAlive in initData.
        stopKeepAlive();
    }
}
