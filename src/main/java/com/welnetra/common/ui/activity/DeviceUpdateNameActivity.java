/*
 * Names a device in one of two modes, chosen by the "IS_BIND" extra. In bind mode, initData sends
 * the phone's time zone to the device given by "mac_id" and loads no camera, so the rename goes by
 * macId. Otherwise it loads the camera from "intent_string" and shows its image and current name.
 * Typed text is filtered live to letters, digits and CJK characters. rename rejects empty or
 * unfiltered names, calls renameDevice, and on SUCCESS updates the local name and returns it as
 * "intent_string" with RESULT_OK. initData depends on bindMode and nameInput, which are set in
 * initView.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUpdateNameActivity extends BaseActivity implements TextWatcher {
    private final static String TAG = DeviceUpdateNameActivity.class.getName();
    private EditText nameInput;
    private boolean bindMode;
    /**
     * Used as the device id only when camera is null, which is the bind-mode path.
     */
    private String macId;//配置模式获取的macId
    /**
     * Null in bind mode. Otherwise it comes from the intent and is renamed locally after success.
     */
    private CameraInfo camera;

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // The right home icon is only set in bind mode.
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
    }

    private void onRenameResponse(final String name, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse,
                resultCode -> onRenameResult(name, resultCode));
    }

    private void onRenameResult(final String name, ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        switch (resultCode) {
            case SUCCESS:
                // A camera with a child device type has the child renamed; otherwise the camera
                // itself is renamed.
                if (camera != null && camera.getChildDeviceType() == null) {
                    camera.setCameraName(name);
                } else if (camera != null) {
                    camera.getChildDeviceType().setCameraName(name);
                }
                Intent intent = new Intent();
                intent.putExtra("intent_string", name);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Other result codes do nothing beyond the loading dialog already dismissed above.
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }
    }

    @Override
    protected void initData() {
        macId = getIntent().getStringExtra("mac_id");
        if (bindMode) {
            String offset = TimeUtil.getTimeZoneOffset();
            if (TextUtils.isEmpty(offset))
                return;
            Logger.debug("当前时区", offset);
            TimeZone timeZone = TimeZone.getDefault();
            String newOffset = offset.substring(offset.indexOf(!offset.contains("+") ? "-" : "+"), offset.length());
            // Appends "-1-1" when the default time zone uses daylight time, otherwise "-0-0", to
            // the full offset string.
            newOffset = offset + (timeZone.useDaylightTime() ? "-1-1" : "-0-0");
            // The reply is dispatched to an empty handler, so the result is ignored. The return
            // below skips all camera loading.
            ControlApi.getInstance().setDeviceTimeZone("setZone", macId, newOffset,
                    "", response -> ControlApi.getInstance().dispatchResult(response, re -> {
                    }));
            return;
        }
        final Intent intent = getIntent();
        camera = (CameraInfo) intent.getSerializableExtra("intent_string");
        // An empty camera id is only logged. The camera itself must be present, because it is
        // dereferenced here.
        if (StringUtils.isEmpty(camera.getCameraId())) {
            logTag(getString(R.string.UUID_empty));
        }
        // Image priority: the child type's naming image, then the camera picture URL, then the
        // device type's naming image.
        if (camera.getChildDeviceType() != null) {
            viewHelper.setImageDrawable(R.id.DeviceUpdateName_Img,
                    getResources().getDrawable(camera.getChildDeviceType().getSetNameImg()));
        } else if (!StringUtils.isEmpty(camera.getPic()))
            ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.DeviceUpdateName_Img), camera.getPic());
        else {
            viewHelper.setImageDrawable(R.id.DeviceUpdateName_Img,
                    getResources().getDrawable(camera.getDeviceType().getSetNameImg()));
        }
        nameInput.setText(camera.getChildDeviceType() == null ?
                camera.getCameraName() :
                camera.getChildDeviceType().getCameraName());
        // An explicit "name" extra overrides the stored name.
        if (intent.hasExtra("name"))
            nameInput.setText(intent.getStringExtra("name"));
    }

    @Override
    protected void initView() {
        // Read here because initData branches on it.
        bindMode = getIntent().getBooleanExtra("IS_BIND", false);
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        if (bindMode) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                    R.drawable.select_btn_nav_icon_home,
                    getString(R.string.camera_scan_set_camera_name));
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "",
                    getString(R.string.camera_scan_set_camera_name));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setOnClickListener(R.id.DeviceUpdateName_Sure, this);
        nameInput = (EditText) viewHelper.getView(R.id.DeviceUpdateName_Name);
        nameInput.addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_update_name;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DeviceUpdateName_Sure) {
            // Trimmed, so a name of only spaces counts as empty in rename.
            String name = nameInput.getText().toString().trim();
            rename(bindMode, name);
        }
    }

    public static String filterName(String s) {
        // Keeps ASCII letters, digits and U+4E00 to U+9FA5, and removes everything else, including
        // spaces. For example, "Cam 1!" becomes "Cam1".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(s);
        return matcher.replaceAll("").trim();
    }

    //内部字符不变
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    //数据被改变
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // setText re-enters this callback. The second pass finds the text already filtered and
        // stops, so the loop ends after one rewrite.
        String s = nameInput.getText().toString();
        String ns = filterName(s);
        if (!s.equals(ns)) {
            nameInput.setText(ns);
            // Moves the cursor to the end, because setText resets it.
            if (ns.length() > 0) {
                nameInput.setSelection(ns.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * 重命名
     */
    public void rename(boolean setName, String name) {
        String ns = filterName(name);
        // Checked before the filter comparison, so an empty name gets device_toast rather than
        // input_error.
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.device_toast));
            return;
        } else if (!name.equals(ns)) {
            ToastUtils.show(getString(R.string.input_error));
            return;
        }
        DialogManager.getInstance().showLoading(this);
        // In bind mode this uses macId. Otherwise it uses the child device id when that is
        // non-empty, and the camera id when it is not.
        String deviceId = camera == null ? macId
                : TextUtils.isEmpty(camera.getChildDeviceId()) ? camera.getCameraId() : camera.getChildDeviceId();
        // The loading dialog shown above is dismissed in onRenameResult.
        ControlApi.getInstance().renameDevice(TAG, deviceId, name,
                response -> {
                    onRenameResponse(name, response);
                });
    }
}
