/*
 * Shows the payment screen for an order. During initParams it reads the order number from the
 * launching intent's "order" extra and logs it. initView makes the nav bar's left-first button
 * close the activity and registers this activity as the pay button's click listener.
 */
package com.welnetra.common.ui.activity.stripe;

import android.view.View;
import android.widget.Button;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;

public class PaymentActivity extends BaseActivity{
    private String TAG= PaymentActivity.class.getName();
    String orderNo;

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        CommonNavBar myNavBar = (CommonNavBar) viewHelper.getView(R.id.Stripe_NavBar);
        myNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_family));
        // Only LEFT_FIRST is handled; taps on other nav bar positions are ignored.
        myNavBar.setOnNavBarClick(this::onNavBarClick);

        Button btnPay=findViewById(R.id.pay);
        btnPay.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stripe_pay;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // This is null when the launching intent has no "order" extra, and the log line then
        // prints "null".
        orderNo = getIntent().getStringExtra("order");
        Logger.log(TAG, "订单号：" + orderNo);
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }



}
