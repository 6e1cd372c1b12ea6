/*
 * Shows one lock's stored log records as a time-ordered list broken up by day. loadLogs reads the
 * encoded log list and user list from PreferenceStore, using keys that end in the lock address. It
 * parses each log, attaches the name of any user whose number matches, sorts the logs by time and
 * inserts a date header item wherever the day changes. The user list it reads is the same one
 * BleLockMemberActivity writes back when it leaves.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.BleLockLogsAdapter;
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

public class BleLockLogsActivity extends BaseActivity {

	private ActivityBleLockLogsBinding binding;

	private BleLockLogsAdapter logAdapter;

	/**
	 * 门锁mac地址
	 */
	private String address;

	//日志排序
	private Comparator<TimeSlotItem> logTimeComparator = (o1, o2) ->
			Long.compare(o1.getTimestamp(), o2.getTimestamp());

	private void loadLogs() {
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		logAdapter = new BleLockLogsAdapter();
		binding.recyclerView.setAdapter(logAdapter);

		//加载日志
		PreferenceStore ps = PreferenceStore.getInstance(this);
		// The keys are built from address, so initView must have read the "address" intent extra
		// before this runs.
		String lockLogs = ps.getString("ble_lock_logs" + address);

		List<String> logsL = null;
		if (!TextUtils.isEmpty(lockLogs)) {
			logsL = ListCodec.decode(lockLogs);
		} else {
			// The empty view appears only when nothing is stored. A stored value that decodes to
			// an empty list returns below and leaves the list blank with no empty view.
			binding.emptyLayout.setVisibility(View.VISIBLE);
			binding.emptyLayout.setType(EmptyLayout.EmptyType.NO_RECORD_DATA);
		}

		//加载用户
		String lockUsers = ps.getString("ble_lock_user" + address);
		List<String> usersL = null;
		if (!TextUtils.isEmpty(lockUsers)) {
			usersL = ListCodec.decode(lockUsers);

		}

		if (logsL == null || logsL.isEmpty()) {
			return;
		}
		//匹配日志条目
		List<TimeSlotItem> slotItems = new ArrayList<>();
		for (int i = 0; i < logsL.size(); i++) {
			// Each log entry is "type,userNumber,timestamp". A missing or non-numeric field throws
			// here and stops the whole load.
			String[] logArr = logsL.get(i).split(",");
			int logsType = Integer.parseInt(logArr[0]);    //日志类型
			int wordType = Integer.parseInt(logArr[1]);    //日志对应的用户编号
			long wordTime = Long.parseLong(logArr[2]);     //日志时间
			TimeSlotItem slotItem = new TimeSlotItem(logsType, wordType, wordTime);
			if (usersL != null && !usersL.isEmpty()) {
				for (int j = 0; j < usersL.size(); j++) {
					//匹配日志名称
					String[] userArr = usersL.get(j).split(",");
					// A user entry is used only with exactly four fields: number first, name
					// fourth. Every user is checked, so if two users share a number the later
					// one's name wins.
					if (4 == userArr.length) {   //ps: 有用户名才匹配日志名称
						int Num = Integer.parseInt(logArr[1]);           //日志对应的用户编号
						int UserNum = Integer.parseInt(userArr[0]);      //用户信息
						if (Num == UserNum) {                            //匹配用户信息位置
							String UserName = userArr[3];                    //用户名称
							slotItem.setLabel(UserName);
						}
					}
				}
			}

			slotItems.add(slotItem);
		}

		// 首先根据日志时间排序
		Collections.sort(slotItems, logTimeComparator);

		// 其次需要生成日期item
		List<TimeSlotItem> newSlotItems = new ArrayList<>();
		// Example: sorted logs A and B on one day and C on the next give header(A), A, B,
		// header(C), C. A header is a type-0 TimeSlotItem that carries its log's timestamp. Days
		// are compared as "yyyy-MM-dd" strings of the two neighbouring logs.
		for(int i=0; i<slotItems.size(); i++){
			TimeSlotItem slotItem = slotItems.get(i);
			if(i == 0){
				// The list is still empty at this point, so inserting at index 0 is the same as
				// appending.
				newSlotItems.add(0, new TimeSlotItem(0, slotItem.getTimestamp()));
			} else {
				TimeSlotItem lastSlotItem = slotItems.get(i-1);
				String slotItemDate = DateUtils.format(slotItem.getTimestamp(), "yyyy-MM-dd");
				String lastSlotItemDate = DateUtils.format(lastSlotItem.getTimestamp(), "yyyy-MM-dd");
				if(!slotItemDate.equals(lastSlotItemDate)){
					newSlotItems.add(new TimeSlotItem(0, slotItem.getTimestamp()));
				}
			}
			newSlotItems.add(slotItem);
		}
		logAdapter.setNewData(newSlotItems);
	}

	private void onNavBarClick(CommonNavBar.NavBarPosition position){
		if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
			finish();
		}
	}

	@Override
	protected void initData() {
		loadLogs();
	}

	@Override
	protected void initView() {
		address = getIntent().getStringExtra("address");

		binding.navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"",getString(R.string.log));
		binding.navBar.setOnNavBarClick(this::onNavBarClick);
	}

	@Override
	protected ViewBinding getViewBinding() {
		return binding = ActivityBleLockLogsBinding.inflate(getLayoutInflater());
	}

	@Override
	public void onClick(View v) {

	}
}
