/*
 * Collects a trigger time in HH:mm form and a set of weekdays for a timed task, then hands them
 * back to the task flow. The seven weekday check boxes map to day numbers "0" to "6", and these
 * strings travel in the "timeList" list. The repeat switch and the check boxes are kept in step
 * through repeatCount and daySelection. Saving picks one of two routes, chosen by whether the
 * opening intent carried "trigger_time": the values go either into the shared SmartTaskCache,
 * followed by starting AddTaskActivity, or back to the caller as an activity result.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加定时
 */

public class AddTimeActivity extends BaseActivity implements EntryView.OnSwitchToggleListener, TimePickerDialog.TimeSelectListener {
    /**
     * The position in this array is the day number used in every cycle list, so a checked Monday
     * box becomes "1" and Saturday becomes "6".
     */
    private final int[] weekCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    private String triggerTime = "08:00";
    private ArrayList<String> cycleDays;
    /**
     * Counts checked days while repeat is on. It is set to 7 when repeat is switched on and to 0
     * when it is switched off, and onDayChecked moves the switch when the count reaches either
     * end.
     */
    private int repeatCount = 7;
    /**
     * Holds comma-separated day numbers saved when repeat is switched off, for example "1,3," for
     * Monday and Wednesday, so they can be replayed when repeat is switched back on.
     */
    private StringBuilder daySelection = new StringBuilder();

    @Override
    protected void initData() {
        if (getIntent().hasExtra("trigger_time")) {
            triggerTime = getIntent().getStringExtra("trigger_time");
        }
        if (getIntent().hasExtra("cycle")) {
            cycleDays = getIntent().getStringArrayListExtra("cycle");
        }

        ((EntryView) viewHelper.getView(R.id.ev_time)).setRightText(triggerTime);
        // The boxes are only set when a non-empty cycle arrived, so with no cycle they keep the
        // state they have in the layout.
        if (cycleDays != null && !cycleDays.isEmpty()) {
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                ((CheckBox) viewHelper.getView(weekCheckBoxIds[i]))
                        .setChecked(cycleDays.contains(String.valueOf(i)));
            }
        }
    }

    private void saveAndReturn(ArrayList<String> days, boolean repeatEnabled) {
        // No "trigger_time" extra means the caller passed no existing time, so the values go
        // through the cache. Otherwise they return as a result, which AddTimeTaskActivity reads
        // under request code 1000. The keys "timeList", "time" and "isRepeat" must match on both
        // routes.
        if (!getIntent().hasExtra("trigger_time")) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("timeList", days);
            extra.put("time", triggerTime);
            extra.put("isRepeat", repeatEnabled);
            SmartTaskCache.getInstance().setExtra(extra);
            Intent backToTask = new Intent(this, AddTaskActivity.class);
            startActivity(backToTask);
        } else {
            Intent result = new Intent(this, AddTimeTaskActivity.class);
            result.putStringArrayListExtra("timeList", days);
            result.putExtra("time", triggerTime);
            result.putExtra("isRepeat", repeatEnabled);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_time));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Going back clears the shared task cache, so half-entered values are not picked up by
            // the next screen that reads it.
            SmartTaskCache.getInstance().reset();
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // Days are only gathered while repeat is on, so with repeat off the result carries an
            // empty list and false.
            boolean repeatEnabled = ((Switch) viewHelper.getView(R.id.ev_repeat)).isChecked();
            ArrayList<String> days = new ArrayList<>();
            if (repeatEnabled) {
                for (int i = 0; i < weekCheckBoxIds.length; i++) {
                    if (((CheckBox) viewHelper.getView(weekCheckBoxIds[i])).isChecked()) {
                        days.add(String.valueOf(i));
                    }
                }
            }
            // Repeat on with no day checked is refused with a toast, and the screen stays open.
            if (repeatEnabled && days.size() == 0) {
                showToast("请选择重复时间");
            } else {
                saveAndReturn(days, repeatEnabled);
            }
        }
    }

    private void onDayCheckClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        onDayChecked(checkBox, checkBox.isChecked());
    }

    private void onRepeatSwitchClick(View view) {
        boolean isChecked = ((Switch) view).isChecked();
        if (!isChecked) {
            // Remember the checked days so they can be restored when repeat is turned back on
            repeatCount = 0;
            daySelection.setLength(0);
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                if (((CheckBox) viewHelper.getView(weekCheckBoxIds[i])).isChecked()) {
                    daySelection.append(i);
                    daySelection.append(",");
                }
            }
            // Calling setChecked from code does not fire the click listeners, so clearing the
            // boxes here does not pass through onDayChecked.
            for (int id : weekCheckBoxIds) {
                ((CheckBox) viewHelper.getView(id)).setChecked(false);
            }
        } else {
            repeatCount = 7;
            // With nothing remembered, for example the first time repeat is turned on, all seven
            // days are checked.
            if (daySelection.toString().length() == 0) {
                for (int checkBoxId : weekCheckBoxIds) {
                    ((CheckBox) viewHelper.getView(checkBoxId)).setChecked(true);
                }
            } else {
                // String.split drops the trailing empty entry, so "1,3," gives ["1","3"], and each
                // entry indexes weekCheckBoxIds.
                String[] selectedDays = daySelection.toString().split(",");
                for (String day : selectedDays) {
                    ((CheckBox) viewHelper.getView(weekCheckBoxIds[Integer.valueOf(day)])).setChecked(true);
                }
            }
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        // By default the trigger time is the current clock time, for example 14:05.
        triggerTime = DateUtils.format(System.currentTimeMillis(), "HH:mm");
        viewHelper.getView(R.id.ev_time).setOnClickListener(this);
        for (int id : weekCheckBoxIds) {
            viewHelper.getView(id).setOnClickListener(v -> onDayCheckClick(v));
        }
        // This is a click listener, so by the time it runs the switch already holds its new state.
        viewHelper.setOnClickListener(R.id.ev_repeat, v -> onRepeatSwitchClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_time;
    }

    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(this, "0");
        dialog.show();
        dialog.setListener(this);
    }

    @Override
    public void onTimeSelected(String where, int hour, int minute) {
        // Both parts are zero-padded to two digits, so hour 8 and minute 5 give "08:05".
        triggerTime = (hour < 10 ? "0" + hour : hour + "") + ":" + (minute < 10 ? "0" + minute : minute + "");
        ((EntryView) viewHelper.getView(R.id.ev_time)).setRightText(triggerTime);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_time) {
            showTimePicker();
        }
    }

    /**
     * Called after a click has already toggled the box, so state is the box's new value.
     */
    public void onDayChecked(CompoundButton compoundButton, boolean state) {
        if (((Switch) viewHelper.getView(R.id.ev_repeat)).isChecked()) {
            if (state) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            // Reaching 7 keeps the switch on, and reaching 0 turns it off, so repeat never stays
            // on with no day counted.
            if (7 == repeatCount) {
                ((Switch) viewHelper.getView(R.id.ev_repeat)).setChecked(true);
            } else if (repeatCount == 0) {
                ((Switch) viewHelper.getView(R.id.ev_repeat)).setChecked(false);
            }
        } else {
            // While repeat is off a day cannot be chosen: the click's check is undone and a hint
            // is shown.
            compoundButton.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean state) {
        if (view.getId() == R.id.ev_repeat) {
            ((EntryView) viewHelper.getView(R.id.ev_repeat)).setSwitchIsOpen(state);
        }
    }
}
