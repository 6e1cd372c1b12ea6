package com.selvomex.live.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupSystemElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.welnetra.common.control.ControlApi;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.ToastUtil;
import com.selvomex.live.R;
import com.selvomex.live.entity.LiveListItem;
import com.selvomex.live.entity.LiveFinishData;
import com.selvomex.live.activity.LiveFinishActivity;
import com.selvomex.live.activity.LiveRoomActivity;
import com.selvomex.live.dialog.MessageDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomController implements View.OnClickListener {

    private final LiveRoomActivity activity;
    private JSONObject userJson = new JSONObject();
    private ViewTreeObserver normalLayoutObserver;
    private ViewTreeObserver fullScreenLayoutObserver;

    /*喂食逻辑--------*/
    private List<String> tipList = new ArrayList<>();
    public String remainWeight = "0";
    private String currentFeedId = "";
    private AnimationSet fingerAnimationSet;
    private TranslateAnimation fingerAnimation;
    private Timer feedTimer, nextFeedTimer;
    private TimerTask feedTimerTask, nextFeedTimerTask;
    private ArrayList<String> triggerTimes = new ArrayList<>();
    private long triggerMinutes;
    private Map<String, Object> dataMap;
    public ArrayList<Bitmap> bitmaps;

    private Dialog attentionDialog;

    public LiveRoomController(LiveRoomActivity activity) {
        this.activity = activity;
    }

    public void openFinishActivity(boolean isLiving, String user_account, String nickname) {
        LiveFinishData liveFinishData = new LiveFinishData();
        liveFinishData.setMap(dataMap);
        Intent intent = new Intent(activity, LiveFinishActivity.class);
        intent.putExtra("IS_lIVE", isLiving);
        intent.putExtra("user_account", user_account);
        intent.putExtra("intent_string", activity.profileUrl);
        intent.putExtra("nickname", nickname);
        intent.putExtra("data", liveFinishData);
        activity.startActivity(intent);
        activity.finish();
    }

    public void showCloseConfirm(Boolean isLiving, String user_account) {
        DialogManager.getInstance().showMessage(activity, activity.getResources().getString(R.string.close_live), activity.getResources().getString(R.string.setting_sign_out_cancel), activity.getResources().getString(R.string.setting_sign_out_sure), isLiving, result -> onStopConfirm(user_account, result));
    }

    //退出聊天室
    public void quitChatGroup(String groupId) {
        TIMCallBack timCallBack = new TIMCallBack() {//回调接口
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                Log.e("LiveRoomActivity", code + "quit group Error =" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "quit group succ");

            }
        };
        TIMGroupManager.getInstance().quitGroup(groupId, timCallBack);
    }

    public void favourLiveWithName(String uid, String url) {
        ControlApi.getInstance().followUser("favour", uid, url, response -> ControlApi.getInstance().dispatchResult(response, result -> {
            switch (result) {
                case SUCCESS:
                    break;
                default:
                    break;
            }
        }));
    }

    public void showAttentionDialog() {
        attentionDialog = new Dialog(activity, com.welnetra.common.R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.attention_live_dialog, null);
        attentionDialog.setContentView(inflate);
        ImageView live_icon = attentionDialog.findViewById(R.id.live_icon);
        TextView tv_live_name = attentionDialog.findViewById(R.id.tv_live_name);
        attentionDialog.findViewById(R.id.tv_attention).setOnClickListener(this);
        ImageLoader.loadImage(live_icon, activity.profileUrl);
        tv_live_name.setText(activity.nickname);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        params.width = activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(activity, 0f);
        inflate.setLayoutParams(params);
        attentionDialog.setCanceledOnTouchOutside(true);
        attentionDialog.getWindow().setGravity(Gravity.BOTTOM);
        attentionDialog.getWindow().setWindowAnimations(com.welnetra.common.R.style.BottomDialog_Animation);
        attentionDialog.show();
    }

    private MessageDialog tipDialog;

    public void showTipDialog(String title, String content) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new MessageDialog(activity, title, content);
        tipDialog.show();
    }

    public void listenKeyboardLayout() {
        if (activity.isFullScreen) {
            int distance = ScreenUtils.dpToPx(activity, 5);
            fullScreenLayoutObserver = activity.videoPlayLayout.getViewTreeObserver();
            fullScreenLayoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = activity.videoPlayLayout.getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    boolean isVisible = (keypadHeight > screenHeight / 3);
                    if (isVisible) {
                        activity.fullScreenInputLayout.animate().translationY(-keypadHeight - distance).setDuration(0).start();
                    } else {
                        activity.fullScreenInputLayout.animate().translationY(0).start();
                    }
                }
            });
        } else {
            int navHeight = ScreenUtils.getNavigationBarHeight(activity);
            normalLayoutObserver = activity.rootLayout.getViewTreeObserver();
            normalLayoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = activity.rootLayout.getRootView().getHeight();
                    int keypadHeight = screenHeight - r.bottom;
                    boolean isVisible = (keypadHeight > screenHeight / 3);
                    if (isVisible) {
                        if (activity.hasNavBar) {
                            activity.msgInputLayout.animate().translationY(-keypadHeight + navHeight).setDuration(0).start();
                        } else {
                            activity.msgInputLayout.animate().translationY(-keypadHeight).setDuration(0).start();
                        }

                    } else {
                        activity.msgInputLayout.animate().translationY(0).start();
                    }

                }
            });
        }
    }

    public void cancelFeedTimer() {
        if (feedTimerTask != null && feedTimer != null) {
            feedTimerTask.cancel();
            feedTimer.cancel();
        }
    }

    public void cancelNextTimer() {
        if (nextFeedTimerTask != null && nextFeedTimer != null) {
            nextFeedTimerTask.cancel();
            nextFeedTimer.cancel();
        }
    }

    public void stopLive(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        DialogManager.getInstance().showLoading(activity);
        ControlApi.getInstance().resetDevice("stopLive", uid, response -> onStopLiveResponse(uid, response));
    }

    //加入聊天室
    public void joinChatGroup() {
        //回调接口
        TIMCallBack timCallBack = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("LiveRoomActivity", "applyJoinGroup err code = " + code + ", desc = " + desc);
                switch (code) {
                    case 6014:
                        activity.requestUserSig(false);
                        break;
                    case 10010:
                        showTipDialog(activity.getResources().getString(R.string.chat_room_join_failed), activity.getResources().getString(R.string.err_text));
                        break;
                }
            }

            @Override
            public void onSuccess() {
                Log.e("LiveRoomActivity", "applyJoinGroup success");
                String userName = ProjectContext.security.getString("nickname");
                String userIcon = ProjectContext.security.getString("profile");
                String userId = ProjectContext.security.getString("user_id");
                String msg = buildUserJson(userName, "进入直播间", userIcon, userId);
                activity.sendTextMessage(msg, "进入直播间", userIcon, userName);
            }

        };
        //申请加群
        TIMGroupManager.getInstance().applyJoinGroup(activity.groupId, "some reason", timCallBack);
    }

    public void favourLive(String uid) {
        ControlApi.getInstance().sendChatGroup("favour", uid, response -> ControlApi.getInstance().dispatchResult(response, result -> {
            switch (result) {
                case SUCCESS:
                    break;
                default:
                    break;
            }
        }));
    }

    public void complainLive(String uid, String reason) {
        DialogManager.getInstance().showLoading(activity);
        ControlApi.getInstance().submitComplaint("complain", uid, reason, response -> onComplainResponse(response));

    }

    public void feedPet() {
        if (remainWeight.equals("0")) {
            showFeedMessage(activity.getString(R.string.feed_end));
            return;
        }
        DialogManager.getInstance().showLoading(activity);
        ControlApi.getInstance().queryLiveFeed("liveFeed", currentFeedId, response -> onFeedResponse(response));
    }

    public void loadFeedList() {//获取投喂列表，触发喂食时段
        ControlApi.getInstance().queryLiveFeed("liveFeed", activity.deviceId, response -> onFeedListResponse(response));
    }

    public String buildUserJson(String userName, String msg, String userIcon, String userId) {
        String msgJson = "{}";
        try {
            userJson.put("userName", userName);
            userJson.put("content", msg);
            userJson.put("icon", userIcon);
            userJson.put("userId", userId);
            msgJson = userJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgJson;
    }

    public TIMMessageListener messageListener = new TIMMessageListener() {//消息监听器
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            msgs.get(0).getConversation();
            for (TIMMessage timMessage : msgs) {
            for (int i = 0; i < timMessage.getElementCount(); i++) {
                TIMElem elem = timMessage.getElement(i);
                TIMElemType type = elem.getType();
                if (type == TIMElemType.Text) {  //处理文本消息
                    if (!activity.clearMode) {
                        TIMTextElem timTextElem = (TIMTextElem) elem;
                        String msg = timTextElem.getText();
                        try {
                            HashMap<String, Object> stringObjectHashMap = JsonUtil.toMap(msg);
                            String userName = (String) stringObjectHashMap.get("userName");
                            String content = (String) stringObjectHashMap.get("content");
                            String userIcon = (String) stringObjectHashMap.get("icon");
                            String userId = (String) stringObjectHashMap.get("userId");
                            LiveListItem item = new LiveListItem(2);
                            item.setAccount(userName);
                            item.setLiveCover(content);
                            item.setProfile(userIcon);
                            item.setFocusStatus(1);
                            item.setLevel(userId);
                            if (!activity.isDestroyed()) {
                                activity.messages.add(item);
                                activity.msgAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.msgRecyclerView.smoothScrollToPosition(activity.msgAdapter.getItemCount() - 1);
                        activity.screenMsgList.smoothScrollToPosition(activity.msgAdapter.getItemCount() - 1);
                    }
                } else if (type == TIMElemType.GroupSystem) {
                    TIMGroupSystemElem e = (TIMGroupSystemElem) elem;
                    onGroupDeleted(e);
                }
            }
            }
            return false;
        }
    };

    //到点显示喂食手指动画
    @SuppressLint("HandlerLeak")
    private Handler showFingerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!remainWeight.equals("0")) {
                    activity.feedMarquee.setVisibility(View.GONE);
                    activity.screenFeedMarquee.setVisibility(View.GONE);
                    activity.fingerIcon.setVisibility(View.VISIBLE);
                    activity.screenFingerIcon.setVisibility(View.VISIBLE);
                    activity.player.setShowFinger(true);
                    startFingerAnimation(activity.fingerIcon);
                    startFingerAnimation(activity.screenFingerIcon);
                    if (activity.isFullScreen) {
                        activity.viewHelper.setVisible(R.id.fl_screen_finger, true);
                    }
                }
            }

        }
    };

    //循环请求服务器，获取喂食指令
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showFingerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeedList();
                    }
                }, 1000);
            }

        }
    };

    //投诉事件
    private void onComplainResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleComplainResult(result));
    }

    private void handleComplainResult(FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            activity.showToast("举报成功，我们将尽快核实，感谢您对我们工作的大力支持");
        } else {
            activity.showToast(result.getMessage());
        }
    }

    //投喂
    private void onFeedResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleFeedResult(response, result));
    }

    private void handleFeedResult(ApiResponse response, FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        switch (result) {
            case SUCCESS:
                Map<String, Object> resultMap = response.getResultMap();
                remainWeight = MapUtils.getString(resultMap, "remain_weight");
                showFeedSuccess();
                activity.viewHelper.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl_full);
                activity.viewHelper.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl_full);
                activity.feedingFlag = true;
                if (remainWeight.equals("0")) {
                    resetFeedState();
                }
                break;
            case FAIL:
                Map<String, Object> failResultMap = response.getResultMap();
                int code = (int) failResultMap.get("code");
                if (code == 4524) {
                    resetFeedState();
                    showFeedMessage(result.getMessage());
                } else if (code == 4000) {
                    resetFeedState();
                    ToastUtils.show(result.getMessage());
                } else {
                    ToastUtils.show(result.getMessage());
                }
                break;
        }
    }

    //停止直播
    private void onStopLiveResponse(String uid, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleStopLiveResult(response, uid, result));
    }

    private void handleStopLiveResult(ApiResponse response, String uid, FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        switch (result) {
            case SUCCESS:
                Map<String, Object> resultMap = response.getResultMap();
                dataMap = MapUtils.getMap(resultMap, "data");
                openFinishActivity(true, uid, "");
                break;
            case FAIL:
                activity.showToast(result.getMessage());
                break;
            default:
                break;
        }
    }

    //投喂列表
    private void onFeedListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleFeedList(response, result));
    }

    //投喂列表
    private void handleFeedList(ApiResponse response, FrameConfig.ResultCode code) {
        switch (code) {
            case SUCCESS:
                Map<String, Object> resultMap = response.getResultMap();
                List<Map<String, Object>> feedList = MapUtils.getList(resultMap, "data");
                if (!activity.isFullScreen && !activity.clearMode) {
                    activity.viewHelper.setVisible(R.id.iv_feed, feedList.size() != 0);
                    activity.viewHelper.setVisible(R.id.iv_Pet_feeding, feedList.size() != 0);
                }
                if (!activity.clearMode) {
                    activity.viewHelper.setVisible(R.id.iv_screen_feed, feedList.size() != 0);
                }
                activity.player.setFeeds(feedList.size() != 0);
                if (feedList.size() == 0) {
                    activity.feedsFlag = "0";
                    activity.feedMarquee.setVisibility(View.GONE);
                    activity.screenFeedMarquee.setVisibility(View.GONE);
                    activity.fingerIcon.setVisibility(View.GONE);
                    activity.screenFingerIcon.setVisibility(View.GONE);
                    activity.viewHelper.setVisible(R.id.tv_feed_text, false);
                    if (fingerAnimation != null && fingerAnimationSet != null) {
                        stopFingerAnimation(activity.fingerIcon);
                        cancelFeedTimer();
                    }
                } else {
                    activity.feedsFlag = feedList.size() + "";
                    triggerTimes.clear();
                    cancelNextTimer();
                    cancelFeedTimer();
                    for (int i = 0; i < feedList.size(); i++) {
                        String status = feedList.get(i).get("switch") + "";
                        if (!status.equals("0")) {
                            String triggerTime = (String) feedList.get(i).get("trigger_time");
                            triggerTimes.add(triggerTime);
                        }

                    }
                    scheduleNextTrigger(triggerTimes);
                    if (feedList.size() == 1) {
                        String status = feedList.get(0).get("switch") + "";
                        String remain_weight = feedList.get(0).get("remain_weight") + "";//剩余重量
                        if (!status.equals("0") && !remain_weight.equals("0")) {
                            String triggerTime = (String) feedList.get(0).get("trigger_time");
                            remainWeight = feedList.get(0).get("remain_weight") + "";
                            currentFeedId = feedList.get(0).get("id") + "";
                            showFeedPrompt(triggerTime, remainWeight);
                        }
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        long currentTimestamp = DateUtils.parseDateToMillis(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE), "HH:mm");
                        for (int i = 0; i < feedList.size(); i++) {
                            String status = feedList.get(i).get("switch") + "";
                            if (!status.equals("0")) {
                                String triggerTime = (String) feedList.get(i).get("trigger_time");
                                long feedTime = DateUtils.parseDateToMillis(triggerTime, "HH:mm");
                                triggerMinutes = feedTime;
                                if (i == 0) {
                                    if (feedTime >= currentTimestamp) {
                                        if (tryFeedAt(feedList, i, triggerTime)) return;
                                    }
                                } else if (feedTime > currentTimestamp) {
                                    long lastFeedTime = DateUtils.parseDateToMillis((String) feedList.get(i - 1).get("trigger_time"), "HH:mm");
                                    if (currentTimestamp > lastFeedTime) {
                                        String lastRemainWeight = feedList.get(i - 1).get("remain_weight") + "";
                                        String lastTriggerTime = (String) feedList.get(i - 1).get("trigger_time");
                                        if (!lastRemainWeight.equals("0")) {
                                            currentFeedId = feedList.get(i - 1).get("id") + "";
                                            remainWeight = feedList.get(i - 1).get("remain_weight") + "";
                                            showFeedPrompt(lastTriggerTime, remainWeight);
                                            break;
                                        } else {
                                            currentFeedId = feedList.get(i).get("id") + "";
                                            remainWeight = feedList.get(i).get("remain_weight") + "";
                                            showFeedPrompt(triggerTime, remainWeight);
                                            break;
                                        }

                                    } else {
                                        if (tryFeedAt(feedList, i, triggerTime)) return;
                                    }
                                } else if (feedTime == currentTimestamp) {
                                    if (tryFeedAt(feedList, i, triggerTime)) return;
                                } else {
                                    if (i == feedList.size() - 1) {
                                        String lastRemainWeight = feedList.get(i).get("remain_weight") + "";
                                        if (!lastRemainWeight.equals("0")) {
                                            currentFeedId = feedList.get(feedList.size() - 1).get("id") + "";
                                            remainWeight = feedList.get(feedList.size() - 1).get("remain_weight") + "";
                                            showFeedPrompt(triggerTime, remainWeight);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    private boolean tryFeedAt(List<Map<String, Object>> feedList, int i, String triggerTime) {
        String remainWeightStr = feedList.get(i).get("remain_weight") + "";
        if (!remainWeightStr.equals("0")) {
            currentFeedId = feedList.get(i).get("id") + "";
            remainWeight = feedList.get(i).get("remain_weight") + "";
            showFeedPrompt(triggerTime, remainWeight);
            return true;
        }
        return false;
    }

    private void showFeedMessage(String message) {
        DialogManager.getInstance().showStyledMessage(activity, "", message, "", activity.getResources().getString(R.string.Common_btn_Sure), false, result -> {
        });
    }

    private void showFeedSuccess() {
        Bitmap successIcon = ImageLoader.drawableToBitmap(activity.getDrawable(R.drawable.pop_icon_success));
        ToastUtil.showMessageToast(activity, successIcon, activity.getString(R.string.feed_success), 0);
    }

    private void showFeedTips(List<String> stringList) {
        if (!activity.feedsFlag.equals("0")) {
            activity.feedMarquee.startWithList(stringList);
            activity.screenFeedMarquee.startWithList(stringList);
        }
    }

    private void startFingerAnimation(ImageView ivFingerIcon) {
        activity.viewHelper.setImageResource(R.id.iv_feed, R.drawable.live_icon_bowl);
        activity.viewHelper.setImageResource(R.id.iv_screen_food, R.drawable.live_icon_bowl);
        activity.feedingFlag = false;
        fingerAnimationSet = new AnimationSet(true);
        fingerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.2f);
        fingerAnimation.setDuration(1000);
        fingerAnimation.setRepeatCount(Animation.INFINITE);//如果不想循环，则可以注释本行代码
        fingerAnimation.setRepeatMode(Animation.REVERSE);//如果不想循环后回到原位，则可以注释本行代码
        fingerAnimationSet.addAnimation(fingerAnimation);
        ivFingerIcon.setAnimation(fingerAnimationSet);
    }

    private void scheduleNextTrigger(ArrayList<String> triggerTimes) {
        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = DateUtils.parseDateToMillis(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND), "HH:mm:ss");
        for (int i = 0; i < triggerTimes.size(); i++) {
            String triggerTime = triggerTimes.get(i);
            long triggerTimeMillis = DateUtils.parseDateToMillis(triggerTime + ":00", "HH:mm:ss");
            if (triggerTimeMillis > currentTimestamp) {
                // 创建TimerTask，用于在下一个触发时间点刷新数据
                nextFeedTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        refreshHandler.sendEmptyMessage(1);
                    }
                };

                // 创建Timer对象，用于定时执行TimerTask
                nextFeedTimer = new Timer(true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(new Date());
                String trigTime = date + " " + triggerTime + ":00";
                nextFeedTimer.schedule(nextFeedTimerTask, parseTime(trigTime));
                break;
            }
        }
    }

    private void scheduleFeedTimer(String triggerTime) {
        // 创建TimerTask，用于在触发时间点显示喂食动画
        feedTimerTask = new TimerTask() {
            @Override
            public void run() {
                showFingerHandler.sendEmptyMessage(1);
            }
        };
        feedTimer = new Timer(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        String trigTime = date + " " + triggerTime + ":00";
        // 使用Timer类的schedule方法，在指定的时间执行TimerTask
        feedTimer.schedule(feedTimerTask, parseTime(trigTime));
    }

    private void showFeedPrompt(String triggerTime, String remainWeight) {
        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = DateUtils.parseDateToMillis(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE), "HH:mm");
        long feedTime = DateUtils.parseDateToMillis(triggerTime, "HH:mm");
        if (!activity.clearMode) {
            if (currentTimestamp >= feedTime) {
                scheduleFeedTimer(triggerTime);
            } else {
                if (fingerAnimation != null && fingerAnimationSet != null) {
                    stopFingerAnimation(activity.fingerIcon);
                }
                tipList.clear();
                tipList.add(triggerTime + "点可以喂食");
                tipList.add(remainWeight + "份" + "粮食待投喂 ");
                if (!activity.isFullScreen) {
                    activity.feedMarquee.setVisibility(activity.feedsFlag.equals("0") ? View.GONE : View.VISIBLE);
                } else {
                    activity.viewHelper.setVisible(R.id.tv_full_screen_feed_text, !activity.feedsFlag.equals("0"));
                    activity.player.setShowText(true);
                }
                showFeedTips(tipList);
            }
        }
    }

    private void resetFeedState() {
        if (fingerAnimation != null && fingerAnimationSet != null) {
            stopFingerAnimation(activity.fingerIcon);
        }
        cancelFeedTimer();
        loadFeedList();
    }

    private static Date parseTime(String timeStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(timeStr, new ParsePosition(0));
    }

    private void stopFingerAnimation(ImageView ivFingerIcon) {
        fingerAnimationSet.cancel();
        fingerAnimationSet.reset();
        fingerAnimation.cancel();
        fingerAnimation.reset();
        fingerAnimationSet = null;
        fingerAnimation = null;
        ivFingerIcon.setAnimation(null);
        ivFingerIcon.invalidate();
        ivFingerIcon.clearAnimation();
        activity.viewHelper.setVisible(R.id.iv_finger, false);
        activity.viewHelper.setVisible(R.id.iv_screen_finger, false);
        activity.player.setShowFinger(false);
    }

    private void onGroupDeleted(TIMGroupSystemElem timGroupSystemElem) {
        if (timGroupSystemElem.getSubtype() != TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
            return;
        }
        if (activity.groupId != null) {
            String id = timGroupSystemElem.getGroupId();
            if (id.equals(activity.groupId)) {
                ToastUtils.show("直播间已停止直播！");
                activity.finish();
                if (activity.hostFlag.equals("0")) {
                    openFinishActivity(false, activity.deviceId, activity.nickname);
                }
            }
        }
    }

    private void onStopConfirm(String user_account, DialogManager.ButtonPosition result) {
        if (result == DialogManager.ButtonPosition.RIGHT) {
            if (ClickUtil.isWithinInterval(800)) return;
            stopLive(user_account);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_attention) {
            activity.toggleFocus(activity.userId);
            attentionDialog.dismiss();
        }
    }
}
