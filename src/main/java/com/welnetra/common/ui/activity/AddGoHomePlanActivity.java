package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 添加/编辑回家计划：成员 + 时间段 + 重复日（GoHomePlanActivity 的添加与点击条目）
 */
public class AddGoHomePlanActivity extends BaseActivity {

    private CameraInfo device;
    /**
     * Null when adding a new plan. When set, the screen edits that plan and saves it through its
     * "id".
     */
    private Map<String, Object> planItem;
    private String sensorId;
    private int lockUserId;
    private String begin;
    private String end;
    private ArrayList<String> cycle = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_go_home_plan;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        planItem = (Map<String, Object>) getIntent().getSerializableExtra("ITEM");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.go_home_plan));
        navBar.setOnNavBarClick(this::onNavBarClick);
        EntryView membersView = (EntryView) viewHelper.getView(R.id.ev_members);
        membersView.setLeftText(getString(R.string.members));
        membersView.setOnClickListener(this);
        EntryView timeView = (EntryView) viewHelper.getView(R.id.ev_add_time);
        timeView.setLeftText(getString(R.string.effective_time_period));
        timeView.setOnClickListener(this);

        if (planItem != null) {
            String userId = MapUtils.getString(planItem, "lock_user_id");
            // Parsed as a double and truncated, so both "12" and "12.0" give 12. An empty value
            // leaves 0, which savePlan treats as no member chosen.
            lockUserId = StringUtils.isEmpty(userId) ? 0 : (int) Double.parseDouble(userId);
            membersView.setRightText(MapUtils.getString(planItem, "nickname"));
            begin = MapUtils.getString(planItem, "begin");
            end = MapUtils.getString(planItem, "end");
            timeView.setRightText(begin + "-" + end);
            // The days arrive as bracketed list text: ["1","3"] becomes 1 and 3 once the brackets
            // and quotes are dropped. Two characters or fewer, such as [], leave cycle empty.
            String days = MapUtils.getString(planItem, "cycle");
            if (days.length() > 2) {
                for (String day : days.substring(1, days.length() - 1).split(",")) {
                    cycle.add(day.replace("\"", "").trim());
                }
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ev_members) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("IS_SELECT", true);
            intent.putExtra("LOCK_USER_ID", lockUserId);
            intent.putExtra("intent_sensor_id", sensorId);
            // Request codes 100 and 101 must match the branches in onActivityResult.
            startActivityForResult(intent, 100);
        } else if (id == R.id.ev_add_time) {
            Intent intent = new Intent(this, EffectiveTimeActivity.class);
            intent.putExtra("startTime", begin);
            intent.putExtra("endTime", end);
            // Repeat is "1" whenever any day is selected, otherwise "0".
            intent.putExtra("repeat", cycle.isEmpty() ? "0" : "1");
            intent.putExtra("date", ListCodec.encode(cycle));
            startActivityForResult(intent, 101);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            savePlan();
        }
    }

    private void savePlan() {
        // 0 means no member, both from the plan map and when nothing has been picked.
        if (0 == lockUserId) {
            showToastRes(R.string.member_notify_tips);
            return;
        }
        if (StringUtils.isEmpty(begin) || StringUtils.isEmpty(end)) {
            showToastRes(R.string.begin_time_tips);
            return;
        }
        showLoading();
        if (planItem == null) {
            // A child device ID takes priority. The camera ID is used only when it is empty.
            String deviceId = TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId();
            ControlApi.getInstance().setLockUserTime("AddGoHomePlanActivity", deviceId, lockUserId, begin, end, cycle, this::onSaveResponse);
        } else {
            ControlApi.getInstance().updateLockSchedule("AddGoHomePlanActivity", MapUtils.getString(planItem, "id"), lockUserId, begin, end, cycle, this::onSaveResponse);
        }
    }

    private void onSaveResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSaveResult);
    }

    private void onSaveResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data keeps the earlier member and times.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            lockUserId = data.getIntExtra("USER_ID", 0);
            ((EntryView) viewHelper.getView(R.id.ev_members)).setRightText(data.getStringExtra("NICK_NAME"));
        } else if (requestCode == 101) {
            // Whole day replaces any returned times with 00:00-23:59.
            boolean wholeDay = data.getBooleanExtra("isCheck", false);
            begin = wholeDay ? "00:00" : data.getStringExtra("startTime");
            end = wholeDay ? "23:59" : data.getStringExtra("endTime");
            ArrayList<String> days = data.getStringArrayListExtra("timeList");
            // A null list becomes empty so cycle is never null. isEmpty and ListCodec.encode in
            // onClick read it directly.
            cycle = days != null ? days : new ArrayList<>();
            ((EntryView) viewHelper.getView(R.id.ev_add_time)).setRightText(begin + "-" + end);
        }
    }
}
