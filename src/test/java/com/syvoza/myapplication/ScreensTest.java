/*
 * Parameterized Robolectric test that launches each listed screen through its static start method
 * and checks that the screen reaches RESUMED. screens() pairs a display name with a Starter. The
 * runner passes each pair to the constructor, and the name only labels the case. In reachesResumed
 * a logged-in AboutActivity acts as host; the Starter queues a launch on it, and that recorded
 * Intent is used to build and set up the target activity, so the extras each start method writes
 * are the ones the screen reads.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.Message;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.ui.FlickerPageActivity;
import com.syvoza.myapplication.ui.IntroduceActivity;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.login.RegisterActivity;
import com.syvoza.myapplication.ui.login.SetPasswordActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.pay.TipPayActivity;
import com.syvoza.myapplication.ui.personal.AssociatorActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.SignInActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.ui.personal.invite.InviteActivity;
import com.syvoza.myapplication.ui.personal.invite.InviteRecordActivity;
import com.syvoza.myapplication.ui.personal.message.MessageAllActivity;
import com.syvoza.myapplication.ui.personal.message.MessageCenterActivity;
import com.syvoza.myapplication.ui.personal.message.MessageDetailActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderCancelActivity;
import com.syvoza.myapplication.ui.personal.order.OrderCommentActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.personal.recharge.FineBalanceActivity;
import com.syvoza.myapplication.ui.personal.recharge.IncomeExpensesRecordActivity;
import com.syvoza.myapplication.ui.personal.recharge.PayResultActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargeActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargePayActivity;
import com.syvoza.myapplication.ui.personal.setting.AboutActivity;
import com.syvoza.myapplication.ui.personal.setting.LoginPasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.NonSecretPaymentActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingCheckActivity;
import com.syvoza.myapplication.ui.personal.setting.PayPasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansChangeActivity;
import com.syvoza.myapplication.ui.personal.setting.SettingActivity;
import com.syvoza.myapplication.ui.placeorder.AddressActivity;
import com.syvoza.myapplication.ui.placeorder.CityListActivity;
import com.syvoza.myapplication.ui.placeorder.MapAddressActivity;
import com.syvoza.myapplication.ui.placeorder.PerfectInfoActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Every declared screen, started through its own start method, reaches RESUMED. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest extends AppTest {
    /**
     * Receives the host activity. Declaring Exception lets start methods that throw checked
     * exceptions be used as method references.
     */
    interface Starter { void start(BaseActivity from) throws Exception; }

    /**
     * Shared parser that turns the JSON fixtures below into model objects.
     */
    private static final Gson GSON = new Gson();
    private final Starter starter;

    /**
     * The runner passes each Object[] from screens() as constructor arguments in order. name is
     * used only in the case label, through "{0}".
     */
    public ScreensTest(String name, Starter starter) {
        this.starter = starter;
    }

    /**
     * The array order must match the constructor's parameter order: name, then starter.
     */
    private static Object[] s(String name, Starter starter) {
        return new Object[]{name, starter};
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Order fixture used only by the PlaceOrderAgain case; every field is a string in the
        // JSON.
        final Order order = GSON.fromJson("{\"id\":\"1\",\"status\":\"3\",\"items\":\"1\",\"address\":\"中街\",\"addlat\":\"41.80\",\"addlng\":\"123.46\",\"senddetail\":\"1号\","
                + "\"sendrealname\":\"张三\",\"sendmoblie\":\"13800000000\",\"reciveaddress\":\"沈阳站\",\"recivedetail\":\"2号\",\"recivelat\":\"41.79\","
                + "\"recivelng\":\"123.39\",\"reciverealname\":\"李四\",\"recivemoblie\":\"13900000000\",\"tools\":\"1\",\"moneyway\":\"1\",\"goodweight\":\"5\",\"bountymoney\":\"2\",\"message\":\"轻放\"}", Order.class);
        // Message fixture used only by the MessageDetail case.
        final Message message = GSON.fromJson("{\"title\":\"公告\",\"content\":\"内容\",\"createDate\":\"1700000000\"}", Message.class);
        // reachesResumed reads only the first queued start, so each Starter is expected to start
        // one screen. FlickerPage is started with a plain Intent; the others use the screen's own
        // start method, with sample ids, request codes and amounts.
        return Arrays.asList(
                s("FlickerPage", f -> f.startActivity(new Intent(f, FlickerPageActivity.class))),
                s("FlickerPageFromPush", f -> FlickerPageActivity.startFlickerPageActivityFromPush(f, "1")),
                s("Introduce", IntroduceActivity::startIntroduceActivity),
                s("Main", MainActivity::startMainActivity),
                s("MainWithCoupon", f -> MainActivity.startWithCoupon(f, "10", "[{\"price\":5,\"limit\":\"满20可用\",\"explain\":\"新用户\",\"time\":\"2027.01.16\"}]")),
                s("Login", LoginActivity::startLoginActivity),
                s("Register", f -> RegisterActivity.startRegisterActivity(f, 0)),
                s("SetPassword", f -> SetPasswordActivity.startSetPasswordActivity(f, DEMO_PHONE, 1)),
                s("OrderPay", f -> OrderPayActivity.startOrderPayActivity(f, "1")),
                s("TipPay", f -> TipPayActivity.startTipPayActivityForResult(f, "1", 1)),
                s("PerfectInfoSend", f -> PerfectInfoActivity.startPerfectInfoActivity(f, new CommonSendAddress("中街", "1号", "41.80", "123.46"))),
                s("PerfectInfoReceive", f -> PerfectInfoActivity.startPerfectInfoActivity(f, new CommonReceiveAddress("沈阳站", "2号", "41.79", "123.39"))),
                s("Address", f -> AddressActivity.startAddressActivity(f, 10000)),
                s("MapAddress", f -> MapAddressActivity.startMapAddressActivity(f, 10000)),
                s("PlaceOrder", PlaceOrderActivity::startPlaceOrderActivity),
                s("PlaceOrderAgain", f -> PlaceOrderActivity.startPlaceOrderActivity(f, order)),
                s("CityList", CityListActivity::start),
                s("Web", f -> WebActivity.startWebActivity(f, NetTool.http + "/demo/file/html/costStandard.html")),
                s("SignIn", SignInActivity::startSignInActivity),
                s("PersonalMeansChange", f -> PersonalMeansChangeActivity.startPersonalMeansChangeActivity(f, 10)),
                s("LoginPasswordSetting", LoginPasswordSettingActivity::startLoginPasswordSettingActivity),
                s("NonSecretPayment", NonSecretPaymentActivity::startNonSecretPaymentActivity),
                s("PasswordSettingCheck", f -> PasswordSettingCheckActivity.startPasswordSettingCheckActivity(f, 0, 0)),
                s("Setting", SettingActivity::startSettingActivity),
                s("PayPasswordSetting", f -> PayPasswordSettingActivity.startPayPasswordSettingActivity(f, 0)),
                s("PersonalMeans", PersonalMeansActivity::startPersonalMeansActivity),
                s("PasswordSetting", PasswordSettingActivity::startPasswordSettingActivity),
                s("About", AboutActivity::startAboutActivity),
                s("Coupon", CouponActivity::startCouponActivity),
                s("CouponSelect", f -> CouponActivity.startCouponActivityForResult(f, "1", 1)),
                s("Associator", AssociatorActivity::startAssociatorActivity),
                s("OrderDetail", f -> OrderDetailActivity.startOrderDetailActivity(f, "1")),
                s("Order", OrderActivity::startOrderActivity),
                s("OrderComment", f -> OrderCommentActivity.startOrderCommentActivityForResult(f, "1", 1)),
                s("OrderCancel", f -> OrderCancelActivity.startCancelOrderActivity(f, "1")),
                s("FineBalance", FineBalanceActivity::startFineBalanceActivity),
                s("IncomeExpensesRecord", IncomeExpensesRecordActivity::startIncomeExpensesRecordActivity),
                s("Recharge", RechargeActivity::startRechargeActivity),
                s("PayResult", f -> PayResultActivity.startPayResultActivity(f, 0)),
                s("RechargePay", f -> RechargePayActivity.startRechargePayActivity(f, 100)),
                s("MessageDetail", f -> MessageDetailActivity.startMessageDetailActivity(f, message, true)),
                s("MessageAll", f -> MessageAllActivity.startMessageAllActivity(f, true)),
                s("MessageCenter", MessageCenterActivity::startMessageCenterActivity),
                s("Invite", InviteActivity::startInviteActivity),
                s("InviteRecord", InviteRecordActivity::startInviteRecordActivity));
    }

    @Test
    public void reachesResumed() throws Exception {
        // Logs in before the host starts, so every screen opens with a user present.
        login();
        AboutActivity host = start(AboutActivity.class, new Intent());
        starter.start(host);
        // The Intent the Starter queued on the host; the target class is read from its component.
        Intent next = shadowOf(host).getNextStartedActivity();
        // The class is loaded by name and checked with asSubclass. setup() takes the activity
        // through create, start and resume.
        ActivityController<?> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
        // The condition is already true, so these calls are kept only for what waitFor does around
        // its check. The 300 ms real sleep between the two passes gives other threads time to post
        // their results.
        waitFor(() -> true);
        Thread.sleep(300);
        waitFor(() -> true);
        // The cast needs the screen to be a LifecycleOwner. The check fails if the screen was
        // paused, stopped or destroyed after setup, for example by finishing itself.
        assertEquals(Lifecycle.State.RESUMED, ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState());
    }
}
