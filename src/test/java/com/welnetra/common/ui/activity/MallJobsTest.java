package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.listener.JsBridge;
import com.welnetra.common.ui.activity.stripe.AddCardActivity;
import com.welnetra.common.ui.activity.stripe.PaymentActivity;
import com.welnetra.common.ui.activity.stripe.PaymentCardsActivity;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The mall and its H5 pages (orders, order query, address), opened from the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp(); // the app's MQTT client may still be connecting
    }

    private static HomeActivity mineTab(String phone) {
        HomeActivity home = AppHarness.logIn(phone, "secret");
        tap(home, R.id.radio_button_2);
        return home;
    }

    /**
     * This waits for the browser screen and returns the shadow of its WebView, which records the
     * loaded URLs and the JS interfaces added to it.
     */
    private static ShadowWebView page() {
        BrowserActivity browser = waitForScreen(BrowserActivity.class);
        return shadowOf((WebView) browser.findViewById(R.id.Browser_WV));
    }

    private static void back() {
        AppHarness.current().onBackPressed();
        AppHarness.idle();
    }

    @Test
    public void O01_opensTheMallAndComesBackToIt() {
        HomeActivity home = mineTab("13900019101");
        tap(home, R.id.ev_mall);
        ShadowWebView mall = page();
        // The mall page is loaded from the stub cloud server, whose start() gives the base URL, so
        // the expected address follows wherever that server runs.
        assertEquals(CloudServer.start() + "/h5/mall", mall.getLastLoadedUrl());
        // the H5 page's "mall" button brings Home forward on its mall tab (home_action=2)
        ((JsBridge) mall.getJavascriptInterface("JSInterface")).openMall();
        HomeActivity again = waitForScreen(HomeActivity.class);
        assertEquals(2, again.getIntent().getIntExtra("home_action", 0));
        // This extra carries its own name as its value, and the check pins both the key and the
        // value.
        assertEquals("intent_start_mall", again.getIntent().getStringExtra("intent_start_mall"));
    }

    @Test
    public void O03_opensOrdersOrderQueryAndAddress() {
        HomeActivity home = mineTab("13900019102");
        String server = CloudServer.start();
        tap(home, R.id.ev_order);
        assertEquals(server + "/h5/my-order", page().getLastLoadedUrl());
        // Going back closes the browser, so the next tap reaches the mine tab of the same Home.
        back();
        tap(home, R.id.tv_order);
        // Of the three pages, only order query carries the logged-in phone, as its "mobile"
        // parameter.
        assertEquals(server + "/h5/order-query?mobile=13900019102", page().getLastLoadedUrl());
        back();
        tap(home, R.id.tv_address);
        assertEquals(server + "/h5/address", page().getLastLoadedUrl());
    }

    @Test
    public void O06_opensTheEmptyMallScreen() {
        // an orphan with no caller and an empty body: it only shows its layout
        MallActivity mall = AppHarness.open(MallActivity.class, null);
        assertEquals(mall, AppHarness.current());
    }

    @Test
    public void O02_paysOnlyWithThePayAppInstalled() {
        HomeActivity home = mineTab("13900019103");
        tap(home, R.id.ev_mall);
        JsBridge js = (JsBridge) page().getJavascriptInterface("JSInterface");
        BrowserActivity browser = (BrowserActivity) AppHarness.current();
        // no Alipay / WeChat on this phone: the order stays unpaid and the user is told to install the app
        js.toPay("order-1", "sign", "ALI");
        assertEquals(browser.getString(R.string.Please_install_Alipay_client), AppHarness.toast());
        js.toPay("order-1", "sign", "WECHAT");
        assertEquals(browser.getString(R.string.install_wechat), AppHarness.toast());
    }

    @Test
    public void O04_sharesAPageToWeChatOnceItIsInstalled() {
        HomeActivity home = mineTab("13900019104");
        tap(home, R.id.ev_mall);
        JsBridge js = (JsBridge) page().getJavascriptInterface("JSInterface");
        String share = "{\"TITLE\":\"Cat bowl\",\"DESC\":\"Half price\",\"IMAGE\":\"http://127.0.0.1/bowl.png\",\"URL\":\"http://127.0.0.1/h5/item/7\",\"TYPE\":\"%s\"}";
        js.toShare(String.format(share, "SHARE_WX_CHAT"));
        AppHarness.idle();
        assertEquals("2008 app not installed", AppHarness.toast());
        // Shares already recorded, possibly by earlier tests, are counted first, so the index
        // below picks the first share made after WeChat is installed.
        int before = ShareAction.lastShares().size();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = SHARE_MEDIA.WEIXIN.getAppPackage();
        // Installing the WeChat package in the shadow package manager lets the second share
        // through; the first one failed because the package was absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // With the moments type, the same template must map to WEIXIN_CIRCLE and not to the chat
        // platform.
        js.toShare(String.format(share, "SHARE_WX_MOMENT"));
        AppHarness.idle();
        ShareAction.Shared shared = ShareAction.lastShares().get(before);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform);
        assertEquals("http://127.0.0.1/h5/item/7|Cat bowl|Half price", shared.media.toUrl() + "|" + shared.media.getTitle() + "|" + shared.media.getDescription());
    }

    @Test
    public void O05_opensTheCardScreensForAnOrder() {
        // orphans with no Stripe SDK: the card list's loader and the add / pay buttons do nothing in the code
        AppHarness.logIn("13900019105", "secret");
        android.content.Intent order = new android.content.Intent().putExtra("order", "ORD-105").putExtra("money", "9.90");
        PaymentCardsActivity cards = AppHarness.open(PaymentCardsActivity.class, order);
        assertTrue(AppHarness.texts(cards).contains(cards.getString(R.string.payment_cards)));
        tap(cards, R.id.add_cards);
        AddCardActivity add = waitForScreen(AddCardActivity.class);
        // The card list passes the order and amount it was opened with on to the add-card screen
        // unchanged.
        assertEquals("ORD-105|9.90", add.getIntent().getStringExtra("order") + "|" + add.getIntent().getStringExtra("money"));
        tap(add, R.id.add_card_done);
        // Done and pay both leave their screen in front.
        assertEquals(add, AppHarness.current());
        tap(add, R.id.NavBar_LeftFirst);
        waitForScreen(PaymentCardsActivity.class);
        PaymentActivity pay = AppHarness.open(PaymentActivity.class, order);
        tap(pay, R.id.pay);
        assertEquals(pay, AppHarness.current());
    }
}
