/*
 * Shows the stored opening records for one lock, found under preference keys built from the
 * address passed in the launching intent. Each stored list is decoded into comma-separated
 * strings. Each record is parsed into a TimeSlotItem and labelled with the name of the user whose
 * id matches. The records are sorted by time, date headers are inserted between them, and the
 * result goes to the adapter. initView and initData both use the binding assigned in
 * getViewBinding.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.BleLockOpenRecordAdapter;
import com.welnetra.common.bean.TimeSlotItem;
import com.welnetra.common.binding.ActivityBleLockLogsBinding;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BleLockRecordActivity extends BaseActivity {

    private String address;
    private BleLockOpenRecordAdapter adapter;
    private ActivityBleLockLogsBinding binding;
    //时间排序
    private Comparator<TimeSlotItem> timeComparator = (time1, time2) -> Long.compare(time1.getTimestamp(), time2.getTimestamp());

    @Override
    protected void initData() {
        loadRecords();
    }

    private void loadRecords() {
        address = getIntent().getStringExtra("address");

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BleLockOpenRecordAdapter();
        binding.recyclerView.setAdapter(adapter);
        String recordListStr = PreferenceStore.getInstance(this).getString("ble_lock_record" + address);
        List<String> recordList = null;
        // The empty view is shown only when nothing is stored for this address; in that case
        // recordList stays null and no list data is set.
        if (!TextUtils.isEmpty(recordListStr)) {
            recordList = ListCodec.decode(recordListStr);
        } else {
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.emptyLayout.setType(EmptyLayout.EmptyType.NO_RECORD_DATA);
        }

        List<String> userList = null;
        String usersStr = PreferenceStore.getInstance(this).getString("ble_lock_user" + address);
        if (!TextUtils.isEmpty(usersStr)) {
            userList = ListCodec.decode(usersStr);
        }

        List<TimeSlotItem> originalList = new ArrayList<>();
        if (null != recordList && !recordList.isEmpty()) {
            for (int i = 0; i < recordList.size(); i++) {
                // A record holds at least three fields: two ints, then a long timestamp; the
                // second int is the id matched against users below.
                String[] info = recordList.get(i).split(",");
                TimeSlotItem slotItem = new TimeSlotItem(Integer.parseInt(info[0]), Integer.parseInt(info[1]), Long.parseLong(info[2]));
                if (null != userList && !userList.isEmpty()) {
                    for (int j = 0; j < userList.size(); j++) {
                        String usersInfo[] = userList.get(j).split(",");
                        // Only user entries with exactly four fields are used: field 0 is the id,
                        // and field 3 becomes the label. If several users share the id, the last
                        // match wins.
                        if (4 == usersInfo.length) {
                            //匹配id
                            if (Integer.parseInt(info[1]) == Integer.parseInt(usersInfo[0])){
                                slotItem.setLabel(usersInfo[3]);
                            }
                        }
                    }
                }
                originalList.add(slotItem);

            }

            Collections.sort(originalList, timeComparator);

            // A date header item is inserted before the first record of each day
            List<TimeSlotItem> newList = new ArrayList<>();
            for (int i = 0; i < originalList.size(); i++) {
                TimeSlotItem item = originalList.get(i);
                if (0 == i) {
                    // The first sorted record always gets a header; inserting at index 0 of the
                    // still-empty list is the same as appending.
                    newList.add(0, new TimeSlotItem(0, item.getTimestamp()));
                } else {
                    TimeSlotItem itemBefore = originalList.get(i - 1);
                    String currentDate = DateUtils.format(item.getTimestamp(), "yyyy-MM-dd");
                    String beforeDate = DateUtils.format(itemBefore.getTimestamp(), "yyyy-MM-dd");
                    // Headers compare calendar days, not elapsed time: records at 23:59 and 00:01
                    // on the next day get separate headers, while two records on the same day
                    // share one.
                    if (!currentDate.equals(beforeDate)) {
                        // A header is built with 0 and the timestamp of the record it precedes, so
                        // it carries that record's date.
                        newList.add(new TimeSlotItem(0, item.getTimestamp()));
                    }
                }
                newList.add(item);
            }
            adapter.setNewData(newList);
        }
    }

    @Override
    protected void initView() {
        binding.navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.lock_record));
        binding.navBar.setOnNavBarClick(this::handleNavBarAction);
    }

    @Override
    protected ViewBinding getViewBinding() {
        binding = ActivityBleLockLogsBinding.inflate(getLayoutInflater());
        return binding;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the first left button reacts, and it closes the screen.
     */
    private void handleNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }
}
