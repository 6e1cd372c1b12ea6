/*
 * Shows whether a camera is bound to a smart gateway and lets the user unbind it or go and find a
 * gateway. A non-empty gateway id in the intent means the camera is bound: initView shows the
 * bound state, and the button asks for confirmation before sending an unbind command. A successful
 * unbind switches the UI to the unbound state and clears the id. With no id, the button uses the
 * gateway data fetched in initData to show a toast, open one gateway's web page or open the
 * gateway list. Leaving through back or the nav button returns RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Map;

public class BindSmartGatewayActivity extends BaseActivity {

    /**
     * Camera passed in the intent; its gateway id, when set, wins over gatewayId, and its camera
     * id and type id feed the unbind command and the navigation.
     */
    private CameraInfo gatewayInfo;
    /**
     * Non-empty means the camera is bound; onClick and initView branch on this, and a successful
     * unbind sets it to the empty string.
     */
    private String gatewayId;
    /**
     * Response data from fetchGatewayInfo; it stays null until the response arrives, and until
     * then goToGatewayPage does nothing.
     */
    private Map<String, Object> gatewayData;
    private String className = BindSmartGatewayActivity.class.getName();

    private void initNavBar() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        nav.setWhiteIcon(R.drawable.select_btn_nav_back,0,getString(R.string.bind_gateway));
        nav.setOnNavBarClick(position -> handleBackClick(position));
    }

    private void onUnbindResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> applyUnbindResult(resultCode));
    }

    private void onDetailResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> applyDetailResult(apiResponse, resultCode));
    }

    private void handleBackClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back from the nav bar reports RESULT_OK, the same as onBackPressed.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void applyDetailResult(ApiResponse apiResponse, ResultCode resultCode) {
        // The loading dialog opened by fetchGatewayInfo is closed whatever the result.
        dismissLoading();
        switch (resultCode) {
            case SUCCESS:
                // Only stored here; it is read when the user taps the button in the unbound state.
                gatewayData = MapUtils.getMap(apiResponse.getResultMap(), "data");

                break;
            default:
                showToast(resultCode.getMessage());
                break;
        }
    }

    private void applyUnbindResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // 设置解绑成功更新UI
            gatewayId = "";
            viewHelper.setText(R.id.bind_img, getString(R.string.unbind));
            setBindIcon(R.id.bind_img, ContextCompat.getDrawable(this, R.drawable.gateway_pic_unbounded));
            viewHelper.setVisible(R.id.gateway_id_txt, false);
            viewHelper.setText(R.id.gateway_bind, getString(R.string.bind_next));
            viewHelper.setBackgroundResource(R.id.gateway_bind, R.drawable.shape_btn);
        } else {
            showToast(getString(R.string.unbind_fail));
        }
    }


    private void goToGatewayPage(String typeId) {
        // Without loaded data or a cnt value, the tap is ignored.
        if (gatewayData == null || gatewayData.get("cnt") == null) {
            return;
        }
        // cnt has to be stored as an Integer in the map for this cast to read it.
        int gateWayCount = (Integer) gatewayData.get("cnt");
        if (gateWayCount == 0) {
            showToast(getString(R.string.add_gateway_tips));
        } else {
            // 跳转到网关详情页或者网关列表页
            if (1 == Integer.valueOf(gateWayCount)) {
                // With exactly one gateway, its device_id opens a browser page; for id G1 the URL
                // is webBaseUrl followed by F5Pro&pid=G1.
                ArrayList<Map<String, Object>> gateways = MapUtils.getList(gatewayData, "gateways");
                String gatewayId = (String) gateways.get(0).get("device_id");
                Intent intent = new Intent(BindSmartGatewayActivity.this, BrowserActivity.class);
                intent.putExtra("intent_device_Id", gatewayId);
                intent.putExtra("intent_string", ControlApi.getInstance().webBaseUrl + "F5Pro" + "&pid=" + gatewayId);
                startActivity(intent);
            } else {
                // With more than one gateway, the device type for typeId is stored as the current
                // device before the gateway list opens.
                CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(typeId));
                viewHelper.startActivity(BindSmartGatewayActivity.this, GatewayListActivity.class);
            }
        }
    }

    private void unbindGateway(){
        sendUnbind();
    }

    public void sendUnbind() {
        // The command goes to the camera's own gateway id when set, else to the id from the
        // intent; buildBindSubdev gets 1 and the camera id, and the response goes to
        // onUnbindResponse.
        ControlApi.getInstance().sendData(className, TextUtils.isEmpty(gatewayInfo.getGatewayId()) ? gatewayId : gatewayInfo.getGatewayId(), ControlCommands.buildBindSubdev(1, gatewayInfo.getCameraId()), apiResponse -> {
            onUnbindResponse(apiResponse);
        });
    }

    public void fetchGatewayInfo() {
        showLoading();
        // 网关信息
        ControlApi.getInstance().queryRecommend(className, result -> onDetailResponse(result));
    }

    @Override
    protected void initData() {
        // Fetching here means the gateway data is usually loaded before the user can tap the
        // unbound-state button.
        fetchGatewayInfo();
    }

    public void setBindIcon(int id, Drawable drawable) {
        TextView textView = (TextView) viewHelper.getView(id);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its minimum size; the drawable then sits above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void initView() {
        gatewayInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        gatewayId = getIntent().getStringExtra("intent_string");
        // Only the bound case changes the views here; otherwise they stay as inflated.
        if (!TextUtils.isEmpty(gatewayId)){
            viewHelper.setText(R.id.bind_img, getString(R.string.bind));
            setBindIcon(R.id.bind_img, ContextCompat.getDrawable(this, R.drawable.gateway_pic_bounded));
            viewHelper.setVisible(R.id.gateway_id_txt, !TextUtils.isEmpty(gatewayId));
            // The shown id follows the same rule as sendUnbind: the camera's gateway id if set,
            // else the id from the intent.
            viewHelper.setText(R.id.gateway_id_txt, getString(R.string.gateway_id, TextUtils.isEmpty(gatewayInfo.getGatewayId()) ? gatewayId : gatewayInfo.getGatewayId()));
            viewHelper.setText(R.id.gateway_bind, getString(R.string.del_bind));
            viewHelper.setBackgroundResource(R.id.gateway_bind, R.drawable.shape_btn_red);
        }
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_smart_gateway;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.gateway_bind){
            if(!TextUtils.isEmpty(gatewayId)){
                // Unbinding runs only on the right button, and the dialog is closed before the
                // command is sent.
                DialogManager.getInstance().showMessage(this,getString(R.string.del_bind_tip), getString(R.string.Common_btn_Cancel), getString(R.string.Common_btn_Sure), false, new DialogManager.ClickListener() {
                    @Override
                    public void onButtonClick(DialogManager.ButtonPosition buttonPosition) {
                        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
                            DialogManager.getInstance().dismissDialog();
                            unbindGateway();
                        }
                    }
                });
            }else {
                // Unbound state: navigation depends on the camera's type id and the loaded gateway
                // count.
                goToGatewayPage(gatewayInfo.getTypeId());
            }

        }
    }
}
