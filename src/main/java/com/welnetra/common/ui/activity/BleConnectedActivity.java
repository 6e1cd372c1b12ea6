/*
 * Runs the screen that binds a Bluetooth lock. It scans for nearby devices under a 120-second
 * countdown, lets the user pick one, then connects and runs a key exchange. BleController reports
 * back through the listener methods: onDeviceFound fills the list, and onRawData answers command 1
 * and derives adminKey from command 17. onDataDecrypted checks command 19, derives sessionKey and
 * reads entry feedback from command 49. adminKey must exist before command 19 can be checked, and
 * sessionKey must exist before any setting or status command is built. Both the scan countdown and
 * the 60-second authorization timer end in BindFailActivity when they run out.
 */
package com.welnetra.common.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.example.bluetoothlib.lock.SigPackets;
import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.HexUtil;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewaySelectAdapter;
import com.welnetra.common.bean.BleDeviceItem;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.BleController;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.SpanUtil;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.ArcProgressView;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Receives the BleController callbacks for scanning, connection state and data packets, and drives
 * its own views and dialogs from them.
 */
public class BleConnectedActivity extends BaseActivity implements BleController.BleCallback {

	/**
	 * 管理员密钥
	 */
	private byte[] adminKey;
	/**
	 * 会话密钥
	 */
	private byte[] sessionKey;

	/**
	 * Read from CurrentDeviceHolder in initView. Its tag is passed as "device_type_str" to the
	 * next screens, and its name resource is the default label for list rows.
	 */
	private DeviceType deviceInfo;
	/**
	 * Shared BleController singleton. This activity registers as its listener in initData and
	 * calls destroy on it in onDestroy.
	 */
	private BleController controller;
	/**
	 * Holds the same rows, in the same order, as deviceAdapter, so the adapter's selected position
	 * can index it in onClick. Addresses are kept unique by onDeviceFound.
	 */
	private List<BleDeviceItem> scanResults;
	private GatewaySelectAdapter deviceAdapter;

	/**
	 * Runs countdownTick once a second during the scan. After onDestroy it is set to null.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left in the scan countdown, from 120 down to 0. progressView's max is also 120, so
	 * the arc maps one to one.
	 */
	private int countdownSeconds = 120;
	/**
	 * Kept as one final Runnable so that removeCallbacks can find and remove exactly the instance
	 * that was posted.
	 */
	private final Runnable countdownTick = this::tickCountdown;

	private ArcProgressView progressView;

	/**
	 * 等待授权提示框
	 */
	private CommonDialogBuilder loadingDialog;

	/**
	 * Set only when command 17 returns status 1. When command 19 succeeds, it decides between
	 * going straight to scene selection and opening the entry dialog.
	 */
	private boolean waitingForAuth = false;  // 标记是否正在等待授权

	/**
	 * 授权loading超时计时器
	 */
	private CountDownTimer countDownTimer;

	/**
	 * 输入框
	 */
	private CommonDialogBuilder inputDialog;
	/**
	 * 是否已进入某种录入方式界面
	 */
	private boolean inStyleInput = false;
	/**
	 * 是否是前台
	 */
	private boolean resumed;

	/**
	 * 创建等待授权loading
	 */
	private void showAuthLoading() {
		// Only builds the dialog. It is shown when command 17 returns status 1 and dismissed on
		// success, timeout or disconnect.
		loadingDialog = new CommonDialogBuilder(this, R.layout.loading_lock_ble_auth, false);
	}

	/**
	 * Calls finish so that back navigation from the failure screen does not return to this stale
	 * scan.
	 */
	private void gotoBindFail() {
		Intent intent = new Intent(this, BindFailActivity.class);
		intent.putExtra("device_type_str", deviceInfo.getDeviceTAG());
		startActivity(intent);
		finish();
	}

	/**
	 * The first tick runs one second after startCountdown and shows 119. After 120 ticks the value
	 * reaches 0 and the bind fails; until then each tick posts the next one.
	 */
	private void tickCountdown() {
		countdownSeconds--;
		progressView.setProgress(countdownSeconds);
		if (countdownSeconds <= 0) {
			gotoBindFail();
		} else {
			handler.postDelayed(countdownTick, 1000);
		}
	}

	/**
	 * The cancel icon goes to onInputNavBack, and the three entry types plus the "next" button go
	 * to onClick. The two checkboxes toggle masking of the password fields.
	 */
	private void initInputDialog() {
		inputDialog = new CommonDialogBuilder(this, R.layout.ble_input_syle);
		//取消
		inputDialog.findView(R.id.iv_cancel).setOnClickListener(this::onInputNavBack);
		//指纹
		inputDialog.findView(R.id.cb_fingerprint).setOnClickListener(this);
		//密码
		inputDialog.findView(R.id.cb_number).setOnClickListener(this);
		//锁卡
		inputDialog.findView(R.id.cb_card).setOnClickListener(this);
		//下一步
		inputDialog.findView(R.id.tv_input_password_next).setOnClickListener(this);
		//输入密码是否可见
		((AppCompatCheckBox) (inputDialog.findView(R.id.cb_password))).setOnCheckedChangeListener(this::togglePasswordVisible);
		//确认密码是否可见
		((AppCompatCheckBox) (inputDialog.findView(R.id.cb_password_ag))).setOnCheckedChangeListener(this::togglePasswordAgVisible);
	}

	/**
	 * The list and adapter are created together and cleared together in startSearch, which keeps
	 * their positions in step.
	 */
	private void initDeviceList() {
		scanResults = new ArrayList<>();
		deviceAdapter = new GatewaySelectAdapter(this);
		deviceAdapter.setDefaultName(getResources().getString(deviceInfo.getDeviceName()));
		RecyclerView recycleView = (RecyclerView) viewHelper.getView(R.id.recycle_view);
		recycleView.setLayoutManager(new LinearLayoutManager(this));
		recycleView.setAdapter(deviceAdapter);
	}

	/**
	 * Inside an entry step, this goes back to the type chooser and resets inStyleInput. At the
	 * chooser level, it closes the dialog.
	 */
	private void onInputNavBack(View v) {
		if (inStyleInput) {
			inputDialog.setViewEnabled(R.id.ll_style, true);
			inputDialog.setViewEnabled(R.id.iv_in_style_image, false);
			inputDialog.setViewEnabled(R.id.tv_tips, false);
			inputDialog.setViewEnabled(R.id.ll_password, false);

			inputDialog.setViewText(R.id.tv_ble_title, getString(R.string.ble_hint_choose_key_type));

			inStyleInput = false;
		} else {
			inputDialog.dismissDialog();
		}
	}

	/**
	 * Checked shows the text as typed; unchecked masks it again.
	 */
	private void togglePasswordVisible(CompoundButton view, boolean isChecked) {
		EditText etPassword = (EditText) inputDialog.findView(R.id.et_password);
		if (isChecked) {
			etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void togglePasswordAgVisible(CompoundButton view, boolean isChecked) {
		EditText etPasswordAg = (EditText) inputDialog.findView(R.id.et_password_ag);
		if (isChecked) {
			etPasswordAg.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPasswordAg.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * The left button closes only this screen, while the right button pops back to HomeActivity
	 * through ActivityStack.
	 */
	private void onNavBarClick(CommonNavBar.NavBarPosition p) {
		if (p == CommonNavBar.NavBarPosition.LEFT_FIRST) {
			finish();
		} else if (p == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
			ActivityStack.getInstance().returnToActivity(HomeActivity.class);
		}
	}


	/**
	 * Pending ticks are removed before posting. Otherwise a retry while a tick is queued would run
	 * two chains and count down twice per second.
	 */
	private void startCountdown() {
		countdownSeconds = 120;
		progressView.setProgress(120);
		handler.removeCallbacks(countdownTick);
		handler.postDelayed(countdownTick, 1000);
	}

	/**
	 * Clears both list sources and disables "next" until a device appears, then hands the
	 * controller this context and restarts the countdown.
	 */
	private void startSearch() {
		deviceAdapter.clearData();
		scanResults.clear();
		viewHelper.setEnabled(R.id.ll_next, false);
		controller.init(this);
		startCountdown();
	}

	private void cancelCountdown() {
		if (countdownTick != null) {
			handler.removeCallbacks(countdownTick);
		}
	}

	/**
	 * Sends a status request under the session key before leaving. The extras string packs the hex
	 * admin key and the MAC under the field names "AdminKey" and "Address".
	 */
	private void gotoSelectScene() {
		controller.sendData(SigPackets.buildStatusRequest(sessionKey), false);

		Intent intent = new Intent(this, SelectedSceneActivity.class);
		intent.putExtra("device_type_str", deviceInfo.getDeviceTAG());
		intent.putExtra("IS_BIND", true);
		String mac = controller.getDeviceMac();
		String extrasDeviceMac = ListCodec.encodeFields(
				new String[]{"AdminKey", "Address"},
				HexUtil.toHexString(adminKey),
				mac);
		intent.putExtra("mac", mac);
		intent.putExtra("extras", extrasDeviceMac);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDataDecrypted(byte[] bytes) {
		// Byte 0 is the command code and byte 1 a status; the layout of the rest depends on the
		// command.
		byte CmdCode = bytes[0];
		Logger.debug("BleConnectedActivity", " receive data: " + HexUtil.toSpacedHexString(bytes, true));

		/***********  蓝牙用户授权    **********/
		if (19 == CmdCode) {  //蓝牙用户授权
			// On status 0, bytes 2 to 9 are the auth info and bytes 10 to 15 a user key, so the
			// packet must be at least 16 bytes long.
			if (bytes[1] == 0) {  // 授权成功
				byte[] authInfo = new byte[8];
				byte[] authUserKey = new byte[6];
				System.arraycopy(bytes, 2, authInfo, 0, 8);
				System.arraycopy(bytes, 10, authUserKey, 0, 6);

				byte[] authInfoEn = new byte[8];
				// Verification encrypts the user key with adminKey and compares bytes 8 to 15 of
				// the result with authInfo. On a mismatch the method returns with no session key
				// set and no UI change.
				byte[] authInfos = CryptoUtil.encrypt(adminKey, authUserKey);
				System.arraycopy(authInfos, 8, authInfoEn, 0, 8);

				if (!Arrays.equals(authInfo, authInfoEn)) {
					Logger.warn("BleConnectedActivity", "auth is fail");
					return;
				}

				/*** 生成session key （会话密钥）***/
				sessionKey = CryptoUtil.encrypt(adminKey, authInfo);
				controller.setCipherKey(sessionKey);
				Logger.debug("BleConnectedActivity", "授权成功！");

				if (viewHelper.getView(R.id.pb_next).getVisibility() == View.VISIBLE) {
					viewHelper.setVisible(R.id.pb_next, false);
				}
				// When the lock made the user wait for authorization, success goes straight on to
				// scene selection. Otherwise the user picks an entry type first.
				if(waitingForAuth){
					loadingDialog.dismissDialog();
					countDownTimer.cancel(); // 取消计时器（授权已成功）
					ToastUtil.showImageToast(this,R.drawable.tost_icon_successful,getString(R.string.global_authorize_success),80,1);
					gotoSelectScene();
				}else{
					//可以显示输入方式界面
					inputDialog.showDialog();
				}
			}
		}
		/**********  蓝牙输入信息反馈  *************/
		else if (49 == CmdCode) { //蓝牙输入信息反馈
			byte cmdStatus = bytes[1];             //输入信息执行结果：
			// Only status 0 leaves the screen; statuses not listed here are ignored.
			switch (cmdStatus) {
				case 0:  //成功
					gotoSelectScene();
					break;
				case 1:  //等待
					Logger.debug("BleConnectedActivity", "等待按指纹");
					break;
				case 3:
					Logger.debug("BleConnectedActivity", "继续按指纹");
					showToast(getString(R.string.ble_hint_push_finger));
					break;
				case 20:   //管理员已满
					Logger.debug("BleConnectedActivity", "管理员已满");
					break;
				case 31:    //密码已存在
					Logger.debug("BleConnectedActivity", "密码已存在");
					break;
			}
		}
	}

	/**
	 * 连接断开。
	 *
	 * @param status -1错误
	 */
	@Override
	public void onConnectionStateChanged(int status) {
		Logger.debug("BleConnectedActivity", "connect status: " + status);
		// Only -1 is handled; other statuses are just logged. The failure screen opens only while
		// this activity is in the foreground.
		if (-1 == status) {
			loadingDialog.dismissDialog();
			countDownTimer.cancel();
			controller.stopScan();
			if (resumed) {
				gotoBindFail();
			}
		}
	}

	@Override
	protected void initData() {
		SpanUtil.highlightFirst((TextView) viewHelper.getView(R.id.tv_smart_title),
				getColor(R.color.color_1ea3ff), null,
				getString(R.string.connect_searching_tip_new), "120");

		// A 60-second timer whose onTick does nothing; only onFinish matters. command 17 with
		// status 1 starts it, and authorization success, a -1 disconnect or onDestroy cancel it.
		countDownTimer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
				gotoBindFail();
			}
		};


		// Registering before startSearch lets scan callbacks reach this activity from the first
		// result.
		controller = BleController.getInstance();
		controller.addListener(this);

		startSearch();
	}

	@Override
	protected void initView() {
		// Must be set before initDeviceList, which reads the device name resource.
		deviceInfo = CurrentDeviceHolder.getInstance().getCurrentDevice();
		CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
		navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.ble_find_device));
		navBar.setOnNavBarClick(this::onNavBarClick);

		viewHelper.setOnClickListener(R.id.ll_next, this);
		viewHelper.setOnClickListener(R.id.tv_search_retry, this);

		progressView = (ArcProgressView) viewHelper.getView(R.id.apv_time);
		progressView.setTextUnit("s");
		progressView.setDefaultTextSize(28);
		// Matches the 120 used for countdownSeconds.
		progressView.setMaxProgress(120);
		progressView.setStartAngle(90);
		progressView.setSweepAngle(360);

		initDeviceList();
		initInputDialog();
		showAuthLoading();
	}



	@Override
	protected int getLayoutId() {
		return R.layout.activity_ble_connected;
	}

	@Override
	protected void initWindow() {
		super.initWindow();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onScanFinished() {
		// The "nothing found" state appears only when the scan found no devices; otherwise the
		// list stays.
		if (0 == scanResults.size()) {
			viewHelper.setVisible(R.id.ll_search, false);
			viewHelper.setVisible(R.id.ll_search_nothing, true);
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device) {
		// The countdown stops on every found device, including a duplicate that is dropped below.
		cancelCountdown();

		Logger.debug("BleConnectedActivity", "name: " + device.getName() + "  addr: " + device.getAddress());
		// Linear search by address. If the address is already listed, the method returns before
		// any view changes.
		for (int i = 0; i < scanResults.size(); i++) {  //去重复选项
			if (scanResults.get(i).getAddress().equals(device.getAddress())) {
				return;
			}
		}

		viewHelper.setVisible(R.id.ll_searching, false);
		viewHelper.setVisible(R.id.tv_search_finish, true);
		viewHelper.setEnabled(R.id.ll_next, true);

		BleDeviceItem item = new BleDeviceItem();
		item.setName(device.getName());
		item.setAddress(device.getAddress());
		scanResults.add(item);
		deviceAdapter.addData(Collections.singletonList(item));
	}

	@Override
	public void onRawData(byte[] bytes) {
		byte CmdCode = bytes[0];
		Logger.debug("BleConnectedActivity", " receive data: " + HexUtil.toSpacedHexString(bytes, true));

		// Command 1 is answered with a handshake built from the controller's auth key.
		if (1 == CmdCode) {
			controller.sendData(SigPackets.buildHandshake(controller.getAuthKey()), true);
		}
		/*******  生成管理员密钥   **********/
		else if (17 == CmdCode) {
			// On status 0, bytes 2 to 17 carry a 16-byte random key, so the packet must be at
			// least 18 bytes long. Decrypting it with the auth key gives adminKey, and an
			// acknowledgement built from both keys is sent back.
			if (bytes[1] == 0) {   //配对成功
				Logger.debug("BleConnectedActivity", "配对成功！");

				byte[] randomKey = new byte[16];
				System.arraycopy(bytes, 2, randomKey, 0, 16);

				adminKey = CryptoUtil.decryptAes(controller.getAuthKey(), randomKey);
				// 拿到 Admin key
				Logger.debug("BleConnectedActivity", " admin key received");
				controller.sendData(SigPackets.buildAckCommand(adminKey, controller.getAuthKey()), false);
			} else if (1 == bytes[1]) {
				// Status 1 hides the progress bar and shows the waiting dialog at screen width
				// minus 24 dp by 120 dp. It also starts the 60-second timer.
				waitingForAuth = true;

				viewHelper.setVisible(R.id.pb_next,false);
				loadingDialog.showDialogWithSize(ScreenUtils.getScreenWidth(this)-ScreenUtils.dpToPx(this,24),
						ScreenUtils.dpToPx(this, 120));    //显示 “等待设备授权”
				countDownTimer.start();
			}

		}
	}

	@Override
	public void onScanError(int errorCode, String msg) {
		gotoBindFail();
	}

	@Override
	public void onConnectProgress(int percent) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_next) {
			// The selected row indexes scanResults. Scanning stops and any old link is dropped
			// before the new MAC is set and connected.
			if(0==scanResults.size()){
				showToast(getResources().getString(R.string.connect_not_find_around_device));
			}else {
				controller.stopScan();
				controller.disconnect();
				controller.setDeviceMac(scanResults.get(deviceAdapter.getSelectedPosition()).getAddress());
				viewHelper.setVisible(R.id.pb_next, true);
				controller.connect();
			}

		} else if (id == R.id.tv_search_retry) {
			viewHelper.setVisible(R.id.ll_search, true);
			viewHelper.setVisible(R.id.ll_search_nothing, false);
			startSearch();
		}
		else if (id == R.id.cb_fingerprint) { //信息录入： 指纹
			inStyleInput = true;
			inputDialog.setViewEnabled(R.id.ll_style, false);
			inputDialog.setViewEnabled(R.id.iv_in_style_image, true);
			inputDialog.setViewEnabled(R.id.tv_tips, true);

			inputDialog.setViewText(R.id.tv_ble_title, getString(R.string.ble_enter_fingerprint_title));
			inputDialog.setViewImageResource(R.id.iv_in_style_image, R.drawable.lock_pic_figerprint);
			inputDialog.setViewText(R.id.tv_tips, getString(R.string.ble_enter_fingerprint_tip));
			controller.sendData(SigPackets.buildSettingCommand(sessionKey, (byte) 1, (byte) 1, null), false);
		}
		else if (id == R.id.cb_number) {        //信息录入： 密码
			inStyleInput = true;
			inputDialog.setViewEnabled(R.id.ll_style, false);
			inputDialog.setViewEnabled(R.id.iv_in_style_image, false);
			inputDialog.setViewEnabled(R.id.tv_tips, false);
			inputDialog.setViewEnabled(R.id.ll_password, true);

			inputDialog.setViewText(R.id.tv_ble_title, getString(R.string.ble_enter_pwd_title));
		}
		else if (id == R.id.cb_card) { //信息录入：锁卡
			inStyleInput = true;
			inputDialog.setViewEnabled(R.id.ll_style, false);
			inputDialog.setViewEnabled(R.id.iv_in_style_image, true);
			inputDialog.setViewEnabled(R.id.tv_tips, true);

			inputDialog.setViewText(R.id.tv_ble_title, getString(R.string.ble_enter_lock_card_title));
			inputDialog.setViewImageResource(R.id.iv_in_style_image, R.drawable.lock_pic_card);
			inputDialog.setViewText(R.id.tv_tips, getString(R.string.ble_enter_lock_card_tip));
			controller.sendData(SigPackets.buildSettingCommand(sessionKey, (byte) 3, (byte) 1, null), false);
		}
		else if (id == R.id.tv_input_password_next) {   //添加用户下一步
			// Both fields must be filled, each at least 6 characters, and equal. For example,
			// "12345" fails the length check, and "123456" with "123457" fails the equality check.
			String etPassword = inputDialog.getViewText(R.id.et_password).toString();
			String etPasswordAg = inputDialog.getViewText(R.id.et_password_ag).toString();
			if (TextUtils.isEmpty(etPassword) || TextUtils.isEmpty(etPasswordAg)) {
				showToast(getString(R.string.hint_enter_password));
				return;
			}
			if (etPassword.length() < 6 || etPasswordAg.length() < 6) {
				showToast(getString(R.string.hint_password_format_error));
				return;
			}
			if (!etPassword.equals(etPasswordAg)) {
				showToast(getString(R.string.hint_two_new_password_no_same));
				return;
			}
			controller.sendData(SigPackets.buildSettingCommand(sessionKey, (byte) 2, (byte) 1, etPassword), false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan ticks, the authorization timer and the controller so that no callback
		// navigates after the screen is gone.
		cancelCountdown();
		// 页面销毁后不再触发授权超时跳转
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (controller != null) {
			controller.destroy();
		}
		// Passing null removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read in onConnectionStateChanged so that a background disconnect does not open the
		// failure screen.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as foreground, which allows a -1 disconnect to open the failure screen.
		resumed = true;
	}

}
