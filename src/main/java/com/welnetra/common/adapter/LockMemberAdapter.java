/*
 * Lists lock members with their nickname, avatar and a line naming their enrolled unlock methods
 * and user number. Tapping a row opens one shared input dialog, prefilled with the member's
 * current nickname. Confirming a non-blank name sends updateLockUserSimple with the member's
 * lock_inside_user_id and open_push, and empty gender and profile. On SUCCESS the new name is
 * written into that row's map and the list is rebound. On any other code only a toast with the
 * message is shown.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

/**
 * 智能锁成员管理
 */
public class LockMemberAdapter extends RecyclerAdapter<Map<String, Object>> {

	/**
	 * Created on first use and then reused for every member. Its button listeners are replaced on
	 * each open, so they always act on the last tapped item.
	 */
	private CommonDialogBuilder inputDialog;
	private Context context;
	private String deviceId;

	public interface MemberActionListener {
	}

	public LockMemberAdapter(Context context, String device_Id) {
		super(context, R.layout.rv_ble_lock_member);
		this.context = context;
		deviceId = device_Id;
	}

	public void setListener(MemberActionListener listener) {
	}

	@Override
	protected void convert(ViewFinder finder, final Map<String, Object> item) {
		// Marks this row's holder as not recyclable, so the views bound here are not handed to
		// another row.
		finder.setIsRecyclable(false);
		finder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname"));

		String profile = MapUtils.getString(item, "profile");
		if (!StringUtils.isEmpty(profile)) {
			ImageView imgView = finder.getView(R.id.iv_image);
			ImageLoader.loadPortrait(imgView, profile);
		}

		// finger, password and card are each cast to int, so all three must be present as
		// Integers. With finger=1, card=1 and user_num 3, the text becomes fingerprint、badge, two
		// spaces, then the serial_num label, ": 3".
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

		if (!StringUtils.isEmpty(openStyle)) {
			// Removes the single trailing 、 separator. If no method is flagged, the open-style
			// text is not set at all.
			openStyle = openStyle.substring(0, openStyle.length() - 1);
			openStyle += "  " + context.getString(R.string.serial_num) + ": " + item.get("user_num");
			finder.setText(R.id.tv_open_style, openStyle);
		}

		finder.setOnClickListener(R.id.item_view, v -> onEditNicknameClick(item, v));
	}

	/**
	 * 编辑昵称按钮点击
	 * @param item 数据
	 * @param v View
	 */
	private void onEditNicknameClick(Map item, View v) {
		showNicknameDialog(context, item);
	}

	/**
	 * 弹出输入框
	 * @param context Context
	 * @param item 数据
	 */
	private void showNicknameDialog(Context context, final Map item) {
		if (null == inputDialog) {
			inputDialog = new CommonDialogBuilder(context, R.layout.input_dialog);
		}
		// nickname is cast to String, so it must be a String or null.
		inputDialog.setViewText(R.id.et_input, (String) item.get("nickname"));
		inputDialog.setViewClickListener(R.id.MessageDialog_LeftBtn, v -> onCancelClick(v));
		inputDialog.setViewClickListener(R.id.MessageDialog_RightBtn, v -> onConfirmNickname(item, v));
		inputDialog.show();
	}

	/**
	 * 确认修改名称
	 * @param item 数据
	 * @param v View
	 */
	private void onConfirmNickname(Map item, View v) {
		// The input is trimmed, so a name of only spaces is rejected with a toast and the dialog
		// stays open.
		String device_Name = inputDialog.getViewText(R.id.et_input).toString().trim();
		if (TextUtils.isEmpty(device_Name)) {
			ToastUtils.show(R.string.input_nickName_tips);
			return;
		}
		// Integer.valueOf parses the id from its string form. A missing or non-numeric id throws
		// NumberFormatException before any request is made.
		updateMember(item, Integer.valueOf(MapUtils.getString(item, "lock_inside_user_id")), device_Name, "", "", MapUtils.getString(item, "open_push"));
		// The dialog closes as soon as the request is sent. It does not wait for the response.
		inputDialog.dismissDialog();
	}

	private void onCancelClick(View view) {
		inputDialog.dismissDialog();
	}

	/**
	 * 更改名字等
	 *
	 * @param lock_inside_user_id 用户Id
	 * @param nickname            成员昵称
	 */
	private void updateMember(Map<String, Object> item, int lock_inside_user_id, String nickname, String gender, String profile, String open_push) {
		ControlApi.getInstance().updateLockUserSimple("LockMemActivity", deviceId, lock_inside_user_id, nickname, gender, profile, open_push, response -> {
			onUpdateResponse(item, nickname, response);
		});
	}

	/**
	 * 更改名字结果回调
	 * @param item 成员数据
	 * @param response 结果
	 */
	private void onUpdateResponse(Map item, String nickname, ApiResponse response) {
		ControlApi.getInstance().dispatchResult(response, code -> {
			onNicknameUpdated(item, nickname, code);
		});
	}

	private void onNicknameUpdated(Map item, String nickname, ResultCode code) {
		if (code == ResultCode.SUCCESS) {
			// The local map is updated so the next bind shows the new name without a refetch.
			// notifyDataSetChanged then rebinds every row.
			item.put("nickname", nickname);
			notifyDataSetChanged();
		} else {
			ToastUtils.show(code.getMessage());
		}
	}
}
