/*
 * Walks the app under Robolectric from launch through the login screen to the Home tabs, checking
 * each screen's decor view with ScreenCheck.faults. The helpers build on each other: reach waits
 * for an activity and checks it, and touchAndBack touches a control, reaches and checks the screen
 * it opens, presses back and then waits for the first screen again, so the next touch lands on a
 * live screen. ownStandIns runs before the test and giveBackSettings after it; together they save
 * and restore the welnetra.* system properties and the default https socket factory, both of which
 * CloudServer.start overwrites.
 */
package com.welnetra.common;

import static com.welnetra.common.AppHarness.current;
import static com.welnetra.common.AppHarness.touch;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.ForgotPwdActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.RegisterActivity;
import com.welnetra.common.ui.activity.SelectCountryActivity;
import com.welnetra.common.ui.activity.SettingActivity;
import com.welnetra.common.ui.activity.WelcomeActivity;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A user's first touches on a phone of 360 x 740 dp, from the launcher: each screen and dialog reached shows its
 * controls and texts with room, on the screen and uncovered ({@link ScreenCheck}), and each touch reaches its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    /**
     * The settings and the https trust the stand-ins set: native graphics run this test in a sandbox of its own, with
     * stand-ins of its own.
     */
    private final Properties settings = new Properties();
    /**
     * Taken when JUnit builds the test instance, which happens before any code in this class can
     * replace the default factory; giveBackSettings puts it back.
     */
    private final SSLSocketFactory trust = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void ownStandIns() {
        // Only properties with the welnetra. prefix are saved, and giveBackSettings only writes
        // saved values back, so a prefixed property that first appears during the test keeps the
        // test's value.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("welnetra.")) {
                settings.setProperty(name, System.getProperty(name));
            }
        }
        System.clearProperty("welnetra.mqtt.port"); // the other sandbox's broker holds it: this one takes a free port
    }

    @After
    public void giveBackSettings() {
        // As an @After method this runs even when the test fails, so the next test class starts
        // from the saved properties and trust.
        AppHarness.settle();
        MqttBroker.disconnectApp();
        MqttBroker.stop();
        System.getProperties().putAll(settings);
        HttpsURLConnection.setDefaultSSLSocketFactory(trust);
    }

    private static void check(String where, View window) {
        List<String> faults = ScreenCheck.faults(window);
        // Expecting zero faults makes a failure report the screen's name followed by each fault on
        // its own line.
        assertEquals(where + ":\n" + String.join("\n", faults), 0, faults.size());
    }

    private static <T extends Activity> T reach(Class<T> type) {
        T screen = waitForScreen(type);
        check(type.getSimpleName(), screen.getWindow().getDecorView());
        return screen;
    }

    private static void touchAndBack(Activity from, int id, Class<? extends Activity> to) {
        touch(from.findViewById(id));
        reach(to).onBackPressed();
        // The caller goes on to touch controls of from, so this waits until that activity is
        // current again.
        waitForScreen(from.getClass());
    }

    @Test
    public void firstTouchesReachUsableScreens() {
        AppHarness.startApp();
        AppHarness.launch();
        // The splash screen is checked before the privacy dialog on top of it is answered.
        check("Splash", current().getWindow().getDecorView());
        AlertDialog privacy = (AlertDialog) AppHarness.dialog();
        check("the privacy dialog", privacy.getWindow().getDecorView());
        touch(privacy.getButton(DialogInterface.BUTTON_POSITIVE));
        touch(reach(WelcomeActivity.class).findViewById(R.id.tv_skip));

        LoginActivity login = reach(LoginActivity.class);
        touchAndBack(login, R.id.login_register, RegisterActivity.class);
        touchAndBack(login, R.id.Login_ForgotPwd, ForgotPwdActivity.class);
        touchAndBack(login, R.id.country_code, SelectCountryActivity.class);
        // The account must exist before the login touch sends it; addUser returns the existing id
        // when the same phone and password were added earlier.
        CloudServer.addUser("13900000001", "secret1");
        AppHarness.type(login, R.id.Login_User, "13900000001");
        AppHarness.type(login, R.id.Login_Pwd, "secret1");
        touch(login.findViewById(R.id.Login_Login));

        HomeActivity home = reach(HomeActivity.class);
        touchAndBack(home, R.id.iv_add_device, DeviceListActivity.class);
        // The radio buttons switch tabs inside HomeActivity itself, so the same decor view is
        // checked again under each tab's name.
        touch(home.findViewById(R.id.radio_button_1));
        check("Messages", home.getWindow().getDecorView());
        touch(home.findViewById(R.id.radio_button_2));
        check("Me", home.getWindow().getDecorView());
        touchAndBack(home, R.id.ev_setting, SettingActivity.class);
    }
}
