/*
 * Binds condition-device maps to rows of item_add_condition, choosing between two row kinds by
 * whether the map has an "exist" key. Rows with that key are placeholder device rows: with exist
 * "0" a tap sends the user to HomeActivity and closes this screen, and otherwise the row can't be
 * tapped and may show an offline label. Rows without it show a delete icon, whose tap goes to the
 * ItemClickListener. Tapping the rest of such a row marks SmartTaskCache dirty and opens
 * AddSubconditionActivity with the row's own map.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddConditionAdapter extends RecyclerAdapter<Map<String, Object>> {
	private Activity activity;
	private ItemClickListener itemClickListener;
	private ArrayList<Map<String, Object>> conditionList = new ArrayList();
	private Map<String, Object> conditionParams = new HashMap();

	/**
	 * The activity is kept for strings, colours, starting screens and finishing itself in
	 * onAddTaskClick.
	 */
	public AddConditionAdapter(Activity activity) {
		super(activity, R.layout.item_add_condition);
		this.activity = activity;
	}


	/**
	 * Each branch sets both visibility states and the ll_add_task listener, because rows are
	 * recycled and would otherwise keep a previous item's state.
	 */
	@Override
    protected void convert(final ViewFinder helper, final Map<String, Object> item) {
		if (item.containsKey("exist")) {
			helper.setVisible(R.id.defult_device, true);
			helper.setVisible(R.id.delete_icon, false);
			if ("0".equals(String.valueOf(item.get("exist")))) {
				helper.setVisible(R.id.default_device_bg, true);
				helper.setText(R.id.defult_device, activity.getString(R.string.smart_get_device));
				helper.setTextColor(R.id.defult_device, activity.getResources().getColor(R.color.color_1ea3ff));
				helper.setOnClickListener(R.id.ll_add_task, view -> onAddTaskClick(view));
			} else {
				helper.setVisible(R.id.default_device_bg, false);
				// The label, whose text is the offline string, is visible only when "online" is
				// exactly "0": online "1" or a missing value hides it.
				helper.setVisible(R.id.defult_device, "0".equals(String.valueOf(item.get("online"))));
				helper.setText(R.id.defult_device, activity.getString(R.string.offline));
				View addTaskView = helper.getView(R.id.ll_add_task);
				// Clearing the listener stops a recycled row from keeping an earlier row's click
				// handler.
				addTaskView.setOnClickListener(null);
			}
		} else {
			helper.setVisible(R.id.delete_icon, true);
			helper.setVisible(R.id.defult_device, false);
		}
		
		// Each of these casts throws ClassCastException if the map holds a non-String value under
		// that key, so callers must store these fields as Strings or leave them out.
		final String icon_path = (String) item.get("icon");
		final String device_id = (String) item.get("id");
		String device_name = (String) item.get("device_name");
		final String serial_num = (String) item.get("device_id");
		String product_id = (String) item.get("device_type");
		final String condition = (String) item.get("condition");
		String device_feature = (String) item.get("brief");
		String condition_value = (String) item.get("value");
		String condition_unit = (String) item.get("unit");
		this.conditionParams.put("device_id",serial_num);
		this.conditionParams.put("condition",condition);
		conditionList.add(conditionParams);
		int cnd_id = 0;
		if (item.get("cnd_id") != null) {
			//取出条件ID
			cnd_id = (int) item.get("cnd_id");
		}
		ImageView device_icon = helper.getView(R.id.iv_icon);
		
		ImageLoader.loadImage(device_icon, icon_path);
		
		helper.setText(R.id.tv_device_name, device_name);
		// Value and unit are appended only when non-empty: brief "A", value "5", unit "%" gives
		// "A5%", while brief "A" with empty value and unit gives "A".
		helper.setText(R.id.tv_device_features,
				device_feature + (TextUtils.isEmpty(condition_value) ? "" : condition_value) +
						(TextUtils.isEmpty(condition_unit) ? "" : condition_unit));
		
		// Rows with "exist" already got their ll_add_task handler, or had it cleared, in the
		// branch above.
		if (!item.containsKey("exist")) {
			helper.setOnClickListener(R.id.delete_icon, view -> onDeleteClick(helper, view));
			helper.setOnClickListener(R.id.ll_add_task, v -> onSubconditionClick(item, helper, v));
		}
	}
	
	/**
	 * Finishing the activity removes this screen from the back stack after HomeActivity is opened
	 * with home_action 2.
	 */
	private void onAddTaskClick(View v){
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("home_action", 2);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Only the position is passed on; any removal of the row is left to the listener, and taps are
	 * ignored while none is set.
	 */
	private void onDeleteClick(ViewFinder helper, View v){
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, helper.getPosition());
		}
	}
	
	/**
	 * The dirty flag is set before the screen opens. "position" is written into the adapter's own
	 * map, so the key stays on the item afterwards. The cast to Serializable throws
	 * ClassCastException if the map implementation is not Serializable.
	 */
	private void onSubconditionClick(Map<String, Object> item, ViewFinder helper, View v){
		SmartTaskCache.getInstance().setDirty(true);
		Intent intent = new Intent(activity, AddSubconditionActivity.class);
		item.put("position", helper.getItemPosition());
		intent.putExtra("CONDITION_DEVICE_INFO", (Serializable) item);
		activity.startActivity(intent);
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
