/*
 * Shows the activity_mall layout and nothing else: data setup, view setup and click handling are
 * all empty.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;

public class MallActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }
}
