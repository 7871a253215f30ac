/*
 * Checks that a version number set on the backend replacement reaches the app through
 * NetTool.sendVersion. The callback keeps the "candroid" field of the reply's "data" object, and
 * waitFor runs the main looper until the reply has arrived before comparing.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;

import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class BuildTest extends AppTest {
    @Test
    public void versionComesThroughHttpUtil() throws Exception {
        server.setVersion("7");
        final String[] version = new String[1];
        NetTool.sendVersion(new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                version[0] = data.getJSONObject("data").getString("candroid");
            }
        });
        waitFor(() -> version[0] != null);
        assertEquals("7", version[0]);
    }
}
