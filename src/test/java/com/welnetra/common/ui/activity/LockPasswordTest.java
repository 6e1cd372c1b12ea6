/*
 * Robolectric tests that drive the lock password screens through the app harness: log in, open a
 * screen with an intent, tap and type, then read toasts, screen texts and the clipboard. Each
 * expected password is computed in the test with the same PasswordGenerator the screens use, then
 * grouped as the result page shows it. The temporary authorization test also seeds and reads
 * lock-password records on the stub cloud server, so the records the app saves are checked as well
 * as the screens. Each test starts its own app run and ends by settling it and disconnecting it
 * from the broker.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.type;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static com.welnetra.common.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;
import com.welnetra.stub.server.CloudServer;

import lock.password.util.PasswordGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Offline and temporary authorization passwords of locks (L06, L07). */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        // Pending work is run before the app's broker session is closed, so nothing the test
        // queued carries into the next test's app.
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads item 0 of the primary clip; String.valueOf turns a missing text into "null", so a
        // failed assertion still prints something.
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** "1234567890" as the result page shows it: 1234-5678-90. */
    private static String grouped(String password) {
        // Dashes are inserted from the left so later positions count the first dash: "1234567890"
        // becomes "1234-567890", and then index 9 gives "1234-5678-90"; an 8-digit "12345678" only
        // gets "1234-5678".
        StringBuilder builder = new StringBuilder(password).insert(4, "-");
        return password.length() > 8 ? builder.insert(9, "-").toString() : builder.toString();
    }

    @Test
    public void L06_offlinePasswordsByCountAndForTodayAreMadeFromTheAdminPassword() throws Exception {
        AppHarness.logIn("13900001706", "secret");
        // The extras name the lock and its type, which is how the screen knows which lock's
        // passwords it makes.
        Intent fromLock = new Intent().putExtra("intent_bean", "F3-0006").putExtra("device_type", "F3");
        TempPasswordActivity2 kinds = AppHarness.open(TempPasswordActivity2.class, fromLock);

        click(kinds, R.id.rl_password_times);
        AddTempPassActivity add = waitForScreen(AddTempPassActivity.class);
        click(add, R.id.tv_complete);
        assertEquals("Please enter a password", toast());
        type(add, R.id.et_pass_input, "135790");
        click(add, R.id.ev_valid_sum);
        ((LoopView) dialog().findViewById(R.id.loopView_sum)).setCurrentPosition(2);
        AppHarness.tap(dialog().findViewById(R.id.btn_done));
        assertTrue(texts(add).contains("3 times"));
        click(add, R.id.tv_complete);
        TemporaryPasswordActivity result = waitForScreen(TemporaryPasswordActivity.class);
        // The expected password comes from the admin password and the count of 3, grouped the way
        // the result page lays it out.
        String byCount = grouped(PasswordGenerator.getInstance().generateByCount("135790", 3));
        assertTrue(texts(result).toString(), texts(result).containsAll(java.util.Arrays.asList(byCount, "Valid Count", "3")));
        click(result, R.id.icon_wechat);
        // The emulated device has no messaging app installed, so the share icon only shows the
        // install prompt.
        assertEquals("Please install WeChat", toast());
        click(result, R.id.icon_copy);
        assertTrue(clipboard(), clipboard().contains(byCount));
        // Finishing the result returns to the password kinds screen, so its one-time row can be
        // clicked next.
        result.finish();

        click(kinds, R.id.rl_password_once);
        add = waitForScreen(AddTempPassActivity.class);
        type(add, R.id.et_pass_input, "135790");
        click(add, R.id.tv_complete);
        result = waitForScreen(TemporaryPasswordActivity.class);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March reads 2 and is passed as 3.
        String forToday = PasswordGenerator.getInstance().generateByDate("135790", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertTrue(texts(result).toString(), texts(result).containsAll(java.util.Arrays.asList(grouped(forToday), "One-time Password")));
    }

    @Test
    public void L07_temporaryAuthorizationPasswordIsSavedListedAndShared() {
        AppHarness.logIn("13900001707", "secret");
        // The seeded record's begin is in epoch seconds, 7200 s (two hours) before now.
        CloudServer.addRecord("13900001707", "lock-password", map("device_id", "I9MAX-07", "password", "1111222233",
                "begin", String.valueOf(System.currentTimeMillis() / 1000 - 7200)));
        TemporaryAuthorizationPwdActivity list = AppHarness.open(TemporaryAuthorizationPwdActivity.class,
                new Intent().putExtra("intent_bean", "I9MAX-07"));
        waitFor("the saved password", () -> texts(list).contains("Password: 1111222233"));

        click(list, R.id.NavBar_RightText);
        // The right nav text opens a popup menu, reached through the application shadow's latest
        // popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppHarness.tap(menu.getContentView().findViewById(R.id.tv_add_new_password));
        AddTemporaryPasswordActivity add = waitForScreen(AddTemporaryPasswordActivity.class);
        click(add, R.id.tv_complete);
        assertEquals("Please enter a password", toast());
        type(add, R.id.et_pass_input, "246810");
        type(add, R.id.et_user_name_input, "Cleaner");
        click(add, R.id.tv_complete);
        TemporaryPasswordActivity result = waitForScreen(TemporaryPasswordActivity.class);
        List<Map<String, Object>> saved = CloudServer.records("13900001707", "lock-password");
        assertEquals(2, saved.size());
        // Index 0 is the seeded record, so index 1 is the one the app just saved.
        Map<String, Object> added = saved.get(1);
        // The generated value is padded on the left to 10 characters and the spaces become zeros,
        // e.g. "12345" becomes "0000012345".
        String password = String.format("%10s", PasswordGenerator.getInstance().generateByTime("246810",
                Long.parseLong(String.valueOf(added.get("begin"))))).replace(' ', '0');
        // Both sides are built with the same key order, so their entry-set strings compare just
        // these three fields and ignore others such as begin.
        assertEquals(map("device_id", "I9MAX-07", "password", password, "username", "Cleaner").entrySet().toString(),
                map("device_id", added.get("device_id"), "password", added.get("password"), "username", added.get("username")).entrySet().toString());
        assertTrue(texts(result).toString(), texts(result).containsAll(java.util.Arrays.asList(grouped(password), "Cleaner")));

        result.finish();
        waitFor("the new password listed", () -> texts(list).contains("Cleaner:" + password));
        View copy = null;
        // Only rows attached to the RecyclerView are seen, and the last matching row wins.
        for (View item : itemsOf(list)) {
            if (texts(item).contains("Cleaner:" + password)) {
                copy = item.findViewById(R.id.tv_copy_content);
            }
        }
        AppHarness.tap(copy);
        // startsWith is used because the copied text goes on after the password.
        assertTrue(clipboard(), clipboard().startsWith("Door lock password: " + password));

        click(list, R.id.NavBar_RightText);
        AppHarness.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del_password));
        waitFor("the passwords deleted", () -> !texts(list).contains("Cleaner:" + password));
        // The delete item removes the seeded password too, so the account's list is empty.
        assertEquals(java.util.Collections.emptyList(), CloudServer.records("13900001707", "lock-password"));
    }

    private static List<View> itemsOf(TemporaryAuthorizationPwdActivity screen) {
        androidx.recyclerview.widget.RecyclerView recycler =
                ((com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh) screen.findViewById(R.id.recycler_view)).getRecyclerView();
        List<View> items = new java.util.ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            items.add(recycler.getChildAt(i));
        }
        return items;
    }
}
