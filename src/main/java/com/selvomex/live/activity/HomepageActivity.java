/*
 * Shows a user's profile page: an avatar with a blurred copy as background, name, live id, follow,
 * fan and like counts, a two-column grid of their live entries, and one action button. If the
 * account in the intent is the signed-in user, userAccount becomes empty and the page is treated
 * as one's own, with no more-menu or block popup. onResume rebuilds the nav bar, popup and list
 * and requests the profile again, so every return to the page refreshes it. Network replies pass
 * through dispatchResult, which hands a result code to the handle methods; these close the loading
 * dialog and update fields and views.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageBlurUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.Map;

public class HomepageActivity extends BaseActivity implements ItemClickListener {
    /**
     * Used as the request tag for every call this page makes.
     */
    private static final String TAG = HomepageActivity.class.getName();
    private CommonNavBar navBar;
    /**
     * Both hold the last values from the profile reply or from a follow toggle, and onClick reads
     * them to pick what tv_Verified does.
     */
    private int authStatus, focusStatus;
    /**
     * 0 makes tv_Verified a follow button; any other value makes it show verification status.
     */
    private int hostFlag;
    private ImageView avatarView, backgroundView;
    private PopupWindow popupWindow;
    private ListConfig requestConfig;
    /**
     * Set in onResume; empty on one's own page, which turns off the more icon, the popup and the
     * block controls.
     */
    private String userAccount;
    private LiveItemAdapter adapter;
    private UniversalRVWithPullToRefresh recyclerView;
    /**
     * Text from the profile reply, used as the message of the recertify dialog.
     */
    private String authReason;
    /**
     * Value sent to followUser: "1" to follow, "0" to unfollow. It is cleared after a successful
     * toggle.
     */
    private String focusParam;
    /**
     * Its tag carries the block flag from the server, 0 meaning not blocked. Both the dialog
     * wording and the next block request are derived from that tag.
     */
    private TextView blockView;

    /**
     * event is the requested block state; onBlockConfirmed passes the opposite of the current tag.
     */
    private void blockUser(String userId, int event) {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().blockUser(TAG, userId, event, (apiResponse) -> handleBlockResponse(apiResponse));
    }

    /**
     * The loading dialog opened here is closed in handleHomepageInfo.
     */
    private void loadHomepage(String userId) {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().queryUserPage(TAG, userId, (apiResponse) -> handleUserInfoResult(userId, apiResponse));
    }

    /**
     * 初始化标题栏
     */
    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // On one's own page 0 is passed instead of the more icon, and onNavBarClick ignores
        // RIGHT_FIRST in that case as well.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white, StringUtils.isEmpty(userAccount) ? 0 : R.drawable.select_btn_nav_more, "");
        navBar.setBG(R.color.transparent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navBar.getLayoutParams();
        // Pushes the bar down by the status bar height; this pairs with initStatusBar, which makes
        // the status bar transparent.
        layoutParams.topMargin = getStatusBarHeight(this);
        navBar.setOnNavBarClick((position) -> onNavBarClick(position));
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * 初始化PopupWindow
     */
    private void initPopup() {
        // A new PopupWindow is built on each onResume for another user's page. Its dismiss
        // listener undoes the dimming that showPopup applies.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_live_view, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ScreenUtils.dpToPx(this, 160.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  // 适应内容高度
        // A transparent background together with the outside-touchable and focusable flags lets a
        // tap outside the popup close it, which also fires the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        blockView = popupView.findViewById(R.id.tv_block);
        blockView.setOnClickListener(this);
        View tvCancel = popupView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(() -> {
            restoreWindowAlpha();
        });
    }

    private void initList() {
        requestConfig = new ListConfig();
        requestConfig.setUrl(ControlApi.getInstance().tencRoomActiveUrl);
        requestConfig.setParams(ControlApi.getInstance().buildUserIdParams(userAccount));
        requestConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIVE_DYNAMIC);
        requestConfig.setDataKey("data");
        requestConfig.setTag(TAG);
        // Load more is off, so only the first page of the user's live entries is requested. An
        // empty result shows the NO_LIVE_DYNAMIC empty layout, and items are laid out two per row.
        requestConfig.setLoadMoreEnabled(false);
        requestConfig.setPageKey("page");
        adapter = new LiveItemAdapter(this);
        adapter.setHeaderBinding(this);
        requestConfig.setResultListener((apiResponse) -> onListPageLoaded(apiResponse));

        recyclerView.loadData(requestConfig, adapter, new GridLayoutManager(this, 2));
    }

    private void handleBlockResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, (code) -> handleBlockResult(apiResponse, code));
    }

    private void handleUserInfoResult(String userId, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, (code) -> handleHomepageInfo(apiResponse, userId, code));
    }

    /**
     * 点击标题栏
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST && !StringUtils.isEmpty(userAccount)) {
            showPopup();
        }
    }

    /**
     * 恢复窗口的透明度
     */
    private void restoreWindowAlpha() {
        setWindowAlpha(1f);
    }

    private void onListPageLoaded(ApiResponse apiResponse) {
        dismissLoading();
        // Only failures are surfaced, as a toast; a successful page needs nothing here.
        ControlApi.getInstance().dispatchResult(apiResponse, (code) -> handleLoadMoreResult(code));
    }

    private void handleLoadMoreResult(FrameConfig.ResultCode code) {
        if (code != FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

    private void handleBlockResult(ApiResponse apiResponse, FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // 获取返回的数据并存储到布局数据中
            Map<String, Object> resultMap = MapUtils.getMap(apiResponse.getResultMap(), "data");
            // Stores the new flag so the next confirm sends the opposite value. For example, tag 0
            // sends event 1; the reply carries block 1, the item then reads not_block, and the
            // added toast appears.
            blockView.setTag(resultMap.get("block"));
            blockView.setText(getString((Integer) resultMap.get("block") == 0 ? R.string.block : R.string.not_block));
            if (((Integer) resultMap.get("block") == 0)) {
                showToast(getString(R.string.blacklist_canceled_successfully));
            } else {
                showToast(getString(R.string.blacklist_added_successfully));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void handleFocusResult(ApiResponse apiResponse, FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        switch (code) {
            case SUCCESS:
                focusParam = "";
                // Reads focus from the top level of the result map rather than from a data sub-map
                // as the profile reply does; "0" means the user is now unfollowed.
                String focus = MapUtils.getString(apiResponse.getResultMap(), "focus");
                if (focus.equals("0")) {
                    showToast(getString(R.string.cancel_attention_success));
                    viewHelper.setText(R.id.tv_Verified, getString(R.string.attention));
                    // Updating focusStatus makes the next tap on tv_Verified send the opposite
                    // value.
                    focusStatus  = 0;
                } else {
                    focusStatus = 1;
                    viewHelper.setText(R.id.tv_Verified, getString(R.string.already_attention));
                    showToast(getString(R.string.attention_success));
                }
                break;
            // Result codes other than SUCCESS and FAIL only have the dialog dismissed.
            case FAIL:
                showToast(code.getMessage());
                break;
        }
    }

    /**
     * 显示模糊背景图
     */
    private void showBlurredBackground(Bitmap bitmap) {
        // 模糊处理背景图
        Bitmap blurredBitmap = ImageBlurUtils.blur(this, bitmap, 5.0F);
        backgroundView.setImageBitmap(blurredBitmap);
    }

    private void handleHomepageInfo(ApiResponse apiResponse, String userId, FrameConfig.ResultCode code) {
        DialogManager.getInstance().dismissDialog();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            viewHelper.setVisible(R.id.tv_Verified, true);
            // 设置认证信息（如认证状态、描述等）
            Map<String, Object> dataMap = MapUtils.getMap(apiResponse.getResultMap(), "data");
            // These casts expect auth, and later host and focus, to arrive as integers. The reason
            // value is only read by showRecertifyDialog.
            authStatus = (int) dataMap.get("auth");
            authReason = (String) dataMap.get("reason");
            // Image loads are skipped once the activity is finishing, because they target its
            // views and context.
            if (!isFinishing()) {
                // 设置用户头像
                ImageLoader.loadImage(avatarView, dataMap.get("profile"));
                // Without a profile url, the background gets the default head portrait straight
                // away; the async load below still runs.
                if (StringUtils.isEmpty((String) dataMap.get("profile"))) {
                    backgroundView.setImageResource(R.drawable.me_icon_headportrait);
                }
                // 显示模糊背景图
                ImageLoader.loadBitmapAsync(this, dataMap.get("profile") + "", (bitmap) -> showBlurredBackground(bitmap));
            }
            // 设置用户名、设备编号等信息
            viewHelper.setText(R.id.tv_user_name, (String) dataMap.get("nickname"));
            viewHelper.setText(R.id.tv_device_num, getString(R.string.live_id, dataMap.get("live_id")));
            hostFlag = (int) dataMap.get("host");
            focusStatus = (int) dataMap.get("focus");
            // With hostFlag 0 the button is follow/unfollow. Otherwise it shows verification
            // state: for example, host 1 with auth 1 shows audit and is disabled, and auth 2 shows
            // verified and stays enabled.
            if (hostFlag == 0) {
                if (focusStatus == 0) {
                    viewHelper.setText(R.id.tv_Verified, getString(R.string.attention));
                } else {
                    viewHelper.setText(R.id.tv_Verified, getString(R.string.already_attention));
                }
            } else {
                String authText;
                if (1 == authStatus) {
                    authText = getString(R.string.audit);
                } else if (2 == authStatus) {
                    authText = getString(R.string.verified);
                } else if (3 == authStatus) {
                    authText = getString(R.string.forbid);
                } else {
                    authText = getString(R.string.not_verified);
                }
                viewHelper.setText(R.id.tv_Verified, authText);
                // Enabled only for the states onClick handles: 0 opens VerifiedActivity, 2 opens
                // RealNameAuthActivity and 3 shows the recertify dialog. Auth 1 and any other
                // value leave the button disabled.
                viewHelper.setEnabled(R.id.tv_Verified, 0 == authStatus || 2 == authStatus || 3 == authStatus);
            }
            viewHelper.setText(R.id.tv_attention_num, String.valueOf(dataMap.get("follows")));
            viewHelper.setText(R.id.tv_fans_num, String.valueOf(dataMap.get("fans")));

            viewHelper.setText(R.id.like_number, String.valueOf(dataMap.get("favour")));
            // Block state is only written for another user's page and when the popup exists;
            // onResume creates the popup under the same non-empty account condition.
            if (!StringUtils.isEmpty(userId) && blockView != null) {
                blockView.setTag(dataMap.get("block"));
                blockView.setText(getString((Integer) dataMap.get("block") == 0 ? R.string.block : R.string.not_block));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void onFocusToggled(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, (code) -> handleFocusResult(apiResponse, code));
    }

    private void onBlockConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            // Sends the opposite of the current flag, so tag 0 sends 1 and tag 1 sends 0. The cast
            // relies on the tag having been set from a profile or block reply.
            blockUser(userAccount, (int) blockView.getTag() == 0 ? 1 : 0);
        }
    }

    private void onRecertifyConfirmed(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            openVerifiedPage();
        }
    }

    /**
     * 设置窗口的透明度，当 PopupWindow 显示时，使窗口变暗
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // showPopup passes 0.5f to dim the page behind the popup, and restoreWindowAlpha passes 1f
        // to bring it back.
        layoutParams.alpha = alpha;  // 0.5f 表示半透明
        getWindow().setAttributes(layoutParams);
    }

    private void showPopup() {
        setWindowAlpha(0.5f);
        // 计算弹出窗口的位置，使其与按钮对齐并显示在按钮下方
        // 显示 PopupWindow
        popupWindow.showAsDropDown(viewHelper.getView(R.id.CommonNavBar), ScreenUtils.dpToPx(this, -12.0F), 0, Gravity.RIGHT);
    }

    /**
     * 显示黑名单对话框
     */
    private void showBlockDialog() {
        // Tag 1 (already blocked) shows the cancel-block question with no tips; otherwise the
        // block question appears with its tips. Only the RIGHT button acts, through
        // onBlockConfirmed.
        DialogManager.getInstance().showStyledMessage(this,
                (int) blockView.getTag() == 1 ? getResources().getString(R.string.cancel_confirm_block) : getResources().getString(R.string.confirm_block),
                (int) blockView.getTag() == 1 ? "" : getResources().getString(R.string.confirm_block_tips),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.Common_btn_Sure), false,
                (position) -> onBlockConfirmed(position));
    }

    /**
     * 显示重新认证提示
     */
    private void showRecertifyDialog() {
        // The message is authReason from the last profile reply; only the RIGHT button leads on to
        // the verification page.
        DialogManager.getInstance().showMessage(this, authReason,
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.recertification), false,
                (position) -> onRecertifyConfirmed(position)
        );
    }

    /**
     * 打开认证页面
     */
    private void openVerifiedPage() {
        Intent intent = new Intent(this, VerifiedActivity.class);
        intent.putExtra("IS_HOME", true);
        startActivity(intent);
    }

    /**
     * Left empty because loading happens in onResume, so it reruns each time the page comes back
     * to the foreground.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        avatarView = (ImageView) viewHelper.getView(R.id.iv_mine_image);
        RelativeLayout rlBg = (RelativeLayout) viewHelper.getView(R.id.rl_bg);
        backgroundView = (ImageView) viewHelper.getView(R.id.iv_bg);
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        viewHelper.setOnClickListener(R.id.ll_live_service, this);
        viewHelper.setOnClickListener(R.id.tv_Verified, this);
        viewHelper.setOnClickListener(R.id.tv_attention, this);
        viewHelper.setOnClickListener(R.id.tv_attention_num, this);
        viewHelper.setOnClickListener(R.id.tv_fans, this);
        viewHelper.setOnClickListener(R.id.tv_fans_num, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homepage;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Makes the status bar transparent and clears light-status-bar mode so its icons are drawn
        // light; initNavBar adds the matching top margin.
        setStatusBarColor(R.color.transparent);
        ScreenUtils.clearLightStatusBar(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_live_service) {
            viewHelper.startActivity(this, LiveTrafficServiceActivity.class);
        } else if (id == R.id.tv_Verified) {
            // Mirrors the labels set in handleHomepageInfo: hostFlag 0 toggles follow, and
            // otherwise authStatus picks the page or dialog to open.
            if (hostFlag == 0) {
                //关注
                toggleFocus();
            } else {
                if (authStatus == 0) {
                    //认证
                    openVerifiedPage();
                } else if (authStatus == 2) {
                    viewHelper.startActivity(this, RealNameAuthActivity.class);
                } else if (authStatus == 3) {
                    showRecertifyDialog();
                }
            }
        } else if (id == R.id.tv_block) {
            // The popup is closed first so its dismiss listener restores window alpha before the
            // dialog appears.
            popupWindow.dismiss();
            showBlockDialog();
        } else if (id == R.id.tv_cancel) {
            popupWindow.dismiss();
        } else if (id == R.id.tv_attention || id == R.id.tv_attention_num) {
            // ACTION_TYPE 1 opens the follows list and 0 the fans list in FansActivity.
            // userAccount is empty here on one's own page.
            Intent intent = new Intent(this, FansActivity.class);
            intent.putExtra("user_account", userAccount);
            intent.putExtra("ACTION_TYPE", 1);
            startActivity(intent);
        } else if (id == R.id.tv_fans || id == R.id.tv_fans_num) {
            Intent intent = new Intent(this, FansActivity.class);
            intent.putExtra("user_account", userAccount);
            intent.putExtra("ACTION_TYPE", 0);
            startActivity(intent);
        }
    }

    /**
     * 切换关注状态
     */
    public void toggleFocus() {
        DialogManager.getInstance().showLoading(this);

        // focusStatus 0 (not followed) sends "1"; any other value sends "0".
        if (focusStatus == 0) {
            focusParam = "1";
        } else {
            focusParam = "0";
        }
        ControlApi.getInstance().followUser(TAG, userAccount, focusParam, (apiResponse) -> onFocusToggled(apiResponse));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the extra names the signed-in user, userAccount becomes empty, which marks this as
        // one's own page for the rest of the class. An empty or missing extra leaves userAccount
        // unchanged.
        String account = getIntent().getStringExtra("user_account");
        if (!TextUtils.isEmpty(account)) {
            if (AccountManager.getInstance().isCurrentUser(account)) {
                userAccount = "";
            } else {
                userAccount = account;
            }
        }
        // The nav bar icons and whether the popup is built both depend on the userAccount value
        // just set, so these steps must follow it.
        initNavBar();
        if (!StringUtils.isEmpty(userAccount)) {
            initPopup();
        }
        // On one's own page the empty string is passed as the user id, which keeps
        // handleHomepageInfo from touching blockView.
        loadHomepage(userAccount);
        initList();
    }
}
