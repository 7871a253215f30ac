package com.syvoza.myapplication.model;

import java.util.Map;

/**
 * The result map of an Alipay PayTask: resultStatus "9000" is paid, "6001" is cancelled.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }
    }

    /**
     * Never null, so it can be switched on.
     */
    public String getResultStatus() {
        return resultStatus == null ? "" : resultStatus;
    }
}
