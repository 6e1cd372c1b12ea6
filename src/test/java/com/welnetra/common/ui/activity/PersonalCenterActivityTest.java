package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.current;
import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.type;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.QCloudUploader;
import com.welnetra.common.util.GestureHelper;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.patternlocker.PatternLockerView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The logged-in user's own account: app lock, personal center (avatar, nickname, password, phone), log out, QR. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** Home -> "mine" tab -> avatar. */
    private static PersonalCenterActivity openPersonalCenter(HomeActivity home) {
        tap(home, R.id.radio_button_2);
        tap(home, R.id.iv_mine_image);
        return waitForScreen(PersonalCenterActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void touch(PatternLockerView lock, int action, int cell) {
        // The lock is a 3x3 grid sized on its shorter side. Cell n is column n % 3 and row n / 3,
        // touched at its centre: on a 900 px lock the size is 300, so cell 5 lands at (750, 450).
        float size = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, size * (cell % 3) + size / 2, size * (cell / 3) + size / 2, 0);
        lock.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a pattern through cells 0-8 (row by row) and lets the lock clear it (one second later). */
    private static void draw(Activity screen, Integer... cells) {
        PatternLockerView lock = screen.findViewById(R.id.pattern_lock_view);
        // A lock that has not been laid out would put every touch at (0, 0), and the pattern would
        // not register.
        assertTrue(lock.getWidth() > 0);
        for (int i = 0; i < cells.length; i++) {
            // The first cell presses and the rest move through it. Lifting on the last cell ends
            // the pattern, so an empty cell list fails on the index below.
            touch(lock, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        touch(lock, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        AppHarness.idle();
    }

    private static void relaunch() {
        if (current() instanceof HomeActivity) { // the user leaves once Home has shown its groups
            Activity home = current();
            waitFor("home's groups", () -> texts(home).contains(home.getString(R.string.default_group)));
        }
        // Finishing every screen and launching again acts as a cold start, which is when the
        // gesture lock is shown.
        ActivityStack.getInstance().finishAllActivity();
        AppHarness.idle();
        AppHarness.launch();
    }

    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        AppHarness.idle();
    }

    @Test
    public void A11_unlocksWithTheGestureAtStart() {
        AppHarness.launch();
        // The first launch shows a dialog before the welcome screen; it is accepted here, and then
        // the welcome screen is skipped.
        answer(DialogInterface.BUTTON_POSITIVE);
        AppHarness.click(waitForScreen(WelcomeActivity.class), R.id.tv_skip);
        AppHarness.logIn("13900001101", "secret1101");
        GestureHelper setup = new GestureHelper();
        // Feeding the pattern twice, as drawing and confirming it would, stores the gesture
        // without opening the set-up screen.
        setup.feedPattern(Arrays.asList(0, 4, 8, 5));
        setup.feedPattern(Arrays.asList(0, 4, 8, 5));

        relaunch();
        StartValidationActivity lock = waitForScreen(StartValidationActivity.class);
        // Only the last cell differs from the stored gesture.
        draw(lock, 0, 4, 8, 7);
        assertEquals("密码错误，还可以再输入4次", text(lock, R.id.text_msg));
        // This waits out the lock's one-second clear; after a wrong draw the lock stays in front.
        AppHarness.idleFor(1000);
        assertEquals(lock, current());
        draw(lock, 0, 4, 8, 5);
        AppHarness.idleFor(1000);
        waitForScreen(HomeActivity.class);

        // once the validity set at login has passed, the gesture lock asks to log in again
        PreferenceStore.putGestureTime(1);
        relaunch();
        lock = waitForScreen(StartValidationActivity.class);
        // Once the gesture has expired, even a wrong pattern brings up the expired dialog.
        // Accepting it logs out and clears the gesture flag.
        draw(lock, 0, 4, 8, 7);
        AppHarness.idleFor(1000);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("手势密码已失效"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertFalse(PreferenceStore.getBoolean("gesture_flg"));
    }

    @Test
    public void A12_setsThenChangesTheGesturePassword() {
        PersonalCenterActivity center = openPersonalCenter(AppHarness.logIn("13900001201", "secret1201"));
        assertEquals("暂无", text(center, R.id.tv_gesture));
        tap(center, R.id.rl_gesture_password);
        GesturePasswordActivity set = waitForScreen(GesturePasswordActivity.class);
        // Three cells are below the four-point minimum, so they are refused before any
        // confirmation.
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.text_msg));
        draw(set, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", text(set, R.id.text_msg));
        draw(set, 0, 1, 2, 5);
        assertEquals("手势密码设置成功", text(set, R.id.text_msg));
        AppHarness.idleFor(1000);
        assertEquals(center, waitForScreen(PersonalCenterActivity.class));
        assertEquals("修改", text(center, R.id.tv_gesture));

        // changing it: the old gesture first
        tap(center, R.id.rl_gesture_password);
        PatternCheckingActivity check = waitForScreen(PatternCheckingActivity.class);
        // A wrong old gesture costs one attempt and keeps the checking screen open.
        draw(check, 3, 4, 5, 8);
        assertEquals("密码错误，还可以再输入4次", text(check, R.id.text_msg));
        AppHarness.idleFor(1000);
        draw(check, 0, 1, 2, 5);
        AppHarness.idleFor(1000);
        GesturePasswordActivity change = waitForScreen(GesturePasswordActivity.class);
        assertTrue(texts(change).contains(change.getString(R.string.modify_gesture_password)));
        draw(change, 6, 7, 8, 5);
        draw(change, 6, 7, 8, 5);
        AppHarness.idleFor(1000);
        assertEquals(center, waitForScreen(PersonalCenterActivity.class));
        // A fresh helper reads the stored gesture, which shows the change was saved and not only
        // displayed.
        GestureHelper newGesture = new GestureHelper();
        newGesture.checkPattern(Arrays.asList(6, 7, 8, 5));
        assertTrue(newGesture.isPatternValid());
    }

    @Test
    public void A12_fiveWrongGesturesDoNotOpenTheChange() {
        HomeActivity home = AppHarness.logIn("13900001213", "secret1213");
        GestureHelper setup = new GestureHelper();
        setup.feedPattern(Arrays.asList(0, 1, 2, 5));
        setup.feedPattern(Arrays.asList(0, 1, 2, 5));
        tap(openPersonalCenter(home), R.id.rl_gesture_password);
        PatternCheckingActivity check = waitForScreen(PatternCheckingActivity.class);
        // MAX_ATTEMPTS wrong draws in a row block the check, and the change screen never opens.
        for (int i = 0; i < GestureHelper.MAX_ATTEMPTS; i++) {
            draw(check, 3, 4, 5, 8);
            AppHarness.idleFor(1000);
        }
        assertEquals("密码错误次数过多", text(check, R.id.text_msg));
        assertEquals(check, current());
    }

    @Test
    public void A13_changesTheAvatarFromTheGallery() throws Exception {
        HomeActivity home = AppHarness.logIn("13900001301", "secret1301");
        AppHarness.idleFor(10000); // the app sets up the upload service 10 s after start
        // Reflection on the private cosService field tells when the upload service is ready.
        // Renaming that field breaks this wait.
        Field service = QCloudUploader.class.getDeclaredField("cosService");
        service.setAccessible(true);
        waitFor("upload service", () -> {
            try {
                return service.get(QCloudUploader.getInstance()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        PersonalCenterActivity center = openPersonalCenter(home);
        tap(center, R.id.camera_setting);
        tap(dialog().findViewById(R.id.choosePhoto));
        // Choosing a photo starts the gallery for a result, and its reply is given as a content
        // URI.
        Intent pick = otherAppScreen(center);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/13"));
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, picked);
        AppHarness.idle();

        // the crop screen writes the cut picture where the app asked it to
        Intent crop = otherAppScreen(center);
        assertEquals(picked.getData(), crop.getData());
        File cut = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(cut)) {
            // This does the crop app's work: a 200x200 PNG is written at the output path the app
            // passed. The OK result carries no data, so the app has to read the file from that
            // path.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("saved toast", () -> "ok".equals(toast()));
        // the app names the cut file "<avatar dir>pic_after_crop_<time>.jpg" and uploads it as "pic_after_crop_<time>.jpg"
        String name = cut.getName().substring(cut.getName().indexOf("pic_after_crop_"));
        String url = ControlApi.getInstance().serverHost + "/files/User/headers/" + name;
        try (InputStream in = new URL(url).openStream()) {
            // The server must hold the cut file byte for byte.
            assertArrayEquals(Files.readAllBytes(cut.toPath()), in.readAllBytes());
        }
        // The stored profile is the local path of the cut file, not its URL.
        assertEquals(cut.getPath(), ProjectContext.security.getString("profile"));
    }

    /** The intent of the other app's screen (gallery, crop) that a screen opened last for a result (newest first). */
    private static Intent otherAppScreen(Activity screen) {
        Intent last = shadowOf(screen).getNextStartedActivityForResult().intent;
        // getNextStartedActivityForResult returns null once nothing is left, so the empty loop
        // drains the rest of the queue and a later call only sees screens started after this one.
        // If no screen was started at all, .intent above throws a NullPointerException.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        return last;
    }

    /** Logs in on the login screen with what the server now holds. */
    private static void logInAgain(String phone, String password) {
        // The login screen is reused if the app already shows one; otherwise it is opened.
        LoginActivity login = current() instanceof LoginActivity ? (LoginActivity) current() : AppHarness.open(LoginActivity.class, null);
        type(login, R.id.Login_User, phone);
        type(login, R.id.Login_Pwd, password);
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void A14_changesTheNickname() {
        PersonalCenterActivity center = openPersonalCenter(AppHarness.logIn("13900001401", "secret1401"));
        tap(center, R.id.rl_modify_nickname);
        ModifyNicknameActivity modify = waitForScreen(ModifyNicknameActivity.class);
        click(modify, R.id.NavBar_RightText);
        assertEquals(modify.getString(R.string.new_name), toast());
        // Surrounding spaces are trimmed before saving; an empty name only shows a toast.
        type(modify, R.id.et_name, "  Neo  ");
        click(modify, R.id.NavBar_RightText);
        assertEquals(center, waitForScreen(PersonalCenterActivity.class));
        assertEquals("Neo", text(center, R.id.tv_nickname));

        // A new login loads the nickname from the server, so this checks that the server stored
        // it.
        logInAgain("13900001401", "secret1401");
        assertEquals("Neo", ProjectContext.security.getString("nickname"));
    }

    @Test
    public void A15_changesTheLoginPassword() {
        PersonalCenterActivity center = openPersonalCenter(AppHarness.logIn("13900001501", "secret1501"));
        tap(center, R.id.rl_change_login_password);
        ChangePwdActivity change = waitForScreen(ChangePwdActivity.class);
        type(change, R.id.ChangePwd_New, "renewed1501");
        // A confirmation that does not match shows an error and stays on the screen.
        type(change, R.id.ChangePwd_New2, "renewed1502");
        click(change, R.id.change_pwd_done);
        assertEquals(change.getString(R.string.pwd_new_error), toast());
        type(change, R.id.ChangePwd_New2, "renewed1501");
        click(change, R.id.change_pwd_done);
        LoginActivity login = waitForScreen(LoginActivity.class);
        type(login, R.id.Login_User, "13900001501");
        type(login, R.id.Login_Pwd, "secret1501");
        click(login, R.id.Login_Login);
        // After the change, the server refuses the old password.
        waitFor("old password refused", () -> "wrong account or password".equals(toast()));
        logInAgain("13900001501", "renewed1501");
    }

    @Test
    public void A16_changesTheBoundPhone() {
        CloudServer.addUser("13900001699", "other1699");
        PersonalCenterActivity center = openPersonalCenter(AppHarness.logIn("13900001601", "secret1601"));
        tap(center, R.id.rl_modify_binding_phone);
        ModifyBindingPhoneFirstActivity first = waitForScreen(ModifyBindingPhoneFirstActivity.class);
        // The bound phone is masked, keeping its first three and last four digits.
        assertTrue(text(first, R.id.tv_phone).contains("139****1601"));
        click(first, R.id.tv_send_code);
        waitFor("SMS code sent", () -> "sent".equals(toast()));
        type(first, R.id.code_edt, "123456");
        click(first, R.id.tv_next);

        ModifyBindingPhoneSecondActivity second = waitForScreen(ModifyBindingPhoneSecondActivity.class);
        type(second, R.id.et_new_phone, "13900001699");
        click(second, R.id.tv_send_new_code);
        // A number that another account already uses is refused when its code is requested.
        waitFor("taken phone refused", () -> second.getString(R.string.account_already_exists).equals(toast()));
        type(second, R.id.et_new_phone, "13900001602");
        click(second, R.id.tv_send_new_code);
        waitFor("SMS code sent", () -> "sent".equals(toast()));
        type(second, R.id.code_edt, "123456");
        click(second, R.id.tv_accomplish);
        assertEquals(center, waitForScreen(PersonalCenterActivity.class));
        assertEquals("13900001602", text(center, R.id.tv_phone));

        // The account now logs in with the new phone and its unchanged password.
        logInAgain("13900001602", "secret1601");
    }

    @Test
    public void A17_logsOut() {
        PersonalCenterActivity center = openPersonalCenter(AppHarness.logIn("13900001701", "secret1701"));
        tap(center, R.id.tv_logout);
        // Cancelling keeps the user logged in on the same screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(center, current());
        assertTrue(AccountManager.getInstance().isLoggedIn());

        tap(center, R.id.tv_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = waitForScreen(LoginActivity.class);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(center.isFinishing());
        // Logging out finishes the center and leaves the phone filled in on the login screen.
        assertEquals("13900001701", text(login, R.id.Login_User));
    }

    @Test
    public void A18_showsMyQrCode() {
        HomeActivity home = AppHarness.logIn("13900001801", "secret1801");
        tap(home, R.id.radio_button_2);
        tap(home, R.id.iv_user_qrcode);
        MyQrCodeActivity qr = waitForScreen(MyQrCodeActivity.class);
        assertEquals("13900001801", text(qr, R.id.tv_name));
        ImageView image = qr.findViewById(R.id.iv_qrcode);
        // what the QR image holds cannot be read here: Robolectric's legacy graphics (no native graphics on
        // Linux/Arm) do not draw bitmaps into bitmaps; the code is drawn at the size of its view
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(image.getWidth(), code.getWidth());
        assertEquals(image.getHeight(), code.getHeight());
        assertTrue(code.getWidth() > 0);
    }
}
