/*
 * Hosts a CustomWebView page whose address, device context and options come from intent extras. It
 * links the page to the navigation bar, the photo album and device messages. initView registers
 * this activity as a BaseContext callback, gives the device details to the web view and sets up
 * the nav bar. initData works out the address, loads it, and shows the no-network layout when
 * there is no connection. Page callbacks drive the progress bar and the bar's title and
 * visibility, network state replies reload the page or show the empty layout, and device messages
 * are passed into the page's deviceNotify function. onDestroy removes the registration made in
 * initView.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;
import com.welnetra.common.widget.EmptyLayout;

public class BrowserActivity extends BaseActivity implements CustomWebView.WebViewListener, CommonNavBar.OnNavBarClickListener, NotifyService.MessageListener {

    protected CommonNavBar navBar;
    protected CustomWebView webView;
    private String url;
    private String currentTitle;
    public boolean resetWifi;
    private String pageType;
    private String deviceId;
    /**
     * Request code for the album picker. onActivityResult matches it before returning the chosen
     * image to the page.
     */
    private int fileChooserRequestCode = 10001;
    private CameraInfo cameraInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initView() {
        BaseContext.instance.registerCallback(this);
        navBar = (CommonNavBar) viewHelper.getView(R.id.Browser_NavBar);
        webView = (CustomWebView) viewHelper.getView(R.id.Browser_WV);
        pageType = getIntent().getStringExtra("intent_type");
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, "");
        if (getIntent().getBooleanExtra("SHOW_TITLE", false)) {
            navBar.setVisibility(View.VISIBLE);
        } else {
            navBar.setVisibility(View.GONE);
        }
        navBar.setOnNavBarClick(this);
        webView.setOnWebViewListener(this, this);
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if (null != cameraInfo) {
            webView.setCamera(cameraInfo);
            // Uses the child device id when it is non-empty, otherwise the camera id. Likewise, it
            // uses the child type when it is non-null, otherwise the camera's type.
            webView.setDeviceId(TextUtils.isEmpty(cameraInfo.getChildDeviceId()) ? cameraInfo.getCameraId() : cameraInfo.getChildDeviceId());
            webView.setDeviceType(cameraInfo.getChildDeviceType() == null ? cameraInfo.getDeviceType() : cameraInfo.getChildDeviceType());
        }
        if (!StringUtils.isEmpty(pageType)) {
            // pageType must be a decimal number string, because Integer.valueOf throws
            // NumberFormatException on anything else.
            webView.setPageType(Integer.valueOf(pageType));
        }

        deviceId = getIntent().getStringExtra("intent_device_Id");
        // A device id given as a separate extra replaces the one taken from cameraInfo above.
        if (!StringUtils.isEmpty(deviceId)) {
            webView.setDeviceId(deviceId);
        }
        // Only C1 devices get the right-hand settings button, which opens CameraSettingsActivity
        // through RIGHT_FIRST.
        if (cameraInfo != null && DeviceType.C1 == cameraInfo.getDeviceType()) {
            navBar.setRightFirst(R.drawable.selector_setting_opera_black);
        }
    }

    @Override
    protected void initData() {
        resetWifi = getIntent().getBooleanExtra("reset_wifi", false);
        url = getIntent().getStringExtra("intent_string");
        if (!StringUtils.isEmpty(url)) {
            // A relative path gets the server host added in front, so "/help.html" becomes
            // serverHost + "/help.html". An address starting with "http", including https, is
            // loaded as given.
            if (!url.startsWith("http")) {
                url = ControlApi.getInstance().serverHost + url;
            }
            webView.loadUrl(url);
            Logger.log("url：" + url);
        }
        navBar.setRightText("");
        // A network type of -1 counts as offline, and the empty layout is shown in no-network
        // mode.
        if (-1 == NetworkUtil.getNetworkType(this)) {
            viewHelper.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewHelper.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }
        webView.setIsSetWiFi(resetWifi);
        String alarm = getIntent().getStringExtra("ALARM_COUNT");
        if (!StringUtils.isEmpty(alarm)) {
            webView.setAlarmCount(alarm);
        }
    }

    /**
     * Only ever sets the flag to true. Passing false leaves it unchanged.
     */
    private void setAdminFlag(boolean flag) {
        if (flag) {
            BaseContext.instance.initialized = true;
        }
    }

    /**
     * msg goes straight into the script call, so it must already be a valid JavaScript argument,
     * such as a JSON object literal.
     */
    private void notifyDeviceJs(String msg) {
        if (TextUtils.isEmpty(msg)) {
            showToast("message is null");
            return;
        }
        webView.loadUrl("javascript:deviceNotify(" + msg + ")");
    }

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        viewHelper.setVisible(R.id.Browser_PB, true);
        viewHelper.setProgress(R.id.Browser_PB, 0);
    }

    @Override
    public void onPageProgressChanged(WebView view, int newProgress) {
        // Progress is reported against a maximum of 100.
        viewHelper.setProgress(R.id.Browser_PB, newProgress, 100);
    }

    @Override
    public void onPageLoadError(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB, false);
        if (webView.canGoBack()) {
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        }
        // The page stays hidden after an error until a later load finishes, because
        // onPageLoadFinished shows it again.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        viewHelper.setVisible(R.id.Browser_PB, false);
        if (webView.canGoBack()) {
            navBar.getViewHolder().setVisible(R.id.NavBar_RightText, false);
        }
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileChooserShown() {
        // Opens the system album with the fixed request code. The picked image comes back through
        // onActivityResult.
        AppStateUtils.openPhotoAlbum(BrowserActivity.this, fileChooserRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode) {
            webView.uploadImgFromSysPhotos(resultCode, data);
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        // A title equal to the page address is ignored, so the bar keeps its previous title.
        if (view.getUrl().equals(title)) {
            return;
        }
        currentTitle = title;
        navBar.setTitle(title);
        // Only pages with a known title keep the navigation bar visible
        if (!getString(R.string.play).equals(title) && !getString(R.string.play_cloud).equals(title)
                && !getString(R.string.alarm_cloud).equals(title) && !getString(R.string.cloud_title).equals(title)
                && !getString(R.string.agreement).equals(title) && !getString(R.string.smart_socket).equals(title)) {
            if (!getString(R.string.global_help).equals(title) && !getString(R.string.global_help).equals(title)
                    && !getString(R.string.live_broadcast_protocol).equals(title)
                    && !getString(R.string.privacy_policy).equals(title) && !getString(R.string.buy_cloud).equals(title)) {
                // One fixed page title is shown in the bar under a different label and keeps the
                // bar visible. Any other title outside both lists hides the bar.
                if (title.equals("全国新型肺炎疫情实时动态")) {
                    navBar.setTitle("防疫助手");
                    navBar.setVisibility(View.VISIBLE);
                    return;
                }
                navBar.setVisibility(View.GONE);
                return;
            }
        }
        // The buy-cloud page shows the play text on the right, and tapping it calls pay_success in
        // the page.
        if (getString(R.string.buy_cloud).equals(title)) {
            navBar.setRightText(getString(R.string.play));
        }
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        // LEFT_FIRST behaves like the system Back key. LEFT_SECOND closes the screen even when the
        // page has history.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            handleBack();
        } else if (position == CommonNavBar.NavBarPosition.LEFT_SECOND) {
            webView.destroy();
            AppStateUtils.removeActivity(this);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            webView.loadUrl("javascript:pay_success()");
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // isFastClick drops rapid repeat taps so that settings does not open twice.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            // Without a camera bean, a minimal one is built from deviceId so that settings still
            // receives an id.
            if (null == cameraInfo) {
                cameraInfo = new CameraInfo();
                cameraInfo.setCameraId(deviceId);
            }
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // Leaving the page titled with the addr_admin string sets BaseContext.initialized.
        setAdminFlag(getString(R.string.addr_admin).equals(currentTitle));
        if (webView.canGoBack()) {
            webView.goBack();
            // After stepping back, the right text shows play only when the "intent_boolean" extra
            // is true and the network is available.
            if (this.getIntent().getBooleanExtra("intent_boolean", false) && NetworkUtil.isNetworkAvailable(BaseContext.instance)) {
                navBar.setRightText(getString(R.string.play));
            } else {
                navBar.setRightText("");
            }
        } else {
            // With no history, the page's sourceReturn function is called. The web view is then
            // destroyed, the activity is removed from AppStateUtils, and RESULT_OK goes to the
            // caller.
            webView.loadUrl("javascript:sourceReturn()");
            webView.destroy();
            AppStateUtils.removeActivity(this);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        BaseContext.instance.unregisterCallback(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDateReturn(ApiResponse response) {
        // These task ids come through the BaseContext registration. On success the empty layout is
        // hidden and the page reloads; on failure the no-network layout is shown.
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            viewHelper.setVisible(R.id.emptyLayout, false);
            webView.reload();
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            viewHelper.setVisible(R.id.emptyLayout, true);
            ((EmptyLayout) viewHelper.getView(R.id.emptyLayout)).setType(EmptyLayout.EmptyType.NO_NETWORK);
        }
    }

    @Override
    public void onMessage(final String message) {
        Logger.log("BrowserActivity", "deviceNotify message: " + message);
        // WebView calls must run on the UI thread, so the script call is posted there.
        runOnUiThread(() -> notifyDeviceJs(message));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

}
