// Stand-in for the Alipay SDK: no payment is made; answers "user cancelled" (6001) unless a test sets the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus of the next payV2 ("9000" paid, "8000" pending, "4000" failed). */
    public static synchronized void setNextResult(String status) {
        nextStatus = status;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4001");
            result.put("memo", "order info error");
            result.put("result", "");
            return result;
        }
        String status = takeStatus();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "user cancelled" : "");
        result.put("result", "");
        return result;
    }
}
