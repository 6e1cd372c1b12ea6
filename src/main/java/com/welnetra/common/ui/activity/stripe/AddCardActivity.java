/*
 * Screen for adding a payment card to an order. initParams reads the order number from the
 * launching intent's "order" extra. initView wires the nav bar's back handling and the done
 * button. initData then builds a TextInputHelper from that order number, with this activity as its
 * callback, and calls validate(). orderNo has to be set before initData runs, or the helper is
 * built with null.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.deviceinfo.TextInputHelper;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

public class AddCardActivity extends BaseActivity implements TextInputHelper.ListenerCallback {

    private CommonNavBar navBar;
    private String TAG = AddCardActivity.class.getName();
    /**
     * Stays null when the intent has no "order" extra, because getStringExtra returns null for a
     * missing key.
     */
    String orderNo;
    private TextInputHelper cardRequest;

    private void dismissLoading(boolean success) {
        showLoading();
    }

    /**
     * Only the LEFT_FIRST position closes the screen; clicks on any other nav bar position do
     * nothing.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
        cardRequest=new TextInputHelper(this,orderNo, this);
        cardRequest.validate();

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.AddCards_NavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.payment_add_cards));
        navBar.setOnNavBarClick(this::onNavBarClick);

        TextView tvDone = findViewById(R.id.add_card_done);
        // The activity itself is the listener, so taps on the done button arrive in onClick below.
        tvDone.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_card;
    }
    @Override
    protected void initParams() {
        super.initParams();
        orderNo = getIntent().getStringExtra("order");
        String money = getIntent().getStringExtra("money");
        Logger.log(TAG, "订单号：" + orderNo);

    }

    @Override
    public void onClick(View v) {
        // Only the done button's id is handled here; clicks from any other view fall through and
        // are ignored.
        if (R.id.add_card_done == v.getId()) {
            dismissLoading(false);
        }
    }

}
