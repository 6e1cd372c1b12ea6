/*
 * Creates a time-based temporary lock password that starts at a chosen moment and registers it
 * with the server. initView preselects the current time, and the date-time picker replaces both
 * startMillis and the displayed text. The complete button generates the password from startMillis
 * in seconds, pads it to ten characters and submits it. On success the result screen is opened
 * with a range string covering ten minutes from the start.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import lock.password.util.PasswordGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddTemporaryPasswordActivity extends BaseActivity {
    private static final String TAG = AddTemporaryPasswordActivity.class.getName();
    /**
     * Epoch milliseconds of the chosen start. onClick and submitPassword each divide it by 1000,
     * and formatTimeRange reads it again when the result arrives.
     */
    private long startMillis;
    private String deviceId;
    private String selectedTimeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_temporary_password;
    }

    @Override
    protected void initView() {
        deviceId = getIntent().getStringExtra("intent_bean");
        initNavBar();
        // Seconds are written as a literal 00, which fits the minute-level choices the picker
        // offers.
        selectedTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(System.currentTimeMillis());
        ((EntryView) viewHelper.getView(R.id.ev_empower_time)).setRightText(selectedTimeText);
        startMillis = System.currentTimeMillis();
        viewHelper.setOnClickListener(R.id.ev_empower_time, this);
        viewHelper.setOnClickListener(R.id.tv_complete, this);
    }

    @Override
    protected void initData() {

    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.add_temporary_password));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            onNavRightClick();
        }
    }

    private void onNavRightClick() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_complete) {   //创建临时密码
            String userName = viewHelper.getText(R.id.et_user_name_input).toString().trim();
            String pwd = viewHelper.getText(R.id.et_pass_input).toString();
            int length = pwd.length();
            if (StringUtils.isEmpty(pwd)) {
                ToastUtils.show(this.getResources().getString(R.string.pwd_null));
                return;
            }
            // startMillis is already set in initView, so this check passes unless the value has
            // been reset to zero.
            if (startMillis == 0) {
                ToastUtils.show("请先选择起始时间");
                return;
            }
            // Example: 1234567890 ms becomes 1234567 s; the remaining milliseconds are dropped by
            // integer division.
            long startTime = startMillis / 1000;
            Logger.debug(TAG, "time: " + startTime);
            String information = PasswordGenerator.getInstance().generateByTime(pwd, startTime);
            //左侧补0至10位
            int stringLength = information.length();
            // The password is padded on the left to ten characters in the same way as the
            // time-based mode of AddTempPassActivity; longer results are left as they are.
            int insertLength = 10 - stringLength;
            for (int i = 0; i < insertLength; i++) {
                information = "0" + information;
            }
            // The millisecond value is passed on, and submitPassword converts it to seconds again
            // for the request.
            submitPassword(information, startMillis, userName);
        } else if (id == R.id.ev_empower_time) {
            AppStateUtils.hideKeyboard(this);
            showDateTimePicker();
        }
    }

    private String formatTimeRange() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ");
        String dateString = dateFormat.format(new Date(startMillis));
        // 600000 ms is ten minutes, so a start of 14:05 gives "14:05:00 — 14:15:00" after the
        // date.
        long endMillis = startMillis + 600000;
        String formattedTimeRange = dateString + "  " + formatTime(startMillis) + " — " + formatTime(endMillis);
        return formattedTimeRange;
    }

    private String formatTime(long millis) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:00");
        return timeFormat.format(new Date(millis));
    }

    private String formatDateTime(Date date) {
        // Used only for the text shown in the row after a pick; the value sent to the server comes
        // from startMillis.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return dateFormat.format(date);
    }

    private void showDateTimePicker() {
        com.bigkoo.pickerview.TimePickerView.Builder dateTimePicker = new com.bigkoo.pickerview.TimePickerView.Builder(this, new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Show the selected date and time and use it as the start time
                selectedTimeText = formatDateTime(date);

                ((EntryView) viewHelper.getView(R.id.ev_empower_time)).setRightText(selectedTimeText);
                // The picked moment is not checked against the current time, so a past start is
                // accepted.
                startMillis = date.getTime();
            }
        });
        dateTimePicker.setSubmitColor(Color.BLACK);
        dateTimePicker.setCancelColor(Color.BLACK);
        dateTimePicker.setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN);
        dateTimePicker.build().show();
    }

    public void submitPassword(String password, long startTime, String userName) {
        showLoading();
        // The start is sent as whole seconds in string form, and the callback captures password
        // and userName for the result screen.
        ControlApi.getInstance().createLockPassword(TAG, deviceId, password, String.valueOf(startTime / 1000), userName, data -> onAddResponse(password, userName, data));
    }

    private void onAddResponse(String password, String userName, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, code -> onAddResult(password, userName, code));
    }

    /**
     * Loading is dismissed on every outcome. The result screen always receives ACTION_TYPE 3 from
     * this activity, and on failure the screen stays open with the code's message.
     */
    private void onAddResult(String password, String userName, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            Intent intent = new Intent(AddTemporaryPasswordActivity.this, TemporaryPasswordActivity.class);
            intent.putExtra("pwd", password);
            intent.putExtra("time_str", formatTimeRange());
            intent.putExtra("user", userName);
            intent.putExtra("ACTION_TYPE", 3);
            startActivity(intent);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }
}
