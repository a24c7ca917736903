// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid (user cancel) unless a test's own call sets it to pay.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean pays;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", pays ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** For tests only: whether later payments succeed. */
    public static void setPaysForTest(boolean pay) {
        pays = pay;
    }
}
