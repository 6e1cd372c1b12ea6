/*
 * An Android screen that lists the messages stored for one device, which arrives as a serialized
 * CameraInfo in the "intent_string" extra. initParams reads that device, initView picks the
 * nav-bar title by device type and builds a popup for choosing a message kind, and each onResume
 * builds a fresh ListConfig so the pull-to-refresh list reloads from the server. onVoiceListLoaded
 * turns the response into PlayTask objects kept in voiceMessages. Item clicks and popup choices
 * both open AddVoiceMessageActivity with the device plus either the chosen task or a kind code. A
 * keep-alive started in initData is stopped in onDestroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceMessageAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.PlayTask;
import com.welnetra.common.control.ControlApi;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 语音消息列表界面
 */
public class VoiceMessageActivity extends BaseActivity implements VoiceMessageAdapter.OnVoiceItemClickListener {
    private CommonNavBar navBar;
    private String className = VoiceMessageActivity.class.getName();
    private CameraInfo deviceInfo;
    private String cameraId;
    private PopupWindow popupWindow;
    private UniversalRVWithPullToRefresh recyclerList;
    /**
     * Parsed tasks that onItemClick indexes by adapter position; replaced on each load.
     */
    private ArrayList<PlayTask> voiceMessages;
    private VoiceMessageAdapter adapter;
    /**
     * Per-entry maps from the new-proxy response, handed to the adapter as its rows.
     */
    private ArrayList<Map<String, Object>> rawMessages;
    /**
     * Kind code sent as "intent_int": 0 text, 1 voice, 2 video, as set in onClick.
     */
    private int messageType = 0;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);

        // The doorbell check is nested, so a door lock that is also a doorbell ends up with the
        // doorbell title, overwriting the call just made.
        if (DeviceType.isDoorLock(deviceInfo.getDeviceType())) {// 当前设备为门锁
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,
                    getString(R.string.message_door_lock));
            if (DeviceType.isDoorbell(deviceInfo.getDeviceType()))
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,
                        getString(R.string.message_door_bell));
        } else if (DeviceType.OneKey == deviceInfo.getDeviceType()) {
            navBar.setWhiteIcon(
                    R.drawable.select_btn_nav_back,
                    R.drawable.home_title_right_btn,
                    getString(R.string.message_interaction)
            );
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn,
                    getString(R.string.message_voice));
        }

        navBar.setOnNavBarClick(navBarPosition -> {
            onNavBarClick(navBarPosition);
        });
        recyclerList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        initPopupWindow();
    }

    private void initPopupWindow() {
        View popup_view = LayoutInflater.from(this).inflate(R.layout.popup_select_message_way_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popup_view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // I10M-series and OneKey devices reveal the video option and its divider; I9MAX hides the
        // text option and its divider; other types keep the layout's default visibility.
        if (DeviceType.isI10MSeries(deviceInfo.getDeviceType()) || DeviceType.OneKey == deviceInfo.getDeviceType()) {
            popup_view.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
            popup_view.findViewById(R.id.tv_video).setVisibility(View.VISIBLE);
            popup_view.findViewById(R.id.tv_video).setOnClickListener(this);
        } else if (DeviceType.isI9MAX(deviceInfo.getDeviceType())) {
            popup_view.findViewById(R.id.line_1).setVisibility(View.GONE);
            popup_view.findViewById(R.id.tv_text).setVisibility(View.GONE);
        }
        popup_view.findViewById(R.id.tv_voice).setOnClickListener(this);
        popup_view.findViewById(R.id.tv_text).setOnClickListener(this);
        // Undoes the dimming applied before the popup is shown in onNavBarClick, however the popup
        // closes.
        popupWindow.setOnDismissListener(() -> {
            onPopupDismiss();
        });
    }

    private void onPopupDismiss() {
        setWindowAlpha(1.0f);
    }


    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Non-doorbell I9MAX devices skip the popup and go straight to the add screen with
            // kind 1, the voice code onClick also uses; isFastClick drops repeated taps so the
            // screen is not opened twice.
            if (DeviceType.isI9MAX(deviceInfo.getDeviceType()) && !DeviceType.isDoorbell(deviceInfo.getDeviceType())) {
                if (TimeUtil.isFastClick())
                    return;
                Intent intent = new Intent(this, AddVoiceMessageActivity.class);
                intent.putExtra("intent_string", deviceInfo);
                intent.putExtra("intent_int", 1);
                startActivity(intent);
            } else {
                if (popupWindow != null) {
                    setWindowAlpha(0.5f);
                    popupWindow.showAtLocation((View) viewHelper.getView(R.id.root_view), Gravity.CENTER, 0, 0);
                }
            }
        }
    }

    private void onVoiceListLoaded(ApiResponse response) {
        dismissLoading();
        // On the new proxy, "data" is a map whose values are the entries; they become rows in the
        // map's key iteration order. An empty map returns before the adapter gets any data.
        if (DeviceType.usNewProxy(deviceInfo.getDeviceType())) {
            rawMessages = new ArrayList<>();
            Map newResultMap = MapUtils.getMap(response.getResultMap(), "data");
            if (newResultMap.isEmpty()) return;
            Set keys = newResultMap.keySet();
            Iterator<String> keysIter = keys.iterator();
            while (keysIter.hasNext()) {
                String key = keysIter.next();
                rawMessages.add((Map<String, Object>) newResultMap.get(key));
            }

            recyclerList.setAdapter();
            adapter.setData(rawMessages);

            voiceMessages = new ArrayList<>();
            for (Map<String, Object> map : rawMessages) {
                PlayTask playTask = MapUtils.toBean(map, PlayTask.class);
                playTask.setReplay(String.valueOf(map.get("replay")));
                String scheduleString = MapUtils.getString(map, "fixed_date");
                // Entries without a fixed date are kept exactly as mapped.
                if (scheduleString.isEmpty()) {
                    voiceMessages.add(playTask);
                    continue;
                }
                // fixed_date is compact yyyyMMdd; a dash at index 4 gives yyyy-MMdd, and because
                // that shifts the rest by one, the second dash goes at index 7, giving yyyy-MM-dd
                // for parsing.
                StringBuilder builder = new StringBuilder(scheduleString);
                builder.insert(4, "-");
                builder.insert(7, "-");
                playTask.setType(2);
                // user_num is cast to String and parsed, so a non-string or non-numeric value
                // throws here.
                playTask.setLockUserId(Integer.valueOf((String) map.get("user_num")));
                playTask.setsDate(String.valueOf(DateUtils.parseDateToSeconds(builder.toString(), "yyyy-MM-dd")));
                playTask.setWakeTime(builder.toString());
                voiceMessages.add(playTask);
            }
        } else {
            // The old proxy returns a plain list, mapped straight to PlayTask; rawMessages is not
            // touched on this path.
            voiceMessages = MapUtils.getList(response.getResultMap(), "data", PlayTask.class);
        }
    }

    private void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    public void onItemClick(Map<String, Object> map, int position) {
        // Ignores clicks until a load has produced tasks; the position is used directly as an
        // index into voiceMessages.
        if (voiceMessages == null || voiceMessages.size() == 0) return;
        Intent intent = new Intent(this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", deviceInfo);
        intent.putExtra("VOICE_ITEM_DATA", voiceMessages.get(position));
        startActivity(intent);
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        // With no device extra, cameraId falls back to an empty string.
        cameraId = (deviceInfo == null) ? "" : deviceInfo.getCameraId();
    }

    @Override
    protected void initData() {
        // Paired with stopKeepAlive in onDestroy.
        startKeepAlive(deviceInfo.getDeviceType(), cameraId);
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_OK, the same result as the nav-bar back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // An unrecognised view id leaves messageType at its previous value.
        if (viewId == R.id.tv_text) {
            messageType = 0;
        } else if (viewId == R.id.tv_voice) {
            messageType = 1;
        } else if (viewId == R.id.tv_video) {
            messageType = 2;
        }

        Intent intent = new Intent(VoiceMessageActivity.this, AddVoiceMessageActivity.class);
        intent.putExtra("intent_string", deviceInfo);
        intent.putExtra("intent_int", messageType);
        startActivity(intent);
        // Dismissing also fires the dismiss listener, which restores full window alpha.
        popupWindow.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopKeepAlive();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the add screen rebuilds the adapter and reloads
        // the list; the loading indicator is dismissed in onVoiceListLoaded.
        super.onResume();
        showLoading();
        ListConfig listConfig = new ListConfig();
        if (DeviceType.isDoorLock(deviceInfo.getDeviceType())) {
            // Door locks of type B1 get no empty type set and keep ListConfig's default.
            if (deviceInfo.getDeviceType() != DeviceType.B1) {
                listConfig.setEmptyType(EmptyLayout.EmptyType.LOCK_NO_VOICE_DATA);
            }
        } else {
            listConfig.setEmptyType(EmptyLayout.EmptyType.NO_VOICE_DATA);
        }
        listConfig.setUrl(DeviceType.usNewProxy(deviceInfo.getDeviceType()) ? ControlApi.getInstance().voiceListNewProxyUrl : ControlApi.getInstance().voiceListUrl);
        // New-proxy devices send only the camera id. Others also send a type code: 2 for I9MAX or
        // I10M series, otherwise 1 for OD and 0 for the rest; for example, an OD device fails
        // neither series check, so it sends 1.
        listConfig.setParams(DeviceType.usNewProxy(deviceInfo.getDeviceType()) ? ControlApi.getInstance().buildDeviceParams(deviceInfo.getCameraId()) :
                        ControlApi.getInstance().buildDeviceTypeIdParams(cameraId,
                                (!DeviceType.isI9MAX(deviceInfo.getDeviceType()) && !DeviceType.isI10MSeries(deviceInfo.getDeviceType())) ?
                                        (DeviceType.OD == deviceInfo.getDeviceType() ? 1 : 0) : 2
                        ));
        listConfig.setDataKey("data");
        adapter = new VoiceMessageAdapter(this, deviceInfo.getCameraId(), deviceInfo.getDeviceType());
        adapter.setOnItemClickListener(this);
        listConfig.setTag(className);
        listConfig.setPageKey("page");
        listConfig.setResultListener(response -> {
                    onVoiceListLoaded(response);
                });
        if (DeviceType.usNewProxy(deviceInfo.getDeviceType())) {
            // Only on the new-proxy path, where onVoiceListLoaded itself gives the adapter its row
            // data.
            recyclerList.setISFirstDeal(false);
        }
        recyclerList.loadData(listConfig, adapter);
    }
}
