/*
 * Doorbell notification screen. It shows the signed-in account's nickname, mobile number and
 * avatar from ProjectContext.security. A pull-to-refresh list fetches notifications using the
 * ControlApi list URL and sensor params for this camera. Each resume queries the device's
 * bell_push value, which sets the switch, sets the reminder text and is forwarded to
 * RemindActivity when the reminder row is tapped. Both exit paths return RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DoorbellNotifyAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class DoorbellActivity extends BaseActivity {
    private CameraInfo deviceInfo;
    private UniversalRVWithPullToRefresh listView;
    private String tag = DoorbellActivity.class.getName();
    private ListConfig listConfig;
    private DoorbellNotifyAdapter adapter;
    private CommonNavBar navBar;
    /**
     * Raw bell_push value from the last successful query; it stays null until a reply arrives.
     */
    private String bellPush;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doorbell;
    }

    @Override
    protected void initData() {
        viewHelper.setText(R.id.tv_name, ProjectContext.security.getString("nickname"));
        viewHelper.setText(R.id.tv_mobile, ProjectContext.security.getString("mobile"));

        String profile = ProjectContext.security.getString("profile");
        if (!StringUtils.isEmpty(profile)) {
            ImageView image = (ImageView) viewHelper.getView(R.id.iv_image);
            ImageLoader.loadImage(image, profile);
        }
        initList();
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.doorbell_notify));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        viewHelper.setOnClickListener(R.id.rl_remind, this);
        // The switch listener does nothing, so the switch only reflects the queried bell_push
        // value.
        viewHelper.setOnCheckedChangeListener(R.id.switch_view, (buttonView, isChecked) -> {
        });
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Set in initParams because initList and queryBellState both need the camera ID.
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onBackPressed() {
        // Both the system back button and the nav back button return RESULT_OK with no data.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_remind) {
            Intent intent = new Intent(this, RemindActivity.class);
            intent.putExtra("bell_push",bellPush);
            intent.putExtra("intent_bean",deviceInfo.getCameraId());
            // The result of request 1000 is not read here; onResume's fresh query picks up any
            // change made on the remind screen.
            startActivityForResult(intent,1000);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initList() {
        showLoading();
        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        listConfig = new ListConfig();
        // The empty layout appears when no items come back, and load-more is disabled, so only
        // pull-to-refresh reloads the list.
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().listUrl);
        listConfig.setParams(ControlApi.getInstance().buildSensorParams(deviceInfo.getCameraId(), null));
        listConfig.setDataKey("data");

        adapter = new DoorbellNotifyAdapter(this, deviceInfo.getCameraId());
        listConfig.setTag(tag);
        listConfig.setLoadMoreEnabled(false);
        // Used only to dismiss the loading indicator shown at the start of initList.
        listConfig.setResultListener(response -> onListRequest(response));
        listView.loadData(listConfig, adapter);

    }

    private void onListRequest(ApiResponse response) {
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the switch and reminder text are always
        // refreshed.
        queryBellState();
    }


    public void queryBellState() {
        ControlApi.getInstance().queryDevice(tag, deviceInfo.getCameraId(), response -> onBellStateResponse(response));
    }

    private void onBellStateResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> applyBellState(response, result));
    }

    private void applyBellState(ApiResponse response,FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            bellPush = MapUtils.getString(response.getResultMap(), "bell_push");
            // bell_push must be an integer string. "1" turns the switch on with the
            // message-reminder text. "0" turns it off with the no-reminder text. Any other value,
            // such as "2", turns it off and shows the phone-reminder text.
            viewHelper.setChecked(R.id.switch_view, 1 == Integer.valueOf(bellPush) ? true : false);
            if(bellPush.equals("0")){
                viewHelper.setText(R.id.tv_remind,getString(R.string.not_remind));
            } else if(bellPush.equals("1")){
                viewHelper.setText(R.id.tv_remind,getString(R.string.receive_message_reminder));
            } else {
                viewHelper.setText(R.id.tv_remind,getString(R.string.receive_phone_reminder));
            }
        } else {
            showToast(result.getMessage());
        }
    }
}
