/*
 * Covers paying for orders and tipping riders through the pay, coupon, tip and result screens,
 * checking both what the screens show and what the test server records. Each test first adjusts
 * the demo user on the server (password-free flag, pay password, balance). It then logs in, places
 * an order, drives the screen, and compares the balance, order status and bounty afterwards.
 * Balance payments either go straight through or pass the password dialog, which enterPayPassword
 * fills in. Alipay and WeChat payments end cancelled or refused, and WeChat's reply is injected by
 * starting WXPayEntryActivity with a built intent.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.pay.TipPayActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.personal.recharge.PayResultActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingCheckActivity;
import com.syvoza.myapplication.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 23-27 and 32: pay an order (balance, Alipay, WeChat), coupons, fee breakdown, tip the rider. */
public class PayTest extends AppTest {

    private String place(boolean cash, String items, String tools, String tip) throws Exception {
        // Sets the item, tool and tip fields as strings on a fresh order, then places it either
        // online or as cash.
        Order o = order();
        o.setItems(items);
        o.setTools(tools);
        o.setBountymoney(tip);
        return place(cash, o);
    }

    /**
     * Places an online order with 1 item, no tools and no tip, which totals 14.00.
     */
    private String place() throws Exception { return place(false, "1", "0", "0"); }

    private OrderPayActivity payScreen(String id) throws Exception {
        OrderPayActivity a = start(OrderPayActivity.class, new Intent().putExtra("key_id", id));
        // Waits until the pay button shows a yuan amount, which signals that the order has loaded.
        waitFor(() -> text(a, R.id.tv_pay).contains("元"));
        return a;
    }

    private static void enterPayPassword(String pass) {
        // Types into the pass field of the latest dialog and presses its confirm button, so the
        // dialog must already be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.pass)).setText(pass);
        d.findViewById(R.id.dialog_sure).performClick();
    }

    private Intent next(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void grantPayPermissions() {
        // Grants the phone-state and storage permissions before the Alipay and WeChat paths run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private double balance() { return server.balance(DEMO_PHONE); }

    @Test
    public void balancePasswordFreePaysAndShowsResult() throws Exception {
        server.user(DEMO_PHONE).payState = "1";
        login();
        String id = place();
        OrderPayActivity pay = payScreen(id);
        assertEquals("14.00元", text(pay, R.id.tv_sum));
        click(pay, R.id.tv_pay);
        Intent result = next(pay);
        // Pay state 100 marks success in the result intent; 102, used below, marks a cancelled
        // payment.
        assertEquals(100, result.getIntExtra("key_pay_state", 0));
        // 600 minus the 14.00 total leaves 586, and the status moves from unpaid "5" to paid "0".
        assertEquals(586, balance(), 0.001);
        assertEquals("0", server.order(id).status);
        PayResultActivity r = start(PayResultActivity.class, result);
        assertEquals("支付成功", text(r, R.id.tv_result));
        assertTrue(text(r, R.id.tv_result_detail).contains(server.order(id).orderid));
        click(r, R.id.tv_look_detail);
        // The look-detail button opens the order by its record id.
        assertEquals(id, shadowOf(r).getNextStartedActivity().getStringExtra("key_id"));
    }

    @Test
    public void payBeforeTheOrderHasLoadedChargesNothing() throws Exception {
        server.user(DEMO_PHONE).payState = "1";
        login();
        String id = place();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the screen's first load fails, so the order never loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        OrderPayActivity pay = start(OrderPayActivity.class, new Intent().putExtra("key_id", id));
        // The network is restored only after start, so the later click has a working connection
        // but no order data.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(pay, R.id.tv_pay);
        // The real sleep gives any background request time to answer before the looper is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, balance(), 0.001);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void balanceWithPasswordRefusesWrongPasswordAndShortBalance() throws Exception {
        login();
        String id = place();
        OrderPayActivity pay = payScreen(id);
        click(pay, R.id.tv_pay);
        // A wrong password is refused before anything is charged.
        enterPayPassword("654321");
        toast("支付密码错误");
        // A balance of 10.00 is below the 14.00 total, so even the right password fails with the
        // short-balance toast, and the status stays 5.
        server.user(DEMO_PHONE).overplus = "10.00";
        click(pay, R.id.tv_pay);
        enterPayPassword(DEMO_PASSWORD);
        toast("余额不足，请先充值");
        assertEquals("5", server.order(id).status);
        // Restoring 600 lets the third attempt succeed.
        server.user(DEMO_PHONE).overplus = "600.00";
        click(pay, R.id.tv_pay);
        enterPayPassword(DEMO_PASSWORD);
        assertEquals(100, next(pay).getIntExtra("key_pay_state", 0));
        assertEquals(586, balance(), 0.001);
        assertEquals("0", server.order(id).status);
    }

    @Test
    public void balanceWithoutPayPasswordOffersSetup() throws Exception {
        // With an empty pay password, the balance path offers setup; confirm() accepts the offer,
        // and the password-check screen opens with nothing charged.
        server.user(DEMO_PHONE).payPassword = "";
        login();
        OrderPayActivity pay = payScreen(place());
        click(pay, R.id.tv_pay);
        confirm();
        assertEquals(PasswordSettingCheckActivity.class.getName(), next(pay).getComponent().getClassName());
        assertEquals(600, balance(), 0.001);
    }

    @Test
    public void alipayAnswersUnpaidAndChargesNothing() throws Exception {
        login();
        grantPayPermissions();
        String id = place();
        OrderPayActivity pay = payScreen(id);
        // tv_more_pay shows the other methods, ll_zhifubao_pay picks Alipay, and then pay is
        // pressed; the outcome is state 102.
        click(pay, R.id.tv_more_pay, R.id.ll_zhifubao_pay, R.id.tv_pay);
        Intent result = next(pay);
        assertEquals(102, result.getIntExtra("key_pay_state", 0));
        PayResultActivity r = start(PayResultActivity.class, result);
        assertEquals("支付取消", text(r, R.id.tv_result));
        String done = cashOrder(3);
        TipPayActivity tip = start(TipPayActivity.class, new Intent().putExtra("key_id", done));
        // One plus tap sets a tip, which is paid by Alipay and ends in the tip-cancel toast and a
        // return to the order detail.
        click(tip, R.id.tv_plus, R.id.tv_more_pay, R.id.ll_zhifubao_pay, R.id.tv_pay);
        toast("打赏支付取消");
        assertEquals(OrderDetailActivity.class.getName(), next(tip).getComponent().getClassName());
        // Neither attempt charged the balance, marked the order paid or recorded a bounty.
        assertEquals(600, balance(), 0.001);
        assertEquals("5", server.order(id).status);
        assertEquals("0", server.order(done).bountymoney);
    }

    /** The server's fields reach the real WeChat SDK, which refuses (no WeChat here); WeChat's answer comes back through WXPayEntryActivity. */
    @Test
    public void wechatOutcomeReturnsThroughEntryScreen() throws Exception {
        login();
        grantPayPermissions();
        String id = place(), done = cashOrder(3);
        OrderPayActivity pay = payScreen(id);
        click(pay, R.id.tv_more_pay, R.id.ll_weixin_pay, R.id.tv_pay);
        // The SDK logs a failed sendReq when it refuses, so counting those lines confirms the
        // request reached it.
        waitFor(() -> sdkRefusals() == 1);
        assertNull(shadowOf(pay).peekNextStartedActivity());
        // errCode -2 is WeChat's user-cancel code; the entry screen finishes and opens the
        // cancelled result for the pending order.
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, wechatAnswer(-2));
        assertTrue(wx.isFinishing());
        PayResultActivity r = next(wx, PayResultActivity.class);
        assertEquals("支付取消", text(r, R.id.tv_result));
        assertTrue(text(r, R.id.tv_result_detail).contains(server.order(id).orderid));
        TipPayActivity tip = start(TipPayActivity.class, new Intent().putExtra("key_id", done));
        click(tip, R.id.tv_plus, R.id.tv_more_pay, R.id.ll_weixin_pay, R.id.tv_pay);
        // The second refusal shows that the tip request reached the SDK as well.
        waitFor(() -> sdkRefusals() == 2);
        // errCode 0 is success; for the pending tip, the entry screen shows the tip-success toast
        // and opens the order detail.
        WXPayEntryActivity tipped = start(WXPayEntryActivity.class, wechatAnswer(0));
        toast("打赏支付成功");
        assertEquals(done, started(tipped, OrderDetailActivity.class).getStringExtra("key_id"));
        // The injected replies change nothing on the server: balance, status and bounty all stay
        // as they were.
        assertEquals(600, balance(), 0.001);
        assertEquals("5", server.order(id).status);
        assertEquals("0", server.order(done).bountymoney);
    }

    /** A pay response as WeChat sends it back to the app's entry screen. */
    private static Intent wechatAnswer(int errCode) {
        // Serialises a PayResp into a Bundle and adds the message extras (content, SDK version,
        // package and checksum) that come with a reply.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("pay", 1, "com.tencent.mm"));
    }

    private static long sdkRefusals() {
        // Counts the log lines under the SDK's tag that begin with "sendReq failed"; each refused
        // request adds one.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq failed")).count();
    }

    @Test
    public void couponRedrawsTotal() throws Exception {
        login();
        String id = place();
        OrderPayActivity pay = payScreen(id);
        click(pay, R.id.ll_coupon);
        Intent pick = next(pay);
        CouponActivity c = start(CouponActivity.class, pick);
        RecyclerView list = c.findViewById(R.id.rv_coupon);
        // Waits until both coupons are in the adapter and laid out as children, so getChildAt(0)
        // finds the first row.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.tv_use).performClick();
        waitFor(c::isFinishing);
        // The coupon screen's result is handed back to the pay screen as if it had returned
        // normally.
        shadowOf(pay).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The 3.00 coupon brings 14.00 down to 11.00, which is shown on screen and stored as the
        // order total.
        assertEquals("11.00元", text(pay, R.id.tv_sum));
        assertEquals("-3.00元", text(pay, R.id.tv_coupon_money));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_coupon_money).getVisibility());
        assertEquals("11.00", server.order(id).total);
    }

    @Test
    public void feeBreakdownShowsOrderFields() throws Exception {
        login();
        // Places an order with 4 items, 1 tool and a 2.00 tip.
        OrderPayActivity pay = payScreen(place(false, "4", "1", "2"));
        click(pay, R.id.tv_look);
        View w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 28.00 is 8.00 base + 6.00 extra + 10.00 tools + 2.00 tip + 2.00 valuables + 0.00 weather
        // - 0.00 coupon.
        String[] expect = {"5.9公里", "8.00元", "+6.00元", "+10.00元", "+2.00元", "+2.00元", "+0.00元", "-0.00元", "28.00元"};
        int[] ids = {R.id.tv_distance, R.id.tv_base_price, R.id.tv_more_price, R.id.tv_tools_price, R.id.tv_tip, R.id.tv_valuables,
                R.id.tv_weather, R.id.tv_coupon, R.id.tv_total};
        for (int i = 0; i < ids.length; i++) assertEquals(expect[i], ((TextView) w.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void tipWithPasswordOnlyOnceCashOrderIsFinished() throws Exception {
        login();
        String id = place(true, "1", "0", "0");
        OrderDetailActivity open = start(OrderDetailActivity.class, new Intent().putExtra("key_id", id));
        waitFor(() -> open.findViewById(R.id.tv_to_tip).isShown());
        // An unfinished cash order refuses tips with a toast and opens nothing.
        click(open, R.id.tv_to_tip);
        toast("抱歉，到付订单不可以打赏！");
        assertNull(shadowOf(open).peekNextStartedActivity());
        // take, deliver and finish move the order to finished, where the bottom tip entry appears.
        server.take(id);
        server.deliver(id);
        server.finish(id);
        OrderDetailActivity done = start(OrderDetailActivity.class, new Intent().putExtra("key_id", id));
        waitFor(() -> done.findViewById(R.id.ll_bottom_tip_rider).isShown());
        click(done, R.id.ll_bottom_tip_rider);
        Intent toTip = next(done);
        TipPayActivity tip = start(TipPayActivity.class, toTip);
        // Two plus taps make a 2.00 tip, which is paid with the password.
        click(tip, R.id.tv_plus, R.id.tv_plus, R.id.tv_pay);
        enterPayPassword(DEMO_PASSWORD);
        toast("打赏成功");
        waitFor(tip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        // Returning RESULT_OK makes the detail reload, showing a +2.00 tip and a total of 14.00 +
        // 2.00 = 16.00.
        shadowOf(done).receiveResult(toTip, Activity.RESULT_OK, null);
        waitFor(() -> text(done, R.id.tv_tip).equals("+2.00元"));
        assertEquals("16.00元", text(done, R.id.tv_total));
        // Only the tip leaves the balance, because the cash order itself was never charged: 600 -
        // 2 = 598.
        assertEquals(598, balance(), 0.001);
        assertEquals("2", server.order(id).bountymoney);
    }

    @Test
    public void tipPasswordFree() throws Exception {
        server.user(DEMO_PHONE).payState = "1";
        login();
        String id = cashOrder(3);
        TipPayActivity tip = start(TipPayActivity.class, new Intent().putExtra("key_id", id));
        // With payState "1" no password is asked; one plus tap tips 1.00, which leaves a balance
        // of 599 and a bountymoney of "1".
        click(tip, R.id.tv_plus, R.id.tv_pay);
        toast("打赏成功");
        waitFor(tip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
        assertEquals(599, balance(), 0.001);
        assertEquals("1", server.order(id).bountymoney);
    }
}
