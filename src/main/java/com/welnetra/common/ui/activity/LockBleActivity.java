/*
 * Screen for one Bluetooth lock. It loads the lock's admin key and address from the device's
 * extras JSON, restores cached users, unlock records, logs and temporary passwords from
 * preferences, and connects through the shared BleController, whose events come back through the
 * BleCallback methods. A raw packet starting with 1 is answered in onRawData, and the decrypted
 * type 19 reply is checked against the admin key to derive the session key. Each later reply
 * triggers the next request, so time sync, version and log queries run as a chain. Temporary
 * passwords are generated while connected after a key exchange and handed out one at a time while
 * offline; onPause writes the remaining state back.
 */
package com.welnetra.common.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.example.bluetoothlib.util.BluetoothUtils;
import com.example.bluetoothlib.lock.SigPackets;
import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.ValueHolder;
import com.example.bluetoothlib.common.HexUtil;
import com.example.bluetoothlib.util.PasswordTable;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.BleController;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Implements BleController.BleCallback, so scan, connection and data events from the controller
 * land here; the scan callbacks are left empty.
 */
public class LockBleActivity extends BaseActivity implements BleController.BleCallback {

    /**
     * Device passed in under the "intent_string" extra; its extras JSON holds the admin key and
     * address, and it is forwarded unchanged to the settings screen.
     */
    private CameraInfo cameraInfo;
    private CommonNavBar navBar;
    private NavView navView;
    /**
     * True only while the last reported connection state was 1; it decides whether the
     * temp-password dialog resets passwords over BLE or shows a stored one.
     */
    private boolean connected;

    /**临时密码弹框**/
    private CommonDialogBuilder dialogBuilder;

    /**蓝牙控制**/
    private BleController bleController;

    /**
     * Decoded from the hex AdminKey in the extras; used for the ack to the raw packet and to check
     * and derive the session key.
     */
    private byte[] adminKey;
    /**
     * Lock address from the extras; it is the BLE target and the suffix of every preference key,
     * so a missing Address gives keys ending in "null".
     */
    private String address;
    /**
     * Seeded from the cached "Version" value and replaced when a version reply is parsed; passed
     * to the settings screen.
     */
    private String hardwareVersion;
    /**
     * Null until the authentication reply checks out; then set as the controller's cipher key and
     * used to build every later request.
     */
    private byte[] sessionKey;

    /**
     * Challenge kept from the key-exchange packet; the 0x28 reply needs it to generate the
     * password sequence, so the exchange must come first.
     */
    private byte[] challenge;

    /**
     * Entries stored as "uid,key,keyType", rebuilt by user-list replies.
     */
    private List<String> userList = new ArrayList<>();
    /**
     * Unlock records as "eventType,uid,millis" for event types 1 to 3.
     */
    private List<String> recordList = new ArrayList<>();
    /**
     * Other log events, in the same format as recordList.
     */
    private List<String> logList = new ArrayList<>();
    /**
     * Used as a stack: offline, each showing takes the last password and removes it.
     */
    private List<String> tempPasswords;
    /**
     * Password last shown in the dialog, kept for the copy button after it has left tempPasswords.
     */
    private String tempPassword;
    /**
     * True while a multi-packet user query is in progress, so later pages append instead of
     * clearing userList.
     */
    private boolean userQueryActive;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loc_ble;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        setStatusBarColor(R.color.lock_default_bg_color);
    }

    @Override
    protected void initView() {
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.selector_setting_opera_white, cameraInfo.getCameraName());
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        viewHelper.setOnClickListener(R.id.ll_temp_password, this);

        // Sets address and admin key; initBleController and every preference key depend on address
        // being set first.
        loadLocalData();

        navView = (NavView) viewHelper.getView(R.id.nav_view);
        // Selections go to openFeatureActivity, which maps positions 0, 1 and 2 to the password
        // dialog, members and records.
        navView.setOnCheckedChangeListener((position, isChecked) -> openFeatureActivity(position, isChecked));

    }

    /**
     * The checked flag is ignored. Position 0 runs the same dialog logic as the temp-password
     * click, position 1 queries users live when connected or opens the member screen directly, and
     * position 2 always opens the record screen.
     */
    private void openFeatureActivity(int position, boolean checked) {
        if (position == 0) {
            if (null != dialogBuilder) {
                if (connected) {
                    dialogBuilder.setViewText(R.id.tv_opera, getString(R.string.reset_name));
                    dialogBuilder.setViewEnabled(R.id.ll_reset_password, true);
                } else {
                    if (null != tempPasswords && !tempPasswords.isEmpty()) {
                        // Offline, the newest stored password is the last element; it is shown
                        // here and popped below only if the dialog opens.
                        tempPassword = tempPasswords.get(tempPasswords.size() - 1);
                        dialogBuilder.setViewText(R.id.tv_password, tempPassword);
                    }
                    dialogBuilder.setViewText(R.id.tv_opera, getString(R.string.btn_copy));
                    dialogBuilder.setViewEnabled(R.id.ll_temp_password, true);
                }
                if (connected) {
                    dialogBuilder.showDialog();
                } else {
                    if (null != tempPasswords && !tempPasswords.isEmpty()) {
                        dialogBuilder.showDialog();
                        // Removing after showing means each password is shown once; onPause
                        // persists the shortened list.
                        tempPasswords.remove(tempPasswords.size() - 1);
                    } else {
                        showToast(getString(R.string.reset_temp_password));
                    }
                }
            }
        } else if (1 == position) {
            if (connected) {
                showLoading();
                // The reply arrives as type 0x35 or 0x36 in onDataDecrypted, which collects the
                // pages and then opens the member screen; loading stays up until the last page.
                bleController.sendData(SigPackets.buildUserListRequest(sessionKey), false);
            } else {
                Intent intent = new Intent(this, BleLockMemberActivity.class);
                intent.putExtra("address", address);
                startActivity(intent);
            }
        } else if (2 == position) {
            Intent intent = new Intent(this, BleLockRecordActivity.class);
            intent.putExtra("address", address);
            startActivity(intent);
        }
    }

    /**
     * Returns early without a device or extras, leaving address null. A JSON error is only
     * printed, so the lists are still read with whatever address was set.
     */
    private void loadLocalData() {
        if (null == cameraInfo) {
            return;
        }

        String extras = cameraInfo.getExtras();
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        try {
            // Both values are cast to String, so the extras must hold them as JSON strings.
            HashMap<String, Object> map = JsonUtil.toMap(extras);
            String adminKeyStr = (String) map.get("AdminKey");
            address = (String) map.get("Address");
            if (!TextUtils.isEmpty(adminKeyStr)) {
                adminKey = HexUtil.hexToBytes(adminKeyStr);
            }
            Logger.debug("LockActivity", "Address: " + address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each list is stored as one ListCodec string; an empty decode leaves the list unchanged.
        String ble_lock_user = PreferenceStore.getInstance(this).getString("ble_lock_user" + address);
        if (!TextUtils.isEmpty(ble_lock_user)) {
            List<String> lists = ListCodec.decode(ble_lock_user);
            if (!lists.isEmpty()) {
                userList.addAll(lists);
            }
        }

        String ble_lock_record = PreferenceStore.getInstance(this).getString("ble_lock_record" + address);
        if (!TextUtils.isEmpty(ble_lock_record)) {
            List<String> lists = ListCodec.decode(ble_lock_record);
            if (!lists.isEmpty()) {
                recordList.addAll(lists);
            }
        }

        String ble_lock_log = PreferenceStore.getInstance(this).getString("ble_lock_logs" + address);
        if (!TextUtils.isEmpty(ble_lock_log)) {
            List<String> lists = ListCodec.decode(ble_lock_log);
            if (!lists.isEmpty()) {
                logList.addAll(lists);
            }
        }

    }

    @Override
    protected void initData() {
        // Built first so later clicks find the dialog ready.
        initTempPasswordDialog();

        // With Bluetooth off no controller is created, so bleController stays null and connected
        // stays false.
        if (BluetoothUtils.isBluetoothEnabled(this)) {
            initBleController();
        }

        String ble_lock_temp_password = PreferenceStore.getInstance(this).getString("lock_temp_password" + address);
        if (!TextUtils.isEmpty(ble_lock_temp_password)) {
            // Without a stored value tempPasswords stays null, which the dialog logic treats like
            // an empty list.
            tempPasswords = ListCodec.decode(ble_lock_temp_password);
        }
        // A cached value of -1 is shown as 100%.
        int percent = ProjectContext.security.getInt("percent");
        if (-1 == percent) {
            percent = 100;
        }
        viewHelper.setText(R.id.cb_percent, percent + "%");
        // Thresholds are strict: above 75 shows the full icon, above 50 the 75 icon, above 25 the
        // 50 icon, above 10 the 25 icon, otherwise empty; e.g. 60 fails 75 < 60 and passes 50 <
        // 60, giving the 75 icon.
        setCompoundDrawable(R.id.cb_percent, ContextCompat.getDrawable(this, 75 < percent ? R.drawable.lock_icon_battery100 : 50 < percent ? R.drawable.lock_icon_battery75 : 25 < percent ? R.drawable.lock_icon_battery50 : 10 < percent ? R.drawable.lock_icon_battery25 : R.drawable.lock_icon_battery0));
        hardwareVersion = ProjectContext.security.getString("Version");
    }

    /**
     * The controller instance is shared; the address must be set before connect, and the listener
     * added so connection and data callbacks reach this screen.
     */
    private void initBleController() {
        bleController = BleController.getInstance();
        bleController.setDeviceMac(address);
        bleController.addListener(this);
        bleController.connect();
    }

    private void initTempPasswordDialog() {
        dialogBuilder = new CommonDialogBuilder(this, R.layout.dialog_temp_pwd);
        dialogBuilder.findView(R.id.tv_cancel).setOnClickListener(view -> onDialogCancel(view));
        // The operate button shares onClick: it starts a password reset when connected and copies
        // the shown password otherwise.
        dialogBuilder.findView(R.id.tv_opera).setOnClickListener(this);
    }

    private void onDialogCancel(View view) {
        dialogBuilder.dismissDialog();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Drops rapid repeat taps so the settings screen is not opened twice.
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, LockSettingsActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("hardwareVersion", hardwareVersion);
            // sessionKey is still null if authentication has not completed.
            intent.putExtra("sessionKey", sessionKey);
            startActivity(intent);
        }
    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onScanError(int errorCode, String errorMsg) {

    }

    @Override
    public void onConnectProgress(int progress) {
        Logger.debug("LockActivity", "rssi: " + progress);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // Only state 1 counts as connected; 0 is shown as connecting and any other value as
        // disconnected.
        if (1 == state) {
            connected = true;
        } else {
            connected = false;
        }
        refreshConnectionState(state);
    }

    private void refreshConnectionState(int state) {
        if (connected) {
            // Loading stays up after connecting until a log reply, the end of a user query or a
            // drop of the connection dismisses it.
            showLoading();
            setStatusBarColor(R.color.end_gradient_color_f);
            viewHelper.setBackgroundResource(R.id.ll_bg, R.drawable.shape_lock_bg_f);
        } else {
            dismissLoading();
            setStatusBarColor(R.color.lock_default_bg_color);
            viewHelper.setBackgroundResource(R.id.ll_bg, R.color.lock_default_bg_color);
        }
        setCompoundDrawable(R.id.cb_online_status, ContextCompat.getDrawable(this, 1 == state ? R.drawable.lock_icon_connect : 0 == state ? R.drawable.lock_icon_connecting : R.drawable.lock_icon_unconnect));
        viewHelper.setText(R.id.cb_online_status, getString(1 == state ? R.string.device_connected : 0 == state ? R.string.device_connecting : R.string.device_not_connected));
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
     * first; the drawable goes above the text and a null one clears that slot.
     */
    public void setCompoundDrawable(int viewId, Drawable drawable) {
        TextView tv = (TextView) viewHelper.getView(viewId);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onRawData(byte[] data) {
        // The ack combines the admin key with the controller's auth key; the decrypted type 19
        // reply handled below completes authentication.
        if (null != data && data.length > 0 && 1 == data[0]) {//鉴权
            bleController.sendData(SigPackets.buildAckCommand(adminKey, bleController.getAuthKey()), false);
        }
    }

    @Override
    public void onDataDecrypted(byte[] data) {
        // Every reply carries a type byte and a status byte; most branches act only when the
        // status is 0.
        if (null == data || data.length < 2) return;
        byte type = data[0];
        if (19 == type) { // 鉴权操作
            // Layout: status at 1, the lock's 8-byte proof at 2 to 9, a 6-byte random at 10 to 15.
            if (data.length < 16 || data[1] != 0x00) return;
            byte[] admin = new byte[8];
            byte[] authRandom = new byte[6];
            System.arraycopy(data, 2, admin, 0, 8);
            System.arraycopy(data, 10, authRandom, 0, 6);
            byte[] authTry = new byte[8];
            //鉴权
            System.arraycopy(CryptoUtil.encrypt(adminKey, authRandom), 8, authTry, 0, 8);
            if (!Arrays.equals(admin, authTry)) {
                Logger.error("LockActivity", "auth is fail");
                return;
            }
            // The session key is the proof encrypted with the admin key; all later requests are
            // built with it.
            sessionKey = CryptoUtil.encrypt(adminKey, admin);
            bleController.setCipherKey(sessionKey);
            Logger.debug("LockActivity", "授权成功！  sessionKey： " + sessionKey);
            // Time sync starts the request chain: a 0x22 reply sends the version request and a
            // 0x25 reply sends the log request.
            bleController.sendData(SigPackets.buildTimeSync(sessionKey), false);
        } else if (0x22 == type) {
            if (data[1] == 0x00 && data.length > 2) { //电量信息
                // Unsigned read, so byte 0xFF gives 255, not -1.
                int percent = data[2] & 0xFF;
                Logger.debug("LockActivity", "percent: " + percent);
                ProjectContext.security.putInt("percent", percent);
                viewHelper.setText(R.id.cb_percent, percent + "%");
                setCompoundDrawable(R.id.cb_percent, ContextCompat.getDrawable(this, 75 < percent ? R.drawable.lock_icon_battery100 : 50 < percent ? R.drawable.lock_icon_battery75 : 25 < percent ? R.drawable.lock_icon_battery50 : 10 < percent ? R.drawable.lock_icon_battery25 : R.drawable.lock_icon_battery0));
            }
            //获取锁版本号
            bleController.sendData(SigPackets.buildVersionRequest(sessionKey), false);
        } else if (0x25 == type) {//查询硬件版本号
            // Hardware version at bytes 2 to 8 and software version at 9 to 15, seven bytes each;
            // only the hardware one is cached.
            if (data[1] == 0x00 && data.length >= 16) {
                byte[] hardware = new byte[7];
                byte[] software = new byte[7];
                System.arraycopy(data, 2, hardware, 0, 7);
                System.arraycopy(data, 9, software, 0, 7);

                hardwareVersion = CryptoUtil.bytesToString(hardware);
                String softwareVersion = CryptoUtil.bytesToString(software);

                // Cached so a later visit can pass a version to settings before the lock answers.
                ProjectContext.security.putString("Version", hardwareVersion);

                bleController.sendData(SigPackets.buildLogRequest(sessionKey), false);
            }
        } else if (0x28 == type) { //重置临时密码
            if (data[1] == 0x00 && data.length >= 16) {//操作成功
                // The 14 bytes after the status seed the password sequence together with the
                // challenge saved at key exchange.
                byte[] promptKey = new byte[14];
                System.arraycopy(data, 2, promptKey, 0, 14);

                String promptKeyHex = HexUtil.toHexString(promptKey);
                Logger.debug("LockActivity", "hardwareVersion: " + promptKeyHex);

                List<ValueHolder> encryptionKeys = CryptoUtil.generateSequence(promptKey, challenge);
                // A new list replaces the old one, so earlier unused passwords are dropped.
                tempPasswords = new ArrayList<>();
                for (int i = 0; i < encryptionKeys.size(); i++) {
                    // Each sequence value is encrypted under the prompt key, passed through a hex
                    // round trip, and the first 13 result bytes index the password alphabet as
                    // unsigned values, giving a 13-character password; e.g. byte 0x8A picks
                    // CHARS[138].
                    byte[] a_n = CryptoUtil.encrypt(HexUtil.hexToBytes(promptKeyHex), HexUtil.hexToBytes(encryptionKeys.get(i).getValue()));
                    byte[] enPassword = new byte[13];
                    for (int index = 0; index < enPassword.length; index++) {
                        int t = a_n[index] & 0xFF;
                        enPassword[index] = (byte) (PasswordTable.CHARS[t]);
                    }
                    tempPasswords.add(new String(enPassword));
                }
                if (!tempPasswords.isEmpty()) {
                    String temp_password = ListCodec.encode(tempPasswords);
                    // Written at once instead of waiting for onPause.
                    PreferenceStore.getInstance(this).putStringCommit("lock_temp_password" + address, temp_password);
                }
                showToast(getString(R.string.reset_temp_password_success));
                if (null != dialogBuilder) {
                    dialogBuilder.dismissDialog();
                }
            }
        } else if (0x41 == type) { //日志
            if (data[1] == 0x00 && data.length >= 16) {//操作成功
                dismissLoading();
                Logger.debug("LockActivity", "log 日志");
                // A log reply holds two 7-byte entries: event type, a little-endian 16-bit user id
                // and a little-endian 32-bit time in seconds; entry 1 spans bytes 9 to 15, hence
                // the length check.
                for (int i = 0; i < 2; i++) {
                    byte eventType = data[7 * i + 2];
                    Logger.debug("LockActivity", "log 日志 operaType: " + eventType);
                    // E.g. bytes 0x34, 0x12 give uid 0x1234 = 4660.
                    int uid = (data[7 * i + 3] & 0xFF) | ((data[7 * i + 4] & 0xFF)) << 8;
                    int timeStamp = (data[7 * i + 5] & 0xFF) | ((data[7 * i + 6] & 0xFF) << 8) | ((data[7 * i + 7] & 0xFF) << 16) | (data[7 * i + 8] & 0xFF) << 24;
                    // Seconds become milliseconds in long so the product does not overflow int.
                    long millis = (long) timeStamp * 1000;

                    Logger.debug("LockActivity", "开锁类型: " + eventType + "  用户编号: " + uid + "  时间: " + DateUtils.format(millis, "yyyy-MM-dd HH:mm:ss"));

                    // Event types 1 to 3 go to records and the six listed types to logs; any other
                    // type is dropped. Both lists are saved only in onPause.
                    if (0x01 == eventType || 0x02 == eventType || 0x03 == eventType) {
                        recordList.add(eventType + "," + uid + "," + millis);
                    } else if (0x15 == eventType || 0x16 == eventType || 0x17 == eventType || 0x1F == eventType || 0x20 == eventType || 0x21 == eventType) {
                        logList.add(eventType + "," + uid + "," + millis);
                    }
                }
            }
        } else if (0x35 == type) {//查询用户编号
            if (data[1] == 0x00 && data.length > 2) {//操作成功
                // Entry count; entries are 3 bytes from offset 3: a key byte, then a little-endian
                // uid.
                byte num = data[2];
                // Only the first page of a query clears the list, so pages accumulate while
                // userQueryActive is true.
                if (!userQueryActive) {
                    userList.clear();
                }
                // A page with count 0 ends the query; a nonzero count keeps it open for the next
                // page.
                userQueryActive = num > 0;
                if (num > 0) {
                    // The length check stops at the last full entry when the count claims more
                    // than the packet holds.
                    for (int i = 0; i < num && 3 * i + 5 < data.length; i++) {
                        int uid = (data[3 * i + 4] & 0xFF) | ((data[3 * i + 5] & 0xFF)) << 8;
                        byte k = data[3 * i + 3];
                        // Key byte 0x21 gives keyType 2 from the high nibble and key 1 from bit 0.
                        int keyType = (k >> 4) & 0x0F;
                        int key = (k & 0x01);
                        int keyPropertyx = (k >> 1) & 0x01;
                        Logger.debug("LockActivity", "uidx: " + uid + "  keyProperty: " + keyType + "  keyPropertyx: " + key + "  keyType: " + keyPropertyx);
                        userList.add(uid + "," + key + "," + keyType);
                    }
                } else {
                    // End of the list: loading stops, the collected users are saved under the
                    // address key, and the member screen opens; an empty result leaves the old
                    // saved value.
                    dismissLoading();
                    if (!userList.isEmpty()) {
                        String user = ListCodec.encode(userList);
                        PreferenceStore.getInstance(this).putStringCommit("ble_lock_user" + address, user);
                    }
                    Intent intent = new Intent(this, BleLockMemberActivity.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            }
        } else if (0x36 == type) {//查询有效的用户成员列表
            // Same paging and layout as type 0x35, sharing userList and userQueryActive; only the
            // logging differs.
            if (data[1] == 0x00 && data.length > 2) {//操作成功
                byte num = data[2];
                if (!userQueryActive) {
                    userList.clear();
                }
                userQueryActive = num > 0;
                if (num > 0) {
                    for (int i = 0; i < num && 3 * i + 5 < data.length; i++) {
                        int uid = (data[3 * i + 4] & 0xFF) | ((data[3 * i + 5] & 0xFF)) << 8;
                        byte k = data[3 * i + 3];
                        int keyType = (k >> 4) & 0x0F;
                        int key = (k & 0x01);
                        Logger.debug("LockActivity", "uidx: " + uid + "  keyProperty: " + key + "  keyType: " + keyType);
                        userList.add(uid + "," + key + "," + keyType);
                    }
                } else {
                    dismissLoading();
                    if (!userList.isEmpty()) {
                        String user = ListCodec.encode(userList);
                        PreferenceStore.getInstance(this).putStringCommit("ble_lock_user" + address, user);
                    }
                    Intent intent = new Intent(this, BleLockMemberActivity.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            }
        } else if (0x27 == type) {
            if (data[1] == 0x00 && data.length >= 6) {//操作成功
                byte[] value = new byte[4];
                System.arraycopy(data, 2, value, 0, 4);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ll_temp_password == id) {
            if (null != dialogBuilder) {
                if (connected) {
                    dialogBuilder.setViewText(R.id.tv_opera, getString(R.string.reset_name));
                    dialogBuilder.setViewEnabled(R.id.ll_reset_password, true);
                } else {
                    if (null != tempPasswords && !tempPasswords.isEmpty()) {
                        tempPassword = tempPasswords.get(tempPasswords.size() - 1);
                        dialogBuilder.setViewText(R.id.tv_password, tempPassword);
                    }
                    dialogBuilder.setViewText(R.id.tv_opera, getString(R.string.btn_copy));
                    dialogBuilder.setViewEnabled(R.id.ll_reset_password, false);
                    dialogBuilder.setViewEnabled(R.id.ll_temp_password, true);
                }
                if (connected) {
                    dialogBuilder.showDialog();
                } else {
                    if (null != tempPasswords && !tempPasswords.isEmpty()) {
                        dialogBuilder.showDialog();
                        tempPasswords.remove(tempPasswords.size() - 1);
                    } else {
                        showToast(getString(R.string.reset_temp_password));
                    }
                }
            }
        } else if (R.id.tv_opera == id) {
            if (connected) {
                // buildKeyExchange returns the challenge and the packet; the challenge is kept
                // before sending because the 0x28 reply needs it.
                byte[][] data = SigPackets.buildKeyExchange(sessionKey);
                //获取质询
                challenge = data[0];
                bleController.sendData(data[1], false);
            } else {
                // Offline, the button copies the password last shown; the field keeps it after it
                // was popped from the list.
                if (!TextUtils.isEmpty(tempPassword)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", tempPassword);
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.show(getString(R.string.temp_password_clipboard));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller exists only if Bluetooth was on in initData.
        if (null != bleController) {
            bleController.destroy();
        }
    }

    @Override
    protected void onPause() {
        // State is persisted each time the screen leaves the foreground.
        super.onPause();

        //临时密码
        if (null != tempPasswords) {
            // An empty list writes "", so initData finds nothing to decode next time; a null list
            // leaves the stored value untouched.
            String temp_password = tempPasswords.isEmpty() ? "" : ListCodec.encode(tempPasswords);
            PreferenceStore.getInstance(this).putStringCommit("lock_temp_password" + address, temp_password);
        }
        //开锁记录
        if (!recordList.isEmpty()) {
            String record = ListCodec.encode(recordList);
            PreferenceStore.getInstance(this).putStringCommit("ble_lock_record" + address, record);
        }
        //操作日志
        if (!logList.isEmpty()) {
            String log = ListCodec.encode(logList);
            PreferenceStore.getInstance(this).putStringCommit("ble_lock_logs" + address, log);
        }
    }

}
