/*
 * Creates or edits one pet feeding plan for the device id passed in the intent; the plan is either
 * an interactive feed or a timed voice notification. initParams reads the device id, the existing
 * plan map (present only when editing) and the interactive flag. initView and initData use these
 * to set the title and fill in the saved time and weight. Time and portion come from picker
 * dialogs through the listener callbacks. The save button validates them and picks one of four
 * server calls by edit mode and plan kind; each call finishes the screen on success and shows the
 * server message otherwise.
 */
package com.welnetra.common.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.FeedPlanData;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.ItemSelectedDialog;
import com.welnetra.common.dialog.NumberPickerDialog;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

public class AddPetFeedPlanActivity extends BaseActivity implements TimePickerDialog.TimeSelectListener, NumberPickerDialog.NumberSelectListener, CompoundButton.OnCheckedChangeListener {
    private CommonNavBar navBar;
    /**
     * Null when adding a plan and the saved plan's fields when editing; this drives both the title
     * and the save branch.
     */
    private Map<String, Object> planData;
    private NumberPickerDialog sumPicker;
    private ItemSelectedDialog voiceDialog;
    /**
     * Held as zero-padded HH:mm text.
     */
    private String triggerTime; //用餐时间
    private String deviceId; //设备号
    /**
     * Portion count, 0 until one is chosen; saving needs it above 0.
     */
    private int weight;  //用餐分量
    private boolean isInteractive; //是否互动喂食


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_pet_feed_plan;
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        // Relies on initParams having already set planData and isInteractive; the four titles
        // cover adding or editing each plan kind.
        if (planData == null) {
            if (isInteractive) {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_feed_interactive));
            } else {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.pet_add_feed_notify));
            }
        } else {
            if (isInteractive) {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.edit_feed_interactive));
            } else {
                navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.pet_edit_feed_notify));
            }
        }
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        viewHelper.setOnClickListener(R.id.pet_feed_time, this);
        viewHelper.setOnClickListener(R.id.pet_feed_sum, this);
        viewHelper.setOnClickListener(R.id.pet_feed_voice, this);

        sumPicker = new NumberPickerDialog(this);
        // The picker is as wide as the screen minus 28 dp and half the screen high.
        sumPicker.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 28.0F),
                (int) (ScreenUtils.getScreenHeight(this) * 0.5));
        sumPicker.setListener(this);
    }

    @Override
    protected void initData() {
        //语音选择弹框
        voiceDialog = new ItemSelectedDialog(this);
        // Same width as the portion picker, but 30 percent of the screen high.
        voiceDialog.setSize(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 28.0F),
                (int) (ScreenUtils.getScreenHeight(this) * 0.3));

        // Closing the voice dialog copies its selected value into the voice row.
        voiceDialog.setOnDismissListener(dialog -> onVoicePickerDismiss(dialog));
        //判断是新建还是编辑
        if (planData != null) {
            triggerTime = (String) planData.get("trigger_time");
            // Editing expects trigger_time as a String and weight as an Integer in the map; any
            // other type fails the cast.
            weight = (Integer) planData.get("weight");
            viewHelper.<EntryView>getView(R.id.pet_feed_time).setRightText(triggerTime);
            viewHelper.<EntryView>getView(R.id.pet_feed_sum).setRightText(weight + "");
        }
    }

    private void onVoicePickerDismiss(DialogInterface dialog) {
        viewHelper.<EntryView>getView(R.id.pet_feed_voice).setRightText(voiceDialog.getSelectedValue());
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

        }
    }

    @Override
    public void onNumberSelected(int sum) {
        // Picker indexes start at 0, so index 0 gives weight 1 and index 4 gives 5.
        weight = (sum + 1);
        viewHelper.<EntryView>getView(R.id.pet_feed_sum).setRightText(weight + "");
    }

    @Override
    public void onTimeSelected(String timeType, int hourOfDay, int minute) {
        String h = "", m = "";
        // Pads each part to two digits, so hour 9 and minute 5 become "09:05" while 14 and 30 give
        // "14:30".
        if (hourOfDay < 10) {
            h = "0" + hourOfDay;
        } else {
            h = hourOfDay + "";
        }
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = minute + "";
        }
        triggerTime = h + ":" + m;
        viewHelper.<EntryView>getView(R.id.pet_feed_time).setRightText(triggerTime);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The device id arrives as a String extra under "intent_bean".
        deviceId = getIntent().getStringExtra("intent_bean");
        FeedPlanData feedPlanData = (FeedPlanData) getIntent().getSerializableExtra("PET_FEED_PLAN_DATA");
        if (feedPlanData != null) {
            planData = feedPlanData.getMap();
        }
        isInteractive = getIntent().getBooleanExtra("intent_boolean", false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pet_feed_time) {
            TimePickerDialog dialog = new TimePickerDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
        } else if (id == R.id.pet_feed_sum) {
            if (sumPicker != null) {
                sumPicker.show();
            }
        } else if (id == R.id.pet_feed_voice) {
            voiceDialog.show();
        } else if (id == R.id.tv_save) {
            // Both checks run before any request, so a plan is never sent without a time or with a
            // zero weight.
            if (StringUtils.isEmpty(triggerTime)) {
                showToast(getString(R.string.time_tips));
                return;
            }
            if (weight <= 0) {
                showToast(getString(R.string.sum_tips));
                return;
            }
            // No plan data means add and otherwise update; the interactive flag then picks the
            // feed calls or the voice calls.
            if (planData == null) {
                if (isInteractive) {
                    addInteractivePlan();
                } else {
                    addNotifyPlan();
                }
            } else {
                if (isInteractive) {
                    updateInteractivePlan();
                } else {
                    updateNotifyPlan();
                }
            }
        }
    }


    private void onNotifyAddResult(ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void addNotifyPlan() {
        showLoading();
        // The weight is sent as a string, and dispatchResult hands the reply to onNotifyAddResult,
        // which closes the loading view.
        ControlApi.getInstance().addTimerVoice("AddPetFeedPlanActivity", deviceId, triggerTime, String.valueOf(weight), response -> {
            onNotifyAddResponse(response);
        });
    }

    private void onNotifyAddResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> {
            onNotifyAddResult(result);
        });
    }

    private void onInteractiveAddResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void addInteractivePlan() {
        showLoading();
        // Takes the same inputs as addNotifyPlan but goes through setTriggerWeight for interactive
        // feeding.
        ControlApi.getInstance().setTriggerWeight("AddPetFeedPlanActivity", deviceId, triggerTime, String.valueOf(weight), response -> {
            onInteractiveAddResponse(response);
        });
    }

    private void onInteractiveAddResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> {
            onInteractiveAddResult(result);
        });
    }


    private void onInteractiveUpdateResult(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void onNotifyUpdateResult(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void handleNotifyUpdate(ApiResponse response) {
        // The update paths use the shared DialogManager loading view, so it is closed here before
        // the result is handled; the add paths use showLoading and dismissLoading instead.
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(response, result -> onNotifyUpdateResult(result));
    }

    private void handleInteractiveUpdate(ApiResponse response) {
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(response, result -> onInteractiveUpdateResult(result));
    }

    private void updateNotifyPlan() {
        DialogManager.getInstance().showLoading(this);
        // Sends the plan's id and its switch state as text. The play URL is the newly chosen voice
        // key, or the saved play_url when no key was chosen.
        ControlApi.getInstance().updateVoiceTask("AddPetFeedPlanActivity", (Integer) planData.get("id"), deviceId, triggerTime, String.valueOf(weight), planData.get("switch") + "",
                StringUtils.isEmpty(voiceDialog.getSelectedKey()) ? (String) planData.get("play_url") : voiceDialog.getSelectedKey(), response -> handleNotifyUpdate(response));
    }

    private void updateInteractivePlan() {
        DialogManager.getInstance().showLoading(this);
        // Unlike the voice update, this passes switch as an Integer and sends no voice.
        ControlApi.getInstance().updateFeedPlan("AddPetFeedPlanActivity", (Integer) planData.get("id"), deviceId, triggerTime, String.valueOf(weight), (Integer) planData.get("switch"),
                response -> handleInteractiveUpdate(response));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
    }
}
