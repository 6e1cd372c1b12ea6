package com.welnetra.common;

import static com.welnetra.common.AppHarness.current;
import static com.welnetra.common.AppHarness.describe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Starting the app"): runs the app as Android would and prints each screen reached.
 * Not a test (Surefire's default includes do not match the name): mvn -q test -Dtest=AppStart
 * -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The last screen printed, so that print() reports a screen only when it changes.
     */
    private static Activity shown;

    private static void print() {
        if (current() != shown) {
            shown = current();
            System.out.println("== " + describe(shown));
        }
    }

    @Test
    public void start() {
        AppHarness.startApp();
        AppHarness.launch();
        print();
        // dialog() may return null, and then there is nothing to accept. Idling after the click
        // lets the dialog's handler run before the wait starts.
        AlertDialog privacy = (AlertDialog) AppHarness.dialog();
        if (privacy != null) {
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
        }
        // Either screen may follow the privacy step, so the wait accepts both.
        AppHarness.waitFor("the next screen", () -> current() instanceof WelcomeActivity
                || current() instanceof LoginActivity);
        print();
        if (current() instanceof WelcomeActivity) {
            AppHarness.click(current(), R.id.tv_skip);
            AppHarness.waitForScreen(LoginActivity.class);
            print();
        }
        // Logging in is optional. The password is taken as given and may be null when only -Dphone
        // is passed.
        String phone = System.getProperty("phone");
        if (phone != null) {
            AppHarness.logIn(phone, System.getProperty("password"));
            AppHarness.idleFor(2000);
            print();
        }
    }
}
