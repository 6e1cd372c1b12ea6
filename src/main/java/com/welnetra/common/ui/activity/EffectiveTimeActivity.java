/*
 * Edits the time window and weekly repeat days of a linkage rule and hands them back to the
 * caller. initParams reads the earlier whole-day flag, repeat flag, times and encoded day list
 * from the intent, and initView shows them in the switches, time entries and seven weekday boxes.
 * To pick a time, onClick sets editingStart and opens a TimePickerDialog; its callback
 * onTimeSelected stores both the text and the minutes since midnight. The repeat switch and the
 * weekday boxes keep each other in step through checkedWeekCount and weekBuffer. Saving runs the
 * checks in confirmTime and returns the values through returnResult.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.welnetra.common.R;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.List;

/**
 * 生效时间段
 *
 */
public class EffectiveTimeActivity extends BaseActivity
        implements TimePickerDialog.TimeSelectListener {

    private String startTime;
    private String endTime;
    private String wholeDayFlag;
    private String repeatFlag;
    private String dateText;
    /**
     * Tells onTimeSelected which entry the picked time belongs to; set in onClick just before a
     * picker opens.
     */
    private Boolean editingStart = Boolean.FALSE;
    /**
     * Minutes since midnight, used only to check that the end is not before the start.
     */
    private int startMinutes;
    private int endMinutes;
    private boolean repeatOn;
    /**
     * True while whole-day is on; the pickers then stay closed and confirmTime skips its time
     * checks.
     */
    private boolean wholeFlag;
    private String timeText;
    /**
     * The index i in this array is the day code sent back, so Sunday is "0" and Saturday is "6".
     */
    private final int[] weekCheckIds = new int[]{
            R.id.cb_sunday, R.id.cb_monday,
            R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday,
            R.id.cb_saturday
    };
    /**
     * Counts the checked weekday boxes while repeat is on; when it reaches 0 the repeat switch is
     * turned off.
     */
    private int checkedWeekCount = 7;
    /**
     * Indices that were checked when repeat was last turned off, stored as "i," entries so that
     * turning repeat on again can restore them.
     */
    private StringBuilder weekBuffer = new StringBuilder();

    /**
     * 规则首页返回起始参数和重复星期的值
     */
    private void returnResult(ArrayList<String> selectedWeekNums) {

        // The result carries the timeList day codes, both times, isRepeat and isCheck, the
        // whole-day flag.
        Intent resultIntent = new Intent(EffectiveTimeActivity.this, IntelligentLinkageActivity.class);
        resultIntent.putStringArrayListExtra("timeList", selectedWeekNums);
        resultIntent.putExtra("startTime", startTime);
        resultIntent.putExtra("endTime", endTime);
        resultIntent.putExtra("isRepeat", repeatOn);
        resultIntent.putExtra("isCheck", wholeFlag);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name),
                getString(R.string.effective_time_period));
        navBar.setOnNavBarClick(navPosition -> onNavBarClick(navPosition));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            confirmTime();
        }
    }

    /**
     * 选择周几控制重复按钮开启关闭
     */
    private void onWeekCheckClick(View v) {
        // A CheckBox has already toggled when its click listener runs, so this is its new state.
        boolean checked = ((CheckBox) v).isChecked();
        this.onWeekChecked((CompoundButton) v, checked);
    }

    private void onRepeatSwitchClick(View v) {

        repeatOn = ((Switch) viewHelper.getView(R.id.ev_repeat)).isChecked();
        if (!((Switch) v).isChecked()) {
            // Turning repeat off saves the checked days and then unchecks all seven; for example,
            // Monday and Wednesday leave weekBuffer as "1,3,".
            checkedWeekCount = 0;
            weekBuffer.setLength(0);
            for (int i = 0; i < weekCheckIds.length; i++) {

                if (((CheckBox) viewHelper.getView(weekCheckIds[i])).isChecked()) {
                    weekBuffer.append(i).append(",");
                }
            }
            for (int cbId : weekCheckIds) {

                CheckBox checkBox = (CheckBox) viewHelper.getView(cbId);
                checkBox.setChecked(false);
            }
        } else {
            checkedWeekCount = 7;
            // Turning repeat on checks every day if nothing was saved, otherwise only the saved
            // ones; split drops the trailing empty entry, so "1,3," restores indices 1 and 3.
            if (weekBuffer.toString().length() == 0) {
                for (int cbId : weekCheckIds) {

                    CheckBox checkBox = (CheckBox) viewHelper.getView(cbId);
                    checkBox.setChecked(true);
                }
            } else {
                String[] weekArray = weekBuffer.toString().split(",");
                for (String s : weekArray) {

                    CheckBox checkBox = (CheckBox) viewHelper.getView(weekCheckIds[Integer.valueOf(s)]);
                    checkBox.setChecked(true);
                }
            }
        }
    }

    private void confirmTime() {

        ArrayList<String> dates = new ArrayList<String>();
        repeatOn = ((Switch) viewHelper.getView(R.id.ev_repeat)).isChecked();
        // Day codes are collected only when repeat is on; with repeat off an empty list is
        // returned.
        if (repeatOn) {
            for (int i = 0; i < weekCheckIds.length; i++) {

                CheckBox checkBox = (CheckBox) viewHelper.getView(weekCheckIds[i]);
                if (checkBox.isChecked()) {
                    dates.add(String.valueOf(i));
                }
            }
        }

        // The checks run in order and the first failure shows its message and stops: no days with
        // repeat on, a missing start, a missing end, equal times, then an end before the start.
        if (repeatOn && dates.size() == 0) {
            showToast("请选择重复时间");
            return;
        }

        if (!wholeFlag && TextUtils.isEmpty(startTime)) {
            showToast("请选择开始时间");
            return;
        }

        if (!wholeFlag && TextUtils.isEmpty(endTime)) {
            showToast("请选择结束时间");
            return;
        }

        // Both comparisons are skipped for whole-day rules. Example: a start of 08:30 is 510
        // minutes and an end of 07:00 is 420, so the end-before-start message is shown.
        if (endTime != null && startTime != null) {

            if (!wholeFlag && endTime.equals(startTime)) {

                showToast("开始和结束时间重复，请重新设定!");
                return;
            } else if (!wholeFlag && endMinutes < startMinutes) {

                showToast("结束时间不能小于开始时间，请重新设定!");
                return;
            }
        }

        returnResult(dates);
    }

    private void showEndPicker() {

        // Both pickers are built the same way; which field the picked time fills depends only on
        // editingStart, and onTimeSelected ignores the tag "0".
        TimePickerDialog dialog = new TimePickerDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    private void showStartPicker() {

        TimePickerDialog dialog = new TimePickerDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    /**
     * Blanks both entries and dims their labels for whole-day mode; startTime and endTime keep
     * their values and are still returned.
     */
    private void resetTimeEntries() {

        ((EntryView) this.viewHelper.getView(R.id.ev_start)).setRightText("");
        ((EntryView) this.viewHelper.getView(R.id.ev_end)).setRightText("");
        ((EntryView) this.viewHelper.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
        ((EntryView) this.viewHelper.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.time_view_circle_Bg));
    }

    public void onWeekChecked(CompoundButton buttonView, boolean isChecked) {

        // With repeat off a box cannot stay checked: it is unchecked again and a tip is shown.
        if (((Switch) this.viewHelper.getView(R.id.ev_repeat)).isChecked()) {
            if (isChecked) {
                checkedWeekCount++;
            } else {
                checkedWeekCount--;
            }
            // setChecked does not fire the switch's click listener, so turning repeat off here
            // skips onRepeatSwitchClick and leaves weekBuffer unfilled.
            if (7 == checkedWeekCount) {
                ((Switch) this.viewHelper.getView(R.id.ev_repeat)).setChecked(true);
            } else if (0 == checkedWeekCount) {
                ((Switch) this.viewHelper.getView(R.id.ev_repeat)).setChecked(false);
            }
        } else {

            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    protected void initView() {

        initNavBar();
        this.viewHelper.getView(R.id.ev_start).setOnClickListener(this);
        this.viewHelper.getView(R.id.ev_end).setOnClickListener(this);
        this.viewHelper.setOnClickListener(R.id.switch_view, this);
        // A whole-day flag of "1" turns the switch on; "0", or both times being present, turns it
        // off and shows the times.
        if (!TextUtils.isEmpty(wholeDayFlag) && wholeDayFlag.equals("1")) {
            ((Switch) this.viewHelper.getView(R.id.switch_view)).setChecked(true);
        } else if (!TextUtils.isEmpty(wholeDayFlag) && wholeDayFlag.equals("0") ||
                !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {

            ((Switch) this.viewHelper.getView(R.id.switch_view)).setChecked(false);
            ((EntryView) this.viewHelper.getView(R.id.ev_start)).setRightText(startTime);
            ((EntryView) this.viewHelper.getView(R.id.ev_end)).setRightText(endTime);
        }
        // wholeFlag follows the switch state rather than the flag string, so it stays false when
        // no flag was passed.
        if (((Switch) this.viewHelper.getView(R.id.switch_view)).isChecked()) {
            resetTimeEntries();
            wholeFlag = true;
        }
        // A repeat flag of "0" also unchecks every day.
        if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("1")) {
            ((Switch) this.viewHelper.getView(R.id.ev_repeat)).setChecked(true);
        } else if (!TextUtils.isEmpty(repeatFlag) && repeatFlag.equals("0")) {
            ((Switch) this.viewHelper.getView(R.id.ev_repeat)).setChecked(false);
            for (int i = 0; i < weekCheckIds.length; i++) {
                ((CheckBox) this.viewHelper.getView(weekCheckIds[i])).setChecked(false);
            }
        }
        if (!TextUtils.isEmpty(dateText)) {

            // A non-empty decoded list sets the day boxes to exactly the listed codes; for
            // example, "1" and "5" check Monday and Friday only.
            List<String> list = ListCodec.decode(dateText);
            if (!list.isEmpty()) {
                for (int i = 0; i < weekCheckIds.length; i++) {
                    ((CheckBox) this.viewHelper.getView(weekCheckIds[i])).setChecked(list.contains(String.valueOf(i)));
                }
            }
        }

        // The listeners are attached after the initial states are set.
        for (int checkId : weekCheckIds) {
            this.viewHelper.getView(checkId).setOnClickListener(
                    v -> onWeekCheckClick(v)
            );
        }
        this.viewHelper.setOnClickListener(R.id.ev_repeat, v -> onRepeatSwitchClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effective_time;
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Zero-pads both parts, so hour 7 and minute 5 become "07:05" and 425 minutes.
        timeText = hour < 10 ? "0" + hour : ("" + hour);
        timeText += ":" + (minute < 10 ? "0" + minute : ("" + minute));

        if (editingStart) {

            ((EntryView) this.viewHelper.getView(R.id.ev_start)).setRightText(timeText);
            this.startTime = timeText;
            startMinutes = hour * 60 + minute;
        } else {

            ((EntryView) this.viewHelper.getView(R.id.ev_end)).setRightText(timeText);
            endTime = timeText;
            endMinutes = hour * 60 + minute;
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        this.wholeDayFlag = getIntent().getStringExtra("whole");
        this.repeatFlag = getIntent().getStringExtra("repeat");
        this.startTime = getIntent().getStringExtra("startTime");
        this.endTime = getIntent().getStringExtra("endTime");
        this.dateText = getIntent().getStringExtra("date");
        // A time without ":" leaves its minutes at 0.
        if (startTime != null && startTime.contains(":")) {
            startMinutes = toMinutes(startTime);
        }
        if (endTime != null && endTime.contains(":")) {
            endMinutes = toMinutes(endTime);
        }
    }

    /**
     * Expects "H:M" with numbers on both sides; "8:30" gives 510, while non-numeric parts throw
     * NumberFormatException.
     */
    private int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ev_start) {
            // In whole-day mode, tapping a time entry does nothing.
            if (!wholeFlag) {
                editingStart = true;
                showStartPicker();
            }
        } else if (id == R.id.ev_end) {
            if (!wholeFlag) {
                editingStart = false;
                showEndPicker();
            }
        } else if (id == R.id.switch_view) {
            // Reads the state the tap just produced; turning whole-day off restores the normal
            // label colour but not the entry texts.
            wholeFlag = ((Switch) viewHelper.getView(R.id.switch_view)).isChecked();
            if (wholeFlag) {
                resetTimeEntries();
            } else {
                ((EntryView) viewHelper.getView(R.id.ev_start)).setLeftTextColor(getResources().getColor(R.color.main_text));
                ((EntryView) viewHelper.getView(R.id.ev_end)).setLeftTextColor(getResources().getColor(R.color.main_text));
            }
        }
    }
}
