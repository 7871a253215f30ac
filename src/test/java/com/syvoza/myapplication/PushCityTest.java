/*
 * Robolectric tests that feed the app's push receiver with broadcasts and check which screen it
 * opens, then check how the city list screen handles a chosen city. Each push test first sets the
 * state that decides the route: the user is logged in or not, a task for the app exists or not,
 * and the process runs in the foreground or background. push sends the broadcast and drains the
 * main looper. appRunning replaces what ActivityManager reports. next reads the launches the app
 * recorded. The city helpers build the list screen and click a row.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.ui.FlickerPageActivity;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.message.MessageAllActivity;
import com.syvoza.myapplication.ui.personal.setting.AboutActivity;
import com.syvoza.myapplication.ui.placeorder.CityListActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class PushCityTest extends AppTest {
    /**
     * The Robolectric application; pushes are broadcast through it, and the activities started
     * from its context are read back through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the payload from the push type; the tests use "1" and "2" for messages and "3" for
     * coupons. setPackage keeps delivery to receivers in this app, and notification id 7 and the
     * alert text are fixed sample values.
     */
    private void push(String action, String type) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"txt\":\"新的消息\"}");
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息");
        app.sendBroadcast(intent);
        // Runs the receiver's queued work now, so the started activity, dialog or toast is already
        // recorded when the next assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's task exists (warm) or not (cold); its process is in the background unless shown. */
    private void appRunning(boolean taskExists) { appRunning(taskExists, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED); }

    /**
     * Replaces the shadow ActivityManager's lists with one process for this package at the given
     * importance. The task list holds one task based on MainActivity when taskExists is true, and
     * is empty otherwise.
     */
    private void appRunning(boolean taskExists, int importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(am).setTasks(taskExists ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    /**
     * Removes and returns the oldest queued start, so successive calls read launches in the order
     * they happened; it is null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each opened push queues exactly one start, so every next() call pairs with the push just
     * before it: types 1 and 2 lead to MessageAllActivity and type 3 to CouponActivity.
     */
    @Test
    public void openedPushGoesToEachTypesScreenWhenTheAppRuns() throws Exception {
        login();
        appRunning(true);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "1");
        Intent intent = next();
        assertEquals(MessageAllActivity.class.getName(), intent.getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "2");
        assertEquals(MessageAllActivity.class.getName(), next().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "3");
        assertEquals(CouponActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * With no login and the same type 3, the route falls back to MainActivity and a toast asks the
     * user to log in.
     */
    @Test
    public void openedPushLoggedOutOpensMainWithAPrompt() {
        appRunning(true);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "3");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("请登录完成后查看", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no task, the push goes through the splash screen. The splash is built from the very
     * intent the receiver sent, so its extras carry the push type through to the final
     * CouponActivity launch.
     */
    @Test
    public void openedPushWithNoTaskStartsTheAppThroughTheSplash() throws Exception {
        login();
        appRunning(false);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "3");
        Intent intent = next();
        assertEquals(FlickerPageActivity.class.getName(), intent.getComponent().getClassName());
        FlickerPageActivity splash = Robolectric.buildActivity(FlickerPageActivity.class, intent).setup().get();
        // Advances the paused main looper clock in 100 ms steps, so the splash's delayed work can
        // run until it finishes.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        assertEquals(CouponActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A received, not opened, push shows no dialog while the process importance is CACHED. After
     * switching to FOREGROUND, the same push shows an AlertDialog over AboutActivity, and its
     * positive button opens MessageAllActivity.
     */
    @Test
    public void receivedPushAsksOnTheCurrentScreenOnlyInTheForeground() throws Exception {
        login();
        appRunning(true);
        start(AboutActivity.class, new Intent());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "2");
        assertNull(ShadowDialog.getLatestDialog());   // in the background it waits in the tray
        appRunning(true, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "2");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the looper, so it must drain before next() can see the
        // launch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageAllActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Gives a location fix first, then builds the screen from the caller's queued intent. It waits
     * until the adapter has items and the list has child views, because clickCity needs a child at
     * index 0.
     */
    private CityListActivity cityList(Intent intent) throws Exception {
        StartTest.giveLocationFix();
        CityListActivity screen = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return screen;
    }

    /**
     * The tests rely on the typed name putting the wanted city in the first row. measure and
     * layout are needed because RecyclerView only creates child views after a layout pass; without
     * them getChildAt(0) would be null.
     */
    private static void clickCity(CityListActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.rv);
        EditText search = screen.findViewById(R.id.et_search);
        search.setText(name);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
    }

    /**
     * Plain start: the label shows the fixed location. Anshan is not served, so the screen stays
     * open with a toast. Shenyang needs a confirmation, after which the user is logged in and
     * MainActivity is started.
     */
    @Test
    public void choosingAServedCityFromTheSplashFlowEntersWithTheNewUserCoupons() throws Exception {
        Activity host = start(AboutActivity.class, new Intent());
        CityListActivity.start((AboutActivity) host);
        CityListActivity screen = cityList(shadowOf(host).getNextStartedActivity());
        assertEquals("当前定位：沈阳市", ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());

        clickCity(screen, "鞍山");
        assertEquals("鞍山 未开通服务，请选择其他城市", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        clickCity(screen, "沈阳");
        confirm();
        waitFor(screen::isFinishing);
        assertTrue(UserInfo.hasLogin());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        start(MainActivity.class, main);
        // The shown dialogs can include more than one dialog, so the coupon dialog is picked out
        // by its first item view.
        Dialog coupons = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.vg_item1) != null).findFirst().get();
        assertEquals("送您 10 元优惠券", ((TextView) coupons.findViewById(R.id.tv_give_coupon)).getText().toString());
        View first = coupons.findViewById(R.id.vg_item1), last = coupons.findViewById(R.id.vg_item3);
        assertEquals("¥5", text(first, R.id.tv_price));
        assertEquals("满20元可用", text(first, R.id.tv_limit));
        assertEquals("任意金额可用", text(last, R.id.tv_limit));
        assertEquals("新用户奖励", text(first, R.id.tv_explain));
        // Only the format of the expiry date is checked: a four-digit year, then two-digit month
        // and day, separated by dots.
        assertTrue(text(first, R.id.tv_time).matches("有效期至\\d{4}\\.\\d\\d\\.\\d\\d"));
    }

    /**
     * In result mode (request code 5) choosing Shenyang finishes at once with RESULT_OK and the
     * city code "024", and shows no confirming AlertDialog.
     */
    @Test
    public void choosingACityForACallerReturnsIt() throws Exception {
        Activity host = start(AboutActivity.class, new Intent());
        CityListActivity.startForResult((AboutActivity) host, 5);
        CityListActivity screen = cityList(shadowOf(host).getNextStartedActivity());
        clickCity(screen, "沈阳");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("024", shadowOf(screen).getResultIntent().getStringExtra("key_city_code"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
