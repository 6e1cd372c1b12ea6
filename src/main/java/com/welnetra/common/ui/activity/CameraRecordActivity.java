/*
 * Shows a recorded-video timeline with a scrollable time strip and a calendar dialog. An optional
 * intent_string extra sets the strip's starting event time. Scroll callbacks log the position, and
 * a finished scroll is also passed to seekToTime. Tapping record_video_calendar opens a
 * CalendarDialog fed with recordDates.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.TimeScrollview;

import java.util.ArrayList;
import java.util.List;

public class CameraRecordActivity extends BaseActivity implements CalendarDialog.CalendarListener, TimeScrollview.TimeScrollListener {
    private static String logTag = CameraRecordActivity.class.getName();
    private CommonNavBar navBar;
    private TimeScrollview timeScrollview;
    private List<String> recordDates = new ArrayList<>();

    private void onNavBarClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // The extra holds a time as "hour:minute:second"
        if (getIntent().hasExtra("intent_string")) {
            String str = getIntent().getStringExtra("intent_string");
            String[] strs = str.split(":");
            // Integer.valueOf throws on a non-numeric part, and a string with fewer than three
            // parts fails on the index; e.g. "08:30:15" gives 8, 30 and 15.
            timeScrollview.eventTime(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]), Integer.valueOf(strs[2]));
        }

        timeScrollview.setScrollListener(this);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.video_record));
        navBar.setOnNavBarClick(pos -> onNavBarClick(pos));

        timeScrollview = (TimeScrollview) viewHelper.getView(R.id.video_time_scroll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_record;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_video_calendar) {
            CalendarDialog dialog = new CalendarDialog(this);
            dialog.show();
            dialog.setListener(this);
            // The days in recordDates are passed to the dialog as the days to mark.
            dialog.setDaysWithThings(recordDates);
        }
    }

    @Override
    public void onAllSelected() {

    }

    @Override
    public void onRadioSelected(int weekDay) {

    }

    @Override
    public void onDateSelected(String year, String month, String day) {

    }

    //刮屏滚动位置
    @Override
    public void onScrollFinished(int visibleItemCount, int hour, int minute, int second) {
        // Only a finished scroll seeks; onScrolling just logs each intermediate position.
        Logger.log(logTag, "--onScrollFinish--hour " + (hour) + " min " + (minute) + " sec " + second);
        seekToTime(hour, minute, second);
    }

    @Override
    public void onScrolling(int visibleItemCount, int hour, int minute, int second) {
        Logger.log(logTag, "--onScroll--hour " + (hour) + " min " + (minute) + " sec " + second);
    }

    //刮屏滚动位置
    private void seekToTime(int hour, int minute, int second) {
    }
}
