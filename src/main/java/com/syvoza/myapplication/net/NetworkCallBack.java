/*
 * Receives a request's outcome as one of four cases: parsed JSON, an expired-token message, an
 * error message, or no network.
 */
package com.syvoza.myapplication.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkCallBack {
    /***
     * 成功回调
     */
    void success(JSONObject object) throws JSONException;

    /***
     * token过期
     */
    void tokenInvalid(String mag);

    /***
     * 错误
     */
    void error(String mag);

    /***
     * 无法访问网络
     */
    void networkUnavailable();
}
