/*
 * Shows offline troubleshooting text for the camera passed in the intent_bean extra, ending in a
 * tappable link. initData builds the text from an HTML string followed by a second string made
 * clickable over its whole length. Tapping it opens BrowserActivity on a page for the device,
 * choosing one of two base URLs by device type and appending the type's tag.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

public class CameraOfflineHelpActivity extends BaseActivity {

    /**
     * Read in initData and used later by the link's click handler.
     */
    private CameraInfo deviceInfo;
    private CommonNavBar navBar;
    private TextView helpText;

    private void onNavBarClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        String str = getString(R.string.camera_offline_help_2);
        SpannableString spanStr = new SpannableString(str);
        // The span covers the whole second string, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge out of the link.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // With no camera id there is no page to open, so the tap is ignored.
                if (TextUtils.isEmpty(deviceInfo.getCameraId()))
                    return;
                // Both branches pass the same device id and reset_wifi flag; only the base URL
                // differs, addDeviceSoundPageUrl when DeviceType.isI9MAX is true, otherwise
                // addDeviceSoundHtmlUrl.
                if (DeviceType.isI9MAX(deviceInfo.getDeviceType())) {
                    Intent intent = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                    intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
                    intent.putExtra("reset_wifi", true);
                    intent.putExtra("intent_string", ControlApi.getInstance().addDeviceSoundPageUrl + deviceInfo.getDeviceType().getDeviceTAG());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CameraOfflineHelpActivity.this, BrowserActivity.class);
                    intent.putExtra("intent_device_Id", deviceInfo.getCameraId());
                    intent.putExtra("reset_wifi", true);
                    intent.putExtra("intent_string", ControlApi.getInstance().addDeviceSoundHtmlUrl + deviceInfo.getDeviceType().getDeviceTAG());
                    startActivity(intent);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the primary colour instead of the default link colour.
                ds.setColor(getResources().getColor(R.color.default_colorPrimary));
                ds.setUnderlineText(true); //设置下划线
            }
        }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight colour of 0 is fully transparent, so tapping the link shows no highlight.
        helpText.setHighlightColor(0);
        helpText.setText(Html.fromHtml(getResources().getString(R.string.camera_offline_help_1)));
        // Appending keeps the HTML-formatted first part and places the clickable part after it.
        helpText.append(spanStr);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_offline_help));
        navBar.setOnNavBarClick(pos -> onNavBarClick(pos));

        helpText = (TextView) viewHelper.getView(R.id.help_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_help;
    }

    @Override
    public void onClick(View v) {

    }
}
