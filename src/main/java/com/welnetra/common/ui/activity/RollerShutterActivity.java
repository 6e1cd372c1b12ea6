/*
 * Shows and controls a roller shutter sub-device: it sends motor direction and open-percentage
 * commands through ControlApi and mirrors the reported open percentage in a label, an image offset
 * and a vertical seek bar. State is queried on every resume through refreshState, and pushed
 * changes arrive through a NotifyService listener registered in initData and removed in onDestroy.
 * Query and command replies both pass through dispatchResult before their handlers dismiss the
 * loading indicator. The fields progress, lastOpenPct and usePermission are shared by slider
 * callbacks, server replies and the settings screen result.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.Vertical_SeekBar;

import java.util.Map;

import org.json.JSONException;

/**
 * 卷帘
 */
public class RollerShutterActivity extends BaseActivity implements NavView.NavCheckListener, Vertical_SeekBar.OnSlideChangeListener {

    private CommonNavBar navBar;
    private NavView navView;
    private TextView tv_progress;
    private ImageView iv_curtains;
    /**
     * Pixel height of the curtains_updown drawable, set in initView; it is the range the curtain
     * image slides over for 0 to 100 percent.
     */
    private int mHeight;
    private Vertical_SeekBar vertical_seekBar;
    private CameraInfo cameraInfo;
    private Map<String, Object> deviceItem;
    /**
     * Last slider value from onSlideProgress, later sent by sendOpenPct.
     */
    private int progress;
    private int usePermission;
    /**
     * Last open_pct taken from a query reply or a push message.
     */
    private int lastOpenPct;
    /**
     * Held in a field so the same listener instance can be unregistered in onDestroy.
     */
    private final NotifyService.MessageListener messageListener = msg -> handleDeviceMessage(msg);


    @Override
    protected void initView() {
        // Both extras are read without null checks, so the launching screen must pass
        // "intent_bean" and "DEVICE_ITEM", with "device_name" in the map used as the bar title.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        navBar = viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get an empty right icon, so there is no visible settings entry for them.
        if (cameraInfo.getIsShare()) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"", (String) deviceItem.get("device_name"));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, (String) deviceItem.get("device_name"));
        }
        navBar.setOnNavBarClick(navBarPosition -> onNavBarClick(navBarPosition));
        navView = viewHelper.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
        tv_progress = viewHelper.getView(R.id.tv_progress);
        iv_curtains = viewHelper.getView(R.id.iv_curtains_updown);
        // outHeight gives the decoded pixel height of the drawable, which later scales percentages
        // into image offsets.
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), R.drawable.curtains_updown, options);
        mHeight = options.outHeight;
        vertical_seekBar = viewHelper.getView(R.id.Vertical_SeekBar);
        // The slider starts at 100 until a refreshState reply or a push message sets the real
        // value.
        vertical_seekBar.setProgress(100);
        vertical_seekBar.setOnSlideChangeListener(this);
    }

    /**
     * 导航栏点击
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // isFastClick stops repeated taps from opening settings twice.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            // Request code 100 is matched in onActivityResult to read back the updated
            // USE_PERMISSION_INDEX.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void initData() {
        BaseContext.instance.registerCallback(messageListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roller_shutter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave usePermission unchanged, and data is read only after RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 100) {
            usePermission = data.getIntExtra("USE_PERMISSION_INDEX", 0);
        }
    }

    @Override
    public void onClick(View v) {


    }


    @Override
    public void onItemCheckChanged(int index, boolean isOpen) {
        // Indexes 0 to 2 send the up, stop and down motor commands, and index 3 opens
        // TimingActivity; isOpen is not used.
        if (index == 0) {
            sendControl(index, "motor_direction", "up");
        } else if (1 == index) {
            sendControl(index, "motor_direction", "stop");
        } else if (2 == index) {
            sendControl(index, "motor_direction", "down");
        } else if (3 == index) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);


        }
    }

    public void refreshState() {
        showLoading();
        // Asks only for motor_reverse and open_pct of this sub-device; the reply goes to
        // onQueryResponse and then onStateResponse.
        String requestBody = ControlCommands.buildOptionalSubdevGdc(cameraInfo.getChildDeviceId(), new String[]{"motor_reverse", "open_pct"});
        ControlApi.getInstance().getDeviceStatus("RollerShutterActivity", cameraInfo.getCameraId(), requestBody, this::onQueryResponse);
    }

    @Override
    public void onSlideStop(Vertical_SeekBar view, int progress) {
        // The command is posted 200 ms later on tv_progress's message queue and sends the progress
        // field as it is at that moment, not the callback argument.
        tv_progress.postDelayed(() -> {
            sendOpenPct();
        }, 200);
    }

    private void sendOpenPct() {
        sendControl(0, "open_pct", String.valueOf(progress));
    }

    public void sendControl(int index, String key, String value) {
        showLoading();
        // open_pct is sent as a number and other keys as text, so "45" becomes integer 45 while
        // "up" stays a string; a non-numeric open_pct would throw NumberFormatException here.
        Object controlValue = "open_pct".equals(key) ? Integer.parseInt(value) : value;
        String requestBody = ControlCommands.buildFromPairs(new String[]{"subdev_id", key},
                cameraInfo.getChildDeviceId(), controlValue);
        ControlApi.getInstance().sendData("RollerShutterActivity", cameraInfo.getCameraId(), requestBody, response -> {
            handleSendResult(index, value, response);
        });


    }

    private void onControlResult(int index, String value, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // On success the nav item at index is checked only when value is "1", otherwise
            // unchecked.
            navView.setCheck(index, "1".equals(value));
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void onQueryResponse(ApiResponse response) {
        // dispatchResult turns the raw reply into a ResultCode; the response is passed on as well
        // so onStateResponse can read its result map.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onStateResponse(response, resultCode));

    }

    private void onStateResponse(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            String mReverse = MapUtils.getString(response.getResultMap(), "motor_reverse");
            if (!StringUtils.isEmpty(mReverse)) {
                // The motor_reverse value is stored as usePermission, which is later handed to the
                // settings screen.
                usePermission = Integer.parseInt(mReverse);
            }
            String open_pct = MapUtils.getString(response.getResultMap(), "open_pct");
            if (!TextUtils.isEmpty(open_pct)) {
                lastOpenPct = Integer.parseInt(open_pct);
                // The label shows 100 minus open_pct, so open_pct 30 displays 70%, while
                // onSlideProgress shows the raw slider value.
                viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, String.valueOf(100 - Integer.parseInt(open_pct)))+"%"); //进度
                // mHeight / 100 is integer division done before the multiply: mHeight 450 and
                // open_pct 30 give 4 * 30 = 120, moving the image up 120 px.
                iv_curtains.setTranslationY(-Integer.parseInt(open_pct) * (mHeight / 100));
                vertical_seekBar.setProgress(Integer.valueOf(open_pct));
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void handleSendResult(int index, String value, ApiResponse response) {
        // index and value are captured so onControlResult can update the matching nav item.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onControlResult(index, value, resultCode));

    }

    private void handleDeviceMessage(String msg) {
        Logger.log("RollerShutterActivity", "msg: " + msg);
        try {
            Map map = JsonUtil.toMap(msg);
            Object dataType = map.get("type");
            // Only G_DEVICECHANGE messages are handled; every other type is ignored.
            if ("G_DEVICECHANGE".equals(dataType)) {
                Map mapData = (Map) map.get("data");
                // A missing or empty data payload ends handling with no UI change.
                if (mapData == null || mapData.isEmpty()) return;
                // 只处理当前子设备的变更消息
                if (!cameraInfo.getChildDeviceId().equals(mapData.get("subdev_id")))
                    return;
                applyOpenPct(mapData);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the view keeps its previous state.
            e.printStackTrace();
        }
    }

    private void applyOpenPct(Map<String, Object> data) {
        String open_pct = MapUtils.getString(data, "open_pct");
        if (TextUtils.isEmpty(open_pct)) return;
        if (open_pct.equals(lastOpenPct)) return;
        // Updates the image, label and slider the same way as onStateResponse; a non-numeric value
        // throws NumberFormatException, which the JSONException catch in handleDeviceMessage does
        // not handle.
        lastOpenPct = Integer.parseInt(open_pct);
        iv_curtains.setTranslationY(-Integer.parseInt(open_pct) * (mHeight / 100));
        viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, String.valueOf(100 - Integer.parseInt(open_pct)))+"%"); //进度
        vertical_seekBar.setProgress(Integer.parseInt(open_pct));
    }

    @Override
    public void onSlideProgress(Vertical_SeekBar view, int progress) {
        tv_progress.setText(progress + "%");
        this.progress = progress;
        // Same integer step as the state update: progress 50 with mHeight 450 gives margin 4 * 50
        // = 200.
        int margin = progress * (mHeight / 100);
        iv_curtains.setTranslationY(-margin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State is reloaded each time the screen returns, including after the settings or timing
        // screens.
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initData so push messages stop reaching this finished
        // activity.
        BaseContext.instance.unregisterCallback(messageListener);
    }


}
