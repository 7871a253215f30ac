/*
 * Drives MainActivity and the screens it opens against the per-test backend replacement inherited
 * from AppTest. Each test first sets server state (riders, weather, service phone, user fields)
 * and then starts screens with start(). It then polls with waitFor until the HTTP replies have
 * rendered into views, and only then asserts. Location comes from StartTest.giveLocationFix or
 * from fix(), which feed a simulated GPS fix through the shadow LocationManager, and the map
 * centre is read back from SharedPreferencesUtil. The private helpers at the bottom simulate a
 * drag, open the drawer, read and answer dialogs including the CALL_PHONE request, and fetch pages
 * straight from the server to compare titles.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansActivity;
import com.syvoza.myapplication.ui.placeorder.PerfectInfoActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import server.Store;

/** Jobs 12-16: locate and pick the pickup point, "帮我送", the drawer's account summary, customer service, the information pages. */
public class HomeTest extends AppTest {
    /**
     * The first two entries must be the urls opened by the home screen's tv_deliver_principle and
     * tv_to_rider, in that order. Every entry is also opened directly in WebActivity and must load
     * under /demo/file/html/.
     */
    private static final String[] PAGES = {"merchantsdistributionrule.html", "runner", "platformagreement.html", "privacyagreement.html",
            "disclaimer.html", "avoidpaymentprotocol.html", "coupons.html", "membershiprules.html", "top-upserviceagreement.html"};

    /** The fix centres the map; a drag, "tv_refresh" and "tv_location" each ask for the address and the riders again. */
    @Test
    public void locateAndPickThePickupPoint() throws Exception {
        StartTest.giveLocationFix();
        MainActivity m = start(MainActivity.class, new Intent());
        // The rider count and the address are both required, so the assertions below run only
        // after both have been rendered, not just whichever comes first.
        waitFor(() -> text(m, R.id.tv_num).equals("3位") && text(m, R.id.tv_address).equals("市府大路260号市府广场"));
        assertEquals(41.8057, SharedPreferencesUtil.getLat(), 1e-9);
        assertEquals(123.4315, SharedPreferencesUtil.getLong(), 1e-9);

        server.addRider("赵师傅", "13900000004", 41.8557, 123.4315); // 5.6 km north of the fix, out of the 5 km radius
        drag(m.findViewById(R.id.map), 600);
        assertTrue(SharedPreferencesUtil.getLat() > 41.81);
        // The address must also change, which shows that a new lookup ran for the dragged centre
        // and that the old label is not just left standing.
        waitFor(() -> text(m, R.id.tv_num).equals("4位") && !text(m, R.id.tv_address).equals("市府大路260号市府广场"));

        // A rider placed exactly at the current centre is within any radius, so the refresh must
        // count one more than before, 4 becoming 5.
        server.addRider("钱师傅", "13900000005", SharedPreferencesUtil.getLat(), SharedPreferencesUtil.getLong());
        server.setWeather("小雨");
        click(m, R.id.tv_refresh);
        waitFor(() -> text(m, R.id.tv_num).equals("5位"));
        // The icon and the text colour depend on whether it is day or night, which the test does
        // not control. So either pairing is accepted: rain with black text, or night rain with
        // white text.
        int icon = shadowOf(((ImageView) m.findViewById(R.id.iv_weather)).getDrawable()).getCreatedFromResId();
        int color = ((TextView) m.findViewById(R.id.tv_address)).getCurrentTextColor();
        assertTrue(icon == R.drawable.rain && color == m.getResources().getColor(R.color.black)
                || icon == R.drawable.nightrain && color == m.getResources().getColor(R.color.white));

        fix(41.7563, 123.4346); // 五里河公园, 4.5 km from one rider only
        click(m, R.id.tv_location);
        // tv_location reads the newly simulated fix, and the single rider in range gives "1位"
        // rather than the earlier count.
        waitFor(() -> text(m, R.id.tv_address).equals("青年大街402号五里河公园") && text(m, R.id.tv_num).equals("1位"));
        assertEquals(41.7563, SharedPreferencesUtil.getLat(), 1e-9);
    }

    /** "帮我送" hands the map centre and its address to the order form, which passes it to the sender's form. */
    @Test
    public void helpSendStartsAnOrderFromTheMapCentre() throws Exception {
        // The logged-out test shows that tv_help leads to LoginActivity without a login, so the
        // user must be logged in before tapping it.
        login();
        StartTest.giveLocationFix();
        MainActivity m = start(MainActivity.class, new Intent());
        waitFor(() -> text(m, R.id.tv_address).equals("市府大路260号市府广场"));
        click(m, R.id.tv_help);
        Intent i = started(m, PlaceOrderActivity.class);
        // This pins the value the home screen sends under key_place_order_from without depending
        // on what it means.
        assertEquals(10, i.getIntExtra("key_place_order_from", 0));
        CommonSendAddress a = (CommonSendAddress) i.getSerializableExtra("key_address");
        assertEquals("辽宁省沈阳市沈河区市府大路260号", a.getAddress());
        assertEquals("市府广场", a.getSenddetail());
        assertEquals("41.8057", a.getAddlat());
        assertEquals("123.4315", a.getAddlng());

        PlaceOrderActivity p = start(PlaceOrderActivity.class, i);
        click(p, R.id.ll_send_address);
        // The sender's form splits what it receives: et_address gets only the street part, without
        // the province, city and district prefix that key_address carried, and et_detail gets the
        // place name.
        PerfectInfoActivity info = start(PerfectInfoActivity.class, started(p, PerfectInfoActivity.class));
        assertEquals("市府大路260号", text(info, R.id.et_address));
        assertEquals("市府广场", text(info, R.id.et_detail));
    }

    /** Opening the drawer reloads the user: phone, level, points, sign-in state and the balance changed since login. */
    @Test
    public void drawerShowsTheAccountSummary() throws Exception {
        // The server's user record is edited before login, so the login reply and the drawer
        // reload both carry level 3 and 40 points.
        Store.User u = server.user(DEMO_PHONE);
        u.level = "3";
        u.integral = "40";
        login();
        uploadHeadImage("/demo/file/icon/4_tag.png");
        // This top-up happens after login, so the balance the drawer shows (and
        // UserInfo.currentOverplus below) proves the drawer reloads the user instead of reusing
        // the stored login JSON.
        server.topUp(DEMO_PHONE, 100, true);
        MainActivity m = start(MainActivity.class, new Intent());
        // When logged in, header is hidden and login_header shows; the logged-out test expects the
        // opposite.
        assertEquals(View.GONE, m.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.login_header).getVisibility());
        openDrawer(m);
        // balance_money stays empty until the reload reply is rendered, so the "元" suffix marks
        // that the reply has arrived.
        waitFor(() -> text(m, R.id.balance_money).endsWith("元"));
        assertEquals("710.00元", text(m, R.id.balance_money));
        assertEquals(DEMO_PHONE, text(m, R.id.user_phone));
        assertEquals("金卡会员›", text(m, R.id.user_level));
        assertEquals("40分", text(m, R.id.tv_current));
        assertEquals("每日签到赚积分", text(m, R.id.tv_sign_in));
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_sign_in).getVisibility());
        assertEquals("710.00", UserInfo.currentOverplus());
        assertEquals(u.token, UserInfo.currentToken());
        ImageView head = m.findViewById(R.id.header_image);
        // Glide loads the image asynchronously, and the drawable can wrap the loaded bitmap, so
        // the test polls getCurrent until a GlideBitmapDrawable appears.
        waitFor(() -> head.getDrawable() != null && head.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        Bitmap shown = ((GlideBitmapDrawable) head.getDrawable().getCurrent()).getBitmap();
        assertEquals(64, shown.getWidth()); // the uploaded 64-pixel picture, not the 48-pixel default portrait

        // Once logged in, login_header opens the personal settings screen instead of
        // LoginActivity.
        click(m, R.id.login_header);
        started(m, PersonalMeansActivity.class);
    }

    /** Logged out: the login entry shows, the drawer asks nothing, and the taps that need a login open LoginActivity. */
    @Test
    public void loggedOutDrawerLeadsToLogin() throws Exception {
        StartTest.giveLocationFix();
        MainActivity m = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, m.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.login_header).getVisibility());
        openDrawer(m);
        // Nothing is requested when logged out, so the balance stays empty and the sign-in line
        // stays invisible.
        assertEquals("", text(m, R.id.balance_money));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.tv_sign_in).getVisibility());
        // started() takes each started intent off the queue, so each iteration checks only the
        // screen opened by its own tap.
        for (int id : new int[]{R.id.header, R.id.nav_right, R.id.order_all, R.id.order_receipt, R.id.tv_help}) {
            click(m, id);
            started(m, LoginActivity.class);
        }
        // The reset makes sure the toast checked below comes from the balance tap. That tap must
        // also start no screen.
        ShadowToast.reset();
        click(m, R.id.balance);
        assertEquals("您还没登录呢，请移步至登录页面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /** The dialog shows the number the drawer's reload cached (the default before) and dials it once CALL_PHONE is granted. */
    @Test
    public void callCustomerService() throws Exception {
        // The number is set before any screen starts, yet the first dialog shows the default,
        // because only the drawer's reload caches the number and a logged-out drawer does not
        // reload.
        server.setServicePhone("024-23456789");
        MainActivity out = start(MainActivity.class, new Intent());
        click(out, R.id.btn_service);
        assertEquals("010-12345678 客服", dialogMessage());

        login();
        MainActivity m = start(MainActivity.class, new Intent());
        openDrawer(m);
        waitFor(() -> text(m, R.id.balance_money).endsWith("元"));
        // A fresh MainActivity still shows the cached number, so the cache outlives the instance
        // that filled it.
        MainActivity later = start(MainActivity.class, new Intent());
        click(later, R.id.btn_service);
        assertEquals("024-23456789 客服", dialogMessage());
        // A denied request gives a toast and no call intent.
        answerCall(later, PackageManager.PERMISSION_DENIED);
        assertEquals("打电话权限被拒绝，联系客服失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(later).getNextStartedActivity());

        click(later, R.id.btn_service);
        answerCall(later, PackageManager.PERMISSION_GRANTED);
        // answerCall has already drained the permission screens, so the next started activity can
        // only be the dial intent.
        Intent call = shadowOf(later).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:024-23456789", call.getDataString());
    }

    /** Each page loads from the backend replacement, which serves it as HTML titled like the screen; the home entries open theirs. */
    @Test
    public void informationPages() throws Exception {
        MainActivity m = start(MainActivity.class, new Intent());
        click(m, R.id.tv_deliver_principle);
        assertEquals(PAGES[0], started(m, WebActivity.class).getStringExtra("key_url"));
        click(m, R.id.tv_to_rider);
        assertEquals(PAGES[1], started(m, WebActivity.class).getStringExtra("key_url"));
        for (String page : PAGES) {
            WebActivity w = start(WebActivity.class, new Intent().putExtra("key_url", page));
            ViewGroup root = w.findViewById(R.id.ll_root);
            // The test takes the last child of ll_root to be the page's WebView.
            WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
            assertEquals(server.url() + "/demo/file/html/" + page, shadowOf(web).getLastLoadedUrl());
            // Each page is fetched again straight from the server, and its title must equal the
            // screen's nav_title. The page name is the assertion message, so a failure names the
            // entry.
            assertEquals(page, "<title>" + text(w, R.id.nav_title) + "</title>", title(get(shadowOf(web).getLastLoadedUrl())));
        }
        // The invitation page takes push and id as query parameters, and its body must mention the
        // id.
        String invite = get(server.url() + "/demo/file/index.html?push=1&id=1");
        assertEquals("<title>邀请您加入</title>", title(invite));
        assertTrue(invite.contains("ID 1"));
    }

    /** No fix: "定位失败", no address; refresh then asks for 0,0. Denied permissions name what is missing. */
    @Test
    public void noLocationFix() throws Exception {
        MainActivity m = start(MainActivity.class, new Intent());
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        // The results array is all zeros, which is PERMISSION_GRANTED, so every permission counts
        // as granted. No fix was simulated, so the app reports that locating failed.
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        click(m, R.id.tv_refresh);
        // Refreshing with no fix asks for 0,0, which gives no riders and an empty address.
        waitFor(() -> text(m, R.id.tv_num).equals("0位"));
        assertEquals("", text(m, R.id.tv_address));
        assertEquals(0, SharedPreferencesUtil.getLat(), 0);

        // The permission is denied first and the answer is then denied too, so the toast must name
        // the missing location permission.
        shadowOf(m.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(m, R.id.tv_location);
        req = shadowOf(m).getLastRequestedPermission();
        m.onRequestPermissionsResult(req.requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("定位权限 被拒绝，无法完成定位，请打开相应权限！", ShadowToast.getTextOfLatestToast());
    }

    /** No network: the home screen says so and does not locate; a request offers the network settings; losing the network is announced. */
    @Test
    public void noNetwork() throws Exception {
        StartTest.giveLocationFix();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored later; a null active network makes
        // the app offline before the activity starts.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity m = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用,请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(m, R.id.tv_address));
        assertEquals(0, SharedPreferencesUtil.getLat(), 0);
        click(m, R.id.tv_refresh);
        // Refreshing while offline opens a prompt whose positive button opens the wireless
        // settings.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接不可用,是否进行设置?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());

        // With the network restored, tv_location locates normally and finds the usual 3 riders.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(m, R.id.tv_location);
        waitFor(() -> text(m, R.id.tv_num).equals("3位"));
        // The reset makes sure the toast checked below comes from the connectivity broadcast and
        // not from the start-up one.
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(null);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用,请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    /** Uploads a picture from the backend replacement and makes it the head image, through the app's own calls. */
    private void uploadHeadImage(String path) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (InputStream in = new URL(server.url() + path).openStream()) {
            Files.copy(in, f.toPath());
        }
        String[] done = new String[1];
        // The upload reply's "data" array holds the stored path, and its first entry is sent on as
        // the new head image. done is set only inside the nested callback, so the wait covers both
        // requests.
        NetTool.sendUploadFile(f, new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                NetTool.sendChangeHeadImageUrl(data.getJSONArray("data").getString(0), new SimpleNetworkCallback() {
                    @Override
                    public void success(JSONObject data) throws JSONException {
                        done[0] = data.getJSONObject("data").getString("headimgurl");
                    }
                });
            }
        });
        waitFor(() -> done[0] != null);
    }

    private static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the location listeners that are already
        // registered.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** A finger drag down the map by dy pixels: the centre moves north and the camera stops when the finger lifts. */
    private static void drag(View map, int dy) {
        long t = SystemClock.uptimeMillis();
        // The y positions are: down at 100, a move halfway, a move to the end, and a lift at the
        // end. For dy 600 that is 100, 400, 700, 700, with x fixed at 150 and events 10 ms apart.
        int[] ys = {100, 100 + dy / 2, 100 + dy, 100 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, actions[k], 150, ys[k], 0));
    }

    private static void openDrawer(MainActivity m) {
        ((DrawerLayout) m.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's text is read through the platform message id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps "呼出" on the latest dialog and answers the CALL_PHONE request as the user would. */
    private static void answerCall(MainActivity m, int result) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, req.requestedPermissions);
        while (shadowOf(m).getNextStartedActivity() != null) ; // the system's permission screens
        // The permission is granted before the result is delivered, so the app's permission check
        // on dialling passes; on denial it stays ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result});
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        // The \A delimiter makes Scanner return the whole body as a single token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String title(String html) {
        // The result keeps both tags; 8 is the length of "</title>". If either tag is missing,
        // indexOf gives -1 and substring throws.
        return html.substring(html.indexOf("<title>"), html.indexOf("</title>") + 8);
    }
}
