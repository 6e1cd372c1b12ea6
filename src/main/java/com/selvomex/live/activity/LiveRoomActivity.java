/*
 * Runs a live-stream room: it plays the stream from the intent's play URL, overlays a group chat
 * in both portrait and full-screen layouts, and lets the viewer or host follow, report, like,
 * record, screenshot and feed through the player and a LiveRoomController. Intent extras are read
 * in initParams, which also opens the IM group conversation, so groupId must be set before any
 * send. initView builds both layouts over one shared message list and adapter, so a single notify
 * refreshes both chat lists. Each resume reloads the streamer's profile, restarts playback, adds
 * the IM message listener and reloads the feed list; the group is joined only once onPlaying
 * fires. User profile and follow calls go through ControlApi, and their results are routed by
 * dispatchResult into handlers that update views and the open profile card. A shared clearMode
 * flag hides chat and feeding controls and must stay in step with the player through setIsClear.
 */
package com.selvomex.live.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.galsania.avlib.model.PlaybackProgress;
import com.galsania.avlib.model.RecordMode;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageBlurUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.KeyboardListener;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.FullScreenActivity;
import com.welnetra.common.ui.activity.PetFeedPlanActivity;
import com.welnetra.common.widget.VerticalMarqueeView;
import com.welnetra.common.widget.video.listener.VideoPlayerListener;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.selvomex.live.R;
import com.selvomex.live.adapter.MassgeAdapter;
import com.selvomex.live.dialog.AttentionDialog;
import com.selvomex.live.controller.LiveRoomController;
import com.selvomex.live.entity.LiveListItem;
import com.selvomex.live.player.LivePlayer;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomActivity extends BaseActivity implements KeyboardListener.OnKeyboardChangeListener,
        VideoPlayerListener, AttentionDialog.OnAttentionClickListener, MassgeAdapter.OnUserClickListener {

    /**
     * Portrait chat list. It and screenMsgList inside the player both use msgAdapter, so they
     * always show the same items.
     */
    public RecyclerView msgRecyclerView;
    public RecyclerView screenMsgList;
    /**
     * Backing list for msgAdapter. addLocalMessage and a successful sendTextMessage append to it,
     * and entering clear mode empties it.
     */
    public List<LiveListItem> messages = new ArrayList<>();
    public MassgeAdapter msgAdapter;
    public LinearLayout msgInputLayout;
    /**
     * Portrait chat box read by the tv_send_msg button. It is emptied after each successful send.
     */
    private EditText msgEditText;
    public EditText msgInput;
    public EditText screenInput;
    /**
     * Full-screen chat box read by tv_screen_send. onScreenChange and onKeyboardChanged give it
     * focus.
     */
    public EditText fullScreenMsgEdit;
    public LivePlayer player;
    /**
     * Set only in onScreenChange. It decides whether back or close leaves full screen or leaves
     * the room, and which input row onKeyboardChanged toggles.
     */
    public boolean isFullScreen;
    public ConstraintLayout rootLayout;
    public RelativeLayout videoPlayLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout msgListLayout;
    /**
     * Group conversation for groupId, created in initParams. sendTextMessage sends every chat
     * message through it.
     */
    public TIMConversation conversation;
    public String groupId;
    private String logTag = LiveRoomActivity.class.getName();
    /**
     * hostFlag "1" takes the host branches (close confirmation, feed-plan edit buttons) and "0"
     * the viewer branches (follow controls, 20 s follow prompt). userId is the streamer whose
     * profile this room shows.
     */
    public String deviceId, hostFlag, nickname, profileUrl, liveId, userId, coverImageUrl;
    /**
     * focusFlag "0" shows the follow text button and any other value shows the followed icon. The
     * handlers refresh focusFlag and fansCount from each profile or follow response.
     */
    public String fansCount, followsCount, favourCount, focusFlag;
    /**
     * selectedUserId is the chat user last tapped and is used as the report target while that
     * user's card is open. focusStatus is that user's follow flag, read by toggleFocus.
     */
    private String selectedUserId, focusStatus;
    /**
     * Value sent to followUser: the opposite of the current follow flag, "1" when it was "0" and
     * "0" otherwise.
     */
    public String focusAction;
    /**
     * "0" hides every feeding control. Any other value shows them when clear mode is off.
     */
    public String feedsFlag;
    private String playUrl;
    /**
     * When true, screen changes swap the feed icons to the full-bowl drawable.
     */
    public Boolean feedingFlag = false;
    private TextView screenNameView, screenLiveIdView, screenFocusVerified,screenSendView;
    public ImageView fingerIcon, screenFingerIcon;
    private ImageView screenFocusIcon;
    public LinearLayout fullScreenInputLayout;
    public RelativeLayout screenInputIconLayout;
    /**
     * Recomputed on every window focus change and used to pick the chat list ratio on notch
     * screens.
     */
    public boolean hasNavBar;
    /**
     * Static handler that delays the follow prompt. Its runnable returns early if the activity is
     * finishing.
     */
    private static Handler uiHandler = new Handler();
    private Dialog reportDialog;
    /**
     * userCardDialog is the streamer's profile card. userCardView is the card for a user tapped in
     * chat, rebuilt on every lookup.
     */
    private AttentionDialog userCardDialog, userCardView;
    /**
     * Playback description passed to the player. onPlaying swaps in a fresh instance, and
     * playStream fills in its type and URL.
     */
    private PlayInfo videoView = new PlayInfo();
    private int statusBarHeight;
    public VerticalMarqueeView screenFeedMarquee, feedMarquee;
    private LiveRoomController presenter;
    /**
     * True while chat and feeding controls are hidden. The portrait and full-screen clear buttons
     * both flip it and pass it to player.setIsClear.
     */
    public Boolean clearMode = false;

    /**
     * Leaves the chat group before closing, so the IM group is left whenever back is pressed
     * outside full screen.
     */
    private void exitRoom() {
        presenter.quitChatGroup(groupId);
        finish();
    }

    /**
     * Takes view ids so both full-screen clear buttons share one routine. It empties the chat
     * list, marks clear mode and hides the chat list, feed buttons, finger views and feed marquee.
     * The two input fields go through setInvisible rather than setVisible.
     */
    private void applyClearScreenLayout(int topIcon, int topSrc, int fullIcon, int fullSrc,
                                        int screenList, int screenFeed, int screenFood,
                                        int screenFingerWrap, int screenFingerBtn,
                                        int msgInputCollapsed, int msgInputExpanded, int feedMarqueeId) {
        messages.clear();
        clearMode = true;
        viewHelper.setImageResource(topIcon, topSrc);
        viewHelper.setImageResource(fullIcon, fullSrc);
        viewHelper.setVisible(screenList, false);
        viewHelper.setVisible(screenFeed, false);
        viewHelper.setVisible(screenFood, false);
        viewHelper.setVisible(screenFingerWrap, false);
        viewHelper.setVisible(screenFingerBtn, false);
        viewHelper.setInvisible(msgInputCollapsed, true);
        viewHelper.setInvisible(msgInputExpanded, true);
        viewHelper.setVisible(feedMarqueeId, false);
    }

    /**
     * Shows the pressed drawable, then posts a restore of the normal drawable 300 ms later. Both
     * callers pass the same view for flash and restore, so one button blinks.
     */
    private void flashFeedIcon(int flashIconId, int flashSrc, int restoreIconId, int restoreSrc) {
        viewHelper.setImageResource(flashIconId, flashSrc);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHelper.setImageResource(restoreIconId, restoreSrc);
            }
        }, 300);
    }

    /**
     * Needs groupId, so initParams calls it only after reading the extras.
     */
    private void initConversation() {
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
    }

    /**
     * Called from onResume, paired with the removal in onDestroy.
     */
    private void registerMessageListener() {
        TIMManager.getInstance().addMessageListener(presenter.messageListener);
    }

    /**
     * Fetches a profile. With showCard true the result opens a card; onResume passes false just to
     * refresh the streamer header and follow state.
     */
    private void loadUserInfo(String targetUserId, boolean showCard) {
        ControlApi.getInstance().queryUserPage(logTag, targetUserId, response -> onUserInfoLoaded(targetUserId, showCard, response));
    }

    /**
     * Controls inside the player are found through player.findViewById and the others through
     * viewHelper; all of them route to onClick. It must run after initView assigns
     * screenFocusVerified and screenFocusIcon. The keyboard listener registered here drives
     * onKeyboardChanged.
     */
    private void bindClickListeners() {
        player.findViewById(R.id.iv_close_Screen).setOnClickListener(this);
        player.findViewById(R.id.iv_screen_like).setOnClickListener(this);
        player.findViewById(R.id.tv_screen_send).setOnClickListener(this);
        player.findViewById(R.id.iv_full_screen_clear).setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.iv_user_icon, this);
        viewHelper.setOnClickListener(R.id.iv_screen_icon, this);
        viewHelper.setOnClickListener(R.id.iv_back, this);
        viewHelper.setOnClickListener(R.id.iv_like, this);
        viewHelper.setOnClickListener(R.id.tv_send_msg, this);
        viewHelper.setOnClickListener(R.id.iv_photo, this);
        viewHelper.setOnClickListener(R.id.iv_video, this);
        viewHelper.setOnClickListener(R.id.iv_clear, this);
        viewHelper.setOnClickListener(R.id.iv_Pet_feeding, this);
        viewHelper.setOnClickListener(R.id.iv_screen_feed, this);
        viewHelper.setOnClickListener(R.id.iv_edit_feed, this);
        viewHelper.setOnClickListener(R.id.iv_full_screen_edit_feed, this);
        viewHelper.setOnClickListener(R.id.iv_return, this);
        screenFocusVerified.setOnClickListener(this);
        screenFocusIcon.setOnClickListener(this);
        KeyboardListener.addKeyboardListener(this, this);
    }

    /**
     * dispatchResult turns the response into a ResultCode and hands it, with the original
     * response, to handleUserInfoResult.
     */
    private void onUserInfoLoaded(String targetUserId, boolean showCard, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode ->
                handleUserInfoResult(targetUserId, response, showCard, resultCode));
    }

    /**
     * Blurs the cover image at radius 5 into the iv_bg background; initView supplies the bitmap
     * asynchronously.
     */
    private void setBlurredBackground(Bitmap source) {
        Bitmap blurred = ImageBlurUtils.blur(LiveRoomActivity.this, source, 5f);
        viewHelper.setImageBitmap(R.id.iv_bg, blurred);
    }

    /**
     * Splits on whose profile came back. The streamer's data updates the room fields and, when
     * asked, the streamer card. Any other user gets a freshly built card filled from the response
     * map. FAIL shows the server message and other result codes do nothing.
     */
    private void handleUserInfoResult(String targetUserId, ApiResponse response, boolean showCard, ResultCode resultCode) {
        switch (resultCode) {
            case SUCCESS:
                // Without a streamer id nothing can be matched, so a successful response is
                // ignored.
                if (userId == null) {
                    break;
                }
                if (targetUserId.equals(userId)) {
                    fansCount = MapUtils.getString(response.getResultMap(), "fans");
                    followsCount = MapUtils.getString(response.getResultMap(), "follows");
                    liveId = MapUtils.getString(response.getResultMap(), "live_id");
                    favourCount = MapUtils.getString(response.getResultMap(), "favour");
                    nickname = MapUtils.getString(response.getResultMap(), "nickname");
                    profileUrl = MapUtils.getString(response.getResultMap(), "profile");
                    focusFlag = MapUtils.getString(response.getResultMap(), "focus");
                    hostFlag = MapUtils.getString(response.getResultMap(), "host");
                    // Follow controls exist only for viewers (host "0"); the host's own room skips
                    // them.
                    if (hostFlag.equals("0")) {
                        if (focusFlag.equals("0")) {
                            viewHelper.setVisible(R.id.iv_focus, false);
                            viewHelper.setVisible(R.id.tv_Verified, true);
                            viewHelper.setText(R.id.tv_Verified, getString(R.string.attention));
                            // While the viewer still does not follow, each such response schedules
                            // one follow prompt 20000 ms later. onResume triggers a profile load
                            // on every resume.
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    presenter.showAttentionDialog();
                                }
                            }, 20000);
                        } else {
                            viewHelper.setVisible(R.id.iv_focus, true);
                            viewHelper.setVisible(R.id.tv_Verified, false);
                        }
                    }
                    // The card opens only for explicit requests such as tapping the streamer's
                    // avatar through onUserClick.
                    if (showCard) {
                        showUserCard();
                        if (userCardDialog.isShowing()) {
                            // If the card shows the logged-in user (the security store's user_id),
                            // report, home and divider are hidden (8 is GONE) and the homepage
                            // entry is shown (0 is VISIBLE). Otherwise the reverse.
                            if (targetUserId.equals(ProjectContext.security.getString("user_id"))) {
                                setDialogButtonsVisible(userCardDialog, 8, 0);
                            } else {
                                setDialogButtonsVisible(userCardDialog, 0, 8);
                            }
                        }
                    }
                } else {
                    // Kept so toggleFocus can invert this user's follow flag later.
                    focusStatus = MapUtils.getString(response.getResultMap(), "focus");
                    userCardView = new AttentionDialog(LiveRoomActivity.this, targetUserId);
                    ImageView icon = userCardView.findViewById(R.id.iv_icon);
                    TextView name = userCardView.findViewById(R.id.tv_name);
                    TextView focus = userCardView.findViewById(R.id.tv_focus);
                    TextView liveID = userCardView.findViewById(R.id.tv_live_id);
                    TextView focusNum = userCardView.findViewById(R.id.tv_focus_num);
                    TextView fansNumber = userCardView.findViewById(R.id.tv_fans);
                    name.setText(MapUtils.getString(response.getResultMap(), "nickname"));
                    liveID.setText("ID:" + MapUtils.getString(response.getResultMap(), "live_id"));
                    focusNum.setText(MapUtils.getString(response.getResultMap(), "focus"));
                    fansNumber.setText(MapUtils.getString(response.getResultMap(), "fans"));
                    ImageLoader.loadImage(icon, MapUtils.getString(response.getResultMap(), "profile"));
                    // Example: focus "0" shows the follow label, while "1" shows the
                    // already-followed label.
                    focus.setText(focusStatus.equals("0") ? getString(R.string.attention) : getString(R.string.already_attention));
                    userCardView.setAttentionListener(LiveRoomActivity.this);
                    if (userCardView != null && userCardView.isShowing()) {
                        userCardView.dismiss();
                    }
                    if (userCardView != null) {
                        userCardView.show();
                    }
                    if (targetUserId.equals(ProjectContext.security.getString("user_id"))) {
                        setDialogButtonsVisible(userCardView, 8, 0);
                    } else {
                        setDialogButtonsVisible(userCardView, 0, 8);
                    }
                }
                break;
            // Only FAIL gives feedback; any other non-success code leaves the views as they are.
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }
    }

    /**
     * Closes the loading dialog shown by toggleFocus before looking at the result, so it closes on
     * failure too. For the streamer it syncs portrait and full-screen follow controls and the open
     * streamer card; for other users it updates only their open card.
     */
    private void handleFocusToggleResult(String targetUserId, ApiResponse response, ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        switch (resultCode) {
            case SUCCESS:
                if (targetUserId.equals(userId)) {
                    focusFlag = MapUtils.getString(response.getResultMap(), "focus");
                    fansCount = MapUtils.getString(response.getResultMap(), "fans");
                    // Example: after unfollowing, the server returns focus "0", giving the cancel
                    // toast and the follow text in both layouts. Focus "1" gives the success toast
                    // and the followed icon.
                    if (focusFlag.equals("0")) {
                        showToast(getString(R.string.cancel_attention_success));
                        viewHelper.setVisible(R.id.tv_Verified, true);
                        viewHelper.setVisible(R.id.iv_focus, false);
                        screenFocusVerified.setVisibility(View.VISIBLE);
                        screenFocusIcon.setVisibility(View.GONE);
                    } else {
                        showToast(getString(R.string.attention_success));
                        viewHelper.setVisible(R.id.tv_Verified, false);
                        viewHelper.setVisible(R.id.iv_focus, true);
                        screenFocusVerified.setVisibility(View.GONE);
                        screenFocusIcon.setVisibility(View.VISIBLE);
                    }
                    // The card is updated in place only if it is still open; a closed card is
                    // rebuilt from fresh data next time.
                    if (userCardDialog != null && userCardDialog.isShowing()) {
                        TextView focus = userCardDialog.findViewById(R.id.tv_focus);
                        TextView fansNumber = userCardDialog.findViewById(R.id.tv_fans);
                        focus.setText(focusFlag.equals("0") ? getString(R.string.attention) : getString(R.string.already_attention));
                        fansNumber.setText(fansCount);
                    }
                } else {
                    focusStatus = MapUtils.getString(response.getResultMap(), "focus");
                    String fans = MapUtils.getString(response.getResultMap(), "fans");
                    if (userCardView != null && userCardView.isShowing()) {
                        TextView focus = userCardView.findViewById(R.id.tv_focus);
                        TextView fansNumber = userCardView.findViewById(R.id.tv_fans);
                        focus.setText(focusStatus.equals("0") ? getString(R.string.attention) : getString(R.string.already_attention));
                        fansNumber.setText(fans);
                    }
                }
                break;
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }
    }

    /**
     * Swaps the typing row back for the message list; onKeyboardChanged runs this 50 ms after the
     * keyboard hides.
     */
    private void showMessageList() {
        viewHelper.setVisible(R.id.ll_list, true);
        viewHelper.setVisible(R.id.ll_et_msg, false);
    }

    private void onFocusToggleResponse(String targetUserId, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode ->
                handleFocusToggleResult(targetUserId, response, resultCode));
    }

    /**
     * In full screen it only leaves full screen and restores the portrait input row. In portrait
     * the host (host "1") gets a confirmation from the presenter, and everyone else leaves the
     * group and finishes at once.
     */
    private void handleCloseAction() {
        if (isFullScreen) {
            player.changeScreen();
            AppStateUtils.hideKeyboard(LiveRoomActivity.this);
            viewHelper.setVisible(R.id.rl_et_icon, true);
            viewHelper.setVisible(R.id.ll_control, true);
            viewHelper.setVisible(R.id.ll_full_screen_et, false);
        } else {
            if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
                presenter.showCloseConfirm(false, deviceId);
            } else {
                presenter.quitChatGroup(groupId);
                finish();
            }
        }
    }

    /**
     * Empty text is dropped. The sender's nickname, profile and id come from the logged-in store,
     * not from the streamer fields. The presenter's string goes over the wire while the plain text
     * is kept for local display.
     */
    private void sendChatMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            final String nickname = ProjectContext.security.getString("nickname");
            final String profile = ProjectContext.security.getString("profile");
            final String userId = ProjectContext.security.getString("user_id");
            String msg = presenter.buildUserJson(nickname, text, profile, userId);
            sendTextMessage(msg, text, profile, nickname);
        }
    }

    /**
     * Takes View visibility constants. Every caller passes 8 and 0 in opposite order, so either
     * the report, home and divider trio or the homepage entry shows, never both.
     */
    private void setDialogButtonsVisible(AttentionDialog dialog, int visible, int homepageVisible) {
        dialog.reportView.setVisibility(visible);
        dialog.homeLayout.setVisibility(visible);
        dialog.divider.setVisibility(visible);
        dialog.homepageView.setVisibility(homepageVisible);
    }

    /**
     * Dismisses any open streamer card before building a new one, so at most one streamer card is
     * on screen. The card is built for userId and reports clicks back through
     * attentionDialogClick.
     */
    private void showUserCard() {
        if (userCardDialog != null && userCardDialog.isShowing()) {
            userCardDialog.dismiss();
        }
        userCardDialog = new AttentionDialog(LiveRoomActivity.this, userId);
        userCardDialog.setAttentionListener(LiveRoomActivity.this);
        userCardDialog.show();
    }

    /**
     * Undoes applyClearScreenLayout. Feed buttons come back only when feedsFlag is not "0", and
     * the feed list is reloaded because clear mode may have hidden updates.
     */
    private void restoreScreenLayout(int topIcon, int topSrc, int fullIcon, int fullSrc,
                                     int screenList, int msgInputCollapsed, int msgInputExpanded,
                                     int screenFeed, int screenFood) {
        clearMode = false;
        viewHelper.setImageResource(topIcon, topSrc);
        viewHelper.setImageResource(fullIcon, fullSrc);
        viewHelper.setVisible(screenList, true);
        viewHelper.setInvisible(msgInputCollapsed, false);
        viewHelper.setInvisible(msgInputExpanded, false);
        if (!feedsFlag.equals("0")) {
            viewHelper.setVisible(screenFeed, true);
            viewHelper.setVisible(screenFood, true);
        }
        presenter.loadFeedList();
    }

    /**
     * Only the report button is handled here; the report dialog then routes its buttons to
     * onClick.
     */
    @Override
    public void attentionDialogClick(View v) {
        if (v.getId() == R.id.tv_report) {
            showReportDialog();
        }
    }

    /**
     * Makes the status bar transparent with dark icons cleared. The navigation bar is painted
     * black only on API 21 and above, where setNavigationBarColor exists.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        ScreenUtils.clearLightStatusBar(this);
    }

    /**
     * Reads every room parameter from the launching intent. initConversation comes last because it
     * needs groupId.
     */
    @Override
    protected void initParams() {
        super.initParams();
        groupId = getIntent().getStringExtra("chat_group_id");
        deviceId = getIntent().getStringExtra("device_id");
        hostFlag = getIntent().getStringExtra("host");
        nickname = getIntent().getStringExtra("nickname");
        profileUrl = getIntent().getStringExtra("profile");
        focusFlag = getIntent().getStringExtra("focus");
        liveId = getIntent().getStringExtra("live_id");
        getIntent().getStringExtra("focus_num");
        userId = getIntent().getStringExtra("user_id");
        coverImageUrl = getIntent().getStringExtra("image");
        playUrl = getIntent().getStringExtra("play");
        feedsFlag = getIntent().getStringExtra("feeds");
        initConversation();
    }

    /**
     * The presenter is created here, so it exists before initView, onResume and the player
     * callbacks use it.
     */
    @Override
    protected int getLayoutId() {
        presenter = new LiveRoomController(this);
        return R.layout.activity_live_room;
    }

    @Override
    protected void initView() {
        player = viewHelper.getView(R.id.videoPlayer);
        player.setVideoPlayerListener(this);
        ImageView pr = viewHelper.getView(R.id.iv_like);
        // The cover image loads asynchronously and is blurred into the background once its bitmap
        // arrives.
        ImageLoader.loadBitmapAsync(LiveRoomActivity.this, coverImageUrl, bitmap -> setBlurredBackground(bitmap));
        View view = viewHelper.getView(R.id.title_bar);
        statusBarHeight = getStatusBarHeight(LiveRoomActivity.this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // Sizes the title bar to the status bar height, so content below clears the transparent
        // status bar.
        layoutParams.height = statusBarHeight;
        ImageView ivReturn = player.findViewById(R.id.iv_return);
        screenFocusIcon =player.findViewById(R.id.iv_screen_focus);
        screenFocusVerified = player.findViewById(R.id.tv_screen_Verified);
        RelativeLayout controlLayout = player.findViewById(R.id.VideoPlayer_FullScreenCtrl);
        fullScreenInputLayout = player.findViewById(R.id.ll_full_screen_et);
        screenSendView = player.findViewById(R.id.tv_screen_send);
        screenFingerIcon = player.findViewById(R.id.iv_screen_finger);
        ImageView msg_img = viewHelper.getView(R.id.iv_msg);
        fingerIcon = viewHelper.getView(R.id.iv_finger);
        TextView focus = viewHelper.getView(R.id.tv_Verified);
        LinearLayout rl_et = viewHelper.getView(R.id.ll_et);
        msgEditText = viewHelper.getView(R.id.et_send_msg);
        msgInputLayout = viewHelper.getView(R.id.ll_et_msg);
        // Host layout: no like or follow controls, and back, return and feed-plan edit buttons are
        // shown.
        if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
            viewHelper.setVisible(R.id.iv_like, false);
            viewHelper.setVisible(R.id.tv_Verified, false);
            viewHelper.setVisible(R.id.iv_back, true);
            viewHelper.setVisible(R.id.iv_edit_feed,true);
            viewHelper.setVisible(R.id.iv_full_screen_edit_feed,true);
            ivReturn.setVisibility(View.VISIBLE);
            screenFocusIcon.setVisibility(View.GONE);
            focus.setVisibility(View.GONE);
        } else {
            viewHelper.setVisible(R.id.tv_Verified, true);
            viewHelper.setVisible(R.id.iv_back, false);
            viewHelper.setVisible(R.id.iv_edit_feed,false);
            ivReturn.setVisibility(View.GONE);
            // Viewer layout: only focus "1" shows the followed icons. An empty or any other value
            // shows the follow text in both layouts.
            if (!TextUtils.isEmpty(focusFlag) && focusFlag.equals("1")) {
                viewHelper.setVisible(R.id.tv_Verified, false);
                viewHelper.setVisible(R.id.iv_focus, true);
                screenFocusIcon.setVisibility(View.VISIBLE);
                screenFocusVerified.setVisibility(View.GONE);
            } else {
                viewHelper.setVisible(R.id.tv_Verified, true);
                viewHelper.setVisible(R.id.iv_focus, false);
                viewHelper.setText(R.id.tv_Verified, "+关注");
                screenFocusIcon.setVisibility(View.GONE);
                screenFocusVerified.setVisibility(View.VISIBLE);
            }
        }
        viewHelper.setText(R.id.tv_user_name, nickname);
        screenNameView = player.findViewById(R.id.tv_screen_name);
        screenLiveIdView = player.findViewById(R.id.tv_screen_liveId);
        errorLayout = player.findViewById(R.id.VideoPlayer_Error_Layout);
        videoPlayLayout = player.findViewById(R.id.rl_videoPlay);
        screenNameView.setText(nickname);
        screenLiveIdView.setText("@" + liveId);
        viewHelper.setText(R.id.tv_live_id, "@" + liveId);
        ImageView user_icon = viewHelper.getView(R.id.iv_user_icon);
        ImageView iv_screen_icon = viewHelper.getView(R.id.iv_screen_icon);
        ImageLoader.loadImage(user_icon, profileUrl);
        ImageLoader.loadImage(iv_screen_icon, profileUrl);
        msgInput = viewHelper.getView(R.id.et_msg);
        RelativeLayout rl_rl_et = viewHelper.getView(R.id.rl_et);
        rootLayout = viewHelper.getView(R.id.cl_live_room);
        player = viewHelper.getView(R.id.videoPlayer);
        msgListLayout = viewHelper.getView(R.id.ll_list);
        msgRecyclerView = viewHelper.getView(R.id.msg_list);
        // One adapter over messages drives both lists, so the portrait and full-screen chat never
        // diverge.
        msgAdapter = new MassgeAdapter(messages);
        msgAdapter.setOnUserClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgRecyclerView.setAdapter(msgAdapter);
        screenMsgList = player.findViewById(R.id.screen_list);
        LinearLayoutManager screenlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        screenMsgList.setLayoutManager(screenlayoutManager);
        screenMsgList.setAdapter(msgAdapter);
        screenInput = player.findViewById(R.id.et_screen_text);
        fullScreenMsgEdit = player.findViewById(R.id.et_full_screen_msg);
        screenInputIconLayout = player.findViewById(R.id.rl_et_icon);
        ImageView screenLikeIcon = player.findViewById(R.id.iv_screen_like);
        screenFeedMarquee = player.findViewById(R.id.tv_full_screen_feed_text);
        feedMarquee = viewHelper.getView(R.id.tv_feed_text);
        // clearMode is false on first creation, so feed controls and the player's feed mode follow
        // feedsFlag alone.
        if (!clearMode){
            viewHelper.setVisible(R.id.iv_feed,feedsFlag.equals("0")?false:true);
            viewHelper.setVisible(R.id.iv_Pet_feeding,feedsFlag.equals("0")?false:true);
            viewHelper.setVisible(R.id.iv_screen_feed,feedsFlag.equals("0")?false:true);
            viewHelper.setVisible(R.id.iv_screen_food,feedsFlag.equals("0")?false:true);
            player.setFeeds(feedsFlag.equals("0")?false:true);
        }

        // Listeners are bound last because bindClickListeners uses views looked up above.
        bindClickListeners();
    }

    /**
     * The chat group is joined only once playback really starts. A viewer ("0") gets the welcome
     * line and the host ("1") the alert line; any other or empty host value joins nothing. A fresh
     * PlayInfo, the favour call and keyboard layout listening follow in every case.
     */
    @Override
    public void onPlaying() {
        if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("0")) {
            presenter.joinChatGroup();
            addLocalMessage(getString(R.string.welcome_text));
        } else {
            if (!TextUtils.isEmpty(hostFlag) && hostFlag.equals("1")) {
                presenter.joinChatGroup();
                addLocalMessage(getString(R.string.alert));
            }
        }
        videoView = new PlayInfo();
        presenter.favourLive(groupId);
        presenter.listenKeyboardLayout();
    }

    /**
     * Hides any earlier error panel and shows the player's loading view; onVideoError does the
     * reverse.
     */
    @Override
    public void onLoading() {
        errorLayout.setVisibility(View.GONE);
        player.setloadViewVis(true);
    }

    public void onPlayStatus(int state) {

    }

    /**
     * Called by the player on each orientation toggle. It records the state, swaps portrait chrome
     * for the in-player overlay and re-syncs clear-mode, feeding and recording icons, since each
     * layout has its own copies of those controls.
     */
    @Override
    public void onScreenChange(boolean fullScreen) {
        isFullScreen = fullScreen;
        viewHelper.setVisible(R.id.title_bar, !fullScreen);
        viewHelper.setVisible(R.id.ll_bg, !fullScreen);
        viewHelper.setVisible(R.id.msg_list, !fullScreen);
        viewHelper.setVisible(R.id.screen_list, fullScreen);
        viewHelper.setVisible(R.id.rl_et, !fullScreen);
        viewHelper.setVisible(R.id.fl_finger, !fullScreen);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) player.getLayoutParams();
        // Full screen drops the 16:9 ratio and pins the bottom to the parent (0 is PARENT_ID).
        // Portrait restores 16:9 and unsets the bottom constraint (-1 is UNSET).
        params.dimensionRatio = fullScreen ? null : "16:9";
        params.bottomToBottom = fullScreen ? 0 : -1;
        if (fullScreen) {
            AppStateUtils.hideKeyboard(LiveRoomActivity.this);
            presenter.listenKeyboardLayout();
            fullScreenMsgEdit.requestFocus();
            fullScreenMsgEdit.setFocusable(true);
            viewHelper.setVisible(R.id.ll_et_msg, false);
            viewHelper.setVisible(R.id.iv_Pet_feeding, false);
            viewHelper.setVisible(R.id.iv_feed, false);
            viewHelper.setVisible(R.id.tv_feed_text,false);
            // Reapplies clear mode to the full-screen controls, because the portrait clear button
            // only set portrait views.
            if (clearMode) {
                viewHelper.setImageResource(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h);
                viewHelper.setImageResource(R.id.iv_full_clear, R.drawable.live_icon_clear_h);
                viewHelper.setInvisible(R.id.et_screen_text, true);
                viewHelper.setInvisible(R.id.et_full_screen_msg, true);
                viewHelper.setVisible(R.id.screen_list, false);
                viewHelper.setVisible(R.id.iv_screen_feed, false);
                viewHelper.setVisible(R.id.iv_screen_food, false);
                viewHelper.setVisible(R.id.iv_screen_finger, false);
            } else {
                viewHelper.setImageResource(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n);
                viewHelper.setImageResource(R.id.iv_full_clear, R.drawable.live_icon_clear_n);
                viewHelper.setInvisible(R.id.et_screen_text, false);
                viewHelper.setInvisible(R.id.et_full_screen_msg, false);
                viewHelper.setVisible(R.id.screen_list, true);
                if (!feedsFlag.equals("0")) {
                    viewHelper.setVisible(R.id.iv_screen_food, true);
                    // The full-screen feed marquee shows only while the presenter's remaining
                    // weight is not "0" and the player is not showing its finger hint.
                    if (!presenter.remainWeight.equals("0") && !player.isShowFinger) {
                        screenFeedMarquee.setVisibility(feedsFlag.equals("0")?View.GONE:View.VISIBLE);
                        player.setShowText(true);
                    }
                    if (feedingFlag){
                        viewHelper.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl_full);
                    }
                } else {
                    viewHelper.setVisible(R.id.iv_screen_food, false);
                    player.setShowText(false);
                }
            }
            // Mirrors the recording state onto the full-screen record icon, because recording may
            // have started in portrait.
            if (player.isRecording()) {
                viewHelper.setImageResource(R.id.iv_record_audio, R.drawable.live_icon_video_h);
            } else {
                viewHelper.setImageResource(R.id.iv_record_audio, R.drawable.live_icon_video_n);
            }
        } else {
            //横竖屏切换保留弹幕状态
            if (clearMode) {
                viewHelper.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_h);
                viewHelper.setVisible(R.id.iv_feed,false);
            } else {
                viewHelper.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_n);
                if (feedingFlag){
                    viewHelper.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl_full);
                }
                if (!feedsFlag.equals("0")) {
                    viewHelper.setVisible(R.id.iv_feed, true);
                    if (!presenter.remainWeight.equals("0") && !player.isShowFinger) {
                        viewHelper.setVisible(R.id.tv_feed_text, true);
                    }
                    viewHelper.setVisible(R.id.iv_Pet_feeding, true);
                }else {
                    viewHelper.setVisible(R.id.iv_feed, false);
                    viewHelper.setVisible(R.id.iv_Pet_feeding, false);
                }
            }
            if (player.isRecording()) {
                viewHelper.setImageResource(R.id.iv_video, R.drawable.live_icon_video_h);
            } else {
                viewHelper.setImageResource(R.id.iv_video, R.drawable.live_icon_video_n);
            }
            // Portrait input and chat list follow clearMode, and the full-screen feed icon and
            // marquee are always hidden here.
            viewHelper.setVisible(R.id.ll_et, !clearMode);
            viewHelper.setVisible(R.id.msg_list, !clearMode);
            viewHelper.setVisible(R.id.iv_screen_food, false);
            screenFeedMarquee.setVisibility(View.GONE);
        }
    }

    /**
     * isFull true swaps the input row in and focuses the matching edit box. On false the icons or
     * message list return after 50 ms, which delays the swap behind the keyboard's hiding.
     */
    @Override
    public void onKeyboardChanged(int hasFocus, boolean isFull) {
        if (isFullScreen) {
            if (isFull) {
                screenInputIconLayout.setVisibility(View.GONE);
                screenSendView.setVisibility(View.VISIBLE);
                fullScreenMsgEdit.requestFocus();
                fullScreenMsgEdit.setFocusable(true);
                fullScreenInputLayout.setVisibility(View.VISIBLE);
            } else {
                fullScreenInputLayout.setVisibility(View.GONE);
                screenSendView.setVisibility(View.GONE);
                screenInputIconLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenInputIconLayout.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
        } else {
            if (isFull) {
                viewHelper.setVisible(R.id.ll_list, false);
                msgEditText.setFocusable(true);
                msgEditText.requestFocus();
                viewHelper.setVisible(R.id.ll_et_msg, true);
            } else {
                msgListLayout.postDelayed(()->showMessageList(),50);
            }
        }
    }

    /**
     * Any status other than 1 shows the player's info as a toast and resets the portrait record
     * icon.
     */
    @Override
    public void onRecordStatus(int what, String info) {
        if (what != 1) {
            ToastUtils.show(LiveRoomActivity.this, info);
            viewHelper.setImageResource(R.id.iv_video, R.drawable.live_icon_video_n);
        }
    }

    /**
     * On notch screens it fixes the portrait chat list's width from its height: ratio 0.7 when a
     * navigation bar background is present and 0.65 otherwise. Other screens keep the layout's
     * ratio.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasNavBar = ScreenUtils.hasNavigationBarBackground(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) msgRecyclerView
                .getLayoutParams();
        if (ScreenUtils.hasNotchScreen(this)) {
            if (hasNavBar) {
                layoutParams.dimensionRatio = "w,0.7";
            } else {
                layoutParams.dimensionRatio = "w,0.65";
            }
        }
    }

    /**
     * Remembers the tapped user as the report target and opens their profile card.
     */
    @Override
    public void onUserClick(String userId) {
        this.selectedUserId = userId;
        loadUserInfo(userId, true);
    }

    /**
     * Sends msg as one text element in the group conversation. The local list item is added only
     * after the server confirms, so failed sends never show. If addElement returns non-zero,
     * nothing is sent.
     */
    public void sendTextMessage(final String msg, final String text, final String profile, final String nickname) {
        AppStateUtils.hideKeyboard(LiveRoomActivity.this);
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(msg);
        if (timMessage.addElement(textElem) != 0) {
            Log.e(logTag, "addElement failed");
            return;
        }
        conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.e(logTag, "send message failed. code: " + i + " errmsg: " + s);
                // Error 6014 calls requestUserSig(false) and error 10010 shows the join-failed
                // tip; other codes are only logged.
                if (i == 6014)
                    requestUserSig(false);
                else if (i == 10010) {
                    presenter.showTipDialog(getResources().getString(R.string.chat_room_join_failed), getResources().getString(R.string.err_text));
                }
            }

            @Override
            public void onSuccess(TIMMessage msgSuccess) {
                Log.e(logTag, "SendMsg ok");
                final String userId = ProjectContext.security.getString("user_id");
                // Type 2 marks a user chat item: the raw payload goes in extra, the plain text in
                // the title, and the sender's profile, name and id in sign, name and level.
                LiveListItem liveListItem = new LiveListItem(2);
                liveListItem.setExtra(msg);
                liveListItem.setLiveTitle(text);
                liveListItem.setSign(profile);
                liveListItem.setName(nickname);
                liveListItem.setFocusStatus(0);
                liveListItem.setLevel(userId);
                // Skipped once the activity is finishing, so the adapter is not refreshed for a
                // closing screen.
                if (!isFinishing()) {
                    messages.add(liveListItem);
                    msgAdapter.notifyDataSetChanged();
                }
                msgEditText.setText("");
                fullScreenMsgEdit.setText("");
                // Both lists scroll to the new last item; with three messages the count is 3 and
                // position 2 is targeted.
                msgRecyclerView.smoothScrollToPosition(msgAdapter.getItemCount() - 1);
                screenMsgList.smoothScrollToPosition(msgAdapter.getItemCount() - 1);
            }
        });
    }

    public void onPlayTimeout() {

    }

    @Override
    public void onUploadImage(String what, String info) {
    }

    /**
     * Shows the error panel and stops the loading view; the panel's refresh button reaches
     * onVideoPlayerClick.
     */
    @Override
    public void onVideoError(int what) {
        errorLayout.setVisibility(View.VISIBLE);
        player.setloadViewVis(false);
    }

    @Override
    public void onProgress(PlaybackProgress playbackProgress) {

    }

    /**
     * A response tagged LOGIN_ERR shows the login-error tip on top of the base class's handling.
     */
    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        if ("LOGIN_ERR".equals(response.getTaskId())) {
            Log.e(logTag, "LOGIN_ERR=====");
            presenter.showTipDialog(getResources().getString(R.string.login_err), getResources().getString(R.string.im_logout));
        }
    }

    @Override
    public void onMuteChange(boolean isRecording) {

    }

    @Override
    public void onFpsChange(int width, int height) {

    }

    @Override
    public void onFlingCtrl(int direction) {

    }

    /**
     * Inverts the follow flag of whoever is targeted: the streamer uses focusFlag and any other
     * user focusStatus. Example: "0" sends "1" to follow, anything else sends "0". The loading
     * dialog stays up until handleFocusToggleResult closes it.
     */
    public void toggleFocus(String targetId) {
        if (targetId.equals(userId)) {
            focusAction = focusFlag.equals("0") ? "1" : "0";
        } else {
            focusAction = focusStatus.equals("0") ? "1" : "0";
        }
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().followUser(logTag, targetId, focusAction, (response -> {
            onFocusToggleResponse(targetId, response);
        }));
    }

    /**
     * Request codes chain: a pick result (200) opens FullScreenActivity with the image URI under
     * code 300, and an OK result from that (300) opens the image picker again under 200. Cancelled
     * results end the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                Uri imageUri = data.getData();
                //此处的选择图片结果是根据之前的请求码来的
                Intent intent = new Intent(this, FullScreenActivity.class);
                intent.putExtra("intent_string", imageUri.toString());
                startActivityForResult(intent, 300);
            } else if (requestCode == 300) {
                Intent pickIntent = new Intent("android.intent.action.PICK", null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
                startActivityForResult(pickIntent, 200);
            }
        }
    }

    //屏幕点击
    @Override
    public void onClick(View v) {
        // Every tap in the room, the player overlay and the report dialog lands here and is
        // dispatched by view id. Both the portrait and full-screen variants of each control share
        // one branch.
        if (v.getId() == R.id.iv_back) {
            presenter.quitChatGroup(groupId);
            finish();
        } else if (v.getId() == R.id.iv_close) {
            handleCloseAction();
        } else if (v.getId() == R.id.iv_user_icon) {
            showUserCard();
        } else if (v.getId() == R.id.iv_screen_icon) {
            showUserCard();
        } else if (v.getId() == R.id.tv_Verified) {
            toggleFocus(userId);
        } else if (v.getId() == R.id.tv_screen_Verified) {
            toggleFocus(userId);
        } else if (v.getId() == R.id.iv_focus) {
            toggleFocus(userId);
        } else if (v.getId() == R.id.iv_screen_focus){
            toggleFocus(userId);
        } else if (v.getId() == R.id.iv_close_Screen) {
            handleCloseAction();
        } else if (v.getId() == R.id.iv_like) {
            presenter.favourLiveWithName(userId, deviceId);
        } else if (v.getId() == R.id.iv_screen_like) {
            presenter.favourLiveWithName(userId, deviceId);
        } else if (v.getId() == R.id.bt_insult) {
            // The report goes against the chat user whose card is open, otherwise against the
            // streamer. The report dialog is dismissed after one report. Reports only fire while
            // that dialog is showing.
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userCardView != null && userCardView.isShowing()) {
                    presenter.complainLive(selectedUserId, getString(R.string.insult));
                } else {
                    presenter.complainLive(userId, getString(R.string.insult));
                }
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.bt_pornography) {
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userCardView != null && userCardView.isShowing()) {
                    presenter.complainLive(selectedUserId, getString(R.string.pornography));
                } else {
                    presenter.complainLive(userId, getString(R.string.pornography));
                }
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.bt_political) {
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userCardView != null && userCardView.isShowing()) {
                    presenter.complainLive(selectedUserId, getString(R.string.political));
                } else {
                    presenter.complainLive(userId, getString(R.string.political));
                }
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.bt_fraudulent_garbage) {
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userCardView != null && userCardView.isShowing()) {
                    presenter.complainLive(selectedUserId, getString(R.string.fraudulent_garbage));
                } else {
                    presenter.complainLive(userId, getString(R.string.fraudulent_garbage));
                }
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.bt_minor) {
            if (reportDialog != null && reportDialog.isShowing()) {
                if (userCardView != null && userCardView.isShowing()) {
                    presenter.complainLive(selectedUserId, getString(R.string.minor));
                } else {
                    presenter.complainLive(userId, getString(R.string.minor));
                }
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (reportDialog != null && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        } else if (v.getId() == R.id.tv_send_msg) {
            // Both send buttons share sendChatMessage; only the source edit box differs.
            sendChatMessage(msgEditText.getText().toString());
        } else if (v.getId() == R.id.tv_screen_send) {
            sendChatMessage(fullScreenMsgEdit.getText().toString());
        } else if (v.getId() == R.id.iv_photo) {
            player.screenshot(false);
        } else if (v.getId() == R.id.iv_video) {

            // The icon is switched before the player call, so it shows the intended state even
            // while recording starts; onRecordStatus resets it on a failure status.
            if (player.isRecording()) {
                viewHelper.setImageResource(R.id.iv_video, R.drawable.live_icon_video_n);
                player.stopRecord();
            } else {
                viewHelper.setImageResource(R.id.iv_video, R.drawable.live_icon_video_h);
                player.startRecord();
            }
        } else if (v.getId() == R.id.iv_clear) {
            // Portrait clear toggle. It hides or restores chat, input, feeding and finger views
            // directly, and restoring reloads the feed list.
            if (!clearMode) {
                messages.clear();
                clearMode = true;
                viewHelper.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_h);
                viewHelper.setVisible(R.id.msg_list, false);
                viewHelper.setVisible(R.id.ll_et, false);
                viewHelper.setVisible(R.id.iv_Pet_feeding,false);
                viewHelper.setVisible(R.id.iv_feed,false);
                viewHelper.setVisible(R.id.iv_finger, false);
                viewHelper.setVisible(R.id.fl_screen_finger, false);
                viewHelper.setVisible(R.id.tv_full_screen_feed_text,false);
                viewHelper.setVisible(R.id.tv_feed_text,false);
            } else {
                clearMode = false;
                viewHelper.setImageResource(R.id.iv_clear, R.drawable.live_icon_barrage_n);
                viewHelper.setVisible(R.id.msg_list, true);
                viewHelper.setVisible(R.id.ll_et, true);
                if (!feedsFlag.equals("0")) {
                    viewHelper.setVisible(R.id.iv_Pet_feeding, true);
                    viewHelper.setVisible(R.id.iv_feed,true);
                }
                presenter.loadFeedList();
            }
            // The player is told the final clearMode after either branch, so its overlay matches
            // the activity.
            player.setIsClear(clearMode);
        } else if (v.getId() == R.id.iv_full_screen_clear) {
            if (!clearMode) {
                applyClearScreenLayout(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h,
                        R.id.iv_full_clear, R.drawable.live_icon_clear_h,
                        R.id.screen_list, R.id.iv_screen_feed, R.id.iv_screen_food,
                        R.id.fl_screen_finger, R.id.iv_finger,
                        R.id.et_screen_text, R.id.et_full_screen_msg, R.id.tv_full_screen_feed_text);
            } else {
                restoreScreenLayout(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n,
                        R.id.iv_full_clear, R.drawable.live_icon_clear_n,
                        R.id.screen_list, R.id.et_screen_text, R.id.et_full_screen_msg,
                        R.id.iv_screen_feed, R.id.iv_screen_food);
            }
            player.setIsClear(clearMode);
        } else if (v.getId() == R.id.iv_full_clear) {
            // Same as the full-screen clear button, but it also hides the send button while clear
            // and shows it again on restore.
            if (!clearMode) {
                applyClearScreenLayout(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_h,
                        R.id.iv_full_clear, R.drawable.live_icon_clear_h,
                        R.id.screen_list, R.id.iv_screen_feed, R.id.iv_screen_food,
                        R.id.fl_screen_finger, R.id.iv_finger,
                        R.id.et_screen_text, R.id.et_full_screen_msg, R.id.tv_full_screen_feed_text);
                viewHelper.setVisible(R.id.tv_screen_send, false);
            } else {
                restoreScreenLayout(R.id.iv_full_screen_clear, R.drawable.live_icon_clear_n,
                        R.id.iv_full_clear, R.drawable.live_icon_clear_n,
                        R.id.screen_list, R.id.et_screen_text, R.id.et_full_screen_msg,
                        R.id.iv_screen_feed, R.id.iv_screen_food);
                viewHelper.setVisible(R.id.tv_screen_send, true);
            }
            player.setIsClear(clearMode);
        } else if (v.getId() == R.id.iv_Pet_feeding) {
            flashFeedIcon(R.id.iv_Pet_feeding, R.drawable.live_icon_food_h, R.id.iv_Pet_feeding, R.drawable.live_icon_food_n);
            // The icon flashes before the check, so a repeated tap within 300 ms still blinks but
            // sends no second feed request.
            if (ClickUtil.isWithinInterval(300)) {
                return;
            }
            presenter.feedPet();
        } else if (v.getId() == R.id.iv_screen_feed) {
            flashFeedIcon(R.id.iv_screen_feed, R.drawable.live_icon_food_h, R.id.iv_screen_feed, R.drawable.live_icon_food_n);
            if (ClickUtil.isWithinInterval(300)) {
                return;
            }
            presenter.feedPet();
        } else if (v.getId() == R.id.iv_edit_feed || v.getId() ==R.id.iv_full_screen_edit_feed) {
            // Opens the feeding plan editor for this room's device; these buttons are visible only
            // in the host layout.
            Intent intent = new Intent(this, PetFeedPlanActivity.class);
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("IS_INTERACTIVE", true);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_return){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the IM listener added in onResume, stops playback, cancels both presenter timers
        // and drops its bitmap list.
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(presenter.messageListener);
        player.onVideoStop();
        presenter.cancelNextTimer();
        presenter.cancelFeedTimer();
        if (presenter.bitmaps != null) {
            presenter.bitmaps.clear();
            presenter.bitmaps = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: in full screen it returns to portrait, otherwise it leaves the
        // group and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                player.changeScreen();
            } else {
                exitRoom();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVideoPlayerClick(View v) {
        // Retries playback from the intent's play URL and clears the player's refresh state.
        if (v.getId() == R.id.tv_refresh) {
            playStream(playUrl);
            player.setRefreshData(false);
        }
    }

    @Override
    protected void onPause() {
        // Playback stops on every pause; onResume restarts it through playStream.
        super.onPause();
        player.onVideoStop();
    }

    @Override
    protected void onResume() {
        // Order: refresh the streamer profile, start the stream, listen for IM messages, then load
        // the feed list. The group join waits for onPlaying.
        super.onResume();
        loadUserInfo(userId, false);
        playStream(playUrl);
        registerMessageListener();
        presenter.loadFeedList();
    }

    private void playStream(String url) {
        // Nothing plays without a PlayInfo, and a null player is skipped, so calls before initView
        // do nothing.
        if (videoView == null) return;
        videoView.setPlayType(RecordMode.LIVE_TYPE);
        videoView.setUrl(url);
        if (player != null) player.setPlayer(videoView, false);
    }

    private void addLocalMessage(String content) {
        // Type 1 marks a system line. Only the welcome text is prefixed with the streamer
        // nickname; for example a nickname of Ann gives "Ann:" followed by the welcome text.
        LiveListItem liveListItem = new LiveListItem(1);
        if (content.equals(getString(R.string.welcome_text))) {
            liveListItem.setLiveCover(nickname + ":" + content);
        } else {
            liveListItem.setLiveCover(content);
        }
        messages.add(liveListItem);
        msgAdapter.notifyDataSetChanged();
    }

    private void showReportDialog() {
        // A new bottom sheet is built on every open; its buttons report back through onClick,
        // which reads reportDialog to decide whether to act.
        reportDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_report_dialog, null);
        reportDialog.setContentView(inflate);
        reportDialog.findViewById(R.id.bt_insult).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_pornography).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_political).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_minor).setOnClickListener(this);
        reportDialog.findViewById(R.id.bt_fraudulent_garbage).setOnClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        // Width is the screen width minus 16 dp, leaving an 8 dp gap on each side, with an 8 dp
        // gap above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16.0F);
        layoutParams.bottomMargin = ScreenUtils.dpToPx(this, 8.0F);
        inflate.setLayoutParams(layoutParams);

        reportDialog.setCanceledOnTouchOutside(true);
        Window window = reportDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        reportDialog.show();
    }
}
