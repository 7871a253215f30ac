package com.syvoza.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Each test gets its own backend replacement on a loopback port, with NetTool.http pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        NetTool.http = server.url();
        UserInfo.clear(); // SharedPreferencesUtil keeps the first test's preferences in a static field
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the HTTP replies have arrived and the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.nanoTime() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Logs the demo user in as LoginActivity does: the user JSON with its token is stored. */
    protected void login() throws Exception {
        final JSONObject[] user = new JSONObject[1];
        NetTool.sendUserLoginRequest(DEMO_PHONE, DEMO_PASSWORD, new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) {
                user[0] = data.optJSONObject("data");
            }
        });
        waitFor(() -> user[0] != null);
        UserInfo.saveUserInfo(user[0]);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }
}
