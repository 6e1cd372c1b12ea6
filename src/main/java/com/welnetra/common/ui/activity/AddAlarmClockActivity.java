/*
 * Edits a new alarm: the user picks a time and repeat weekdays, and the weekdays are tied to a
 * repeat switch. The chosen time is kept as zero-padded "HH:mm". While the switch is on,
 * checkedCount follows the ticked days and forces the switch open when all seven are ticked.
 * Turning the switch off saves the ticked day indexes in repeatBuilder and clears the boxes;
 * turning it on restores them, or ticks all seven if none were saved.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

// 添加闹钟
public class AddAlarmClockActivity extends BaseActivity implements VoiceAdapter.VoiceCallback,
        CompoundButton.OnCheckedChangeListener, EntryView.OnSwitchToggleListener,
        TimePickerDialog.TimeSelectListener {
    private CommonNavBar navBar;
    private String time = "00:00";
    /**
     * Index order matters: 0 is Sunday through 6 Saturday, and repeatBuilder stores these indexes.
     */
    int[] weekCheckBoxIds = {R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday,
            R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    private StringBuilder repeatBuilder;
    private int checkedCount;
    /**
     * True after the switch is turned off; ticking a day then is undone with a hint toast.
     */
    private boolean showRepeatTip;
    private boolean repeatSwitchLocked;

    @Override
    protected void initParams() {
        super.initParams();
        this.repeatBuilder = new StringBuilder();

        CameraInfo info = (CameraInfo) getIntent().getSerializableExtra("intent_string");

    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.ev_add_time, this);
        EntryView entryView= (EntryView) viewHelper.getView(R.id.ev_add_repeat);
        entryView.setListener(this);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                R.drawable.home_title_right_btn, getString(R.string.alarm_clock));
        navBar.setOnNavBarClick(position -> {
            handleNavClick(position);
        });

        for (int weekCheckBoxId : weekCheckBoxIds) {
            CheckBox checkBox = (CheckBox) viewHelper.getView(weekCheckBoxId);
            checkBox.setOnCheckedChangeListener(this);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_alarm_clock;
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onTimeSelected(String tv_title, int h, int m) {
        // Pads each part to two digits. Example: h=7, m=5 gives "07:05", and h=14, m=3 gives
        // "14:03".
        if (h < 10 && m < 10)
            this.time = "0" + h + ":" + "0" + m;
        else if (h < 10)
            this.time = "0" + h + ":" + m;
        else if (m < 10)
            this.time = "" + h + ":" + "0" + m;
        else
            this.time = "" + h + ":" + m;
        //update time entryView
        EntryView entryView= (EntryView) viewHelper.getView(R.id.ev_add_time);
        entryView.setRightText(time);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (((EntryView) this.viewHelper.getView(R.id.ev_add_repeat)).isChecked()) {
            if (isChecked) {
                ++this.checkedCount;
            } else {
                --this.checkedCount;
            }
            // Ticking all seven days opens the repeat switch; if none are ticked, it closes.
            if (7 == this.checkedCount) {
                ((EntryView) this.viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
                return;
            }
            if (0 == this.checkedCount && !this.repeatSwitchLocked) {
                this.repeatSwitchLocked = false;
                ((EntryView) this.viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
                return;
            }
        } else if (this.showRepeatTip) {
            // With the switch off, a manually ticked day is unticked again and the user is told to
            // turn repeat on first.
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_add_time) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, "0");
            timePickerDialog.show();
            timePickerDialog.setListener(this);
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        // Cleared first so that unticking the boxes below does not trigger the hint toast in
        // onCheckedChanged.
        this.showRepeatTip = false;
        if (!isOpen) {
            this.repeatBuilder.setLength(0);
            // Saves ticked indexes as "i,". Example: Monday and Wednesday give "1,3,".
            for (int i = 0; i < this.weekCheckBoxIds.length; i++) {
                if (((CheckBox) this.viewHelper.getView(this.weekCheckBoxIds[i])).isChecked()) {
                    this.repeatBuilder.append(i).append(",");
                }
            }
            for (int i = 0; i < this.weekCheckBoxIds.length; i++) {
                ((CheckBox) this.viewHelper.getView(this.weekCheckBoxIds[i])).setChecked(false);
            }
            this.checkedCount = 0;
            this.showRepeatTip = true;
            return;
        }

        // With nothing saved, turning repeat on ticks every day.
        if (this.repeatBuilder.toString().length() == 0) {
            for (int id : weekCheckBoxIds) {
                ((CheckBox) this.viewHelper.getView(id)).setChecked(true);
            }
            return;
        }

        // split drops the trailing empty piece, so "1,3," yields "1" and "3", which are restored
        // as indexes into weekCheckBoxIds.
        String[] repeatStr = this.repeatBuilder.toString().split(",");

        for (String s : repeatStr) {
            ((CheckBox) this.viewHelper.getView(weekCheckBoxIds[Integer.valueOf(s)])).setChecked(true);
        }
    }
}
