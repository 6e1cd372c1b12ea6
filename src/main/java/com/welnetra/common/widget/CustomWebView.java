/*
 * Hosts app web pages in a WebView with JavaScript and DOM storage on, exposing a JsBridge object
 * that the public setters feed with device, camera, alarm and page data. Page-load events flow
 * from the WebViewClient and WebChromeClient into one optional WebViewListener. The error flag set
 * during a load decides whether the listener hears an error or a finish. File choosing is split:
 * the chrome client stores the page's callback and notifies the listener, and the host later hands
 * the picker's activity result to uploadImgFromSysPhotos.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.listener.JsBridge;
import com.welnetra.common.ui.activity.BaseActivity;

public class CustomWebView extends WebView {

    private static final String TAG = "CustomWebView";
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> valueCallback;
    private JsBridge jsInterface;
    private WebViewListener listener;
    /**
     * Reset when each page load starts, set by any load error, and read when the page finishes to
     * pick the listener callback.
     */
    private boolean hasError = false;
    private boolean isShowPurchased;

    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init(Context context) {
        jsInterface = new JsBridge(CustomWebView.this);
        WebSettings webSettings = getSettings();
        String settings = webSettings.getUserAgentString();
        // Appends a fixed suffix to the platform user agent so that served pages can tell this
        // view apart from a plain browser.
        webSettings.setUserAgentString(settings + "zdk");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Pages are always fetched from the network, never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach the bridge under the global name JSInterface, so renaming it breaks
        // every page that calls it.
        addJavascriptInterface(jsInterface,"JSInterface");
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        setHorizontalScrollBarEnabled(false);//水平不显示小方块
        setVerticalScrollBarEnabled(false); //垂直不显示小方块
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the shared flag is set, then clears it, so after one flag set only
        // the first view to resume reloads.
        if(BaseContext.instance.initialized){
            reload();
            BaseContext.instance.initialized = false;
        }
    }
    public void setAlarmCount(String count){
        jsInterface.setAlarmCount(count);
    }

    public void setCamera(CameraInfo cameraInfo){
        jsInterface.setCamera(cameraInfo);
    }
    public void setDeviceId(String deviceId){
        jsInterface.setDeviceId(deviceId);
    }
    public void setDeviceType(String deviceIconUrl){
        jsInterface.setDeviceType(deviceIconUrl);
    }
    public void setInfoMsg(boolean isShowPurchased){
        this.isShowPurchased = isShowPurchased;
        jsInterface.setInfoMsg(isShowPurchased);
    }
    public void setIsSetWiFi(boolean isSetWiFi){
        jsInterface.setIsSetWiFi(isSetWiFi);
    }

    /**
     * The activity goes to the bridge; the listener may stay null, since each callback below
     * checks for null first.
     */
    public void setOnWebViewListener(BaseActivity activity,WebViewListener listener){
        this.jsInterface.setActivity(activity);
        this.listener = listener;
    }

    /**
     * 设置页面类型
     */
    public void setPageType(int reqType){
        jsInterface.setReqType(reqType);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (hasError) {
                if(listener!=null)
                    listener.onPageLoadError(view,url);
            } else {
                if(listener!=null)
                    listener.onPageLoadFinished(view,url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG,"rul: "+url);
            super.onPageStarted(view, url, favicon);
            hasError = false;
            if(listener!=null)
                listener.onPageLoadStarted(view,url,favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG,"rul: "+url);
            // A link with the same scheme, host and port as the current page stays in this view;
            // any other link is handed to the system.
            if (isSameOrigin(view.getUrl(), url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A new-task flag is needed because the view's context might not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no handler for: " + url);
            }
            // Returning true on every path means the WebView never navigates by itself; if no app
            // can open the link, it is logged and the page stays.
            return true;
        }
    };

    private static boolean isSameOrigin(String current, String target) {
        // With either URL missing the link is treated as foreign and goes to the external handler.
        if (current == null || target == null) return false;
        Uri a = Uri.parse(current);
        Uri b = Uri.parse(target);
        return TextUtils.equals(a.getScheme(), b.getScheme())
                && TextUtils.equals(a.getHost(), b.getHost())
                && a.getPort() == b.getPort();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(listener!=null)
                listener.onPageProgressChanged(view,newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if(listener!=null)
                listener.onTitleReceived(view,title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the app now owns this callback; the page's chooser
            // stays pending until uploadImgFromSysPhotos answers it.
            valueCallback = filePathCallback;  //保存回调
            if(listener!=null)
                listener.onFileChooserShown();
            return true;

        }
    };

    public interface WebViewListener{
        void onTitleReceived(WebView view, String title);
        void onPageLoadFinished(WebView view, String url);
        void onPageLoadStarted(WebView view, String url, Bitmap favicon);
        void onPageLoadError(WebView view, String url);
        void onPageProgressChanged(WebView view, int newProgress);
        void onFileChooserShown();
    }

    /**
     * Must be called with the result of the picker started from onFileChooserShown.
     */
    public void uploadImgFromSysPhotos(int resultCode,Intent data) {
        if (uploadMessage != null) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (valueCallback != null) {
            Uri[] uris = new Uri[1];
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();  //这是选择的图片的地址
            uris[0] = result;
            if(result!=null)
                valueCallback.onReceiveValue(uris);      //把图片的地址传回给网页
            else
                valueCallback.onReceiveValue(new Uri[0]);
            // Cleared after one answer, because a file chooser callback may take only a single
            // result.
            valueCallback = null;
        }
    }

    public void setDeviceType(DeviceType deviceType) {
        jsInterface.setDeviceType(deviceType);
    }
}
