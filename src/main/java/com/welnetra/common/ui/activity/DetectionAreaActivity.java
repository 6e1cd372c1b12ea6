/*
 * Shows a camera's detection-area editor, where a rectangle drawn on a coordinate view can be
 * saved to the device. On start it requests the device's stored "detection_area" field through
 * ControlApi, but the reply only reports errors. The view reports each drawn rectangle through
 * onRectSelected into the area fields. The right nav button toggles the view's edit mode, and
 * leaving edit mode sends the last rectangle to the device. Every request runs through
 * ControlApi.dispatchResult before the screen reacts.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CoordinateView;

public class DetectionAreaActivity extends BaseActivity implements CoordinateView.OnRectSelectListener {
    private CameraInfo deviceInfo;
    private CommonNavBar navBar;
    private CoordinateView coordinateView;
    /**
     * The last rectangle reported by the coordinate view. All four stay 0 until the first
     * selection, and onNavBarClick treats that as nothing selected.
     */
    private float areaX;
    private float areaY;
    private float areaWidth;
    private float areaHeight;
    private boolean hasArea;

    @Override
    protected void initData() {
        loadDetectionArea();
    }

    /**
     * Reads deviceInfo, which initView fills from the launching intent, so initView must already
     * have run.
     */
    private void loadDetectionArea() {
        String settings = ControlCommands.buildGetSimpleFields("detection_area");
        ControlApi.getInstance().getDeviceStatus("DetectionAreaActivity", deviceInfo.getCameraId(), settings, this::onDetectionAreaLoaded);
    }

    private void onDetectionAreaLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onAreaLoadResult(response, result));
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.choose), getString(R.string.area_detection));
        navBar.setOnNavBarClick(this::onNavBarClick);
        coordinateView = viewHelper.getView(R.id.coordinator);
        coordinateView.setListener(this);
    }

    /**
     * The right text button toggles edit mode. Entering edit mode relabels it to save. Leaving
     * edit mode relabels it to choose, then saves the stored rectangle before edit mode is
     * switched off.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            navBar.setRightText(getString(coordinateView.isEdit() ? R.string.choose : R.string.Save_name));
            if (coordinateView.isEdit()) {
                // A rectangle at x 0 with width 0 counts as no selection. For example, without any
                // onRectSelected call the check passes, a tip is shown, and the early return
                // leaves edit mode on.
                if (areaX == 0.0f && areaWidth == 0.0f) {
                    showToast(getString(R.string.sel_area_tips));
                    return;
                }
                saveDetectionArea(areaX, areaY, areaWidth, areaHeight, hasArea);
            }
            coordinateView.setEdit(!coordinateView.isEdit());
        }
    }

    private void onAreaLoadResult(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // the returned area is read but not applied to the view
            MapUtils.getString(response.getResultMap(), "detection_area");
        } else
            showToast(result.getMessage());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_area;
    }

    @Override
    public void onClick(View v) {
    }

    /*
     * 选择检测区域监听
     */
    @Override
    public void onRectSelected(float startX, float startY, float width, float height,boolean hasArea) {
        // Only the latest selection is kept, because each callback overwrites all five fields.
        areaX = startX;
        areaY = startY;
        areaWidth = width;
        areaHeight = height;
        this.hasArea = hasArea;
    }

    private void saveDetectionArea(float startX, float startY, float width, float height,boolean hasArea) {
        // The loading indicator shown here is dismissed in onAreaSaveResult once dispatchResult
        // reports the reply.
        showLoading();
        String setting = ControlCommands.buildDetectionArea(startX, startY, width, height);
        ControlApi.getInstance().sendData("DetectionAreaActivity", deviceInfo.getCameraId(), setting, this::onAreaSaved);
    }

    private void onAreaSaved(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onAreaSaveResult);
    }

    /**
     * Success needs no further work here, because the view already left edit mode when the save
     * was sent.
     */
    private void onAreaSaveResult(FrameConfig.ResultCode code) {
        dismissLoading();
        if (code != FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

}
