/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). The Alipay billing service is
 * not rebuilt: every payment is answered unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string made by the app's server.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return always unpaid: resultStatus "6001" (cancelled), an empty result and a memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Alipay shows its payment screen; this always gives 6001.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Not paid: Alipay stand-in, no payment is made");
        return result;
    }
}
