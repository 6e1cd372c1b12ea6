/*
 * Lets the user create a temporary key for a camera device, or edit or delete an existing one when
 * an item map arrives in the intent. In edit mode initData copies the tmp_user fields into the
 * form and into validDate, validTime, tmpUserKey and selectedDayCount, and the date picker, hour
 * wheel and weekday boxes then overwrite those fields as the user changes them. Saving sends the
 * form and those fields to ControlApi.createTempKey. Deleting goes through a confirm dialog to
 * removeTempUser. Both responses pass through dispatchResult, which closes the screen on success
 * or toasts the error message.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.bigkoo.pickerview.TimePickerView;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clicks registered with this in initView arrive in onClick, and the delete dialog's buttons
 * arrive in onButtonClick; onLongClick always returns false, so long presses are not consumed.
 */
public class AddShortTermActivity extends BaseActivity implements View.OnLongClickListener, DialogManager.ClickListener {

    private CommonNavBar navBar;
    private CameraInfo device;
    /**
     * Hour window sent with the save; it comes from available_time in edit mode, or from the wheel
     * as the start hour digits followed by the end hour digits.
     */
    private String validTime;
    private EditText titleInput;
    /**
     * Expiry date as a yyyyMMdd string, the same form that is sent to the server and read back
     * from validity_time.
     */
    private String validDate;
    private Dialog deleteDialog;
    /**
     * Seconds since the epoch: today's midnight while the date picker is open, then the picked
     * date once one is accepted.
     */
    private long timestamp;
    private Map<String, Object> itemData;
    private Handler mHander = new Handler();
    private Handler handler = new Handler();
    /**
     * Ordered Sunday to Saturday, so character i of the week string maps to weekCheckBoxIds[i].
     */
    int[] weekCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    /**
     * Number of checked weekday boxes, kept in step by onRepeatChanged; it starts at 7 and is
     * recounted from the week string in edit mode.
     */
    private int selectedDayCount = 7;
    /**
     * Empty for a new key; in edit mode it holds tmp_user_key, so the same key is updated or
     * removed.
     */
    private String tmpUserKey = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_short_term;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        itemData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
        device.getCameraId();
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setOnNavBarClick(this::onNavBarClick);
        titleInput = viewHelper.getView(R.id.et_input_title);

        // 添加星期的选择事件
        for (int weekCheckBoxId : weekCheckBoxIds) {
            viewHelper.getView(weekCheckBoxId).setOnClickListener(this::onWeekCheckClick);
        }
        viewHelper.setOnClickListener(R.id.user_time, this);
        viewHelper.setOnClickListener(R.id.lock_condition_time, this);
        viewHelper.setOnClickListener(R.id.save_short, this);

        viewHelper.setChecked(R.id.repeat_switch, false);
    }

    @Override
    protected void initData() {
        // A non-null item map means an existing key is being edited, so the nav bar gets a delete
        // icon and the edit section is shown.
        if (itemData != null) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.nav_btn_b_del2_n, getString(R.string.choose));
            viewHelper.setVisible(R.id.edit_short_lay, true);
            viewHelper.setText(R.id.et_input_title, itemData.get("nickname").toString());
            List<Map<String, Object>> type_list = MapUtils.getList(itemData, "type_list");
            if (type_list != null && type_list.size() > 0) {
                // Only the first type_list entry sets the unlock method label: type 1 shows
                // password and type 2 shows fingerprint, while any other value leaves the label
                // unchanged.
                if ("1".equals(MapUtils.getString(type_list.get(0), "type"))) {
                    ((EntryView) viewHelper.getView(R.id.lock_way)).setRightText(getString(R.string.password));
                } else if ("2".equals(MapUtils.getString(type_list.get(0), "type"))) {
                    ((EntryView) viewHelper.getView(R.id.lock_way)).setRightText(getString(R.string.fingerprint));
                }
            }
            Map<String, Object> tmp_user = MapUtils.getMap(itemData, "tmp_user");
            // In edit mode tmp_user and its tmp_user_key, validity_time, available_time and week
            // entries must all be present, since each one is dereferenced with toString.
            tmpUserKey = tmp_user.get("tmp_user_key").toString();
            validDate = tmp_user.get("validity_time").toString();
            ((EntryView) viewHelper.getView(R.id.user_time)).setRightText(validDate.substring(0, 4) + "年"
                    + validDate.substring(4, 6) + "月"
                    + validDate.substring(6, validDate.length()) + "日截止");
            viewHelper.setChecked(R.id.repeat_switch, "2".equals(MapUtils.getString(tmp_user, "use_limit")));
            ((EntryView) viewHelper.getView(R.id.lock_condition_time)).setSwitchIsOpen("1".equals(tmp_user.get("validity_time")));
            String available_time = tmp_user.get("available_time").toString();
            validTime = available_time; // kept unless another time is picked
            ((EntryView) viewHelper.getView(R.id.lock_condition_time)).setRightText(
                    available_time.substring(0, 2) + ":00-"
                            + available_time.substring(3, available_time.length()) + ":00");
            String week = tmp_user.get("week").toString();
            if (!StringUtils.isEmpty(week)) {
                // The count is rebuilt from the week string, one character per box starting at
                // Sunday; a '1' checks the box and any other character clears it, and the string
                // must be no longer than seven characters.
                selectedDayCount = 0;
                for (int i = 0; i < week.length(); i++) {
                    char item = week.charAt(i);
                    ((CheckBox) viewHelper.getView(weekCheckBoxIds[i])).setChecked(item == '1');
                    if (item == '1') {
                        selectedDayCount += 1;
                    }
                }
            }
        } else {
            // Without an item map the screen creates a new key, so there is no delete button, the
            // edit section is hidden and the save button is relabelled.
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.user_lock_creat));
            viewHelper.setVisible(R.id.edit_short_lay, false);
            viewHelper.setText(R.id.save_short, getString(R.string.user_lock_code));

        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.user_time) {
            showDatePicker();
        } else if (i == R.id.lock_condition_time) {
            showTimePicker();

        } else if (i == R.id.save_short) {
            saveShortTerm();
        }

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void saveShortTerm() {
        boolean isRepeat = ((Switch) viewHelper.getView(R.id.repeat_switch)).isChecked();
        String tempName = titleInput.getText().toString();
        if (!TextUtils.isEmpty(String.valueOf(timestamp))) {
            // Names containing / : * ? < > |, a double quote, a newline or a tab are rejected
            // before any request starts.
            if (hasSpecialChar(tempName)) {
                showToast(getString(R.string.is_special_char));
                return;
            }
        }
        showLoading();
        // Builds one digit per weekday in Sunday-to-Saturday order; with only Monday and Friday
        // checked it gives 0100010.
        StringBuilder week = new StringBuilder();
        for (int i = 0; i < weekCheckBoxIds.length; i++) {
            boolean checked = ((CheckBox) viewHelper.getView(weekCheckBoxIds[i])).isChecked();
            week.append(checked ? 1 : 0);
        }

        // use_limit is sent as 2 when repeat is on and as 1 otherwise, which matches how initData
        // reads use_limit back into the switch.
        ControlApi.getInstance().createTempKey("AddVoiceMessageActivity", device.getCameraId(), tempName, tmpUserKey, validDate, isRepeat ? "2" : "1", week.toString(), validTime, this::processSaveResult);
    }

    public static boolean hasSpecialChar(String input) {
        // Inside the regex the backslash escapes the colon, so a backslash in the name itself does
        // not match.
        String regex = "[/\\:*?<>|\"\n\t]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    private void processSaveResult(ApiResponse response) {
        dismissLoading();
        // dispatchResult turns the raw response into a ResultCode for onSaveDone; the loading
        // indicator is dismissed first, so it closes on failure too.
        ControlApi.getInstance().dispatchResult(response, this::onSaveDone);
    }


    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // isFastClick drops repeated taps, so a second confirm dialog is not stacked over the
            // first.
            if (TimeUtil.isFastClick()) {
                return;
            }
            deleteDialog = null;
            // The dialog reports back through onButtonClick, which is why this activity is passed
            // as its listener.
            deleteDialog = DialogManager.getInstance().showStyledMessage(this, "", "确定删除吗？", "取消", "确定", false, this);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        }
    }

    private void onWeekCheckClick(View v) {
        CheckBox checkbox = (CheckBox) v;
        boolean isChecked = checkbox.isChecked();
        onRepeatChanged(checkbox, isChecked);
    }

    private void onSaveDone(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void onDeleteDone(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void onValidTimeSelected(int index, String timeStr) {
        // timeStr is read with the hours at positions 0-1 and 6-7; for "08:00-18:00" this stores
        // "0818".
        validTime = timeStr.substring(0, 2) + timeStr.substring(6, 8);
        ((EntryView) viewHelper.getView(R.id.ev_valid_time)).setRightText(timeStr);
    }

    private void onDateSelected(Date date, View v) {
        // A picked date before today's midnight, which showDatePicker stored in timestamp, is
        // refused and leaves the previous date in place.
        long selectedTime = date.getTime() / 1000;
        if (timestamp > selectedTime) {
            ToastUtils.show(getString(R.string.hint_remind_later_than_current));
            return;
        }
        String dateStr = com.norbenia.projectframe.util.DateUtils.format(date, "yyyy年MM月dd日");
        timestamp = date.getTime() / 1000;
        ((EntryView) viewHelper.getView(R.id.user_time)).setRightText(dateStr);
        // The same seconds are reformatted as yyyyMMdd, so the value sent has the format that is
        // read from validity_time.
        validDate = com.norbenia.projectframe.util.DateUtils.formatSeconds(timestamp, "yyyyMMdd");
    }

    public void onRepeatChanged(CompoundButton button, boolean isChecked) {
        // Weekday boxes can change only while repeat is on; otherwise the click is undone and a
        // hint is shown.
        if (((Switch) viewHelper.getView(R.id.repeat_switch)).isChecked()) {
            if (isChecked) {
                selectedDayCount += 1;
            } else {
                selectedDayCount -= 1;
            }
            // Unchecking the last checked box drops the count from 1 to 0 and switches repeat off.
            if (7 == selectedDayCount) {
                ((Switch) viewHelper.getView(R.id.repeat_switch)).setChecked(true);
            } else if (selectedDayCount == 0) {
                ((Switch) viewHelper.getView(R.id.repeat_switch)).setChecked(false);
            }
        } else {
            button.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    private void processDeleteResult(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, this::onDeleteDone);
    }

    private void showTimePicker() {
        WheelSelectDialog selectDialog = new WheelSelectDialog(this);
        selectDialog.setTitle("");
        selectDialog.setUnit("");
        selectDialog.setWheelStyle(15);
        selectDialog.setListener(this::onValidTimeSelected);
        selectDialog.show();
    }

    private void showDatePicker() {
        // Formatting the current time to a day string and parsing it back gives today's midnight
        // in seconds, the lower bound that onDateSelected enforces.
        timestamp = DateUtils.parseDateToSeconds(com.norbenia.projectframe.util.DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"), "yyyy年MM月dd日");
        TimePickerView.Builder pvTime;
        pvTime = new TimePickerView.Builder(this, (date, v) -> {
            onDateSelected(date, v);
        });
        pvTime.setSubmitColor(Color.BLACK);
        pvTime.setCancelColor(Color.BLACK);

        pvTime.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.build().show();
    }

    private void deleteTmpUser() {
        // Uses tmpUserKey, which is set only in edit mode, the one mode where the delete button is
        // offered.
        ControlApi.getInstance().removeTempUser("AddVoiceMessageActivity", device.getCameraId(), tmpUserKey, this::processDeleteResult);
    }

    @Override
    public void onButtonClick(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.LEFT) {
            deleteDialog.dismiss();
        } else if (position == DialogManager.ButtonPosition.RIGHT) {
            // The delete request is sent before the dialog closes, and its result comes back
            // through processDeleteResult.
            deleteTmpUser();
            deleteDialog.dismiss();
        }
    }
}
