package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvoza.myapplication.model.Order;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Each test gets its own backend replacement on a loopback port, with NetTool.http pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";
    /** About 5.9 km apart: 8 base + 6 distance = 14 yuan before extras. */
    private static final String ORDER = "{\"items\":\"1\",\"tools\":\"0\",\"goodweight\":\"5\",\"bountymoney\":\"0\",\"message\":\"轻放\",\"address\":\"中街\","
            + "\"senddetail\":\"1号\",\"sendrealname\":\"张三\",\"sendmoblie\":\"13800000000\",\"addlat\":\"41.80\",\"addlng\":\"123.46\",\"reciveaddress\":\"沈阳站\","
            + "\"recivedetail\":\"2号\",\"reciverealname\":\"李四\",\"recivemoblie\":\"13900000000\",\"recivelat\":\"41.79\",\"recivelng\":\"123.39\"}";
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

    protected static Order order() {
        return new Gson().fromJson(ORDER, Order.class);
    }

    /** Places the order through the app's own calls: online (status 5) or cash on delivery (status 0). */
    protected String place(boolean cash, Order o) throws Exception {
        String[] id = new String[1];
        SimpleNetworkCallback cb = new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject d) throws org.json.JSONException {
                id[0] = d.getJSONObject("data").getString("id");
            }
        };
        if (cash) NetTool.sendRequestCashOnDelivery(o, cb);
        else NetTool.sendRequestGoToOrder(o, cb);
        waitFor(() -> id[0] != null);
        return id[0];
    }

    /** A cash order moved on by the server's rider hooks to status 1, 2 or 3. */
    protected String cashOrder(int status) throws Exception {
        String id = place(true, order());
        if (status >= 1) server.take(id);
        if (status >= 2) server.deliver(id);
        if (status >= 3) server.finish(id);
        return id;
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    protected static void toast(String text) throws Exception {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Waits for the next screen started (permission requests passed over) and checks its type. */
    protected static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] i = new Intent[1];
        waitFor(() -> {
            while ((i[0] = shadowOf(from).getNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i[0].getAction())) ;
            return i[0] != null;
        });
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return start(type, started(from, type));
    }

    /** Taps the positive button of the dialog on top. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's view at the adapter position, laid out first if the list has not been. */
    protected static View holder(RecyclerView rv, int i) {
        if (rv.findViewHolderForAdapterPosition(i) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 4000 | View.MeasureSpec.EXACTLY);
            rv.layout(0, 0, 1080, 4000);
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }
}
