/*
 * Lists the users stored for one lock, sorted by number, and writes the list back when leaving.
 * loadMembers decodes the "ble_lock_user" entry for the lock address into the adapter. Both nav
 * bar actions re-encode the adapter's data under that same key. The back button then finishes, and
 * the right-hand text opens BleLockLogsActivity for the same lock, which reads user names from
 * that key.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.adapter.BleLockMemberAdapter;
import com.welnetra.common.binding.ActivityBleLockMemberBinding;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BleLockMemberActivity extends BaseActivity {

	private ActivityBleLockMemberBinding binding;

	private BleLockMemberAdapter memberAdapter;

	/**
	 * 门锁mac地址
	 */
	private String address;

	//用户名称、指纹、卡 id号排序：
	private Comparator<String> memberIdComparator = (o1, o2) -> {
		// Sorts by the number before the first comma, compared as an integer, so "10,..." comes
		// after "2,...", unlike string order. A non-numeric first field throws during the sort.
		String[] arr1 = o1.split(",");
		String[] arr2 = o2.split(",");
		return Integer.compare(Integer.parseInt(arr1[0]), Integer.parseInt(arr2[0]));
	};

	private void loadMembers() {
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		memberAdapter = new BleLockMemberAdapter();
		binding.recyclerView.setAdapter(memberAdapter);

		//加载用户
		PreferenceStore ps = PreferenceStore.getInstance(this);
		String lockUsers = ps.getString("ble_lock_user" + address);
		List<String> usersL = null;
		if (!TextUtils.isEmpty(lockUsers)) {
			usersL = ListCodec.decode(lockUsers);
		}
		// When nothing is stored, usersL stays null and neither the list nor the empty view is
		// shown. The empty view appears only for a stored list that decodes to nothing.
		if (usersL != null) {
			if (!usersL.isEmpty()) {
				Collections.sort(usersL, memberIdComparator);
				memberAdapter.setNewData(usersL);
			} else {
				binding.emptyLayout.setVisibility(View.VISIBLE);
				binding.emptyLayout.setType(EmptyLayout.EmptyType.NO_RECORD_DATA);
			}
		}

	}

	private void onNavBarClick(CommonNavBar.NavBarPosition position) {
		if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
			// Writes the adapter's current rows back under the key they were loaded from before
			// the screen closes.
			String addMember = ListCodec.encode(memberAdapter.getData());
			PreferenceStore.getInstance(this)
					.putStringCommit("ble_lock_user" + address, addMember);
			finish();
		} else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
			String addMember = ListCodec.encode(memberAdapter.getData());
			PreferenceStore.getInstance(this)
					.putStringCommit("ble_lock_user" + address, addMember);

			// The list is saved first so that the log screen, which looks up names under this key,
			// reads the current members.
			Intent intent = new Intent(this, BleLockLogsActivity.class);
			intent.putExtra("address", address);
			startActivity(intent);
		}
	}

	@Override
	protected void initData() {
		loadMembers();
	}

	@Override
	protected void initView() {
		address = getIntent().getStringExtra("address");

		binding.navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
				getString(R.string.log), getString(R.string.family_mem));
		binding.navBar.setOnNavBarClick(this::onNavBarClick);
	}

	@Override
	protected ViewBinding getViewBinding() {
		return binding = ActivityBleLockMemberBinding.inflate(getLayoutInflater());
	}

	@Override
	public void onClick(View v) {

	}
}
