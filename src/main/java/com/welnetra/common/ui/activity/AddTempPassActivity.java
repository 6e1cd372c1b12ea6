/*
 * Builds an offline lock password from a base password the user types, following the mode passed
 * in the launching intent, and then either registers it with the server or shows it directly.
 * initView reads the device id, mode and device type from the intent, wires the weekday boxes and
 * the complete button, and refreshValidFields reveals only the rows the mode uses. The date,
 * time-range and wheel pickers write into shared fields (startTime, endTime, validSum,
 * validTimeIndex, cycleDays, timeStr), and onClick reads those fields when the complete button is
 * pressed. Modes 0 and 2 go through submitToServer and open the result screen only after a
 * successful response, while modes 4, 5 and 6 open it at once.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.TimeRangeDialog;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import lock.password.util.PasswordGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AddTempPassActivity extends BaseActivity implements TimeRangeDialog.TimeRangeListener {
    private static final String TAG = AddTempPassActivity.class.getName();

    private int actionType;     //操作类型，0：临时密码，2：循环密码，4：按当天生成，5：按日期区间生成，6：按次数生成
    private String deviceId;
    private String deviceType;
    /**
     * startTime and endTime start as epoch millis from System.currentTimeMillis and the date
     * picker, but onTimeRangeSelected replaces them with values from DateUtils.parseDateToSeconds.
     * currentTime is fixed once in initView and is used as the earliest allowed picked date and as
     * the "time" extra.
     */
    private long startTime, endTime, currentTime;
    private TimeRangeDialog timeRangePicker;
    private List<String> cycleDays;
    private int validSum = 1;           //有效次数，4 表示不限次数
    private int validTimeIndex;           //所选有效时段的下标
    /**
     * When selectedDate is empty, onTimeRangeSelected parses only a time of day; otherwise it puts
     * the text before the first space of selectedDate in front as a date.
     */
    private String timeStr, selectedDate;
    /**
     * Starts at 7 to match the seven weekdays that initData puts in cycleDays; updateSelectedDays
     * uses it to refuse to uncheck the last remaining day.
     */
    private int selectedDayCount = 7;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_temp_pass;
    }

    /**
     * An array index is the weekday string stored in cycleDays, from 0 for the Sunday box to 6 for
     * the Saturday box, so this order must match the "0".."6" list built in initData.
     */
    int[] dayCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};

    @Override
    protected void initView() {
        deviceId = getIntent().getStringExtra("intent_bean");
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        deviceType = getIntent().getStringExtra("device_type");
        initNavBar();
        viewHelper.setOnClickListener(R.id.tv_complete, this);
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            // The click listener runs after the box has toggled, so isChecked already gives the
            // new state passed to updateSelectedDays.
            viewHelper.getView(dayCheckBoxIds[i]).setOnClickListener(v -> {
                CheckBox checkBox = (CheckBox) v;
                updateSelectedDays(v.getId(), checkBox.isChecked());
            });
        }
        refreshValidFields();
        // All three begin at the same instant, so in onDatePicked a start date later than today
        // fails the dateTime > endTime check until the end date has been moved forward first.
        startTime = endTime = currentTime = System.currentTimeMillis();
        // The user row is hidden for F3 devices and for the I10M series, and shown for every other
        // type.
        if (DeviceType.F3 == DeviceType.getDeviceType(deviceType)) {
            viewHelper.setVisible(R.id.ll_use_user, false);
        } else {
            viewHelper.setVisible(R.id.ll_use_user, !DeviceType.isI10MSeries(DeviceType.getDeviceType(deviceType)));
        }
    }

    @Override
    protected void initData() {
        // Wrapped in a new ArrayList because updateSelectedDays adds and removes entries, and the
        // fixed-size list from Arrays.asList would throw UnsupportedOperationException on add.
        cycleDays = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6"));

        // The dialog reports the chosen range back through onTimeRangeSelected, which this
        // activity implements.
        timeRangePicker = new TimeRangeDialog(this, "0");
        timeRangePicker.setListener(this);
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        if (2 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.add_cycle_password));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.add_temporary_password));
        }
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * Shows only the rows the current mode uses and fills them with defaults. Mode 4 adds nothing,
     * and any mode other than 0, 2, 4, 5 and 6 leaves the layout as it is.
     */
    private void refreshValidFields() {
        if (0 == actionType) {
            viewHelper.setVisible(R.id.ev_valid_sum, true);
            // Applies the same unlimited-text rule that onActivityResult applies after a count is
            // returned.
            if (4 == validSum) {
                ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(getString(R.string.unlimited));
            } else {
                ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(String.valueOf(validSum));
            }
        } else if (2 == actionType) {
            viewHelper.setVisible(R.id.ll_data, true);
        } else if (4 == actionType) {

        } else if (5 == actionType) {
            // Today's date and the full-day range are filled in beforehand, so the empty-text
            // checks in onClick pass even if no picker is opened; validTimeIndex then stays 0.
            viewHelper.setVisible(R.id.ev_start_date, true);
            viewHelper.setVisible(R.id.ev_end_date, true);
            ((EntryView) viewHelper.getView(R.id.ev_start_date)).setRightText(com.norbenia.projectframe.util.DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"));
            ((EntryView) viewHelper.getView(R.id.ev_end_date)).setRightText(com.norbenia.projectframe.util.DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd"));
            ((EntryView) viewHelper.getView(R.id.ev_valid_time)).setRightText("00:00-24:00");
            viewHelper.setOnClickListener(R.id.ev_start_date, this);
            viewHelper.setOnClickListener(R.id.ev_end_date, this);
            viewHelper.setOnClickListener(R.id.ev_valid_time, this);
            viewHelper.setVisible(R.id.tv_password_tips, false);
        } else if (6 == actionType) {
            viewHelper.setVisible(R.id.tv_password_tips, false);
            viewHelper.setVisible(R.id.ev_valid_sum, true);
            // Only mode 6 makes the count row clickable here; mode 0 shows the row but attaches no
            // click listener in this method.
            viewHelper.setOnClickListener(R.id.ev_valid_sum, this);
            ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(validSum + getString(R.string.unit_times));
        }
    }

    /**
     * The back icon closes the screen; the right-hand text goes to onNavRightClick, which has an
     * empty body.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            onNavRightClick();
        }
    }

    private void onNavRightClick() {

    }

    /**
     * Zero-pads each of the four numbers to two digits, then builds timeStr for display and parses
     * start and end strings into startTime and endTime before checking their order.
     */
    @Override
    public void onTimeRangeSelected(String tag, int hour, int minute, int hour2, int minute2) {
        String startHour = "", endHour = "", startMinute = "", endMinute = "";
        if (TextUtils.isEmpty(selectedDate)) {
            // Example: hour 9, minute 5, hour2 18, minute2 30 gives timeStr "09:05 - 18:30", and
            // "09:05:00" and "18:30:00" are parsed with HH:mm:ss.
            if (hour < 10) {
                startHour = "0" + hour;
            } else startHour = String.valueOf(hour);
            if (minute < 10) {
                startMinute = "0" + minute;
            } else startMinute = String.valueOf(minute);

            if (hour2 < 10) {
                endHour = "0" + hour2;
            } else endHour = String.valueOf(hour2);
            if (minute2 < 10) {
                endMinute = "0" + minute2;
            } else endMinute = String.valueOf(minute2);

            timeStr = startHour + ":" + startMinute + " - " + endHour + ":" + endMinute;
            startHour = startHour + ":" + startMinute + ":00";
            endHour = endHour + ":" + endMinute + ":00";
            startTime = DateUtils.parseDateToSeconds(startHour, "HH:mm:ss");
            endTime = DateUtils.parseDateToSeconds(endHour, "HH:mm:ss");
        } else {
            // The date prefix is the text before the first space of selectedDate, and it has to
            // fit the yyyy年MM月dd日 part of the pattern used just below.
            String time = selectedDate.split(" ")[0];
            if (hour < 10) {
                startHour = "0" + hour;
            } else startHour = String.valueOf(hour);
            if (minute < 10) {
                startMinute = "0" + minute;
            } else startMinute = String.valueOf(minute);

            if (hour2 < 10) {
                endHour = "0" + hour2;
            } else endHour = String.valueOf(hour2);
            if (minute2 < 10) {
                endMinute = "0" + minute2;
            } else endMinute = String.valueOf(minute2);

            timeStr = time + " " + startHour + ":" + startMinute + " - " + endHour + ":" + endMinute;
            startHour = time + " " + startHour + ":" + startMinute + ":00";
            endHour = time + " " + endHour + ":" + endMinute + ":00";
            startTime = DateUtils.parseDateToSeconds(startHour, "yyyy年MM月dd日 HH:mm:ss");
            endTime = DateUtils.parseDateToSeconds(endHour, "yyyy年MM月dd日 HH:mm:ss");
        }
        // Equal start and end times are rejected as well as reversed ones, and in that case the
        // row text is left unchanged.
        if (startTime >= endTime) {
            showToast(getString(R.string.plan_time_tips_1));
            return;
        }
        ((EntryView) viewHelper.getView(R.id.ev_empower_time)).setRightText(timeStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns from any child screen are ignored.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (100 == requestCode && data != null) {//设置有效次数
            // If the SUM extra is missing, the default 4 makes the row show the unlimited text.
            validSum = data.getIntExtra("SUM", 4);
            if (4 == validSum) {
                ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(getString(R.string.unlimited));
            } else {
                ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(String.valueOf(validSum));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The complete button validates the input, generates the password for the current mode,
        // and then either opens the result page or submits to the server.
        if (id == R.id.tv_complete) {   //创建临时密码
            String userName = viewHelper.getText(R.id.et_user_name_input).toString().trim();
            String pwd = viewHelper.getText(R.id.et_pass_input).toString();
            int length = pwd.length();
            // An empty base password stops here, before any generator call.
            if (StringUtils.isEmpty(pwd)) {
                ToastUtils.show(this.getResources().getString(R.string.pwd_null));
                return;
            }
            String information = "";
            // The current year, month and day come from DateUtils as text and are parsed to ints.
            // If generation throws, the stack trace is printed and information stays "", so the
            // result page opens with an empty password.
            if (4 == actionType) {
                try {
                    information = PasswordGenerator.getInstance().generateByDate(pwd, Integer.parseInt(com.norbenia.projectframe.util.DateUtils.getYear()), Integer.parseInt(com.norbenia.projectframe.util.DateUtils.getMonth()),
                            Integer.parseInt(com.norbenia.projectframe.util.DateUtils.getDay()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (5 == actionType) {
                String startDate = ((EntryView) viewHelper.getView(R.id.ev_start_date)).getRightText();
                // Each of the three rows filled by refreshValidFields or the pickers must hold
                // text before the range is generated.
                if (TextUtils.isEmpty(startDate)) {
                    showToast(getString(R.string.start_date_tips));
                    return;
                }
                String endDate = ((EntryView) viewHelper.getView(R.id.ev_end_date)).getRightText();
                if (TextUtils.isEmpty(endDate)) {
                    showToast(getString(R.string.end_date_tips));
                    return;
                }
                if (TextUtils.isEmpty(((EntryView) viewHelper.getView(R.id.ev_valid_time)).getRightText())) {
                    showToast(getString(R.string.valid_time_tips));
                    return;
                }
                // Equal start and end are allowed here, unlike the stricter check in
                // onTimeRangeSelected.
                if (startTime > endTime) {
                    showToast(getString(R.string.plan_time_tips_1));
                    return;
                }
                try {
                    // validTimeIndex + 1 maps the first wheel entry to 1. The dates are split into
                    // fields 0, 1 and 2 of the yyyy-MM-dd text shown in the rows, so that display
                    // format must stay in step with getDateField.
                    information = PasswordGenerator.getInstance().generateByRange(pwd, validTimeIndex + 1,
                            Integer.parseInt(DateUtils.getDateField(startDate, 0)), Integer.parseInt(DateUtils.getDateField(startDate, 1)), Integer.parseInt(DateUtils.getDateField(startDate, 2)),
                            Integer.parseInt(DateUtils.getDateField(endDate, 0)), Integer.parseInt(DateUtils.getDateField(endDate, 1)), Integer.parseInt(DateUtils.getDateField(endDate, 2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (6 == actionType) {
                try {
                    // validSum is 1 unless the count wheel has changed it.
                    information = PasswordGenerator.getInstance().generateByCount(pwd, validSum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Every mode other than 4, 5 and 6, including 0 and 2, derives the password from
                // startTime.
                information = PasswordGenerator.getInstance().generateByTime(pwd, startTime);
            }

            // Only the time-based password is padded; the date, range and count results are used
            // as returned.
            if (4 == actionType ||
                    5 == actionType ||
                    6 == actionType) {

            } else {
                //左侧补0至10位
                int stringLength = information.length();
                // Example: "12345" has length 5, so insertLength is 5 and the result is
                // "0000012345". At 10 or more characters insertLength is zero or negative, the
                // loop does not run, and nothing is cut off.
                int insertLength = 10 - stringLength;
                for (int i = 0; i < insertLength; i++) {
                    information = "0" + information;
                }
            }
            if (4 == actionType) {
                openResultPage(information, "", "", "", "", userName);
            } else if (5 == actionType) {
                openResultPage(information, String.valueOf(validSum), ((EntryView) viewHelper.getView(R.id.ev_start_date)).getRightText(),
                        ((EntryView) viewHelper.getView(R.id.ev_end_date)).getRightText(), ((EntryView) viewHelper.getView(R.id.ev_valid_time)).getRightText(), userName);
            } else if (6 == actionType) {
                openResultPage(information, String.valueOf(validSum), "", "", "", userName);
            } else {
                // A mode outside 0, 2, 4, 5 and 6 reaches this point and neither sends a request
                // nor leaves the screen.
                if (actionType == 0) {
                    // Mode 0 sends no cycle list; mode 2 sends the live cycleDays list as edited
                    // through the weekday boxes.
                    submitToServer(information, "", String.valueOf(startTime), String.valueOf(endTime), null, userName);
                } else if (2 == actionType) {
                    submitToServer(information, "", String.valueOf(startTime), String.valueOf(endTime), cycleDays, userName);
                }
            }
        } else if (id == R.id.ev_start_date) {
            AppStateUtils.hideKeyboard(this);
            showDatePicker(true);
        } else if (id == R.id.ev_end_date) {
            AppStateUtils.hideKeyboard(this);
            showDatePicker(false);
        } else if (id == R.id.ev_valid_time) {
            AppStateUtils.hideKeyboard(this);
            // Type 1 opens the valid-time wheel and type 0 opens the count wheel, which
            // onValidSelected tells apart by the same number.
            showValidPicker(1);
        } else if (id == R.id.ev_valid_sum) {
            showValidPicker(0);
        }
    }

    /**
     * Finds the index of the clicked box. Checking adds that index as a string; unchecking removes
     * it only if it is present. Example: if only "3" is left and the Wednesday box is unchecked,
     * selectedDayCount is 1, so the box is checked again and the list stays ["3"].
     */
    public void updateSelectedDays(int checkBoxId, boolean check) {
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            if ((dayCheckBoxIds[i] == checkBoxId) && check) {
                selectedDayCount++;
                cycleDays.add(String.valueOf(i));
            } else if ((dayCheckBoxIds[i] == checkBoxId) && !check && cycleDays.contains(String.valueOf(i))) {
                if (1 == selectedDayCount) {
                    viewHelper.setChecked(dayCheckBoxIds[i], true);
                    return;
                } else {
                    selectedDayCount--;
                    // The argument is a String, so this calls remove(Object) and deletes the
                    // weekday value, not the element at position i.
                    cycleDays.remove(String.valueOf(i));
                }
            }
        }
    }

    /**
     * The parameters startTime, endTime and cycleDays hide the fields of the same names, so the
     * request uses exactly the values passed in. The loading indicator shown here is dismissed in
     * onPasswordResult.
     */
    public void submitToServer(String password, String preText, String startTime, String endTime, List<String> cycleDays, String userName) {
        showLoading();
        // The callback captures password, userName, preText and cycleDays, so the result screen
        // shows the values that were sent and not later field changes.
        ControlApi.getInstance().addLockPassword(TAG, deviceId, password, startTime, endTime, cycleDays, actionType, preText, userName, data -> onPasswordResponse(password, userName, preText, cycleDays, data));
    }

    private void onPasswordResponse(String password, String userName, String preText, List cycleDays, ApiResponse apiResponse) {
        // dispatchResult turns the raw response into a ResultCode, and onPasswordResult handles
        // it.
        ControlApi.getInstance().dispatchResult(apiResponse, code -> onPasswordResult(password, userName, preText, cycleDays, code));
    }

    /**
     * On success the generated password, currentTime, timeStr, preText and mode go to the result
     * screen, and this screen finishes so Back does not return to it. On failure the code's
     * message is shown and the input stays for another try.
     */
    private void onPasswordResult(String password, String userName, String preText, List cycleDays, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            Intent intent = new Intent(AddTempPassActivity.this, TemporaryPasswordActivity.class);
            intent.putExtra("pwd", password);
            intent.putExtra("time", currentTime);
            intent.putExtra("time_str", timeStr);
            intent.putExtra("user", userName);
            intent.putExtra("sum", preText);
            intent.putExtra("ACTION_TYPE", actionType);
            if (2 == actionType) {//循环密码
                // The list keeps insertion order, so unchecking Monday and checking it again sends
                // "[0, 2, 3, 4, 5, 6, 1]" and not a sorted list.
                intent.putExtra("cycle", cycleDays.toString());
            }
            startActivity(intent);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    private void onValidSelected(int type, int index, String value) {
        if (0 == type) {
            // value must be numeric text, because Integer.valueOf throws NumberFormatException
            // otherwise.
            validSum = Integer.valueOf(value);
            ((EntryView) viewHelper.getView(R.id.ev_valid_sum)).setRightText(validSum + getString(R.string.unit_times));
        } else {
            // Only the index is kept for generateByRange; the displayed value is stored only as
            // row text.
            this.validTimeIndex = index;
            ((EntryView) viewHelper.getView(R.id.ev_valid_time)).setRightText(value);
        }
    }

    /**
     * Picked dates earlier than currentTime are refused. A start date may not pass endTime, an end
     * date may not come before startTime, and the range may not be at least two years long. A
     * refused pick changes neither the field nor the row.
     */
    private void onDatePicked(boolean start, Date date, View view) {
        long dateTime = date.getTime();
        if (dateTime < currentTime) {
            showToast(getString(R.string.plan_time_tips_3));
            return;
        }
        if (start) {
            if (dateTime > endTime) {
                showToast(getString(R.string.plan_time_tips_1));
                return;
            }
            if (DateUtils.isAtLeastTwoYearsApart(dateTime, endTime)) {
                showToast(getString(R.string.plan_time_tips_0));
                return;
            }
            startTime = dateTime;
            ((EntryView) viewHelper.getView(R.id.ev_start_date)).setRightText(com.norbenia.projectframe.util.DateUtils.format(date.getTime(), "yyyy-MM-dd"));
        } else {
            if (dateTime < startTime) {
                showToast(getString(R.string.plan_time_tips_2));
                return;
            }
            if (DateUtils.isAtLeastTwoYearsApart(startTime, dateTime)) {
                showToast(getString(R.string.plan_time_tips_0));
                return;
            }
            endTime = dateTime;
            ((EntryView) viewHelper.getView(R.id.ev_end_date)).setRightText(com.norbenia.projectframe.util.DateUtils.format(date.getTime(), "yyyy-MM-dd"));
        }
    }

    private void showValidPicker(int type) {
        WheelSelectDialog wheelSelectDialog = new WheelSelectDialog(this);
        wheelSelectDialog.setTitle(getString(0 == type ? R.string.valid_sum : R.string.valid_time_s));
        wheelSelectDialog.setUnit(0 == type ? getString(R.string.unit_times) : "");

        // The wheel style number is chosen by type in the same way as the title and the unit.
        wheelSelectDialog.setWheelStyle(0 == type ? 14 : 15);
        wheelSelectDialog.setListener((index, value) -> onValidSelected(type, index, value));
        wheelSelectDialog.show();
    }

    private void showDatePicker(boolean start) {
        // A date-only picker whose result goes to onDatePicked, with the flag telling whether the
        // start or the end date was edited.
        com.bigkoo.pickerview.TimePickerView.Builder pvTime = new com.bigkoo.pickerview.TimePickerView.Builder(this, (date, v) -> onDatePicked(start, date, v));
        pvTime.setSubmitColor(Color.WHITE);
        pvTime.setCancelColor(Color.WHITE);
        pvTime.setTitleBgColor(ContextCompat.getColor(this, R.color.default_colorPrimary));
        pvTime.gravity(Gravity.CENTER);
        pvTime.setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.build().show();
    }

    /**
     * Used by the modes that show the password without a server call; the date and time strings
     * are passed as displayed, and this screen finishes after starting the result screen.
     */
    private void openResultPage(String password, String sum, String startDate, String endDate, String validTime, String userName) {
        Intent intent = new Intent(this, TemporaryPasswordActivity.class);
        intent.putExtra("pwd", password);
        intent.putExtra("time", currentTime);
        intent.putExtra("time_str", timeStr);
        intent.putExtra("user", userName);
        intent.putExtra("sum", sum);
        intent.putExtra("ACTION_TYPE", actionType);

        intent.putExtra("BEGIN_TIME", startDate);
        intent.putExtra("END_TIME", endDate);
        intent.putExtra("PER_TIME", validTime);
        intent.putExtra("device_type", deviceType);

        startActivity(intent);
        finish();
    }
}
