package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.current;
import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.NoPreloadViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: privacy terms, the guide, and where a later start goes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Each test starts the app afresh; launching and accepting the terms happen inside the
        // test.
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        // Pending work runs first, then the app's broker connection is dropped so it does not
        // carry into the next test.
        MqttBroker.disconnectApp();
    }

    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        // Idling runs the work the click posted, such as finishing or opening a screen, before the
        // caller checks the result.
        AppHarness.idle();
    }

    /** The user leaves the app and starts it again from the launcher. */
    private static void relaunch() {
        // Finishing every activity stands for leaving the app; what was stored, such as accepted
        // terms or login, stays.
        ActivityStack.getInstance().finishAllActivity();
        AppHarness.idle();
        AppHarness.launch();
    }

    @Test
    public void A01_privacyTermsMustBeAcceptedToGoOn() {
        SplashActivity splash = (SplashActivity) AppHarness.launch();
        assertTrue(texts(dialog()).contains(splash.getString(R.string.regulations)));
        // Declining the terms closes the app and leaves no screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(current());

        // A declined start was not remembered, so the terms dialog appears again here.
        AppHarness.launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(WelcomeActivity.class);
    }

    @Test
    public void A03_guideOnFirstStartOnlyThenLogin() {
        AppHarness.launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        WelcomeActivity welcome = waitForScreen(WelcomeActivity.class);
        NoPreloadViewPager pager = welcome.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, which holds the start button; false skips the
        // scroll animation.
        pager.setCurrentItem(2, false);
        AppHarness.idle();
        assertTrue(texts(welcome).contains(welcome.getString(R.string.welcome_title_3)));
        assertTrue(texts(welcome).contains(welcome.getString(R.string.welcome_start)));
        AppHarness.click(welcome, R.id.tv_end);
        waitForScreen(LoginActivity.class);

        relaunch();
        // Accepted terms and a finished guide are remembered, so a later start shows no dialog and
        // goes straight to login.
        assertNull(dialog());
        waitForScreen(LoginActivity.class);
    }

    @Test
    public void A10_staysLoggedInUntilTheSessionIsInvalid() {
        AppHarness.launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        AppHarness.click(waitForScreen(WelcomeActivity.class), R.id.tv_skip);
        AppHarness.logIn("13900000710", "secret10");
        // One second of simulated time.
        AppHarness.run(1000); // Home's lists arrive before it is left

        relaunch();
        waitForScreen(HomeActivity.class);
        AppHarness.run(1000);

        // A gesture time of 0 lies in the past, so the stored session counts as expired on the
        // next start.
        PreferenceStore.putGestureTime(0);
        relaunch();
        AppHarness.waitFor("relogin dialog", () -> dialog() != null);
        assertTrue(texts(dialog()).contains(current().getString(R.string.no_valid)));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(LoginActivity.class);
        // Confirming the relogin dialog also logs the account out.
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
