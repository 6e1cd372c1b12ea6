package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EntryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The "mine" tab's settings and app pages: cache, about/help, voice assistants, call reminders, developer settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Each test starts the app afresh.
     */
    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        // Pending work settles first; only then is the app's MQTT connection dropped.
        MqttBroker.disconnectApp();
    }

    /** Logs in and opens the "mine" tab; returns Home. */
    private static HomeActivity mineTab(String phone) {
        // A different phone number per test keeps each test's account apart.
        HomeActivity home = AppHarness.logIn(phone, "secret");
        tap(home, R.id.radio_button_2);
        return home;
    }

    /**
     * Waits for the browser screen and returns the URL its WebView last loaded, as recorded by
     * Robolectric's shadow.
     */
    private static String loadedUrl() {
        BrowserActivity browser = waitForScreen(BrowserActivity.class);
        return shadowOf((WebView) browser.findViewById(R.id.Browser_WV)).getLastLoadedUrl();
    }

    /**
     * Idles after backing out so the screen below is in front again before the next tap.
     */
    private static void back() {
        AppHarness.current().onBackPressed();
        AppHarness.idle();
    }

    /**
     * The dialog shown now must be an AlertDialog; idling lets the click's work run before the
     * caller asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        AppHarness.idle();
    }

    /**
     * Creates missing parent folders, such as glide under the cache dir, then writes that many
     * zero bytes.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void N01_clearsTheCache() throws IOException {
        HomeActivity home = mineTab("13900008101");
        File cached = new File(home.getCacheDir(), "glide/a.bin");
        write(cached, 2048);
        write(new File(home.getExternalCacheDir(), "b.bin"), 1024);
        tap(home, R.id.ev_setting);
        SettingActivity setting = waitForScreen(SettingActivity.class);
        EntryView entry = setting.findViewById(R.id.ev_clear_save);
        // 2048 bytes in the internal cache plus 1024 in the external one make 3072 bytes, shown as
        // 3.00KB, so both folders are counted.
        assertEquals("3.00KB", entry.getRightText());

        tap(entry);
        // Cancelling the confirmation leaves the cache as it was.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        tap(entry);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The idle gives the clearing time to run before the file and the size label are checked.
        AppHarness.idleFor(1000);
        assertFalse(cached.exists());
        // An empty cache reads 0KB, without the decimals of 3.00KB.
        assertEquals("0KB", entry.getRightText());
    }

    @Test
    public void N03_opensAboutAndHelpPages() {
        HomeActivity home = mineTab("13900008301");
        // Pages are expected under the app's own server host, read from the app rather than
        // written into the test.
        String server = ControlApi.getInstance().serverHost;
        tap(home, R.id.tv_us);
        assertEquals(server + "/h5/about-us", loadedUrl());
        back();
        tap(home, R.id.ev_help);
        AboutActivity about = waitForScreen(AboutActivity.class);
        assertTrue(texts(about).toString().contains("RELEASE_"));
        tap(about, R.id.about_privacy_tv);
        assertEquals(ControlApi.getInstance().userAgreementUrl, loadedUrl());
        assertTrue(loadedUrl().startsWith(server + "/h5/"));
        back();
        tap(about, R.id.privacy_policy);
        assertEquals(ControlApi.getInstance().privacyPolicyUrl, loadedUrl());
        assertTrue(loadedUrl().startsWith(server + "/h5/"));
    }

    @Test
    public void N04_opensTheVoiceAssistantGuides() {
        HomeActivity home = mineTab("13900008401");
        tap(home, R.id.ev_volume_service);
        VolumeServiceActivity service = waitForScreen(VolumeServiceActivity.class);
        tap(service, R.id.ll_tmall);
        assertEquals(ControlApi.getInstance().tmallUrl, loadedUrl());
        back();
        // Back from a guide returns to the assistant screen, not to Home.
        assertEquals(service, AppHarness.current());
        tap(service, R.id.ll_small_du);
        assertEquals(ControlApi.getInstance().smallDuUrl, loadedUrl());
        assertTrue(loadedUrl().startsWith(ControlApi.getInstance().serverHost + "/h5/"));
    }

    @Test
    public void N05_opensThePhoneCallReminderForTheUsersNumber() {
        HomeActivity home = mineTab("13900008501");
        tap(home, R.id.ev_phone_remind);
        // The logged-in number goes into the mobile query parameter.
        assertEquals(ControlApi.getInstance().serverHost + "/h5/phone-remind?mobile=13900008501", loadedUrl());
    }

    @Test
    public void N06_developerSettings() {
        AppHarness.logIn("13900008601", "secret");
        // The flag is set before the developer screen opens; its setting switch turns it off again
        // below.
        ProjectContext.security.putBoolean("is_show_develop", true);
        DevelopActivity develop = AppHarness.open(DevelopActivity.class, null);
        tap(develop, R.id.DevelopIsShowLinkTypeSwitch);
        assertTrue(ProjectContext.security.getBoolean("is_show_link_type"));
        tap(develop, R.id.DevelopAVLibInfo);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the library info dialog leaves the developer screen open.
        assertEquals(develop, AppHarness.current());

        tap(develop, R.id.DevelopSettingSwitch);
        // Turning the setting switch off clears is_show_develop and also closes the screen.
        assertFalse(ProjectContext.security.getBoolean("is_show_develop"));
        assertTrue(develop.isFinishing());
    }
    /** Nothing in the app fills BaseContext.defaultCache (the version info): the check always finds none. */
    @Test
    public void N02_checksForAnAppUpdate() {
        HomeActivity home = mineTab("13900008201");
        tap(home, R.id.ev_setting);
        SettingActivity setting = waitForScreen(SettingActivity.class);
        // With no version info, the update badge stays hidden.
        assertEquals(android.view.View.GONE, setting.findViewById(R.id.update_ship_iv).getVisibility());
        tap(setting, R.id.ev_check_update);
        AppUpdataActivity update = waitForScreen(AppUpdataActivity.class);
        assertEquals(android.view.View.VISIBLE, update.findViewById(R.id.lastversion_lay).getVisibility());
        assertEquals(android.view.View.GONE, update.findViewById(R.id.updata_lay).getVisibility());
        // Two backs leave the update screen, then settings, to reach Home again.
        back();
        back();
        // About's version row checks too: up to date, no update dialog
        tap(home, R.id.ev_help);
        AboutActivity about = waitForScreen(AboutActivity.class);
        assertEquals(android.view.View.GONE, about.findViewById(R.id.update_ship_iv).getVisibility());
        tap(about, R.id.settings_version_lay);
        assertTrue(texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).contains(about.getString(R.string.Is_the_latest_version)));
        // Up to date means only a toast, never a dialog.
        assertEquals(null, dialog());
    }
}
