// Stand-in for the Alipay SDK's PayTask: Alipay cannot be reached here, so every payment answers unpaid (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Never pays: answers resultStatus "6001" with a memo saying why. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消：此处无法使用支付宝 (Alipay is not available here)");
        result.put("result", "");
        return result;
    }
}
