/*
 * Shows the temporary door lock passwords of a device in a pull-to-refresh list that is reloaded
 * on every onResume. Each item can be shared to a WeChat chat as text or copied to the clipboard.
 * The nav bar's right text opens a popup with an add item, which opens
 * AddTemporaryPasswordActivity, and a delete item, which calls deleteLockPassword and refreshes
 * the list on success. The ids come from "intent_bean" and an optional "device_id"; when device_id
 * is present the two are swapped.
 */
package com.welnetra.common.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DevicePasswordAdapter;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

/**
 * 临时授权密码
 */
public class TemporaryAuthorizationPwdActivity extends BaseActivity implements DevicePasswordAdapter.DeviceActionListener {

    /**
     * Tags the delete request and the list request.
     */
    private static final String TAG = TemporaryAuthorizationPwdActivity.class.getName();

    private UniversalRVWithPullToRefresh recyclerView;
    private DevicePasswordAdapter passwordAdapter;

    private IWXAPI wxApi;
    private ClipboardManager clipboardManager;
    /**
     * A new popup is built each time the menu opens. The only clicks this file routes to onClick
     * are the popup items, so popupWindow is set by then.
     */
    private PopupWindow popupWindow;
    private String deviceBean;
    private String deviceId;

    /**
     * 删除临时密码
     */
    private void deleteTempPassword() {
        DialogManager.getInstance().showLoading(this);
        // Passes deviceBean and null. The DialogManager loading shown here is dismissed in
        // onDeleteResult.
        ControlApi.getInstance().deleteLockPassword(TAG, deviceBean, null,
                (ApiResponse response) -> {
                    onDeleteResponse(response);
                }
        );
    }

    private void onDeleteResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {
            onDeleteResult(code);
        });
    }

    /**
     * 初始化导航栏
     */
    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.admin),
                getString(R.string.temporary_password));
        navBar.setOnNavBarClick(this::handleNavBarAction);
    }

    private void handleNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Reports RESULT_OK to the caller whenever the user leaves through the nav bar back
            // button.
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            showPopupMenu();
        }
    }

    /**
     * 显示 弹出菜单
     */
    private void showPopupMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.door_lock_popup_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView); // 设置根布局
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 160.0F)); // 设置宽度
        popupWindow.setHeight(ScreenUtils.dpToPx(this, 116.0F)); // 设置高度
        // With a background drawable, focusable and outside touchable set, a tap outside the popup
        // dismisses it and triggers restoreWindowAlpha.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明
        popupWindow.setOutsideTouchable(true); // 设置外部可点击
        popupWindow.setFocusable(true); // 设置可聚焦
        // 设置点击事件
        contentView.findViewById(R.id.tv_add_new_password).setOnClickListener(this);
        contentView.findViewById(R.id.tv_del_password).setOnClickListener(this);
        // 设置弹出菜单的消失监听器
        popupWindow.setOnDismissListener(this::restoreWindowAlpha);
        // 显示弹出菜单
        int offsetX = ScreenUtils.dpToPx(this, -10.0F); // 水平偏移量
        int offsetY = 0; // 垂直偏移量
        // Dims the whole activity window to half alpha while the menu is open. The dismiss
        // listener restores it to 1.
        setWindowAlpha(0.5f);
        // Anchors the popup below the nav bar, aligned right and shifted 10 dp left.
        popupWindow.showAsDropDown(viewHelper.getView(R.id.CommonNavBar), offsetX, offsetY, Gravity.RIGHT);
    }

    /**
     * 恢复窗口透明度
     */
    private void restoreWindowAlpha() {
        setWindowAlpha(1f);
    }

    @Override
    protected void initView() {
        deviceBean = getIntent().getStringExtra("intent_bean");

        String deviceId = getIntent().getStringExtra("device_id");
        this.deviceId = deviceId;
        // For example, intent_bean "A" with device_id "B" gives deviceBean "B" and deviceId "A".
        // Without device_id, deviceId stays null and deviceBean is "A".
        if (deviceId != null) {
            String temp = this.deviceBean;
            this.deviceBean = deviceId;
            this.deviceId = temp;
        }

        initNavBar();
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycler_view);
        // The adapter gets deviceBean after the swap, and it reports item actions to
        // onPasswordAction.
        passwordAdapter = new DevicePasswordAdapter(this, deviceBean);
        passwordAdapter.setListener(this);
        wxApi = WXAPIFactory.createWXAPI(this, AppSettings.wechatAppId());
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temporary_authorization_password;
    }

    @Override
    public void onPasswordAction(View view, Map<String, Object> itemData) {
        int id = view.getId();
        String password = (String) itemData.get("password");
        // Joins a label string, the password, the validity text, the date and the time into the
        // text that is shared or copied.
        String content = getString(R.string.open_door_lock_password) + password + " ,有效时间: " + itemData.get("date") + " " + itemData.get("time");
        if (id == R.id.tv_wechat_share) {
            // 微信分享
            if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_wechat));
                return;
            }
            shareToWechat(content);
        } else if (id == R.id.tv_copy_content) {
            // 复制内容到剪贴板
            ClipData clipData = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show("复制成功！");
        }
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechat(String content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "text" followed by the current milliseconds, so each request gets its
        // own id.
        req.transaction = appendTimestamp("text");
        req.message = msg;
        // WXSceneSession sends the text to a single chat rather than the moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 给字符串加上时间戳
     */
    private String appendTimestamp(String originalString) {
        long timestamp = System.currentTimeMillis();
        // Returns only the timestamp for null input, though the one caller here always passes
        // "text".
        if (originalString == null) {
            return String.valueOf(timestamp);
        } else {
            return originalString + timestamp;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_new_password) {
            // 添加临时密码
            Intent intent = new Intent(this, AddTemporaryPasswordActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
            // 关闭弹出菜单
            popupWindow.dismiss();
        } else if (id == R.id.tv_del_password) {
            // 删除临时密码
            deleteTempPassword();
            // 关闭弹出菜单
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows passwords added or changed in other screens once the
        // user returns.
        loadPasswordList();
    }

    private void loadPasswordList() {
        //  门禁密码列表
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA_PWD);
        listConfig.setUrl(ControlApi.getInstance().passwordListUrl);
        // Built from deviceBean and deviceId after the swap in initView, so deviceId may be null.
        listConfig.setParams(ControlApi.getInstance().buildSensorParams(deviceBean, deviceId));
        listConfig.setDataKey("data");
        listConfig.setPageKey("page");
        listConfig.setTag(TAG);
        listConfig.setAutoLoad(true);
        listConfig.setResultListener(this::onListResponse);
        // The loading is dismissed in onListResponse whatever the response holds.
        showLoading();
        recyclerView.loadData(listConfig, passwordAdapter);
    }

    private void onListResponse(ApiResponse response) {
        dismissLoading();
    }

    private void onDeleteResult(FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // On success, setRefresh reloads the list so the deleted password disappears.
            recyclerView.setRefresh();
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not only its background.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
