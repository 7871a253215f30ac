/*
 * Robolectric tests of the wallet screens against AppTest's test server: recharge and payment,
 * balance details, monthly records, sign-in, points, membership levels and coupons. Before each
 * test the default time zone becomes Asia/Shanghai and afterwards it is put back, so the dates the
 * app formats line up with the timestamps built here with CN. spend sets up earlier paid orders by
 * topping up the demo user and then posting an order and a balance payment straight to the server
 * over HTTP with that user's token, without going through the UI. Tests read and change the demo
 * user's records on the server through server.user(DEMO_PHONE), and row, day, at and pickMonth
 * help read record lists and choose a month.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.personal.*;
import com.syvoza.myapplication.ui.personal.recharge.*;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.Util;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.*;

import java.io.OutputStream;
import java.net.*;
import java.time.*;
import java.util.*;

import server.Store;

/** Jobs 34-40: recharge, balance details, monthly records, sign-in, points, membership, coupons. */
public class WalletTest extends AppTest {
    /**
     * Used by at() and for the registration date, so test timestamps match the zone set in
     * chinaTime.
     */
    private static final ZoneId CN = ZoneId.of("Asia/Shanghai");
    /**
     * Default zone saved before each test, so restoreTime can put it back and the change does not
     * leak into other tests.
     */
    private TimeZone zone;

    @Before
    public void chinaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(CN));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    /** Tile or custom amount, bonus from the tiers, WeChat and Alipay answer unpaid: nothing is credited. */
    @Test
    public void recharge() throws Exception {
        login();
        RechargeActivity a = start(RechargeActivity.class, new Intent());
        GridLayout grid = a.findViewById(R.id.gl_price);
        // The grid is filled from a server reply, so the test waits for all four tiles before
        // reading them; 600.00 is the demo user's balance at the start.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("600.00", text(a, R.id.tv_money));
        ViewGroup tile = (ViewGroup) grid.getChildAt(1);
        assertEquals("200元", text(tile, R.id.tv_show_price));
        assertEquals("30", text(tile, R.id.tv_bonus));
        String[] pages = {"membershiprules.html", "top-upserviceagreement.html"};
        int[] spans = {R.id.tv_associator, R.id.tv_agreement};
        // Clicking the first ClickableSpan in each agreement text must open WebActivity with the
        // matching page in key_url.
        for (int i = 0; i < 2; i++) {
            TextView t = a.findViewById(spans[i]);
            ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
            assertEquals(pages[i], started(a, WebActivity.class).getStringExtra("key_url"));
        }
        EditText money = a.findViewById(R.id.et_money);
        // An amount of zero is refused with a toast, and no activity is started.
        money.setText("0");
        click(a, R.id.tv_to_recharge);
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
        // Tapping a tile copies its amount into the field, so the tile's 200 becomes
        // key_recharge_money.
        tile.performClick();
        assertEquals("200", money.getText().toString());
        click(a, R.id.tv_to_recharge);
        assertEquals(200, started(a, RechargePayActivity.class).getIntExtra("key_recharge_money", 0));
        // A custom 150 gets a bonus of 10, shown on the pay page as 150.00元（赠送10.00元）.
        money.setText("150");
        click(a, R.id.tv_to_recharge);
        RechargePayActivity p = next(a, RechargePayActivity.class);
        waitFor(() -> text(p, R.id.tv_money).equals("150.00元（赠送10.00元）"));

        // For WeChat, the test checks only what the pay code leaves in SharedPreferencesUtil (pay
        // way 1000, amount "150") and that no activity is started.
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(p, R.id.ll_weixin);
        click(p, R.id.tv_to_pay);
        waitFor(() -> SharedPreferencesUtil.getPayWay() == 1000);
        assertEquals("150", SharedPreferencesUtil.getPayMoney());
        assertNull(shadowOf(p).getNextStartedActivity());

        click(p, R.id.ll_zhifubao);
        click(p, R.id.tv_to_pay);
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        PayResultActivity r = next(p, PayResultActivity.class);
        assertEquals("支付已取消", text(r, R.id.tv_result));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.tv_money).getVisibility());
        // Neither payment credits anything: the server balance is still 600.
        assertEquals(600, server.balance(DEMO_PHONE), 0);
        // Back on the result page and the pay page's banner each lead to RechargeActivity.
        r.onBackPressed();
        started(r, RechargeActivity.class);
        click(p, R.id.iv_banner);
        started(p, RechargeActivity.class);
    }

    /** Totals from the balance, paid unfinished orders and today's records; the frozen popup; the buttons. */
    @Test
    public void balanceDetails() throws Exception {
        login();
        // spend(2) tops up 10 (8 + 2) and pays a 10 order from the balance, so the spendable
        // balance is 600 again, 10 is frozen in the unfinished order, and the total is 610.
        spend(2);
        FineBalanceActivity a = start(FineBalanceActivity.class, new Intent());
        waitFor(() -> text(a, R.id.tv_total).equals("610.00"));
        assertEquals("10.00", text(a, R.id.tv_freeze));
        assertEquals("600.00", text(a, R.id.tv_expendable_fund));
        assertEquals("610.00", text(a, R.id.tv_income));
        assertEquals("10.00", text(a, R.id.tv_expenses));
        // The first tap opens the popup and turns the arrow up with a space; the second turns it
        // down again, with no space before ▼.
        click(a, R.id.tv_freeze_title);
        assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("冻结金额 ▲", text(a, R.id.tv_freeze_title));
        click(a, R.id.tv_freeze_title);
        assertEquals("冻结金额▼", text(a, R.id.tv_freeze_title));
        click(a, R.id.nav_right);
        next(a, IncomeExpensesRecordActivity.class);
        click(a, R.id.tv_to_recharge);
        started(a, RechargeActivity.class);
    }

    /** This month first; a picked month newest first, grouped by day; an empty month. */
    @Test
    public void monthlyRecords() throws Exception {
        // Registration is 1 January 2020 in China time, stored as a string of epoch seconds, and
        // it is set before login.
        server.user(DEMO_PHONE).registered = String.valueOf(ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, CN).toEpochSecond());
        login();
        spend(2);
        // Three May 2020 top-ups: 50 on the 3rd at 09:00 by Alipay (the only one with false), 100
        // on the 1st at 12:00 and 200 on the 3rd at 18:00, both by WeChat.
        long[] when = {at(3, 9), at(1, 12), at(3, 18)};
        double[] amounts = {50, 100, 200};
        for (int i = 0; i < 3; i++) server.topUp(DEMO_PHONE, amounts[i], i != 0).datetime = when[i];
        IncomeExpensesRecordActivity a = start(IncomeExpensesRecordActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.rv_record);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("余额支付 -10.00", row(rv, 0));
        assertEquals("微信充值 +500.00（赠送100.00）", row(rv, 2));
        // The first row's day label is today's day of the month in two digits, for example 07 on
        // the 7th.
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), day(rv, 0));

        // DatePickerDialog counts months from 0, so 4 means May 2020, which the 20年5月 label
        // confirms.
        pickMonth(a, 4);
        // May is listed newest first: 200 on the 3rd at 18:00, then 50 on the 3rd at 09:00, then
        // 100 on the 1st.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && row(rv, 0).startsWith("微信充值 +200.00（赠送30.00）"));
        assertEquals("支付宝充值 +50.00", row(rv, 1));
        assertEquals("微信充值 +100.00（赠送10.00）", row(rv, 2));
        assertEquals("03", day(rv, 0));
        // Only the first row of each day carries a day label; the second row of the 3rd has no
        // tv_day view, which day() reports as null.
        assertNull(day(rv, 1));
        assertEquals("01", day(rv, 2));
        assertEquals("20年5月", text(holder(rv, 2), R.id.tv_year_month));

        // The log is cleared so that the wait below matches only the response to the June request.
        ShadowLog.reset();
        pickMonth(a, 5);
        waitFor(() -> ShadowLog.getLogsForTag("chqi").stream().anyMatch(l -> l.msg.startsWith("response = ")));
        // A short real sleep and then draining the main looper give the list time to update after
        // the response is logged, before it is checked to be empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /** The drawer's dialog signs in once a day; the refusal on SignIn, locally and from the server. */
    @Test
    public void signInFromDrawer() throws Exception {
        login();
        // This SignIn screen is opened before signing in and still shows 0 points, so its later
        // long press reaches the server and is refused there.
        SignInActivity stale = start(SignInActivity.class, new Intent());
        waitFor(() -> text(stale, R.id.tv_current).equals("0分"));
        MainActivity m = start(MainActivity.class, new Intent());
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitFor(() -> text(m, R.id.tv_sign_in).equals("每日签到赚积分"));
        click(m, R.id.tv_sign_in);
        confirm();
        waitFor(() -> text(m, R.id.tv_sign_in).equals("今日已签到"));
        assertEquals("10分", text(m, R.id.tv_current));
        assertEquals("1", server.user(DEMO_PHONE).sign);
        // A tap after signing in must open no new dialog: the latest dialog is the same object as
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(m, R.id.tv_sign_in);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The stale screen still asks for confirmation, but the server answers 今日已签到 and the
        // points stay at 10.
        stale.findViewById(R.id.ll_sign_in).performLongClick();
        confirm();
        waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", server.user(DEMO_PHONE).integral);

        click(m, R.id.tv_point);
        SignInActivity s = next(m, SignInActivity.class);
        waitFor(() -> text(s, R.id.tv_last_sign).equals("今日已签到"));
        // A freshly opened SignIn screen already knows today is done, so its long press shows the
        // toast at once and opens no dialog.
        ShadowToast.reset();
        dialog = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.ll_sign_in).performLongClick();
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Points and streak; a long press signs in and a streak from yesterday goes on. */
    @Test
    public void pointsAndStreak() throws Exception {
        Store.User u = server.user(DEMO_PHONE);
        u.sign = "3";
        u.integral = "40";
        // Last sign-in is one day (86400 s) before now, so the streak of 3 continues to 4 and the
        // points go from 40 to 50.
        u.lastSign = System.currentTimeMillis() / 1000 - 86400;
        login();
        SignInActivity s = start(SignInActivity.class, new Intent());
        waitFor(() -> text(s, R.id.tv_current).equals("40分"));
        assertEquals("已连续签到3天", text(s, R.id.tv_continuity));
        assertTrue(text(s, R.id.tv_last_sign).startsWith("上次签到："));
        s.findViewById(R.id.ll_sign_in).performLongClick();
        confirm();
        waitFor(() -> text(s, R.id.tv_last_sign).equals("今日已签到"));
        assertEquals("签到成功，积分+10", ShadowToast.getTextOfLatestToast());
        assertEquals("50分", text(s, R.id.tv_current));
        assertEquals("已连续签到4天", text(s, R.id.tv_continuity));
    }

    /** Each level's layout from the spending against 1000, 3000, 5000; the rules page and the recharge button. */
    @Test
    public void membershipLevels() throws Exception {
        login();
        // Each spend totals 8 + tip, so the spending goes 0, 1500, 3500, 6000, which falls below
        // 1000, then silver, gold and black. At 3500, for example, black still needs 5000 − 3500 =
        // 1500, with progress 3500.
        int[] tips = {0, 1492, 1992, 2492};
        String[][] want = {
                {"普通会员", "升级为 银卡会员", "再消费1000元即可达成", "0", "升级为 金卡会员", "再消费3000元即可达成", "0"},
                {"银卡会员", "保持 银卡会员", "再消费0元即可达成", "1000", "升级为 金卡会员", "再消费1500元即可达成", "1500"},
                {"金卡会员", "保持 金卡会员", "再消费0元即可达成", "3000", "升级为 黑卡会员", "再消费1500元即可达成", "3500"},
                {"黑卡会员", "保持 黑卡会员", "再消费0元即可达成", "5000"}};
        for (int i = 0; i < 4; i++) {
            if (tips[i] > 0) spend(tips[i]);
            AssociatorActivity a = start(AssociatorActivity.class, new Intent());
            String[] w = want[i];
            waitFor(() -> text(a, R.id.tv_associator_name).equals(w[0]));
            View[] rows = {a.findViewById(R.id.ll_associator1), a.findViewById(R.id.ll_associator2)};
            // Black has no next level, so only its first row is checked, and the second row is
            // invisible.
            for (int k = 0; k < (i < 3 ? 2 : 1); k++) {
                assertEquals(w[1 + 3 * k], text(rows[k], R.id.tv_level));
                assertEquals(w[2 + 3 * k], text(rows[k], R.id.tv_consume));
                // The first row's progress is the threshold of the level held, not the spending:
                // 1000 at 1500 and 5000 at 6000.
                assertEquals(w[3 + 3 * k], String.valueOf(((ProgressBar) rows[k].findViewById(R.id.pb)).getProgress()));
            }
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, rows[1].getVisibility());
            if (i == 3) {
                click(a, R.id.nav_right);
                assertEquals("membershiprules.html", started(a, WebActivity.class).getStringExtra("key_url"));
                click(a, R.id.tv_to_up);
                next(a, RechargeActivity.class);
            }
        }
        // Reaching black leaves the server level at "4".
        assertEquals("4", server.user(DEMO_PHONE).level);
    }

    /** Browse mode lists the coupons; "去使用" opens a blank order; the instructions page. */
    @Test
    public void browseCoupons() throws Exception {
        login();
        CouponActivity c = start(CouponActivity.class, new Intent());
        RecyclerView rv = c.findViewById(R.id.rv_coupon);
        // The list is filled from a server reply, so the test waits for the three coupons first.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        View first = holder(rv, 0);
        assertEquals("¥5.00", text(first, R.id.tv_money));
        assertEquals("满20元可用", text(first, R.id.tv_limit));
        assertTrue(text(first, R.id.tv_end_time).matches("有效期至\\d{4}\\.\\d{2}\\.\\d{2}"));
        first.findViewById(R.id.tv_use).performClick();
        assertEquals(12, started(c, PlaceOrderActivity.class).getIntExtra("key_place_order_from", 0));
        click(c, R.id.nav_right);
        assertEquals("coupons.html", started(c, WebActivity.class).getStringExtra("key_url"));
    }

    /**
     * Type and amount joined by a space, for example "余额支付 -10.00".
     */
    private static String row(RecyclerView rv, int i) {
        return text(holder(rv, i), R.id.tv_type) + " " + text(holder(rv, i), R.id.tv_money);
    }

    /**
     * Null when the row's layout has no day label, which is the case for later rows of the same
     * day.
     */
    private static String day(RecyclerView rv, int i) {
        TextView d = holder(rv, i).findViewById(R.id.tv_day);
        return d == null ? null : d.getText().toString();
    }

    /**
     * Epoch seconds for the given day and hour of May 2020 in China time; at(3, 9) is 3 May 2020
     * 09:00 at +08:00.
     */
    private static long at(int day, int hour) {
        return ZonedDateTime.of(2020, 5, day, hour, 0, 0, 0, CN).toEpochSecond();
    }

    /**
     * month counts from 0; the day, 15, lies inside every month, and the positive button applies
     * the choice the way a tap would.
     */
    private static void pickMonth(Activity a, int month) {
        click(a, R.id.nav_right);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2020, month, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** An earlier order, paid from the balance after a top-up of the same amount: total 8 + tip (short trip, fair weather). */
    private void spend(int tip) throws Exception {
        // The top-up comes first so that the balance payment of the same amount can be covered.
        server.topUp(DEMO_PHONE, 8 + tip, false);
        String id = post("/order/addOrder", "sendmoblie", DEMO_PHONE, "addlat", "41.80", "addlng", "123.43", "address", "中街", "recivemoblie",
                "13900000000", "recivelat", "41.81", "recivelng", "123.43", "reciveaddress", "北站", "goodweight", "3", "bountymoney", "" + tip)
                .getJSONObject("data").getString("id");
        // The pay password is sent as Util.MD5 of the demo password.
        post("/balancePay/passBalancePay", "id", id, "payPassword", Util.MD5(DEMO_PASSWORD));
    }

    /**
     * Posts a form to the test server with the demo user's token header and returns the parsed
     * reply, failing with the whole reply as the message unless success is "0".
     */
    private JSONObject post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", server.user(DEMO_PHONE).token);
        StringBuilder b = new StringBuilder();
        // Builds key=value pairs joined by &; only the values are URL-encoded, so the keys must
        // already be plain.
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes the Scanner return the whole response body as one token.
        JSONObject j = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(j.toString(), "0", j.getString("success"));
        return j;
    }
}
