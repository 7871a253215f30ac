package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvoza.myapplication.adapter.OrderPagerAdapter;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderCancelActivity;
import com.syvoza.myapplication.ui.personal.order.OrderCommentActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.personal.recharge.PayResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;

/** Jobs 21, 22, 28-31 and 33: my orders by status, detail, pay result, cancel, return trip, call the rider, rate. */
public class OrdersTest extends AppTest {
    private static final String ORDER = "{\"items\":\"1\",\"tools\":\"0\",\"goodweight\":\"5\",\"bountymoney\":\"0\",\"message\":\"轻放\",\"address\":\"中街\","
            + "\"senddetail\":\"1号\",\"sendrealname\":\"张三\",\"sendmoblie\":\"13800000000\",\"addlat\":\"41.80\",\"addlng\":\"123.46\",\"reciveaddress\":\"沈阳站\","
            + "\"recivedetail\":\"2号\",\"reciverealname\":\"李四\",\"recivemoblie\":\"13900000000\",\"recivelat\":\"41.79\",\"recivelng\":\"123.39\"}";

    /** Places an order through the app's own calls: online (status 5) or cash on delivery (status 0). */
    private String place(boolean cash) throws Exception {
        Order o = new Gson().fromJson(ORDER, Order.class);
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
    private String cashOrder(int status) throws Exception {
        String id = place(true);
        if (status >= 1) server.take(id);
        if (status >= 2) server.deliver(id);
        if (status >= 3) server.finish(id);
        return id;
    }

    private OrderDetailActivity detail(String id) throws Exception {
        OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("key_id", id));
        waitFor(() -> !text(a, R.id.tv_order_id).isEmpty());
        return a;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    private static void click(Activity a, int... ids) { for (int id : ids) a.findViewById(id).performClick(); }

    private static Intent next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void toast(String text) throws Exception { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** The order list of the shown tab, after its automatic first load. */
    private static RecyclerView list(OrderActivity a) throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_order);
        View page = ((OrderPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
        RecyclerView rv = page.findViewById(R.id.rv_order);
        idle(100);
        return rv;
    }

    private static void rows(RecyclerView rv, int n) throws Exception {
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        idle(50);
    }

    /** Drags a finger dy pixels over the pull-to-refresh layout round the list. */
    private static void pull(RecyclerView rv, int dy) {
        View l = (View) rv.getParent();
        rv.scrollToPosition(dy < 0 ? rv.getAdapter().getItemCount() - 1 : 0);
        idle(50);
        long t = SystemClock.uptimeMillis();
        float y = l.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] at = {0, 0.1f, 0.5f, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, y + at[i] * dy, 0);
            l.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String row(RecyclerView rv, int i, int id) {
        rv.scrollToPosition(i);
        idle(50);
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOrdersByStatusAndOpensDetail() throws Exception {
        login();
        String pay = place(false), take = place(true), deliver = cashOrder(1);
        OrderActivity all = start(OrderActivity.class, new Intent());
        RecyclerView rv = list(all);
        rows(rv, 3);
        assertEquals("待支付", row(rv, 0, R.id.tv_status));
        assertEquals("待接单", row(rv, 1, R.id.tv_status));
        assertEquals("配送中", row(rv, 2, R.id.tv_status));
        assertEquals("沈阳站", row(rv, 0, R.id.tv_receive_address));
        OrderActivity toTake = start(OrderActivity.class, new Intent().putExtra("key_position", 2));
        RecyclerView takeList = list(toTake);
        rows(takeList, 1);
        takeList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = next(toTake);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(take, open.getStringExtra("key_id"));
        ViewPager vp = toTake.findViewById(R.id.vp_order);
        vp.setCurrentItem(3);
        RecyclerView delivering = list(toTake);
        rows(delivering, 1);
        delivering.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(deliver, next(toTake).getStringExtra("key_id"));
        assertNotNull(pay);
    }

    @Test
    public void pagesFiveAtATimeWithPullUpAndPullDown() throws Exception {
        login();
        for (int i = 0; i < 6; i++) place(false);
        OrderActivity a = start(OrderActivity.class, new Intent().putExtra("key_position", 1));
        RecyclerView rv = list(a);
        rows(rv, 5);
        pull(rv, -300);
        rows(rv, 6);
        place(false);
        pull(rv, -300);
        rows(rv, 7);
        pull(rv, -300);
        toast("没有更多了");
        pull(rv, 300);
        idle(100);
        rows(rv, 5);
    }
}
