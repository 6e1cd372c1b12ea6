/*
 * Shows a full-width bottom dialog with payment details and a pay button, which notifies a
 * PayListener and then dismisses. Views are looked up in initViews, which runs from onCreate.
 * setCardInfo and setPayInfo therefore work only after show() has created the dialog, because
 * before that their TextView fields are null.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;

public class OrderInfoDialog extends Dialog implements View.OnClickListener {

    private CommonNavBar navBar;
    private TextView last4Text;
    private TextView brandText;
    private TextView priceText;
    private TextView serviceText;
    PayListener listener;
    private Context context;

    public OrderInfoDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    private void initViews() {
        navBar = (CommonNavBar) findViewById(R.id.order_info_NavBar);
        navBar.setWhiteIcon(0, 0, context.getString(R.string.order_pay_details));
        priceText = (TextView) findViewById(R.id.order_info_price);
        serviceText = (TextView) findViewById(R.id.order_info_service);
        last4Text = (TextView) findViewById(R.id.order_info_last4);
        brandText = (TextView) findViewById(R.id.order_info_brank);
        findViewById(R.id.order_info_pay).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Builds text such as (....4242) when last4 is 4242, and shows whatever MapUtils.getString
     * returns for brand unchanged.
     */
    public void setCardInfo(Map<String, Object> map) {
        brandText.setText(MapUtils.getString(map, "brand"));
        last4Text.setText("(" + "...." + MapUtils.getString(map, "last4") + ")");
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void setPayInfo(String money, ApiResponse response) {
        // An empty or null money keeps the previous price text; otherwise a dollar sign is added
        // in front, so 9.99 becomes $9.99.
        if (!TextUtils.isEmpty(money)) {
            priceText.setText("$" + money);
        }
        // A null response leaves the service text untouched; otherwise the body entry of its
        // result map is shown.
        if (response != null) {
            serviceText.setText(MapUtils.getString(response.getResultMap(), "body"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.order_info_pay) {
            if (listener != null) {
                listener.onPayClicked();
            }
            // The dialog is dismissed whether or not a listener is set, and only after the
            // listener has run.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_orderinfo);
        initViews();
    }

    public interface PayListener {
        void onPayClicked();
    }
}
