package com.syvoza.myapplication.net.callback;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCallback {
    /**
     * response is the whole envelope. A JSONException thrown here is handled as an error.
     */
    void onSuccess(JSONObject response) throws JSONException;
}
