/*
 * Exercises the order screens end to end against the test server: the tabbed order list with
 * paging and refresh, the detail screen for each status, paying, cancelling, booking a return
 * trip, phoning the rider and rating. Orders are created through the inherited place and cashOrder
 * helpers. Server calls such as take, deliver and finish then move them through their statuses,
 * and a newly started detail screen reads the new state. The helpers here wait for the first load
 * of a tab or detail, build pull gestures, pop started intents and press dialog buttons. All of
 * them advance Robolectric's main looper so that posted work and timers run.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Store;

/** Jobs 21, 22, 28-31 and 33: my orders by status, detail, pay result, cancel, return trip, call the rider, rate. */
public class OrdersTest extends AppTest {

    /**
     * Returns once the order id text is filled in, which shows that the detail request has
     * answered and the views are bound.
     */
    private OrderDetailActivity detail(String id) throws Exception {
        OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("key_id", id));
        waitFor(() -> !text(a, R.id.tv_order_id).isEmpty());
        return a;
    }

    private static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    /**
     * Pops the next started intent and returns only its class name, for checking where a click
     * navigated.
     */
    private static String opened(Activity a) throws Exception { return next(a).getComponent().getClassName(); }

    /**
     * Polls until some activity has been started, then removes that intent so the following call
     * sees the next one.
     */
    private static Intent next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The dialog shown most recently, cast to the support AlertDialog these screens use.
     */
    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /**
     * Idling the main looper after the click lets the button's listener, and any work it posts,
     * run before the test continues.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the paused main looper's clock by ms, firing the delayed posts and timers that fall
     * due within that span.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** The order list of the shown tab, after its automatic first load. */
    private static RecyclerView list(OrderActivity a) throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_order);
        // The page is the fragment at the pager's current index, so it follows any setCurrentItem
        // call made before this one.
        View page = ((OrderPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
        RecyclerView rv = page.findViewById(R.id.rv_order);
        // A short idle lets the page send its first load before the caller starts waiting for
        // rows.
        idle(100);
        return rv;
    }

    private static void rows(RecyclerView rv, int n) throws Exception {
        // Waits for exactly n rows, then idles briefly so the RecyclerView lays out and binds them
        // before row() looks them up.
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        idle(50);
    }

    /** Drags a finger dy pixels over the pull-to-refresh layout round the list. */
    private static void pull(RecyclerView rv, int dy) {
        // The list's parent is the refresh layout, and it is the view that receives the touch
        // events.
        View l = (View) rv.getParent();
        // A negative dy is a pull-up, so the list is first scrolled to its last row; a positive dy
        // pulls down from the top.
        rv.scrollToPosition(dy < 0 ? rv.getAdapter().getItemCount() - 1 : 0);
        idle(50);
        long t = SystemClock.uptimeMillis();
        // The events start at the layout's vertical middle so the finger begins inside it.
        float y = l.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // These are fractions of dy for each event: down at 0, moves at 10%, 50% and 100%, and up
        // at the full distance. For example, dy -300 moves to y-30, y-150 and y-300.
        float[] at = {0, 0.1f, 0.5f, 1, 1};
        for (int i = 0; i < actions.length; i++) {
            // Each event is 20 ms after the one before it, and all of them share t as the
            // gesture's down time.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, y + at[i] * dy, 0);
            l.dispatchTouchEvent(e);
            // Obtained events are recycled after dispatch, which returns them to the pool.
            e.recycle();
        }
    }

    private static View row(RecyclerView rv, int i) {
        // Scrolls first so that the holder at i exists; findViewHolderForAdapterPosition gives
        // null for rows that are not laid out.
        rv.scrollToPosition(i);
        idle(50);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String status(RecyclerView rv, int i) { return ((TextView) row(rv, i).findViewById(R.id.tv_status)).getText().toString(); }

    @Test
    public void listsOrdersByStatusAndOpensDetail() throws Exception {
        login();
        place(false, order());
        // place(true, ...) makes a cash order waiting to be taken, and cashOrder(1) makes one
        // already in delivery, as the statuses below show.
        String take = place(true, order()), deliver = cashOrder(1);
        OrderActivity all = start(OrderActivity.class, new Intent());
        RecyclerView rv = list(all);
        rows(rv, 3);
        // The all tab lists to-pay, to-take and delivering in that order; the three texts are
        // joined so one assertion covers the whole sequence.
        assertEquals("待支付待接单配送中", status(rv, 0) + status(rv, 1) + status(rv, 2));
        // key_position 2 opens the pager on the to-take tab, which holds only the cash order
        // placed above.
        OrderActivity tabs = start(OrderActivity.class, new Intent().putExtra("key_position", 2));
        RecyclerView toTake = list(tabs);
        rows(toTake, 1);
        row(toTake, 0).performClick();
        Intent open = next(tabs);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The clicked row must pass its own order's id to the detail screen as key_id.
        assertEquals(take, open.getStringExtra("key_id"));
        ((ViewPager) tabs.findViewById(R.id.vp_order)).setCurrentItem(3);
        // Tab 3 is the delivering page, and list() reads the page at the new current item.
        RecyclerView delivering = list(tabs);
        rows(delivering, 1);
        row(delivering, 0).performClick();
        assertEquals(deliver, next(tabs).getStringExtra("key_id"));
    }

    @Test
    public void pagesFiveAtATimeWithPullUpAndPullDown() throws Exception {
        login();
        // Six unpaid orders are placed: the first page holds five, which leaves one for the
        // pull-up.
        for (int i = 0; i < 6; i++) place(false, order());
        OrderActivity a = start(OrderActivity.class, new Intent().putExtra("key_position", 1));
        RecyclerView rv = list(a);
        rows(rv, 5);
        // Pulling up loads the next page and adds the sixth row.
        pull(rv, -300);
        rows(rv, 6);
        // A seventh order placed after the first load is picked up by the next pull-up, giving 7
        // rows.
        place(false, order());
        pull(rv, -300);
        rows(rv, 7);
        // With nothing left to load, another pull-up only shows the no-more toast.
        pull(rv, -300);
        toast("没有更多了");
        // Pulling down reloads from the first page, so the list falls back to five rows.
        pull(rv, 300);
        idle(100);
        rows(rv, 5);
    }

    /**
     * These controls show or hide by order status; layout() names the visible ones in this array's
     * order, so the expected strings follow that order.
     */
    private static final int[] CONTROLS = {R.id.tv_time, R.id.tv_to_pay, R.id.nav_right, R.id.ll_custom_service, R.id.tv_to_tip, R.id.ll_top_rider,
            R.id.ll_back, R.id.ll_bottom_rider, R.id.tv_comment, R.id.tv_order_again};

    /** The status text and the names of the status-dependent controls that are shown. */
    private static String layout(Activity a) {
        // Starts with the status text; for example, 待支付 with tv_time, tv_to_pay and nav_right
        // visible gives "待支付 tv_time tv_to_pay nav_right".
        StringBuilder b = new StringBuilder(text(a, R.id.tv_status));
        for (int id : CONTROLS) if (shown(a, id)) b.append(' ').append(a.getResources().getResourceEntryName(id));
        return b.toString();
    }

    private static int seconds(Activity a) {
        // Parses the mm:ss timer text into seconds; for example, "01:05" gives 65.
        String[] p = text(a, R.id.tv_time).split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    @Test
    public void detailShowsEachStatusOwnLayout() throws Exception {
        login();
        OrderDetailActivity toPay = detail(place(false, order()));
        // An unpaid order shows the timer, the pay button and the nav_right cancel entry.
        assertEquals("待支付 tv_time tv_to_pay nav_right", layout(toPay));
        // The total of 14.00 is 8.00 base plus 6.00 extra plus a 0.00 tip.
        String[] expect = {"等待支付", "去支付 14.00元", "8.00元", "+6.00元", "+0.00元", "14.00元", "5.9公里", "线上支付", "轻放", "电动车", "沈阳站 2号"};
        int[] ids = {R.id.tv_time_status, R.id.tv_to_pay, R.id.tv_base_price, R.id.tv_more_price, R.id.tv_tip, R.id.tv_total, R.id.tv_distance,
                R.id.tv_pay_way, R.id.tv_msg, R.id.tv_order_tools, R.id.tv_receive_address};
        for (int i = 0; i < ids.length; i++) assertEquals(expect[i], text(toPay, ids[i]));
        click(toPay, R.id.tv_to_pay);
        assertEquals(OrderPayActivity.class.getName(), opened(toPay));

        String id = place(true, order());
        OrderDetailActivity toTake = detail(id);
        assertEquals("待接单 tv_time nav_right ll_custom_service tv_to_tip", layout(toTake));
        assertEquals("到付", text(toTake, R.id.tv_pay_way));
        int t0 = seconds(toTake);
        // The elapsed time of an order placed just now must be under a minute.
        assertTrue("just placed: " + t0, t0 < 60);
        idle(5000);
        // Idling 5 s of looper time must move the timer on by exactly 5, so the timer counts up
        // from placement.
        assertEquals(t0 + 5, seconds(toTake));

        server.take(id);
        // Each server transition is read through a newly started detail screen.
        OrderDetailActivity delivering = detail(id);
        // The server's order record supplies the rider's name and phone, which the screen must
        // show with a ☎ suffix on the phone.
        Store.Order o = server.order(id);
        assertEquals("配送中 tv_time nav_right ll_top_rider", layout(delivering));
        assertEquals(o.realname, text(delivering, R.id.tv_top_rider_real_name));
        assertEquals(o.phone + " ☎", text(delivering, R.id.tv_top_rider_phone));

        server.deliver(id);
        // Once the order is delivered, the cancel entry is gone and ll_back, the return-trip
        // control, appears.
        assertEquals("待确认 tv_time ll_top_rider ll_back", layout(detail(id)));

        server.finish(id);
        OrderDetailActivity done = detail(id);
        // A finished order swaps the top rider bar for the bottom one, drops the timer, and offers
        // comment and order-again.
        assertEquals("已完成 ll_bottom_rider tv_comment tv_order_again", layout(done));
        assertEquals(o.realname, text(done, R.id.tv_bottom_rider_real_name));
    }

    @Test
    public void reloadAfterAFailedLoadShowsTheStatusAgain() throws Exception {
        login();
        String id = cashOrder(0), owner = server.order(id).customerid;
        // Setting customerid to "0" takes the order away from the demo user, so the first load
        // ends in the not-found toast.
        server.order(id).customerid = "0";
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("key_id", id)).setup();
        toast("订单不存在");
        server.order(id).customerid = owner;
        // After the owner is restored, a new intent makes the screen load again, and both the
        // status text and its icon must come back after the failed load.
        c.newIntent(new Intent());
        waitFor(() -> "待接单".equals(text(c.get(), R.id.tv_status)));
        assertTrue(shown(c.get(), R.id.tv_status) && shown(c.get(), R.id.tv_status_icon));
    }

    @Test
    public void payResultLeadsToTheOrderUnderTheList() throws Exception {
        // payState "1" lets the balance pay without a password, so the pay click alone completes
        // the payment.
        server.user(DEMO_PHONE).payState = "1";
        login();
        String id = place(false, order());
        OrderPayActivity pay = start(OrderPayActivity.class, new Intent().putExtra("key_id", id));
        waitFor(() -> text(pay, R.id.tv_pay).contains("元"));
        click(pay, R.id.tv_pay);
        // The result screen is started with the intent that the pay screen launched.
        PayResultActivity r = start(PayResultActivity.class, next(pay));
        assertEquals("14.00元", text(r, R.id.tv_money));
        // Going back from the result starts three screens: the order detail carrying key_id, then
        // the order list, then the main screen. They are read here one after another.
        r.onBackPressed();
        Intent top = next(r);
        assertEquals(id, top.getStringExtra("key_id"));
        assertEquals(OrderActivity.class.getName(), opened(r));
        assertEquals(MainActivity.class.getName(), opened(r));
        OrderDetailActivity d = start(OrderDetailActivity.class, top);
        waitFor(() -> "待接单".equals(text(d, R.id.tv_status)));
        // The 600 starting balance minus the 14.00 total leaves 586.
        assertEquals(586, server.balance(DEMO_PHONE), 0.001);
    }

    @Test
    public void cancelRefundsPaidOrderAndTakesItOffTheLists() throws Exception {
        login();
        String id = place(false, order()), other = place(true, order());
        boolean[] paid = new boolean[1];
        // Pays through NetTool directly with the password, skipping the pay screen; the callback
        // flags success in an array it can write to.
        NetTool.sendOrderPayAccountBalanceWithPass(id, DEMO_PASSWORD, new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject d) { paid[0] = true; }
        });
        waitFor(() -> paid[0]);
        assertEquals(586, server.balance(DEMO_PHONE), 0.001);
        OrderDetailActivity d = detail(id);
        click(d, R.id.nav_right);
        Intent i = next(d);
        // The cancel screen receives the server's orderid string, which is separate from the
        // record id used as key_id.
        assertEquals(server.order(id).orderid, i.getStringExtra("key_order_id"));
        OrderCancelActivity c = start(OrderCancelActivity.class, i);
        click(c, R.id.tv_cancel);
        // Cancelling before any reason is picked is refused with a prompt.
        toast("请您选择取消订单的原因");
        click(c, R.id.tv_reason_2, R.id.tv_reason_5_icon, R.id.tv_reason_5);
        ((EditText) c.findViewById(R.id.et_explain)).setText("改天再送");
        // The stored state is the chosen reason text, then a Chinese comma, then the typed
        // explanation.
        click(c, R.id.tv_cancel);
        toast("订单已取消");
        assertEquals(OrderActivity.class.getName(), opened(c));
        // Cancelling marks the order deleted with isdelete "1" and refunds the 14.00, which brings
        // the balance back to 600.
        assertEquals("1", server.order(id).isdelete);
        assertEquals("等待时间过长，改天再送", server.order(id).state);
        assertEquals(600, server.balance(DEMO_PHONE), 0.001);
        // A newly started list holds only the other order, because the deleted one drops out.
        RecyclerView rv = list(start(OrderActivity.class, new Intent()));
        rows(rv, 1);
        row(rv, 0).performClick();
        // The row's context is the list activity, and its next started intent must carry the other
        // order's id.
        assertEquals(other, next((Activity) rv.getContext()).getStringExtra("key_id"));
    }

    @Test
    public void cancelAllowedWhileDeliveringRefusedOncePickedUp() throws Exception {
        login();
        // cashOrder(1) gives a delivering order and cashOrder(2) gives one with status 2, after
        // pickup.
        String delivering = cashOrder(1), pickedUp = cashOrder(2);
        OrderCancelActivity ok = start(OrderCancelActivity.class, new Intent().putExtra("key_order_id", server.order(delivering).orderid));
        click(ok, R.id.tv_reason_3, R.id.tv_cancel);
        toast("订单已取消");
        assertEquals(OrderActivity.class.getName(), opened(ok));
        assertEquals("1", server.order(delivering).isdelete);
        // The detail of a picked-up order hides the cancel entry.
        assertFalse(shown(detail(pickedUp), R.id.nav_right));
        // Opening the cancel screen directly still reaches the server, which refuses: nothing is
        // started, and the order keeps status 2 and stays undeleted.
        OrderCancelActivity refused = start(OrderCancelActivity.class, new Intent().putExtra("key_order_id", server.order(pickedUp).orderid));
        click(refused, R.id.tv_reason_1, R.id.tv_cancel);
        toast("订单当前状态不可取消");
        assertNull(shadowOf(refused).peekNextStartedActivity());
        assertEquals("2 0", server.order(pickedUp).status + " " + server.order(pickedUp).isdelete);
        // Cash orders never charged the balance, so it is still 600.
        assertEquals(600, server.balance(DEMO_PHONE), 0.001);
    }

    @Test
    public void returnTripMakesNewOrderToPay() throws Exception {
        login();
        String id = cashOrder(2);
        OrderDetailActivity d = detail(id);
        click(d, R.id.ll_back);
        // Declining the dialog creates nothing, which is why the order created by the confirmed
        // second attempt has id exactly one above the original.
        press(DialogInterface.BUTTON_NEGATIVE);
        click(d, R.id.ll_back);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent i = next(d);
        assertEquals(OrderPayActivity.class.getName(), i.getComponent().getClassName());
        String back = i.getStringExtra("key_id");
        assertEquals(String.valueOf(Integer.parseInt(id) + 1), back);
        Store.Order o = server.order(back);
        // The return order starts unpaid (status 5) and runs from 沈阳站 to 中街.
        assertEquals("5 沈阳站 中街", o.status + " " + o.address + " " + o.reciveaddress);
        OrderPayActivity pay = start(OrderPayActivity.class, i);
        waitFor(() -> text(pay, R.id.tv_sum).contains("元"));
        // The pay screen shows its total as 14.00, the same as the other test orders.
        assertEquals("14.00元", text(pay, R.id.tv_sum));
    }

    @Test
    public void callsTheRiderOnceCallPermissionIsGranted() throws Exception {
        login();
        String id = cashOrder(1), phone = server.order(id).phone;
        OrderDetailActivity d = detail(id);
        click(d, R.id.tv_top_rider_phone);
        // The dialog's message is the rider's phone followed by the rider's real name.
        assertEquals(phone + " " + server.order(id).realname, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest req = shadowOf(d).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, req.requestedPermissions[0]);
        // A denial must give the refusal toast and start no call; the only started intent is the
        // permission request itself.
        d.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        toast("打电话权限被拒绝，拨打电话失败");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(d).getAction());
        assertNull(shadowOf(d).peekNextStartedActivity());
        // With the permission granted, the same steps start ACTION_CALL to tel: plus the rider's
        // phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(d, R.id.tv_top_rider_phone);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = next(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    @Test
    public void ratesFinishedOrderOnce() throws Exception {
        login();
        // cashOrder(3) gives a finished order, and its list row shows the comment prompt.
        String id = cashOrder(3);
        assertEquals(View.VISIBLE, commentPrompt());
        OrderDetailActivity d = detail(id);
        assertEquals("评价", text(d, R.id.tv_comment));
        click(d, R.id.tv_comment);
        Intent i = next(d);
        OrderCommentActivity c = start(OrderCommentActivity.class, i);
        // Commits are checked in turn: a platform rating is required first, and then a rider one.
        click(c, R.id.tv_commit);
        toast("请您对本平台进行评价");
        click(c, R.id.tv_comment_platform_5, R.id.tv_comment_platform_2_icon);
        ((EditText) c.findViewById(R.id.et_platform_explain)).setText("很快");
        click(c, R.id.tv_commit);
        toast("请您对骑手进行评价");
        ((EditText) c.findViewById(R.id.et_rider_explain)).setText("准时送达");
        // Anonymous is switched on before the last commit and is recorded as "1".
        click(c, R.id.tv_anonymous, R.id.tv_commit);
        toast("评价成功");
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Store.Order o = server.order(id);
        assertEquals("1", o.evaluation);
        // Reads the seven submitted fields from the server's stored comment map in a fixed order,
        // so one joined string checks them all; riderComment is empty while riderExplain is
        // filled.
        String[] sent = {"platformComment", "platformExplain", "platformevaluate", "riderComment", "riderExplain", "anonymous", "orderid"};
        for (int k = 0; k < sent.length; k++) sent[k] = o.comment.get(sent[k]);
        assertEquals("运费不合理，非常满意|很快|很快||准时送达|1|" + id, String.join("|", sent));
        // Handing RESULT_OK back to the detail screen must make it reload, after which the button
        // reads 已评价 and no longer accepts clicks.
        shadowOf(d).receiveResult(i, Activity.RESULT_OK, null);
        waitFor(() -> "已评价".equals(text(d, R.id.tv_comment)));
        assertFalse(d.findViewById(R.id.tv_comment).isClickable());
        // The list's prompt is hidden with INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, commentPrompt());
    }

    /** The "to comment" prompt on the only row of the whole list. */
    private int commentPrompt() throws Exception {
        // A newly started list shows the server's current evaluation state, and it must hold
        // exactly one row.
        RecyclerView rv = list(start(OrderActivity.class, new Intent()));
        rows(rv, 1);
        return row(rv, 0).findViewById(R.id.tv_comment).getVisibility();
    }
}
