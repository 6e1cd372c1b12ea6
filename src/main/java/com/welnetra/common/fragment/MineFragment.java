/*
 * Runs the account tab. It shows the user's avatar, nickname and device count, and opens the
 * screens and web pages behind each entry. The device count comes from queryDeviceNum, whose
 * response passes through dispatchResult to updateDeviceNum. It is requested again on refreshData
 * and each time the tab is shown. Most entries open BrowserActivity with a URL from ControlApi in
 * the "intent_string" extra, and some add the user's mobile number to the end of that URL. The
 * avatar opens PersonalCenterActivity for a result, and on success onActivityResult reloads the
 * avatar and name from ProjectContext.security.
 */
package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.ui.activity.AboutActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.MyQrCodeActivity;
import com.welnetra.common.ui.activity.PersonalCenterActivity;
import com.welnetra.common.ui.activity.ProfileActivity;
import com.welnetra.common.ui.activity.SettingActivity;
import com.welnetra.common.ui.activity.ShareActivity;
import com.welnetra.common.ui.activity.VolumeServiceActivity;
import com.welnetra.common.widget.NavView;

public class MineFragment extends BaseFragment implements View.OnClickListener, NavView.NavCheckListener {

    private NavView navView;

    private void refreshDeviceNum() {
        // Each call sends a new request, and the reply comes back through handleDeviceNumResult.
        ControlApi.getInstance().queryDeviceNum("MineFragment", response -> handleDeviceNumResult(response));
    }

    private void handleDeviceNumResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> updateDeviceNum(response, code));
    }

    private void updateDeviceNum(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS){
            // Only a success with a non-empty device_num changes the text; a failure or an empty
            // value leaves the last count on screen and shows no message.
            String result = MapUtils.getString(response.getResultMap(), "device_num");
            if (!StringUtils.isEmpty(result)) {
                viewHelper.setText(R.id.tv_device_num, getString(R.string.device_num_tips, result));
            }
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean on) {
        // Nav positions 0 to 3 open the profile, the live screen, the phone-remind page and the
        // cloud-service page; any other position does nothing.
        if (0 ==  position) {
            viewHelper.startActivity(getActivity(), ProfileActivity.class);
        } else if (1 ==  position){
            try {
                // The live activity is looked up by name at run time, so no compile-time reference
                // is needed; if the class is not in the app, the exception is printed and nothing
                // opens.
                Class clazz = Class.forName("com.selvomex.live.activity.LiveBroadcastActivity");
                Intent liveIntent = new Intent(getActivity(), clazz);
                startActivity(liveIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (2 ==  position){
            // The URL is phoneRemindUrl with the mobile number from AccountManager added directly
            // to the end, the same URL the ev_phone_remind entry builds in onClick.
            String url = ControlApi.getInstance().phoneRemindUrl + AccountManager.getInstance().getSetting("mobile");
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", url);
            startActivity(intent);
        } else if (3 ==  position){
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().cloudServiceUrl);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fargment;
    }

    protected void initData() {
        // The avatar loads from the "profile" value in ProjectContext.security; onResume and
        // onActivityResult set the name.
        refreshDeviceNum();
        ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.iv_mine_image), ProjectContext.security.getString("profile"));
    }

    @Override
    protected void initView() {
        // Each listed view sends its taps to onClick, and onClick picks the action by view id.
        viewHelper.setOnClickListener(R.id.iv_mine_image, this);
        viewHelper.setOnClickListener(R.id.iv_user_qrcode, this);
        viewHelper.setOnClickListener(R.id.ev_setting, this);
        viewHelper.setOnClickListener(R.id.ev_device_share, this);
        viewHelper.setOnClickListener(R.id.ev_order, this);
        viewHelper.setOnClickListener(R.id.tv_address, this);
        viewHelper.setOnClickListener(R.id.tv_us, this);
        viewHelper.setOnClickListener(R.id.tv_order, this);
        viewHelper.setOnClickListener(R.id.ev_user_qrcode, this);
        viewHelper.setOnClickListener(R.id.ev_help, this);
        viewHelper.setOnClickListener(R.id.ev_device_phone_notify, this);
        viewHelper.setOnClickListener(R.id.ev_volume_service, this);
        viewHelper.setOnClickListener(R.id.ev_mall, this);
        viewHelper.setOnClickListener(R.id.ev_phone_remind, this);
        viewHelper.setOnClickListener(R.id.ev_cloud_server, this);
        viewHelper.setOnClickListener(R.id.ev_album, this);
        navView = viewHelper.getView(R.id.nav_view);
        navView.setOnCheckedChangeListener(this);
        getFragmentManager();
    }

    @Override
    protected void refreshData() {
        refreshDeviceNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return leaves the profile views as they were.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // Request code 1 is the one onClick uses to start PersonalCenterActivity.
            case 1:
                ImageLoader.loadImage((ImageView) viewHelper.getView(R.id.iv_mine_image), ProjectContext.security.getString("profile"));
                // After an edit the name is read from "username", while onResume reads "nickname";
                // an empty value keeps the text already shown.
                String nickname = ProjectContext.security.getString("username");
                if (!TextUtils.isEmpty(nickname)) {
                    viewHelper.setText(R.id.tv_user_name, nickname);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that TimeUtil.isFastClick reports as too quick are dropped, so a double tap does
        // not open a screen twice.
        if (TimeUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_mine_image) {
            Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
            // Started for a result so that onActivityResult can refresh the avatar and name.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_user_qrcode) {
            // Both the QR icon and the QR entry open MyQrCodeActivity.
            viewHelper.startActivity(getActivity(), MyQrCodeActivity.class);
        } else if (id == R.id.ev_user_qrcode) {
            viewHelper.startActivity(getActivity(), MyQrCodeActivity.class);
        } else if (id == R.id.ev_setting) {
            viewHelper.startActivity(getActivity(), SettingActivity.class);
        } else if (id == R.id.ev_device_share) {
            viewHelper.startActivity(getActivity(), ShareActivity.class);
        } else if (id == R.id.ev_order) {
            String url = ControlApi.getInstance().myOrderUrl;
            Intent intentOrder = new Intent(getActivity(), BrowserActivity.class);
            intentOrder.putExtra("intent_string", url);
            startActivity(intentOrder);
        } else if (id == R.id.tv_address) {
            String addressUrl = ControlApi.getInstance().addressUrl;
            Intent intentAddress = new Intent(getActivity(), BrowserActivity.class);
            intentAddress.putExtra("intent_string", addressUrl);
            startActivity(intentAddress);
        } else if (id == R.id.tv_us) {
            String aboutUrl = ControlApi.getInstance().aboutUsUrl;
            Intent intentUs = new Intent(getActivity(), BrowserActivity.class);
            intentUs.putExtra("intent_string", aboutUrl);
            startActivity(intentUs);
        } else if (id == R.id.tv_order) {
            // Adds the mobile number from ProjectContext.security to the end of the URL, not the
            // one from AccountManager that the phone-remind entries use.
            String orderUrl = ControlApi.getInstance().orderQueryUrl + ProjectContext.security.getString("mobile");
            Intent intentTv_order = new Intent(getActivity(), BrowserActivity.class);
            intentTv_order.putExtra("intent_string", orderUrl);
            startActivity(intentTv_order);
        } else if (id == R.id.ev_device_phone_notify) {
            // Uses phoneRemindUrl with nothing added, unlike ev_phone_remind below.
            String phoneNotifyUrl = ControlApi.getInstance().phoneRemindUrl;
            Intent intent_ev_device_phone_notify = new Intent(getActivity(), BrowserActivity.class);
            intent_ev_device_phone_notify.putExtra("intent_string", phoneNotifyUrl);
            startActivity(intent_ev_device_phone_notify);
        } else if (id == R.id.ev_volume_service) {
            Intent intentService = new Intent(getActivity(), VolumeServiceActivity.class);
            startActivity(intentService);
        } else if (id == R.id.ev_help) {
            Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
            startActivity(aboutIntent);
        } else if (id == R.id.ev_mall) {
            Intent mallIntent = new Intent(getActivity(), BrowserActivity.class);
            mallIntent.putExtra("intent_string", ControlApi.getInstance().mallUrl);
            startActivity(mallIntent);
        } else if (id == R.id.ev_phone_remind) {
            String urlRenWu = ControlApi.getInstance().phoneRemindUrl + AccountManager.getInstance().getSetting("mobile");
            Intent intentRenwu = new Intent(getActivity(), BrowserActivity.class);
            intentRenwu.putExtra("intent_string", urlRenWu);
            startActivity(intentRenwu);
        } else if (id == R.id.ev_cloud_server) {
            Intent intentYUN = new Intent(getActivity(), BrowserActivity.class);
            intentYUN.putExtra("intent_string", ControlApi.getInstance().cloudServiceUrl);
            startActivity(intentYUN);
        } else if (id == R.id.ev_album) {
            // Opens the same ProfileActivity as nav position 0.
            viewHelper.startActivity(getActivity(), ProfileActivity.class);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The host must be a HomeActivity, or the cast throws. Showing the tab sets a light
            // status bar, and the count below is fetched again on every show.
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            refreshDeviceNum();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name is read again on every resume, so a change made on another screen appears when
        // the tab comes back; an empty value keeps the current text.
        String nickname = ProjectContext.security.getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            viewHelper.setText(R.id.tv_user_name, nickname);
        }
    }
}
