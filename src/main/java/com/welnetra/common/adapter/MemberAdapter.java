/*
 * Lists a device's members in one of two modes fixed at construction. In select mode a row shows
 * only the nickname and a check mark, and the row whose id matches the preselected id is marked. A
 * tap in this mode returns that member to the calling Activity as a result and finishes it.
 * Otherwise a row shows the avatar, the nickname and the unlock methods the member has, and taps
 * go to the MemberClickListener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

/**
 * 设备成员管理
 */
public class MemberAdapter extends RecyclerAdapter<Map<String, Object>> {

	private Context context;
	private MemberClickListener listener;
	private boolean selectMode;
	/**
	 * Zero means no member is preselected; otherwise convert compares it with the id derived for
	 * each row.
	 */
	private int selectedUserId;
	/**
	 * Stays -1 until a row is matched or tapped, and the check mark is drawn only at this index.
	 */
	private int selectedPosition = -1;
	private DeviceType deviceInfo;

	public interface MemberClickListener {
		 void onItemClick(Map<String, Object> item);
	}

	public MemberAdapter(Context context, boolean selectMode, int selectedId, DeviceType device) {
		super(context, R.layout.member_item);
		this.context = context;
		this.selectMode = selectMode;
		this.selectedUserId = selectedId;
		deviceInfo = device;
	}

	public void setListener(MemberClickListener lis) {
		this.listener = lis;
	}

	@Override
	protected void convert(ViewFinder finder, final Map<String, Object> item) {
		final int position = finder.getItemPosition();
		// Marks this row's holder as not recyclable, so its views are not handed to another
		// position.
		finder.setIsRecyclable(false);

		if (selectMode) {
			finder.setVisible(R.id.iv_image, false);
			finder.setVisible(R.id.ll_name, false);
			finder.setVisible(R.id.iv_more, false);
			finder.setVisible(R.id.tv_sel_user_name, true);

			finder.setText(R.id.tv_sel_user_name, MapUtils.getString(item, "nickname"));

			int user_id;

			// For the two new-proxy device types the id is parsed from the string "user_num", so
			// "1005" becomes 1005. Other devices store the id as an integer under "id".
			if (DeviceType.usNewProxy(deviceInfo) || DeviceType.camNewProxy(deviceInfo)) {
				user_id = Integer.parseInt((String) item.get("user_num"));
			} else {
				user_id = (int) item.get("id");
			}
			// Binding the row whose id matches the preselected id records that row's position, so
			// this row and later binds mark it.
			if (0 != selectedUserId && selectedUserId == user_id) {
				selectedPosition = position;
			}
			if (-1 != selectedPosition && selectedPosition == position) {
				finder.setVisible(R.id.iv_sel, true);
			} else {
				finder.setVisible(R.id.iv_sel, false);
			}

			finder.setOnClickListener(R.id.rl_item_layout, v -> {
				selectedPosition = position;
				notifyDataSetChanged();
				// The result carries the nickname, the raw "id" and the derived user id before the
				// host closes, so the context must be an Activity.
				Intent intent = new Intent();
				intent.putExtra("NICK_NAME", (String) item.get("nickname"));
				intent.putExtra("HOME_USER_ID", (int) item.get("id"));
				intent.putExtra("USER_ID", user_id);
				((Activity) context).setResult(Activity.RESULT_OK, intent);
				((Activity) context).finish();
			});

		} else {
			finder.setVisible(R.id.iv_image, true);
			finder.setVisible(R.id.ll_name, true);
			finder.setVisible(R.id.iv_more, true);
			finder.setVisible(R.id.tv_sel_user_name, false);
			finder.setVisible(R.id.iv_sel, false);
			finder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname"));

			String profile = MapUtils.getString(item, "profile");
			if (!StringUtils.isEmpty(profile)) {
				ImageView imgView = finder.getView(R.id.iv_image);
				ImageLoader.loadPortrait(imgView, profile);
			}

			String openStyle = "";
			if (1 == (int) item.get("finger")) {
				openStyle += context.getString(R.string.fingerprint) + "、";
			}
			if (1 == (int) item.get("password")) {
				openStyle += context.getString(R.string.password) + "、";
			}
			if (1 == (int) item.get("card")) {
				openStyle += context.getString(R.string.badge) + "、";
			}

			// Each enabled method is appended with a trailing "、", and the last separator is cut
			// off. For example, with finger and card set, the fingerprint and badge strings are
			// joined by one separator. When no method is set, tv_open_style is left unchanged.
			if (!StringUtils.isEmpty(openStyle)) {
				openStyle = openStyle.substring(0, openStyle.length() - 1);
				finder.setText(R.id.tv_open_style, openStyle);
			}

			finder.setOnClickListener(R.id.rl_item_layout, v -> onItemClick(item, v));
		}
	}

	/**
	 * item点击
	 * @param item 数据
	 * @param v View
	 */
	private void onItemClick(Map item, View v) {
		if (listener != null)
			listener.onItemClick(item);
	}
}
