/*
 * Shows the device types in two grids: every DeviceType except the last goes in the camera grid,
 * and only the last goes in the door-lock grid. Tapping a camera type clears its Wi-Fi result
 * flag, stores it in CurrentDeviceHolder and opens either the wireless add screen or the scan-code
 * screen. Tapping I9 in the door-lock grid stores it, opens scene selection with IS_BIND set to
 * true, and closes this screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.adapter.list.CommonListAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;

public class DeviceSelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView cameraGrid;
    private GridView doorLockGrid;
    private CommonListAdapter<DeviceType> cameraAdapter;
    private CommonListAdapter<DeviceType> doorLockAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_classification_equipment;
    }

    @Override
    protected void initView() {
        initNavBar();
        getIntent().getIntExtra("intent_int", 0);
        cameraGrid = (GridView) viewHelper.getView(R.id.gv_smart_look);
        doorLockGrid = (GridView) viewHelper.getView(R.id.gv_door_lock);
        ScrollView scrollView = (ScrollView) viewHelper.getView(R.id.scrollView);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
        initDoorLockGrid();
        initCameraGrid();
        cameraGrid.setOnItemClickListener((parent, view, position, id) -> onCameraItemClick(position));
        doorLockGrid.setOnItemClickListener((parent, view, position, id) -> onDoorLockItemClick(position));
    }

    private void  initNavBar(){
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0,getString(R.string.title_chooese_camera_type));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected void initData() {
    }

    private void  onNavBarClick(CommonNavBar.NavBarPosition navBarPosition){
        // Only the left-first nav button is handled, and it closes the screen; other positions are
        // ignored.
        if(navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST)finish();
    }

    @Override
    public void onClick(View v) {

    }

    private void initCameraGrid() {
        cameraAdapter = new CommonListAdapter<DeviceType>(this, R.layout.layout_device_type_gridview_item) {
            @Override
            protected void convert(ViewFinder finder, DeviceType str) {
                // A zero or negative icon id leaves the item image untouched, so only the name is
                // set.
                if( str.getListIcon() > 0){
                    finder.setImageResource(R.id.DeviceType_ItemImage,str.getListIcon());
                }
                finder.setTextRes(R.id.device_name, str.getDeviceName());

            }

        };
        cameraGrid.setAdapter(cameraAdapter);
        // Takes the enum constants in declaration order, dropping the last one. For example, with
        // 10 constants, subList(0, 9) holds indices 0 to 8.
        cameraAdapter.setData(Arrays.asList(DeviceType.values()).subList(0,DeviceType.values().length - 1));

    }

    private void initDoorLockGrid() {
        doorLockAdapter = new CommonListAdapter<DeviceType>(this, R.layout.layout_device_type_gridview_item) {
            @Override
            protected void convert(ViewFinder finder, DeviceType str) {
                // Unlike the camera grid, the icon is set without checking that its id is
                // positive.
                finder.setImageResource(R.id.DeviceType_ItemImage, str.getListIcon());
                finder.setTextRes(R.id.device_name, str.getDeviceName());
            }
        };
        doorLockGrid.setAdapter(doorLockAdapter);
        int last = DeviceType.values().length -1;
        // With 10 constants, last is 9 and subList(9, 10) holds only the final constant, so this
        // grid always shows exactly one item.
        doorLockAdapter.setData(Arrays.asList(DeviceType.values()).subList(last,DeviceType.values().length));

    }

    private void onCameraItemClick(int position) {
        DeviceType type = (DeviceType) cameraAdapter.getItem(position);
        Intent intent;
        // These five types use the wireless add flow, and every other camera type uses the
        // scan-code flow.
        if (type == DeviceType.R1S  || type == DeviceType.R2P || type == DeviceType.Q1 || type == DeviceType.Q1P || type == DeviceType.OD) {
            intent = new Intent(this, DeviceWirelessAddFirstActivity.class);
        }else {
            intent = new Intent(this, DeviceScanCodeActivity.class);
        }
        // Enum constants are single shared instances, so this flag keeps its value between visits;
        // it is reset here each time a camera type is chosen.
        type.setResultWifi(false);
        // The chosen type is stored before the next screen starts.
        CurrentDeviceHolder.getInstance().setCurrentDevice(type);
        startActivity(intent);
    }

    private void onDoorLockItemClick(int position) {
        DeviceType type = (DeviceType) doorLockAdapter.getItem(position);
        // Any door-lock type other than I9 is ignored on tap.
        if (type == DeviceType.I9) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            CurrentDeviceHolder.getInstance().setCurrentDevice(type);
            // Finishing here drops this screen from the back stack, so returning from scene
            // selection does not come back to it.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
