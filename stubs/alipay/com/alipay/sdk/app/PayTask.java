// A stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any Maven registry).
// There is no Alipay app or service here: every payment answers unpaid (resultStatus 6001,
// cancelled by the user). Only a test's own call to setNextResult may make one answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 未支付（用户取消）的结果码 */
    public static final String UNPAID_STATUS = "6001";

    private static volatile Map<String, String> nextResult;
    /** The order strings passed to payV2/pay, newest last. */
    public static final java.util.List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result the next payV2/pay call answers with (once). */
    public static void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        orders.add(orderInfo == null ? "" : orderInfo);
        Map<String, String> preset = nextResult;
        nextResult = null;
        if (preset != null) return new HashMap<>(preset);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> r = payV2(orderInfo, showPayLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
    }
}
