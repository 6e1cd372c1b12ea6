/*
 * Lists payment cards for an order and lets the user pay with one of them. initParams reads the
 * "order" and "money" extras, and initView finds the nav bar, the empty layout and the list.
 * initData builds the adapter with this activity as its selection listener and triggers the first
 * load. Every load replaces cardRequest with a new TextInputHelper and calls validate(). Refresh,
 * load-more, the empty layout's retry and every onResume all load again. Picking a card opens an
 * OrderInfoDialog, whose pay button submits the order number and card map through the current
 * cardRequest.
 */
package com.welnetra.common.ui.activity.stripe;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AlertMsgAdapter;
import com.welnetra.common.adapter.PaymentCardAdapter;
import com.welnetra.common.deviceinfo.TextInputHelper;
import com.welnetra.common.dialog.OrderInfoDialog;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.NativeListView;

import java.util.ArrayList;
import java.util.Map;

public class PaymentCardsActivity extends BaseActivity implements AlertMsgAdapter.AlertMsgListener,TextInputHelper.ListenerCallback {

public static final String TAG = PaymentCardsActivity.class.getName();
private CommonNavBar navBar;
private PaymentCardAdapter adapter;
private EmptyLayout emptyLayout;
private NativeListView listView;
private TextInputHelper cardRequest;
private ApiResponse cardHelper;
/**
 * Both values come from the launch intent. A missing or empty orderNo blocks card selection and is
 * not forwarded to AddCardActivity.
 */
String orderNo;
String money;

public PaymentCardsActivity() {
    new ArrayList<>();
}

@Override
public void onDataChanged() { }

private void onNavBarClick(CommonNavBar.NavBarPosition position) {
    if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
        finish();
    }
}

/**
 * Retry hook for the empty layout; it always asks for a fresh load rather than another page.
 */
private void reloadCards() {
    loadCards(false);
}

/**
 * Needs cardRequest to exist already, which holds once initData has called loadCards. Loading is
 * shown before the submit starts.
 */
private void submitPayment(Map<String, Object> cardInfo) {

    showLoading();
    cardRequest.submit(orderNo,cardInfo);
}

/**
 * Each call discards the previous helper and builds a new one bound to the current orderNo, so
 * submitPayment always goes through the most recent one.
 */
public void loadCards(final boolean is_more) {
    cardRequest=new TextInputHelper(this,orderNo,this);
    cardRequest.validate();
}

@Override
public void onEventSelected(Map<String, Object> cardInfo) {
    // With no order number there is nothing to pay for, so the selection is dropped and no dialog
    // opens.
    if (TextUtils.isEmpty(orderNo)) return;
    OrderInfoDialog dialog = new OrderInfoDialog(this);
    dialog.setListener(new OrderInfoDialog.PayListener() {
        @Override
        public void onPayClicked() {
            // cardInfo is captured from the selection, so paying uses the same card that opened
            // this dialog.
            submitPayment(cardInfo);
        }
    });


    dialog.show();
    dialog.setPayInfo(money, cardHelper);

    dialog.setCardInfo(cardInfo);

}

@Override
protected void initData() {

    adapter = new PaymentCardAdapter(this);
    adapter.setListener(this);
    showLoading();
    loadCards(false);

    // Load-more calls loadCards(true) and pull-to-refresh calls loadCards(false).
    listView.loadData(adapter, new NativeListView.LoadListener() {
        @Override
        public void onLoadMore() {
            loadCards(true);
        }

        @Override
        public void onRefresh() {
            loadCards(false);
        }
    });

}

@Override
protected void initView() {
    navBar = (CommonNavBar) viewHelper.getView(R.id.PaymentCards_NavBar);
    navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.payment_cards));
    navBar.setOnNavBarClick(this::onNavBarClick);

    emptyLayout = ((EmptyLayout) viewHelper.getView(R.id.emptyLayout));
    emptyLayout.setOnClickLinsener(this::reloadCards);
    listView = ((NativeListView) viewHelper.getView(R.id.listView));

}

@Override
protected int getLayoutId() {
    return R.layout.activity_payment_cards;
}

@Override
protected void initParams() {
    super.initParams();
    orderNo = getIntent().getStringExtra("order");
    money = getIntent().getStringExtra("money");
    Logger.log(TAG, "订单号：" + orderNo);

}

@Override
public void onClick(View v) {
    if (v.getId() == R.id.add_cards) {
        Intent intent = new Intent(this, AddCardActivity.class);
        // Both extras are sent only when an order exists; otherwise AddCardActivity reads null for
        // both.
        if (!TextUtils.isEmpty(orderNo)) {
            intent.putExtra("order", orderNo);
            intent.putExtra("money", money);
        }
        startActivity(intent);
    }
}

@Override
protected void onResume() {
    super.onResume();
    // Reloads each time the screen comes back into view, for example after returning from
    // AddCardActivity, so the list reflects the current cards.
    loadCards(false);
}


}
