/*
 * Shows a cloud service purchase page in a CustomWebView, with a progress bar tracking the page
 * load and a nav bar whose left button closes the screen. The page type defaults to "2" and is
 * replaced by the intent_type extra when present; loadCloudUrl applies it and loads the pay page
 * URL each time the activity resumes. A data callback whose task id is pay_succ closes the
 * activity.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.CustomWebView;

public class CameraCouldServiceActivity extends BaseActivity implements CustomWebView.WebViewListener {

    private CommonNavBar navBar;
    private ProgressBar progressBar;
    private CustomWebView webView;
    /**
     * Kept as a string and parsed with Integer.valueOf in loadCloudUrl, so a non-numeric
     * intent_type extra throws NumberFormatException there.
     */
    private String pageType = "2";

    private void onNavBarClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * 加载云服务页面
     */
    private void loadCloudUrl() {
        webView.setOnWebViewListener(this, this);
        String url = ControlApi.getInstance().buyPayPageUrl;
        webView.setPageType(Integer.valueOf(pageType));
        webView.loadUrl(url);
    }

    @Override
    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
    }

    @Override
    protected void initData() {
        CameraInfo cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        String type = getIntent().getStringExtra("intent_type");
        if (type != null) pageType = type; // else the default page type
        // A maximum of 100 fits the percentage-style progress values a WebView reports to
        // onPageProgressChanged.
        progressBar.setMax(100);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.cloud_title));
        navBar.setOnNavBarClick(pos -> onNavBarClick(pos));
        progressBar = (ProgressBar) viewHelper.getView(R.id.Browser_PB);
        webView = (CustomWebView) viewHelper.getView(R.id.custom_web);

    }

    @Override
    public void onPageProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_cloud_service;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the page from the start.
        loadCloudUrl();
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            navBar.setRightText("");
        }
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);

        // Putting the constant first avoids a NullPointerException when the response has no task
        // id.
        if ("pay_succ".equals(response.getTaskId())) {
            finish();
        }
    }

    @Override
    public void onPageLoadError(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            navBar.setRightText("");
        }
    }

    @Override
    public void onFileChooserShown() {

    }


    @Override
    public void onClick(View v) {

    }

}
