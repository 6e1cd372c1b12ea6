/*
 * Robolectric tests of the screens used before logging in, run against the stub CloudServer. Each
 * test creates accounts on the server where needed, types into fields, clicks, and waits for a
 * toast or for the next screen to become current. Successful logins are checked through values
 * stored in ProjectContext.security. In these tests the server accepts the SMS code "123456" and
 * refuses the other codes typed.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.current;
import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.type;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbenia.projectframe.base.ProjectContext;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CountryInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The account screens before logging in: terms, login, third-party login, register, reset, country. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly started app.
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        // Pending work settles before the app disconnects from MqttBroker.
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** Asks for the SMS code on a screen and waits for the server's "sent". */
    private static void sendCode(int button) {
        // Clicks the given send button on whatever screen is current, then blocks until the
        // server's "sent" toast, so the code is only typed after the server has answered.
        click(current(), button);
        waitFor("SMS code sent", () -> "sent".equals(toast()));
    }

    private static String loadedUrl() {
        // Waits for the browser screen and reads the URL its WebView last loaded through the
        // Robolectric shadow.
        BrowserActivity browser = waitForScreen(BrowserActivity.class);
        return shadowOf((android.webkit.WebView) browser.findViewById(R.id.Browser_WV)).getLastLoadedUrl();
    }

    private static ClickableSpan[] links(View view) {
        // Searches depth-first for the first TextView whose text is Spanned and carries clickable
        // spans, and returns those spans. It gives an empty array when none are found, so callers
        // check the length.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
            if (spans.length > 0) {
                return spans;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ClickableSpan[] spans = links(((ViewGroup) view).getChildAt(i));
            if (spans.length > 0) {
                return spans;
            }
        }
        return new ClickableSpan[0];
    }

    @Test
    public void A02_readsUserAgreementAndPrivacyPolicy() {
        SplashActivity splash = (SplashActivity) AppHarness.launch();
        ClickableSpan[] links = links(dialog().getWindow().getDecorView());
        // The terms dialog on launch carries exactly two links: the user agreement first, the
        // privacy policy second.
        assertEquals(2, links.length);
        links[0].onClick(null);
        AppHarness.idle();
        String server = ControlApi.getInstance().serverHost;
        // From the dialog the page URL gets "?l=en-us" appended, while the register screen below
        // loads the bare privacy URL. All of them are served under the server host's /h5/ path.
        assertEquals(ControlApi.getInstance().userAgreementHtmlUrl + "?l=en-us", loadedUrl());
        assertTrue(loadedUrl().startsWith(server + "/h5/"));
        // Going back must return to the same splash, so the second link is used from the
        // still-open dialog.
        current().onBackPressed();
        AppHarness.idle();
        assertEquals(splash, current());
        links[1].onClick(null);
        AppHarness.idle();
        assertEquals(ControlApi.getInstance().privacyHtmlUrl + "?l=en-us", loadedUrl());

        // the same pages from the register screen
        RegisterActivity register = AppHarness.open(RegisterActivity.class, null);
        click(register, R.id.privacy_policy);
        assertEquals(ControlApi.getInstance().privacyHtmlUrl, loadedUrl());
        assertTrue(loadedUrl().startsWith(server + "/h5/"));
    }

    @Test
    public void A04_logsInWithPhoneAndPassword() {
        CloudServer.addUser("13900000401", "secret401");
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        type(login, R.id.Login_User, "13900000401");
        type(login, R.id.Login_Pwd, "wrong401");
        click(login, R.id.Login_Login);
        // A wrong password leaves the login screen current and shows the server's message.
        waitFor("wrong password toast", () -> "wrong account or password".equals(toast()));
        assertEquals(login, current());

        type(login, R.id.Login_Pwd, "secret401");
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
        // A successful login stores the typed phone as the username.
        assertEquals("13900000401", ProjectContext.security.getString("username"));
    }

    @Test
    public void A05_logsInWithSmsCode() {
        int userId = CloudServer.addUser("13900000501", "secret501");
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        click(login, R.id.login_code);
        // Switching to code login must show the code field.
        assertEquals(View.VISIBLE, login.findViewById(R.id.code_lay).getVisibility());
        type(login, R.id.Login_User, "13900000501");
        click(login, R.id.Login_Login);
        // Without a code the login is refused locally with the code prompt, before any request is
        // made.
        assertEquals(login.getString(R.string.code), toast());
        sendCode(R.id.register_send_code_tv);
        type(login, R.id.code_edt, "000000");
        click(login, R.id.Login_Login);
        waitFor("wrong code toast", () -> "wrong code".equals(toast()));

        type(login, R.id.code_edt, "123456");
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
        // The stored user_id is the id the server returned when the account was created.
        assertEquals(String.valueOf(userId), ProjectContext.security.getString("user_id"));
    }

    @Test
    public void A06_logsInWithQqAndBindsAPhoneFirstTime() {
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        click(login, R.id.login_qq);
        // The QQ login is refused while the QQ package is missing. The test then installs a
        // package with that name and presets the sign-in profile that UMShareAPI returns.
        assertEquals(login.getString(R.string.uninstall_qq), toast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = SHARE_MEDIA.QQ.getAppPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "qq-open-601");
        profile.put("unionid", "qq-union-601");
        profile.put("screen_name", "Lily");
        profile.put("profile_image_url", "http://127.0.0.1/lily.png");
        UMShareAPI.setSignInResult(SHARE_MEDIA.QQ, profile);
        click(login, R.id.login_qq);
        // open id not bound yet (4106): bind a phone
        BindingMobileActivity bind = waitForScreen(BindingMobileActivity.class);
        type(bind, R.id.bing_phone_edt, "13900000601");
        sendCode(R.id.bind_send_code_tv);
        // The password field appears only once the server treats the phone as a new account.
        waitFor("password field for a new account", () -> bind.findViewById(R.id.rl_password).getVisibility() == View.VISIBLE);
        type(bind, R.id.code_edt, "123456");
        type(bind, R.id.new_pwd, "abc");
        click(bind, R.id.bind_done);
        // "abc" breaks the password rule and is refused with pwd_error.
        waitFor("password rule toast", () -> bind.getString(R.string.pwd_error).equals(toast()));
        type(bind, R.id.new_pwd, "secret601");
        click(bind, R.id.bind_done);
        waitForScreen(HomeActivity.class);
        assertEquals("13900000601", ProjectContext.security.getString("mobile"));

        // the next QQ login goes straight to Home, the account now logs in with the password too
        String firstToken = ProjectContext.security.getString("token");
        click(AppHarness.open(LoginActivity.class, null), R.id.login_qq);
        waitFor("a new session", () -> !firstToken.equals(ProjectContext.security.getString("token")));
        waitForScreen(HomeActivity.class);
        AppHarness.logIn("13900000601", "secret601");
    }

    @Test
    public void A07_registersAnAccountThenLogsIn() {
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        click(login, R.id.login_register);
        RegisterActivity register = waitForScreen(RegisterActivity.class);
        type(register, R.id.register_User, "13900000701");
        type(register, R.id.register_Pwd, "secret701");
        click(register, R.id.register);
        // Registering before a code has been sent is refused with the code prompt.
        assertEquals(register.getString(R.string.code), toast());
        sendCode(R.id.register_send_code_tv);
        type(register, R.id.code_edt, "123456");
        click(register, R.id.register);
        waitForScreen(LoginActivity.class);
        // A successful registration returns to the login screen with the server's "ok" toast.
        assertEquals("ok", toast());

        type(login, R.id.Login_User, "13900000701");
        type(login, R.id.Login_Pwd, "secret701");
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void A08_resetsAForgottenPassword() {
        CloudServer.addUser("13900000801", "secret801");
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        click(login, R.id.Login_ForgotPwd);
        ForgotPwdActivity forgot = waitForScreen(ForgotPwdActivity.class);
        type(forgot, R.id.forgot_phone_edt, "13900000801");
        type(forgot, R.id.new_pwd, "renewed801");
        // the eye shows the new password, a second tap hides it again
        android.widget.EditText pwd = forgot.findViewById(R.id.new_pwd);
        // The eye toggles the field between showing and hiding the text, shown by its
        // transformation method.
        click(forgot, R.id.forgot_pwd_hidden_iv);
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
        click(forgot, R.id.forgot_pwd_hidden_iv);
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        sendCode(R.id.forgot_send_code_tv);
        type(forgot, R.id.code_edt, "654321");
        click(forgot, R.id.forgot_done);
        waitFor("wrong code toast", () -> "wrong code".equals(toast()));
        type(forgot, R.id.code_edt, "123456");
        click(forgot, R.id.forgot_done);
        waitForScreen(LoginActivity.class);

        type(login, R.id.Login_User, "13900000801");
        type(login, R.id.Login_Pwd, "secret801");
        click(login, R.id.Login_Login);
        // After the reset the old password is refused and only the new one logs in.
        waitFor("old password refused", () -> "wrong account or password".equals(toast()));
        type(login, R.id.Login_Pwd, "renewed801");
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
    }

    /** Picks a country on the country list, as the user taps it. */
    private static void pickCountry(String region) {
        // Every adapter entry whose compact country equals region is clicked. The idle afterwards
        // lets the list screen finish and hand its result back.
        SelectCountryActivity select = waitForScreen(SelectCountryActivity.class);
        ListView list = select.findViewById(R.id.lv_main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (region.equals(((CountryInfo) list.getAdapter().getItem(i)).getCompactCountry())) {
                list.performItemClick(null, i, i);
            }
        }
        AppHarness.idle();
    }

    @Test
    public void A09_picksTheCountryCodeForAForeignNumber() {
        LoginActivity login = AppHarness.open(LoginActivity.class, null);
        click(login, R.id.login_register);
        RegisterActivity register = waitForScreen(RegisterActivity.class);
        type(register, R.id.register_User, "7700900901");
        type(register, R.id.register_Pwd, "secret901");
        click(register, R.id.register_send_code_tv);
        // A 10-digit number fails the phone check under the default country code.
        assertEquals(register.getString(R.string.phone_fomat_error), toast());
        click(register, R.id.country_code);
        pickCountry("GB");
        assertEquals(register, current());
        // Picking GB returns to the same register screen with "+44" as the code.
        assertEquals("+44", ((TextView) register.findViewById(R.id.country_code)).getText().toString());
        sendCode(R.id.register_send_code_tv);
        type(register, R.id.code_edt, "123456");
        click(register, R.id.register);
        waitForScreen(LoginActivity.class);

        click(login, R.id.Login_ForgotPwd); // the foreign number's password reset too
        ForgotPwdActivity forgot = waitForScreen(ForgotPwdActivity.class);
        click(forgot, R.id.country_code);
        pickCountry("GB");
        type(forgot, R.id.forgot_phone_edt, "7700900901");
        type(forgot, R.id.new_pwd, "renewed901");
        sendCode(R.id.forgot_send_code_tv);
        type(forgot, R.id.code_edt, "123456");
        click(forgot, R.id.forgot_done);
        waitForScreen(LoginActivity.class);

        click(login, R.id.country_code);
        pickCountry("GB");
        type(login, R.id.Login_User, "7700900901");
        type(login, R.id.Login_Pwd, "renewed901");
        click(login, R.id.Login_Login);
        waitForScreen(HomeActivity.class);
        // The zone is stored as "44", without the plus sign.
        assertEquals("44", ProjectContext.security.getString("zone"));
        assertNotEquals("", ProjectContext.security.getString("token"));
    }
}
