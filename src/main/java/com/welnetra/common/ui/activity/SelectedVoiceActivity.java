/*
 * Screen that only gives BaseActivity its layout resource, and leaves view setup, data loading and
 * click handling empty.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

/**
 * 语音播报
 */

public class SelectedVoiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_selected;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

}
