/*
 * Shows and edits two feeder weights for one device: the current food weight and the empty-bucket
 * weight. On every resume it asks the device for the fields food_weight and callback_weight and
 * writes each one it gets back into its row as grams. Picking a value in the wheel dialog sends
 * callback_weight. The reset button sends the SET_FEED_RESET_WEIGHT action. Each request shows a
 * loading spinner and closes it in its response handler. The result is passed to
 * ControlApi.dispatchResult, which calls back with a ResultCode that decides between updating a
 * row and showing a toast.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class PetSurplusFoodActivity extends BaseActivity implements WheelSelectDialog.WheelSelectListener {

    /**
     * Read from the "intent_bean" extra. Every request dereferences it for the camera id without a
     * null check, so the caller must supply it.
     */
    private CameraInfo device;
    private CommonNavBar navBar;

    /**
     * The activity is this dialog's listener, so the value the user picks comes back through
     * onItemSelected.
     */
    private WheelSelectDialog weightPicker;
    /**
     * The class name, passed as the request tag on each ControlApi call made here.
     */
    private String tag = PetSurplusFoodActivity.class.getName();
    /**
     * The last value picked in the wheel, parsed to an int.
     */
    private int weightValue = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_surplus_food;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        device = (CameraInfo) intent.getSerializableExtra("intent_bean");
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.residue_feed));
        // The left button leaves the screen with RESULT_OK. Other positions do nothing.
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        weightPicker = new WheelSelectDialog(this);
        weightPicker.setTitle(getString(R.string.empty_bucket));
        weightPicker.setUnit(getString(R.string.weight));
        weightPicker.setWheelStyle(10);
        weightPicker.setListener(this);

        // Both rows route to onClick. The empty-bucket row opens the picker, and the weight button
        // sends a reset.
        viewHelper.setOnClickListener(R.id.ev_empty_bucket, this);
        viewHelper.setOnClickListener(R.id.tv_btn_weight, this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the rows are refreshed whenever the screen comes back to the
        // foreground, not only on first open.
        loadWeight();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, whether or not anything was changed, the same as the nav-bar
        // back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ev_empty_bucket) {
            weightPicker.show();
        } else if (id == R.id.tv_btn_weight) {
            resetWeight(device.getCameraId());
        }
    }

    private void loadWeight() {
        showLoading();
        // Both fields are fetched in one request, and showWeightResult reads them both from the
        // same result map.
        String body = ControlCommands.buildGetSimpleFields("food_weight", "callback_weight");
        ControlApi.getInstance().getDeviceStatus(tag, device.getCameraId(), body, response -> onWeightLoaded(response));
    }

    private void onWeightLoaded(ApiResponse response) {
        // The spinner is closed before the result is dispatched, so it closes for both success and
        // error codes.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,  code -> showWeightResult(response, code));
    }

    public void setWeight(String cameraId, String weightType, String value) {
        showLoading();
        String body = ControlCommands.buildSimpleField(weightType, value);
        // The sent value is captured in the callback, so on success the row can show it without
        // reading the device again.
        ControlApi.getInstance().sendData(tag, cameraId, body, response -> onBucketSet(value, response));
    }

    public void resetWeight(String cameraId) {
        showLoading();
        String body = ControlCommands.buildActionJson("SET_FEED_RESET_WEIGHT");
        ControlApi.getInstance().sendData(tag, cameraId, body, response -> onResetSent(response));
    }

    @Override
    public void onItemSelected(int position, String name) {
        // Integer.valueOf throws NumberFormatException if the wheel item is not a plain integer.
        // Round-tripping also normalises it, for example "050" becomes 50 and is sent as "50".
        weightValue = Integer.valueOf(name);
        setWeight(device.getCameraId(), "callback_weight", String.valueOf(weightValue));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {

        }
    }

    private void showWeightResult(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // Each field is shown only when present and non-empty, with "g" appended (for example
            // "120" becomes "120g"). A missing field leaves its row's previous text.
            String weight = MapUtils.getString(response.getResultMap(), "food_weight");
            if (!StringUtils.isEmpty(weight)) {
                ((EntryView) viewHelper.getView(R.id.ev_food_weight)).setRightText(weight + "g");
            }
            String callbackWeight = MapUtils.getString(response.getResultMap(), "callback_weight");
            if (!StringUtils.isEmpty(callbackWeight)) {
                ((EntryView) viewHelper.getView(R.id.ev_empty_bucket)).setRightText(callbackWeight + "g");
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void onBucketSet(String value, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> showBucketResult(value, code));
    }

    private void showBucketResult(String value, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            ((EntryView) viewHelper.getView(R.id.ev_empty_bucket)).setRightText(value + "g");
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    private void onResetSent(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> showResetResult(code));
    }

    private void showResetResult(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            ((EntryView) viewHelper.getView(R.id.ev_food_weight)).setRightText("0g");
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

}
