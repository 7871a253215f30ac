/*
 * Implements every NetworkCallBack method with an empty body, so a subclass overrides only the
 * outcomes it needs and the rest are ignored.
 */
package com.syvoza.myapplication.net;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleNetworkCallback implements NetworkCallBack {

    @Override
    public void success(JSONObject object) throws JSONException {

    }

    @Override
    public void tokenInvalid(String mag) {

    }

    @Override
    public void error(String mag) {

    }

    @Override
    public void networkUnavailable() {

    }
}
