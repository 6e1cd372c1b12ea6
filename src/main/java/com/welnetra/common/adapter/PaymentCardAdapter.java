/*
 * Shows payment cards in a list and reports a tap on a row's background to a listener. Each row
 * map supplies brand, last4 and funding text through MapUtils.getString. A tap on the bg view
 * calls onEventSelected on an AlertMsgAdapter.AlertMsgListener with that row's map.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.adapter.list.CommonListAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.Map;

public class PaymentCardAdapter extends CommonListAdapter<Map<String, Object>> {

    private AlertMsgAdapter.AlertMsgListener listener;

    public PaymentCardAdapter(Activity activity) {
        super(activity, R.layout.adapter_paymentcards);
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> data) {
        finder.setText(R.id.customer, MapUtils.getString(data, "brand"));
        finder.setText(R.id.brand_info, MapUtils.getString(data, "brand"));
        finder.setText(R.id.last4, MapUtils.getString(data, "last4"));
        finder.setText(R.id.funding, MapUtils.getString(data, "funding"));
        // The handler keeps this row's map, so the listener gets the data that was bound here.
        finder.setOnClickListener(R.id.bg, (v) -> onCardClick(data, v));
    }

    private void onCardClick(Map<String, Object> data, View v) {
        // The field is read at tap time, and a tap before setListener is called does nothing.
        if (listener != null) {
            listener.onEventSelected(data);
        }
    }

    public void setListener(AlertMsgAdapter.AlertMsgListener listener) {

        this.listener = listener;
    }

}
