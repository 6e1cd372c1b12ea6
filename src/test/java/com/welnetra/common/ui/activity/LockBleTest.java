package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.map;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.common.HexUtil;
import com.example.bluetoothlib.common.ValueHolder;
import com.example.bluetoothlib.util.PasswordTable;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.control.BleController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The Bluetooth lock's home (L04) and the users and logs it leaves in the phone (L05); the lock answers over Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class LockBleTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private AddDeviceTest.BleLock lock;
    private byte[] session;

    @Before
    public void setUp() {
        AppHarness.startApp();
        // Bluetooth is switched on, or the app would not reach the lock.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
        // The controller is shared across tests, so it is torn down to keep one lock's connection
        // out of the next test.
        BleController.getInstance().destroy();
    }

    /** Opens the lock's home from its tile on Home; the lock connects and authorizes the app. */
    private LockBleActivity connected(String phone, String mac) {
        lock = new AddDeviceTest.BleLock(mac);
        String extras = "{\"AdminKey\":\"" + HexUtil.toHexString(lock.adminKey) + "\",\"Address\":\"" + mac + "\"}";
        AppHarness.tapTile(SmartDeviceControlTest.homeWith(phone, new Object[]{"device_id", mac, "device_type", "M30",
                "device_name", "Back door", "extras", extras}), "Back door");
        LockBleActivity screen = waitForScreen(LockBleActivity.class);
        // The app's first GATT connection to this address is the one the lock answers on.
        lock.gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        // The service must be discoverable before the connection is reported, since discovery
        // follows it.
        shadowOf(lock.gatt).addDiscoverableService(lock.service);
        shadowOf(lock.gatt).notifyConnection(mac);
        waitFor("the lock to connect", () -> texts(screen).contains("Connected"));
        lock.notify(GattUuids.notifyUuid, (byte) 1); // the lock asks who is there
        assertTrue(lock.ackSigned());
        byte[] userKey = {1, 2, 3, 4, 5, 6};
        // sign is bytes 8 to 15 of the user key encrypted with the admin key.
        byte[] sign = Arrays.copyOfRange(CryptoUtil.encrypt(lock.adminKey, userKey), 8, 16);
        byte[] plain = new byte[16];
        // The 16-byte frame is 19, then 0, then sign in bytes 2 to 9 and the user key in bytes 10
        // to 15.
        plain[0] = 19;
        System.arraycopy(sign, 0, plain, 2, 8);
        System.arraycopy(userKey, 0, plain, 10, 6);
        lock.notify(GattUuids.notifyEncryptedUuid, CryptoUtil.encryptAes(lock.authKey, plain));
        // Both sides derive the session key from sign; later frames use it.
        session = CryptoUtil.encrypt(lock.adminKey, sign);
        assertEquals(0x22, sent()[0]); // the clock, in the session key
        return screen;
    }

    /** What the app wrote last, as the lock reads it with the session key. */
    private byte[] sent() {
        return CryptoUtil.decryptAes(session, lock.written());
    }

    /** The lock's answer, in the session key. */
    private void answer(int... bytes) {
        // Answers are zero-padded to 16 bytes; more than 16 values would overrun the array, and
        // each value keeps only its low 8 bits.
        byte[] plain = new byte[16];
        for (int i = 0; i < bytes.length; i++) plain[i] = (byte) bytes[i];
        lock.notify(GattUuids.notifyEncryptedUuid, CryptoUtil.encryptAes(session, plain));
    }

    @Test
    public void L04_bleLockShowsBatteryUnlocksAndHandsOutTempPasswords() {
        LockBleActivity screen = connected("13900001719", "D0:4B:00:00:00:19");
        // Command, status 0, then battery 64, shown as "64%".
        answer(0x22, 0, 64);
        waitFor("the battery", () -> texts(screen).contains("64%"));
        assertEquals(0x25, sent()[0]);
        answer(0x25, 0, 'M', '3', '0', '-', 'H', '1', 0, 'S', '2', '.', '1');
        assertEquals(0x41, sent()[0]); // its records next

        tap(screen.findViewById(R.id.ll_temp_password));
        Dialog reset = dialog();
        assertTrue(texts(reset).contains("Reset"));
        tap(reset.findViewById(R.id.tv_opera));
        byte[] request = sent();
        assertEquals(0x28, request[0]);
        // The challenge is the 15 bytes after the command byte.
        byte[] challenge = Arrays.copyOfRange(request, 1, 16);
        byte[] promptKey = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 11, 12, 13, 14};
        answer(0x28, 0, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 11, 12, 13, 14);
        assertEquals("Temporary passwords reset", toast());
        // the lock's own list of the passwords it will take: the app hands out the last one first
        List<ValueHolder> keys = CryptoUtil.generateSequence(promptKey, challenge);
        byte[] code = CryptoUtil.encrypt(promptKey, HexUtil.hexToBytes(keys.get(keys.size() - 1).getValue()));
        StringBuilder expected = new StringBuilder();
        // The password is the first 13 bytes of the code, each mapped through the character table.
        for (int i = 0; i < 13; i++) expected.append(PasswordTable.CHARS[code[i] & 0xFF]);

        tap(screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_1));
        assertEquals(0x35, sent()[0]); // unlock
        // A 0x35 answer with a zero third byte ends the user list, and the member screen opens.
        answer(0x35, 0, 0);
        waitForScreen(BleLockMemberActivity.class).finish();

        shadowOf(lock.gatt).notifyDisconnection(lock.gatt.getDevice().getAddress());
        waitFor("the lock to go", () -> texts(screen).contains("Not connected"));
        // Even after the lock disconnects, the password can still be shown because it is derived
        // from what the reset left on the phone.
        tap(screen.findViewById(R.id.ll_temp_password));
        Dialog copy = dialog();
        assertTrue(texts(copy).containsAll(Arrays.asList(expected.toString(), "Copy")));
        tap(copy.findViewById(R.id.tv_opera));
        assertEquals("Password copied to clipboard", toast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The lock's event frame (0x41): two events, each its type, user number and time in seconds. */
    private void events(int type1, int user1, long time1, int type2, int user2, long time2) {
        // After command and status, each event takes 7 bytes: type, user, 0, then the time least
        // significant byte first; two events fill all 16 bytes.
        answer(0x41, 0, type1, user1, 0, (int) time1, (int) (time1 >> 8), (int) (time1 >> 16), (int) (time1 >> 24),
                type2, user2, 0, (int) time2, (int) (time2 >> 8), (int) (time2 >> 16), (int) (time2 >> 24));
    }

    @Test
    public void L05_bleLockUsersAndRecordsAreKeptFromTheLock() {
        LockBleActivity screen = connected("13900001720", "D0:4B:00:00:00:20");
        // day3 is two days, 172800 seconds, after day1.
        long day1 = 1700000000L, day3 = day1 + 2 * 86400;
        events(2, 2, day3, 0x16, 2, day1); // a password unlock; user 2's password added
        events(1, 1, day1, 0x1F, 1, day3); // a fingerprint unlock; user 1's fingerprint deleted
        tap(screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_1));
        answer(0x35, 0, 2, 0x21, 2, 0, 0x10, 1, 0); // two users: 2 an admin by password, 1 by fingerprint
        answer(0x35, 0, 0);
        BleLockMemberActivity members = waitForScreen(BleLockMemberActivity.class);
        // The lock sent the password user first, but the list shows the fingerprint user first.
        assertEquals(Arrays.asList("Fingerprint No. 1", "1 (Normal User)", "Password No. 2", "2 (Admin)"), texts(members.findViewById(R.id.recycler_view)));

        tap(AppHarness.item(members.findViewById(R.id.recycler_view), "2 (Admin)").findViewById(R.id.item_view));
        Dialog name = dialog();
        ((EditText) name.findViewById(R.id.et_input)).setText(" ");
        tap(name.findViewById(R.id.MessageDialog_RightBtn));
        assertEquals(members.getString(R.string.input_nickName_tips), toast());
        ((EditText) name.findViewById(R.id.et_input)).setText("Mum");
        tap(name.findViewById(R.id.MessageDialog_RightBtn));
        assertTrue(texts(members).contains("Mum (Admin)"));
        AppHarness.click(members, R.id.NavBar_RightText);
        BleLockLogsActivity logs = waitForScreen(BleLockLogsActivity.class);
        // Logs use the nickname for user 2 and the plain number for user 1, who has none.
        assertTrue(texts(logs).toString(), texts(logs).containsAll(Arrays.asList("Mum Add password", "1 Deleted fingerprint")));
        logs.finish();
        members.finish();

        // Once the lock is gone, records come from what the phone kept.
        shadowOf(lock.gatt).notifyDisconnection(lock.gatt.getDevice().getAddress());
        waitFor("the lock to go", () -> texts(screen).contains("Not connected"));
        tap(screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_2));
        BleLockRecordActivity records = waitForScreen(BleLockRecordActivity.class);
        List<String> shown = texts(records.findViewById(R.id.recycler_view));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Fingerprint No. 1", "Password No. 2", "Mum")));
        // The day1 fingerprint unlock arrived after the day3 password unlock but is listed before
        // it.
        assertTrue(shown.indexOf("Fingerprint No. 1") < shown.indexOf("Password No. 2"));
    }

    @Test
    public void L05_aUserRenamedTwiceShowsTheLatestName() {
        LockBleActivity screen = connected("13900001721", "D0:4B:00:00:00:21");
        tap(screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_1));
        answer(0x35, 0, 1, 0x21, 2, 0); // one user: 2, an admin by password
        answer(0x35, 0, 0);
        BleLockMemberActivity members = waitForScreen(BleLockMemberActivity.class);
        for (String[] rename : new String[][]{{"2 (Admin)", "Mum"}, {"Mum (Admin)", "Dad"}}) {
            // The second round finds the user by the name given in the first.
            tap(AppHarness.item(members.findViewById(R.id.recycler_view), rename[0]).findViewById(R.id.item_view));
            ((EditText) dialog().findViewById(R.id.et_input)).setText(rename[1]);
            tap(dialog().findViewById(R.id.MessageDialog_RightBtn));
        }
        assertTrue(texts(members).toString(), texts(members).contains("Dad (Admin)"));
    }

    @Test
    public void L06_bleLockUsersQueriedAgainAreListedOnce() {
        LockBleActivity screen = connected("13900001722", "D0:4B:00:00:00:22");
        // Both rounds must list each user once, not add the second answer to the first.
        for (int round = 0; round < 2; round++) {
            tap(screen.findViewById(R.id.nav_view).findViewById(R.id.radio_button_1));
            answer(0x35, 0, 2, 0x21, 2, 0, 0x10, 1, 0);
            answer(0x35, 0, 0);
            BleLockMemberActivity members = waitForScreen(BleLockMemberActivity.class);
            assertEquals(Arrays.asList("Fingerprint No. 1", "1 (Normal User)", "Password No. 2", "2 (Admin)"), texts(members.findViewById(R.id.recycler_view)));
            members.finish();
        }
    }
}
