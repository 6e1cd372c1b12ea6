/*
 * Camera settings screen for the device passed in the launch intent: it shows and changes picture
 * orientation, the indicator light switch and the video encoding. On start it sends two status
 * queries, one for video_direction and one for the indicator and encoding fields, with field names
 * and command builders chosen by DeviceType.camNewProxy. Replies go through
 * ControlApi.dispatchResult to handlers that update the EntryView rows. Orientation and encoding
 * are changed in UsePermissionActivity, whose boolean result is written back in onActivityResult,
 * while the indicator switch is sent straight to the device and reset on failure. deviceInfo must
 * be read in initParams before initView and initData, which both use it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class FrameIndicateActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {

    private CommonNavBar navBar;
    /**
     * Read from the "intent_string" extra in initParams and used by every query and command.
     */
    private CameraInfo deviceInfo;
    /**
     * True for front facing (device value "0"), false for face down (value "3"); false until a
     * reply or a result says otherwise.
     */
    private boolean isFrontFacing;
    /**
     * True for H.264 (device value "0"), false for H.265; true until a reply says otherwise.
     */
    private boolean isH264 = true;

    @Override
    protected void initData() {
        queryVideoDirection();
        queryIndicatorAndEncoding();
    }

    /**
     * New-proxy types get their command from buildOptionalSubdevGdc with an empty first argument,
     * other types a plain field get; both ask only for video_direction.
     */
    private void queryVideoDirection() {
        String cmd;
        if (DeviceType.camNewProxy(deviceInfo.getDeviceType())) {
            cmd = ControlCommands.buildOptionalSubdevGdc("", new String[]{"video_direction"});
        } else {
            cmd = ControlCommands.buildGetSimpleFields( "video_direction");
        }

        // No loading indicator is shown for this query; its handler updates the orientation row
        // only on success.
        ControlApi.getInstance().getDeviceStatus(
                "FrameIndicateActivity",
                deviceInfo.getCameraId(),
                cmd,
                this::onDirectionResponse
        );
    }

    private void queryIndicatorAndEncoding() {
        String cmd;
        if (DeviceType.camNewProxy(deviceInfo.getDeviceType())) {
            cmd = ControlCommands.buildOptionalSubdevGdc("", new String[]{"indicator_switch", "video_encoding"});
        } else {
            // Types that are not new-proxy name the indicator field light_switch;
            // onIndicatorResult picks its key by the same test.
            cmd = ControlCommands.buildGetSimpleFields("light_switch", "video_encoding");
        }

        showLoading();
        ControlApi.getInstance().getDeviceStatus(
                "FrameIndicateActivity",
                deviceInfo.getCameraId(),
                cmd,
                this::onIndicatorResponse
        );
    }

    private void onDirectionResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                result -> onDirectionResult(response, result));
    }

    private void onDirectionResult(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            String value = MapUtils.getString(response.getResultMap(),
                    "video_direction");
            // Only "0" and "3" change the state; any other value leaves isFrontFacing as it was,
            // and the row is still relabelled from that value.
            if ("0".equals(value)) {
                isFrontFacing = true;
            } else if ("3".equals(value)) {
                isFrontFacing = false;
            }
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_frame_turn);
            ev.setRightText(getString(isFrontFacing ?
                    R.string.face_front : R.string.face_down));
        }
    }

    private void onIndicatorResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                result -> onIndicatorResult(response, result));
    }

    private void onIndicatorResult(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            // The key is chosen with the same camNewProxy test used when building the query, so it
            // matches the field that was requested.
            String value = MapUtils.getString(response.getResultMap(),
                    DeviceType.camNewProxy(deviceInfo.getDeviceType())
                            ? "indicator_switch" : "light_switch");
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_indicate);
            // The switch shows open only for the value "1".
            ev.setSwitchIsOpen(value.equals("1"));

            value = MapUtils.getString(response.getResultMap(), "video_encoding");
            // The encoder row is updated only when the reply carries video_encoding; "0" maps to
            // H.264 and any other value to H.265.
            if (!TextUtils.isEmpty(value)) {
                isH264 = value.equals("0");
                ev = (EntryView) viewHelper.getView(R.id.ev_video_encoder);
                ev.setRightText(getString(value.equals("0") ? R.string.h264 : R.string.h265));
            }
        } else {
            // On failure the code's message is toasted and the rows keep their current state.
            showToast(code.getMessage());
        }
    }

    private void onSetSwitchResponse(boolean on, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                result -> onSwitchResult(on, result));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * The switch was already moved to the requested state before sending, so only ResultCode.FAIL
     * puts it back to the opposite of on; other non-success codes are just toasted.
     */
    private void onSwitchResult(boolean on, ResultCode code) {
        dismissLoading();
        ToastUtils.show(code.getMessage());
        if (code == ResultCode.FAIL) {
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_indicate);
            ev.setSwitchIsOpen(!on);
        }
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,
                getString(R.string.DeviceInfoActivity_text_up_01));
        navBar.setOnNavBarClick(this::onNavBarClick);
        // The indicator row is made visible only for QT2, Q-series and A5-series types; for others
        // it keeps the visibility set by the layout.
        if (DeviceType.isQT2(deviceInfo.getDeviceType()) || DeviceType.isQSeries(deviceInfo.getDeviceType()) || DeviceType.isA5Series(deviceInfo.getDeviceType())) {
            viewHelper.setVisible(R.id.ev_indicate, true);
        }
        // The encoder row is shown only when DeviceType.hasDecode is true for this type.
        viewHelper.setVisible(R.id.ev_video_encoder, DeviceType.hasDecode(deviceInfo.getDeviceType()));
        viewHelper.setOnClickListener(R.id.ev_video_encoder, this);
        viewHelper.setOnClickListener(R.id.ev_frame_turn, this);
        EntryView ev = (EntryView) viewHelper.getView(R.id.ev_indicate);
        ev.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame_indicate;
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_string");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; request code 1 carries the orientation and 2 the
        // encoding, both as the "USE_PERMISSION_INDEX" boolean defaulting to true.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1) {
            isFrontFacing = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_frame_turn);
            ev.setRightText(getString(isFrontFacing ? R.string.face_front : R.string.face_down));
        } else if (requestCode == 2) {
            isH264 = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_video_encoder);
            ev.setRightText(getString(isH264 ? R.string.h264 : R.string.h265));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_frame_turn) {
            // Both rows open UsePermissionActivity with a function index (1 for orientation, 4 for
            // encoding), the current value and the device; request codes 1 and 2 match
            // onActivityResult.
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 1);
            intent.putExtra("USE_PERMISSION_INDEX", isFrontFacing);
            intent.putExtra("intent_string", deviceInfo);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ev_video_encoder) {
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 4);
            intent.putExtra("USE_PERMISSION_INDEX", isH264);
            intent.putExtra("intent_string", deviceInfo);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onSwitchToggled(View view, final boolean isOpen) {
        int id = view.getId();
        if (id == R.id.ev_indicate) {
            EntryView ev = (EntryView) viewHelper.getView(R.id.ev_indicate);
            ev.setSwitchIsOpen(isOpen);

            String cmd;
            if (DeviceType.camNewProxy(deviceInfo.getDeviceType())) {
                cmd = ControlCommands.buildSimpleFields(new String[]{"indicator_switch"}, isOpen ? 1 : 0 );
            } else {
                cmd = ControlCommands.buildSimpleField( "light_switch", isOpen ? 1 : 0 );
            }

            showLoading();
            ControlApi.getInstance().sendData("FrameIndicateActivity",
                    deviceInfo.getCameraId(), cmd,
                    response -> onSetSwitchResponse(isOpen, response)
            );
        }
    }
}
