/*
 * Binds each shared user's map to a row that shows their nickname, phone and avatar, plus a switch
 * for that user's doorbell push flag. Toggling the switch calls setBellPush. It shows a loading
 * dialog and sends the new flag for the row's share_uid on this adapter's deviceId. If the result
 * code is not SUCCESS, it flips the switch back without sending another request and shows the
 * error text.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

/**
 * 视频铃声通知列表
 */
public class DoorbellNotifyAdapter extends RecyclerAdapter<Map<String, Object>> {

	private Activity activity;
	private String deviceId;

	public DoorbellNotifyAdapter(Activity act, String DeviceId) {
		super(act, R.layout.doorbell_notity_item);
		activity = act;
		deviceId = DeviceId;
	}

	@Override
	protected void convert(final ViewFinder finder, final Map<String, Object> item) {

		finder.setText(R.id.tv_name, MapUtils.getString(item, "share_nickname"));
		finder.setText(R.id.tv_permission, MapUtils.getString(item, "tel"));

		// bell_push is cast straight to int, so the map must hold an Integer there. A value of 1
		// means on; any other value means off.
		int flag = (int) item.get("bell_push");
		CompoundButton switchView = finder.getView(R.id.switch_view);
		// The listener is cleared before the checked state is set, so a listener left from an
		// earlier binding does not fire and send a request for this row.
		switchView.setOnCheckedChangeListener(null);
		finder.setChecked(R.id.switch_view, 1 == flag);
		String profile = MapUtils.getString(item, "profile");
		if (!StringUtils.isEmpty(profile)) {
			ImageView imgView = finder.getView(R.id.iv_image);
			ImageLoader.loadPortrait(imgView, profile);
		}

		// The listener is attached only after the state is set, so only user taps reach
		// setBellPush. share_uid is read from the bound map when the tap happens.
		finder.setOnCheckedChangeListener(R.id.switch_view, (buttonView, isChecked) -> {
			setBellPush(buttonView, (int) item.get("share_uid"), isChecked ? 1 : 0);
		});

	}

	/**
	 * 设置主人的推送开关
	 */
	private void setBellPush(final CompoundButton chk, final int share_uid, final int flag) {

		// The loading dialog is dismissed in both branches of the result.
		DialogManager.getInstance().showLoading(activity);
		ControlApi.getInstance().setBellPushShare("DelInvite", deviceId, share_uid, flag, response -> {
			ControlApi.getInstance().dispatchResult(response, code -> {
				if (code == ResultCode.SUCCESS) {
					DialogManager.getInstance().dismissDialog();
				} else {
					DialogManager.getInstance().dismissDialog();
					// On failure, the listener is detached before reverting so the revert does not
					// send a new request. flag != 1 restores the earlier state: a failed turn-on
					// (flag 1) sets the switch unchecked. The listener is then reattached with the
					// same share_uid.
					chk.setOnCheckedChangeListener(null);
					chk.setChecked(flag != 1);
					chk.setOnCheckedChangeListener((buttonView, isChecked) -> setBellPush(buttonView, share_uid, isChecked ? 1 : 0));
					ToastUtils.show(code.getMessage());
				}
			});
		});
	}

	
}
