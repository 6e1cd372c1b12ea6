/*
 * Adds the gateway whose mac_id arrives in the intent to the account's default home under the
 * given username, showing progress and the outcome in the state text. It first queries the device
 * detail and calls addDevice only when the gateway is online and unbound. On success it posts the
 * add response as an event and, after 1.5 seconds, closes every activity except HomeActivity. The
 * delayed close is held in a WeakHandler that onDestroy clears.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

public class ConnectedGatewayActivity extends BaseActivity{

    private TextView stateView;

    /**
     * Holds the delayed close posted after a successful add; onDestroy drops it so it cannot fire
     * after this screen is gone.
     */
    private WeakHandler pendingTask = new WeakHandler();
    private String macId;
    private String username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connected_gateway;
    }

    @Override
    protected void initData() {
        // Both extras are read in initView, which must run first. If either is missing, nothing is
        // requested and the screen stays in its initial state.
        if(TextUtils.isEmpty(macId) || TextUtils.isEmpty(username)){
            return;
        }
        startAddingGateway();
    }

    @Override
    protected void initView() {
        initNavBar();

        macId = getIntent().getStringExtra("mac_id");
        username = getIntent().getStringExtra("username");


        ImageView checkIv = (ImageView) viewHelper.getView(R.id.iv_add_success);
        LinearLayout gifLayout = (LinearLayout) viewHelper.getView(R.id.ll_gif_loading);
        stateView = (TextView) viewHelper.getView(R.id.tv_state);


    }

    private void startAddingGateway() {
        viewHelper.setVisible(R.id.iv_add_success, false);
        stateView.setText(R.string.device_connecting);
        ControlApi.getInstance().queryDeviceDetail("ConnectedGatewayActivity", macId, null, null, response ->
                ControlApi.getInstance().dispatchResult(response, code -> onGatewayChecked(response, code)));
    }

    //网关需在线且未被绑定，才添加到当前家庭（同扫码添加网关）
    private void onGatewayChecked(ApiResponse response, ResultCode code) {
        String bind = MapUtils.getString(response.getResultMap(), "bind");
        // Continues only on success with online "1" and bind "0". Otherwise bind "1" shows the
        // bound-by-self text, "2" the bound-by-other text, and anything else, including a failed
        // query, the generic failure.
        if (code != ResultCode.SUCCESS || !"1".equals(MapUtils.getString(response.getResultMap(), "online")) || !"0".equals(bind)) {
            viewHelper.setVisible(R.id.ll_gif_loading, false);
            stateView.setText("1".equals(bind) ? R.string.connect_bind_fail_by_self
                    : "2".equals(bind) ? R.string.connect_bind_fail_by_other : R.string.connect_fail);
            return;
        }
        // The home id comes from the account's default_home_id setting, and the remaining
        // arguments are passed as null or 0.
        ControlApi.getInstance().addDevice("ConnectedGatewayActivity", macId, null, username, null, null, 0, null, null,
                AccountManager.getInstance().getSetting("default_home_id"), null, null, null, null, null,
                added -> ControlApi.getInstance().dispatchResult(added, result -> onGatewayAdded(added, result)));
    }

    private void onGatewayAdded(ApiResponse response, ResultCode code) {
        viewHelper.setVisible(R.id.ll_gif_loading, false);
        if (code == ResultCode.SUCCESS) {
            viewHelper.setVisible(R.id.iv_add_success, true);
            stateView.setText(R.string.device_connected);
            // The add response is posted as an event through BaseContext before the delayed close
            // is scheduled.
            BaseContext.instance.postEvent(response);
            // After 1500 ms, every activity except HomeActivity is finished.
            pendingTask.postDelayed(() -> ActivityStack.getInstance().finishAllExcept(HomeActivity.class), 1500);
        } else {
            stateView.setText(R.string.connect_bind_fail);
            showToast(code.getMessage());
        }
    }

    private void initNavBar(){
        CommonNavBar bar = viewHelper.getView(R.id.CommonNavBar);
        bar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.add_lock));
        bar.setOnNavBarClick((position)->handleNavClick(position));
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // The right icon goes back to MainActivity through ActivityStack.
            ActivityStack.getInstance().returnToActivity(MainActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed close so it does not run after the screen is destroyed.
        pendingTask.removeCallbacksAndMessages(null);
    }
}
