/*
 * Exposes native functions to scripts in a CustomWebView page: methods marked @JavascriptInterface
 * let the page read session and device values, open native screens, start payments and sharing,
 * and get results back. The host screen fills in the activity, device type, device id, camera,
 * alarm count and flags through the setters before the page calls in, and most bridge methods
 * dereference activity. Navigation methods copy this state into an Intent, often first storing a
 * DeviceType in the CurrentDeviceHolder singleton for the next screen to read. Payment results go
 * from PayManager callbacks to onPaySuccess, which reloads the page and runs a script function in
 * it, and image saving calls back the page function the caller names.
 */
package com.welnetra.common.listener;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.example.bluetoothlib.util.BluetoothUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.PayManager;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BleConnectedActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CameraSettingsActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.DeviceSettingsActivity;
import com.welnetra.common.ui.activity.DeviceWifiAPSetActivity;
import com.welnetra.common.ui.activity.DeviceWifiSetActivity;
import com.welnetra.common.ui.activity.GatewayListActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LockSettingsActivity;
import com.welnetra.common.ui.activity.LoginActivity;
import com.welnetra.common.ui.activity.SelectedSceneActivity;
import com.welnetra.common.ui.activity.SmartGatewayCfgActivity;
import com.welnetra.common.widget.CustomWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * webview的js通信接口
 */
public class JsBridge {
    /**
     * Target for reloads and for the javascript: URLs that report payment and image-save results
     * to the page.
     */
    private CustomWebView webView;
    /**
     * Must be set with setActivity before the page calls in; it is the context for intents, toasts
     * and dialogs.
     */
    private BaseActivity activity;
    /**
     * Shared by openNewBrowser, openMall, goPurchase and toNativePage, and each call overwrites it
     * before starting its screen.
     */
    private Intent intent;
    /**
     * Optional. When non-null it goes out as "intent_bean" to the browser and settings screens,
     * and GATEWAY_CONFIG reads its id when mIsSetWifi is true.
     */
    private CameraInfo camera;
    /**
     * When deviceId is empty, the getters fall back to the activity's "intent_device_Id" extra.
     * alarmCount is returned as-is by getcount, so it is null until set.
     */
    private String deviceId, alarmCount;
    /**
     * getProductId calls a method on it directly, so it must be set before the page asks for the
     * product id.
     */
    private DeviceType deviceType;
    /**
     * Forwarded as the "reset_wifi" extra and to DeviceType.setResultWifi. In GATEWAY_CONFIG it
     * decides whether the device id comes from camera or from the page's JSON.
     */
    public boolean mIsSetWifi;
    /**
     * Forwarded to every browser screen this bridge opens as the "intent_boolean" extra.
     */
    private boolean infoMsg = false;

    /**
     * Handed to the page by getType; it stays 0 unless setReqType is called.
     */
    private int reqType;

    /**
     * Only the web view is fixed here; all other state arrives through the setters.
     */
    public JsBridge(CustomWebView webView) {
        this.webView = webView;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceType(String typeStr) {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAlarmCount(String alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setInfoMsg(boolean msg) {
        this.infoMsg = msg;
    }

    public void setCamera(CameraInfo camera) {
        this.camera = camera;
    }

    public void setIsSetWiFi(boolean isSetWifi) {
        mIsSetWifi = isSetWifi;
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closePage() {
        BaseContext.instance.initialized = true;
        activity.finish();
    }


    /**
     * 外部返回
     */
    @JavascriptInterface
    public void back(int i) {
        // Only 1 sets the shared initialized flag, so back(1) acts like closePage while any other
        // value just finishes the screen.
        if (i == 1) {
            BaseContext.instance.initialized = true;
        }
        activity.finish();
    }

    @JavascriptInterface
    public String getLang() {
        // Both branches return "cn", so the page receives "cn" whatever the system language.
        String language = AppStateUtils.getLanguage();
        if ("zh".equals(language)) {
            return "cn";
        }
        return "cn";
    }

    /**
     * js调用 获取用户ID
     */
    @JavascriptInterface
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    /**
     * js调用 获取用户Token
     */
    @JavascriptInterface
    public String getToken() {
        return AccountManager.getInstance().getToken();
    }

    /**
     * 产品ID
     */
    @JavascriptInterface
    public String getProductId() {
        // A null deviceType makes this throw NullPointerException inside the bridge call.
        return deviceType.getDeviceTAG();
    }

    /**
     * MAC地址
     */
    @JavascriptInterface
    public String getMacId() {
        // Empty covers both null and blank here, so the launching intent's extra is used whenever
        // no id was set.
        if (StringUtils.isEmpty(deviceId)) {
            return activity.getIntent().getStringExtra("intent_device_Id");
        }
        return deviceId;
    }

    /**
     * 打开H5页面
     */
    @JavascriptInterface
    public void openNewBrowser(String url) {
        // The extras mirror the bridge's current state, so the new browser screen gets its own
        // bridge set up with the same device, camera and flags.
        Logger.info("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null) {
            intent.putExtra("intent_bean", camera);
        }
        intent.putExtra("intent_string", url);
        if (!StringUtils.isEmpty(deviceId)) {
            intent.putExtra("intent_device_Id", deviceId);
        }
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        // SHOW_TITLE is true only for an exact match with one of the two ControlApi page URLs. For
        // example, buyPayPageUrl with an added query string gets false. A null url throws here.
        if (url.equals(ControlApi.getInstance().buyPayPageUrl) || url.equals(ControlApi.getInstance().cloudInfoPageUrl)) {
            intent.putExtra("SHOW_TITLE", true);
        } else {
            intent.putExtra("SHOW_TITLE", false);
        }
        activity.startActivity(intent);
    }

    /**
     * 打开H5页面
     */
    @JavascriptInterface
    public void openNewBrowser(String url, boolean isMsg) {
        // Puts the same extras as the single-argument form, except that no SHOW_TITLE extra is
        // set.
        Logger.info("打开浏览器URL为" + url);
        intent = new Intent(activity, BrowserActivity.class);
        if (camera != null) {
            intent.putExtra("intent_bean", camera);
        }
        intent.putExtra("intent_string", url);
        if (!StringUtils.isEmpty(deviceId)) {
            intent.putExtra("intent_device_Id", deviceId);
        }
        intent.putExtra("reset_wifi", mIsSetWifi);
        intent.putExtra("intent_boolean", infoMsg);
        activity.startActivity(intent);
    }

    /**
     * 打开商城
     */
    @JavascriptInterface
    public void openMall(String url) {
        intent = new Intent(activity, HomeActivity.class);
        // A null url leaves out intent_string, so the home screen gets only the mall start marker
        // and home_action 2.
        if (url != null) {
            intent.putExtra("intent_string", url);
        }
        intent.putExtra("intent_start_mall", "intent_start_mall");
        intent.putExtra("home_action", 2);
        activity.startActivity(intent);
    }

    /**
     * 打开商城
     */
    @JavascriptInterface
    public void openMall() {
        // Sets the shared initialized flag, then delegates with null so no URL extra is passed.
        BaseContext.instance.initialized = true;
        openMall(null);
    }

    /**
     * 购买
     */
    @JavascriptInterface
    public void goPurchase(String productId) {
        intent = new Intent(activity, BrowserActivity.class);
        // productId goes under the same intent_string key that openNewBrowser uses for the page
        // URL.
        intent.putExtra("intent_string", productId);
        intent.putExtra("intent_boolean", infoMsg);
        activity.startActivity(intent);
    }


    @JavascriptInterface
    public String getAppId() {
        return AppSettings.appId();
    }

    @JavascriptInterface
    public String getResString(String key) {
        // Looks up a value by key name; any key not listed gets an empty string. DEVICE_ID uses
        // the same intent fallback as getMacId. PRODUCT_ID gives the literal "false" for types
        // that are neither camera nor light. SYSTEM_LA, like getLang, gives "cn".
        if ("TOKEN".equals(key)) {
            return AccountManager.getInstance().getToken();
        } else if ("DEVICE_ID".equals(key)) {
            if (StringUtils.isEmpty(deviceId)) {
                return activity.getIntent().getStringExtra("intent_device_Id");
            }
            return deviceId;
        } else if ("PRODUCT_ID".equals(key)) {
            if (DeviceType.isHasCameraDevice(deviceType) || DeviceType.isLight(deviceType)) {
                return deviceType.getDeviceTAG();
            }
            return "false";
        } else if ("SYSTEM_LA".equals(key)) {
            String language = AppStateUtils.getLanguage();
            if ("zh".equals(language)) {
                return "cn";
            }
            return "cn";
        } else if ("APP_ID".equals(key)) {
            return AppSettings.appId();
        } else if ("HOME_ID".equals(key)) {
            return AccountManager.getInstance().getSetting("default_home_id");
        } else if ("APP_VC".equals(key)) {
           return TimeUtil.getVersionCode();
        }
        return "";
    }

    @JavascriptInterface
    public String getDeviceTypeStr() {
        // Reads the type from the camera object, not the deviceType field, so it is empty until
        // setCamera is called.
        if (camera != null)
            return camera.getDeviceType().getDeviceTAG();
        else
            return "";
    }

    @JavascriptInterface
    public String getDeviceType() {
        // Returns the code of the first check that matches, tested in order. For example, OD or a
        // doorbell gives "2" before the I9MAX test is reached, and a type that matches no test
        // gives "1".
        if (DeviceType.OD == deviceType || DeviceType.isDoorbell(deviceType)) {
            return "2";
        }
        if (DeviceType.isI9MAX(deviceType)) {
            return "3";
        }if(DeviceType.isQSeries(deviceType)
                || DeviceType.isA5Series(deviceType) || DeviceType.isQT2(deviceType)) {
            return "4";
        }
        return "1";
    }

    @JavascriptInterface
    public void toPay(String orderId, String signInfo, String type) {
        // Only "ALI" and "WECHAT" start a payment, and any other type does nothing. A null type
        // throws NullPointerException from the String switch. Each branch checks that the payment
        // app package is installed, and shows a toast instead if it is not.
        switch (type) {
            case "ALI":
                if (AppStateUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    payByAlipay(orderId, signInfo);
                } else {
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                }
                break;
            case "WECHAT":
                if (AppStateUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    payByWechat(orderId, signInfo);
                } else {
                    activity.showToast(activity.getString(R.string.install_wechat));
                }
                break;
        }
    }

    @JavascriptInterface
    public void toHomePager() {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    @JavascriptInterface
    public void toLogin() {
        // Clears the session first, then starts the login screen from the application context.
        // FLAG_ACTIVITY_NEW_TASK is needed because that context is not an activity.
        AccountManager.getInstance().clearSession(true);
        Intent intent = new Intent(BaseContext.instance, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseContext.instance.startActivity(intent);
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
    }

    @JavascriptInterface
    public void toAddDevicePager(String typeStr) {
        Intent intent = new Intent(activity, SelectedSceneActivity.class);
        intent.putExtra("IS_BIND", true);
        // The device type is stored in the holder before the screen starts, because the next
        // screen reads the current device from there.
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(typeStr));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toWifiPager(String typeStr) {
        // The DeviceType object is given the Wi-Fi flag and the device UUID before it is stored,
        // so the setup screen sees both. BLE lock types go to the Bluetooth screen and return
        // early, V2 goes to the AP setup screen, and every other found type goes to the Wi-Fi
        // setup screen.
        DeviceType deviceType = DeviceType.getDeviceType(typeStr);
        if (deviceType != null) {
            deviceType.setResultWifi(mIsSetWifi);
            if (deviceId != null) {
                deviceType.setDeviceUUID(deviceId);
            }
            CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
            if (DeviceType.isBleLockSeries(deviceType)){
                activity.startActivity(new Intent(activity, BleConnectedActivity.class));
                return;
            }
            if (DeviceType.V2 == deviceType) {
                activity.startActivity(new Intent(activity, DeviceWifiAPSetActivity.class));
            } else
                activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
        } else {
            Logger.warn("JSInterface", "is not fond type");
        }
    }

    @JavascriptInterface
    public void toSettingPager(String typeStr) {
        Intent targetClass = null;
        // The second test reads the holder's current device before it is replaced below, so it
        // checks the device stored earlier, not typeStr. Any existing lock settings screen is
        // finished before a new one opens.
        if (DeviceType.LOCK == DeviceType.getDeviceType(typeStr)) {
            targetClass = new Intent(activity, LockSettingsActivity.class);
            ActivityStack.getInstance().finishActivity(LockSettingsActivity.class);
        } else if(DeviceType.isDeviceSettingPageDevice(CurrentDeviceHolder.getInstance().getCurrentDevice())){
            targetClass = new Intent(activity, DeviceSettingsActivity.class);
        } else {
            targetClass = new Intent(activity, CameraSettingsActivity.class);
        }
        if (camera != null)
            targetClass.putExtra("intent_bean", camera);
        targetClass.putExtra("IS_BIND", true);
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(typeStr));
        activity.startActivity(targetClass);
    }

    @JavascriptInterface
    public void toScanPager(String typeStr) {
        Intent intent = new Intent(activity, DeviceScanCodeActivity.class);
        // An empty type is left out, so the scan screen gets no device_type_str extra.
        if (!StringUtils.isEmpty(typeStr))
            intent.putExtra("device_type_str", typeStr);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public String getcount() {
        return alarmCount;
    }

    @JavascriptInterface
    public int isConnectedWiFi() {
        // Returns an int flag for the page: 0 when there is no Wi-Fi info or its BSSID is empty,
        // otherwise 1.
        WifiInfo wifiInfo = AppStateUtils.getWifiInfo(ProjectContext.appContext);
        if (wifiInfo == null || StringUtils.isEmpty(wifiInfo.getBSSID())) {
            return 0;
        }
        return 1;
    }

    @JavascriptInterface
    public void telCall(String phone) {
        // Shows a confirm dialog. Only the right button dials, using ACTION_CALL from the
        // application context with a new task, and the dialog is dismissed whichever button is
        // pressed.
        DialogManager.getInstance().showMessage(activity, activity.getString(R.string.call_phone),activity.getString(R.string.setting_sign_out_cancel),activity.getString(R.string.Common_btn_Sure), false,
                (position)->{
                    if (position == DialogManager.ButtonPosition.RIGHT) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri phoneUri = Uri.parse("tel:" + phone);
                        intent.setData(phoneUri);
                        BaseContext.instance.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                        DialogManager.getInstance().dismissDialog();
                });
    }

    @JavascriptInterface
    public void toShare(String params) {
        // params is a JSON object with string values under TYPE, TITLE, DESC, IMAGE and URL. The
        // *_CHAT and *_MOMENT types share a web link with a thumbnail, and the *_IMAGE types share
        // only the image. CHAT maps to WEIXIN and MOMENT to WEIXIN_CIRCLE. Other types share
        // nothing. Only JSONException is caught, so a non-string value throws ClassCastException
        // to the caller.
        Logger.warn("JSInterface", "json: " + params);
        String type;
        String TITLE, DESC;
        String LOGO, IMAGE, URL;
        HashMap<String, Object> json = null;
        try {
            json = JsonUtil.toMap(params);
            type = (String) json.get("TYPE");
            TITLE = (String) json.get("TITLE");
            DESC = (String) json.get("DESC");
            LOGO = (String) json.get("LOGO");
            IMAGE = (String) json.get("IMAGE");
            URL = (String) json.get("URL");

            if ("SHARE_WX_CHAT".equals(type) || "SHARE_WX_MOMENT".equals(type)) {
                UMWeb web = new UMWeb(URL);
                web.setTitle(TITLE);//标题
                web.setThumb(new UMImage(activity, IMAGE));  //缩略图
                web.setDescription(DESC);//描述
                new ShareAction(activity)
                        .withMedia(web)
                        .setPlatform("SHARE_WX_CHAT".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener)
                        .share();
            } else if ("SHARE_WX_CHAT_IMAGE".equals(type) || "SHARE_WX_MOMENT_IMAGE".equals(type)) {
                UMImage image = new UMImage(activity, IMAGE);//分享图片
                new ShareAction(activity).withMedia(image)
                        .setPlatform("SHARE_WX_CHAT_IMAGE".equals(type) ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareListener).share();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void payByWechat(String partnerId, String payData) {
        // orderId and signInfo come in as partnerId and payData and are passed to PayManager in
        // that order; the result goes to onWechatResult.
        PayManager.getInstance().pay(activity, partnerId, payData, PayManager.PayType.WECHAT, resultCode -> onWechatResult(resultCode));
    }

    private void payByAlipay(String aliTradeNo, String notifyUrl) {
        PayManager.getInstance().pay(activity, aliTradeNo, notifyUrl, PayManager.PayType.ALI, resultCode -> onAlipayResult(resultCode));
    }

    /**
     * A loading dialog is shown when sharing starts and dismissed on result, error or cancel. On
     * error the throwable's message is also shown as a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.debug("ZSH 触发UM  onStart");
            DialogManager.getInstance().showLoading(activity);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.debug("ZSH 触发UM  onResult");
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Logger.debug("ZSH 触发UM  onError");
            activity.showToast(throwable.getMessage());
            DialogManager.getInstance().dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.debug("ZSH 触发UM  onCancel");
            DialogManager.getInstance().dismissDialog();        }
    }; //友盟第三方分享回调

    private void onAlipayResult(FrameConfig.ResultCode resultCode) {
        // Codes other than SUCCESS are dropped without notice to the page; success is reported as
        // the "service" action.
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            onPaySuccess("service");
        }
    }

    private void onWechatResult(FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            onPaySuccess("service");
        }
    }

    /**
     * For the "mall" action, and for a current URL that contains both serverHost and "pay", the
     * page is reloaded, told through a script call, a "pay_succ" event is posted app-wide, and the
     * screen is finished. For example, a serverHost page whose path holds "pay" closes. Any other
     * URL is only reloaded and sent pay_success().
     */
    private void onPaySuccess(String action) {
        Logger.info("JSInterface", "pay success way: " + action);
        if ("mall".equals(action)) {
            webView.reload();
            webView.loadUrl("javascript:mall_pay_success()");
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.setTaskId("pay_succ");
            BaseContext.instance.postEvent(apiResponse);
            activity.finish();
        } else {
            String url = webView.getUrl();
            if (url.contains(ControlApi.getInstance().serverHost) && url.contains("pay")) {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.setTaskId("pay_succ");
                BaseContext.instance.postEvent(apiResponse);
                activity.finish();
            } else {
                webView.reload();
                webView.loadUrl("javascript:pay_success()");
            }
        }
    }

    @JavascriptInterface
    public void toNativePage(String key, String data) {
        if ("LOGIN".equals(key)) {
            AccountManager.getInstance().clearSession(true);
            intent = new Intent(BaseContext.instance, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseContext.instance.startActivity(intent);
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
        } else if ("MALL_HOME".equals(key)) {
            intent = new Intent(activity, HomeActivity.class);
            if (data != null) {
                intent.putExtra("intent_string", data);
            }
            intent.putExtra("intent_start_mall", "intent_start_mall");
            activity.startActivity(intent);
        } else if ("DEVICE_ADD".equals(key)) {
            intent = new Intent(activity, SelectedSceneActivity.class);
            if (!StringUtils.isEmpty(data))
                intent.putExtra("device_type_str", data);
            // data is both the optional extra and the lookup string for the holder's device type.
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(data));
            activity.startActivity(intent);
        } else if ("DEVICE_ADD_LG".equals(key)) {
            try {
                // data is JSON here: "ids" is passed as light_device_ids and "PID" picks the
                // device type.
                Map<String, Object> json = JsonUtil.toMap(data);
                intent = new Intent(activity, SelectedSceneActivity.class);
                intent.putExtra("IS_BIND", true);
                intent.putExtra("light_device_ids", (String) json.get("ids"));
                CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType((String) json.get("PID")));
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("DEVICE_WIFI".equals(key)) {
            // Like toWifiPager, but found types always open the Wi-Fi setup screen, with no BLE or
            // V2 routing.
            DeviceType deviceType = DeviceType.getDeviceType(data);
            if (deviceType != null) {
                deviceType.setResultWifi(mIsSetWifi);
                if (deviceId != null) {
                    deviceType.setDeviceUUID(deviceId);
                }
                CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
                activity.startActivity(new Intent(activity, DeviceWifiSetActivity.class));
            } else {
                Logger.warn("JSInterface", "is not fond type");
            }
        } else if ("DEVICE_SET".equals(key)) {
            // Unlike toSettingPager, the settings screen is chosen from data. Lock-like types
            // (LOCK, I9P, F3, door lock) open lock settings after any open one is finished.
            if (DeviceType.LOCK == DeviceType.getDeviceType(data) || DeviceType.isI9PSeries(DeviceType.getDeviceType(data)) || DeviceType.isF3Series(DeviceType.getDeviceType(data)) || DeviceType.isDoorLock(DeviceType.getDeviceType(data))) {
                intent = new Intent(activity, LockSettingsActivity.class);
                ActivityStack.getInstance().finishActivity(LockSettingsActivity.class);
            } else if(DeviceType.isDeviceSettingPageDevice(DeviceType.getDeviceType(data))){
                intent = new Intent(activity, DeviceSettingsActivity.class);

            } else {
                intent = new Intent(activity, CameraSettingsActivity.class);
            }
            if (camera != null)
                intent.putExtra("intent_bean", camera);
            intent.putExtra("IS_BIND", true);
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(data));
            activity.startActivity(intent);
        } else if ("GATEWAY_LIST".equals(key)) {
            intent = new Intent(activity, GatewayListActivity.class);
            intent.putExtra("device_type", data);
            CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(data));
            activity.startActivity(intent);
        } else if ("GATEWAY_CONFIG".equals(key)) {
            try {
                Map<String, Object> json = JsonUtil.toMap(data);
                intent = new Intent(activity, SmartGatewayCfgActivity.class);
                // data is JSON with GID and PID. When mIsSetWifi is true the id comes from camera,
                // which must then be non-null. A PID of "LOCK" is stored in the holder as L6PH,
                // not looked up.
                intent.putExtra("device_id", (mIsSetWifi) ? camera.getCameraId() : (String) json.get("GID"));
                intent.putExtra("device_type", (String) json.get("PID"));
                if ("LOCK".equals(json.get("PID"))) {
                    CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.L6PH);
                } else
                    CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType((String) json.get("PID")));
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("CALL_PHONE".equals(key)) {
            // Same confirm-then-dial flow as telCall, with data as the phone number.
            DialogManager.getInstance().showMessage(activity, activity.getString(R.string.call_phone),activity.getString(R.string.setting_sign_out_cancel),activity.getString(R.string.Common_btn_Sure), false,
                    (position)->{
                        if (position == DialogManager.ButtonPosition.RIGHT) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri phoneUri = Uri.parse("tel:" + data);
                            intent.setData(phoneUri);
                            BaseContext.instance.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                            DialogManager.getInstance().dismissDialog();
                    });
        }
    }

    @JavascriptInterface
    public void goBack() {
        // Bridge calls arrive on a WebView thread, so the back press is posted to the UI thread.
        activity.runOnUiThread(() -> goBackActivity());
    }

    private void goBackActivity() {
        activity.onBackPressed();
    }

    @JavascriptInterface
    public int getType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }

    @JavascriptInterface
    public void cloudVideoTrial(String result){
        // Posts the same app-wide "pay_succ" event as onPaySuccess, but leaves the page and screen
        // alone.
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setTaskId("pay_succ");
        BaseContext.instance.postEvent(apiResponse);
    }

    @JavascriptInterface
    public void saveImage(String imgUrl,String jsMethod){
        // An empty URL does nothing, and the page is not called back.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.downloadAndSave(activity, imgUrl, result -> callJsOnUi(jsMethod,result));
        }
    }

    private void callJsOnUi(String jsMethod,int result){
        // The download callback may come off the UI thread, while WebView.loadUrl must run on it.
        activity.runOnUiThread(()->{
            callJs(jsMethod,result);
        });
    }

    private void  callJs(String jsMethod,int isSuccess){
        // Builds a call to a global page function. For example, jsMethod "onSaved" with result 1
        // gives "javascript:onSaved(1)". The name is inserted unescaped.
        String js = "javascript:" + jsMethod + "(" + isSuccess + ")";
        webView.loadUrl(js);
    }

    @JavascriptInterface
    public boolean blueToothIsEnabled(){
        return BluetoothUtils.isBluetoothEnabled(activity);
    }

    @JavascriptInterface
    public void getOrderId(String deviceId12TAG, String deviceTypeTAG, String deviceMac) {
        Logger.info("orderId：" + deviceId12TAG);
        switch (deviceMac) {
            case "wechat_app":
            case "mall_wechat_app":
                if (AppStateUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    payByWechat(deviceId12TAG, deviceTypeTAG);
                } else {
                    activity.showToast(activity.getString(R.string.install_wechat));
                }
                break;
            case "alipay_app":
            case "mall_alipay_app":
                if (AppStateUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                    payByAlipay(deviceId12TAG, deviceTypeTAG);
                } else {
                    activity.showToast(activity.getString(R.string.Please_install_Alipay_client));
                }
                break;
        }
    }

}
