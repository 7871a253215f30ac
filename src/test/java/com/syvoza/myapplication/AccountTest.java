/*
 * Robolectric tests that drive account screens by typing into views and clicking them, then check
 * toasts, started screens, stored user state and the test server's records. The private helpers
 * wrap those steps: typing, clicking with an assert that the click was handled, waiting for a
 * toast, pulling the next started screen, and reading SMS codes from the reply toast. The tests
 * also call start, next, login, confirm and waitFor, and read server, all from the AppTest base.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.login.RegisterActivity;
import com.syvoza.myapplication.ui.login.SetPasswordActivity;
import com.syvoza.myapplication.ui.personal.setting.LoginPasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.NonSecretPaymentActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingCheckActivity;
import com.syvoza.myapplication.ui.personal.setting.PayPasswordSettingActivity;
import com.syvoza.myapplication.ui.personal.setting.SettingActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Account jobs: log in (password, SMS code), register, reset, log out, login and pay passwords, password-free payment. */
public class AccountTest extends AppTest {

    // ---- helpers: act on screens as a person would ----

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        // performClick returns false when no click listener is set, so the assert fails on a view
        // that does nothing.
        assertTrue(root.findViewById(id).performClick());
    }

    private static View root(Activity a) {
        // The decor view lets findViewById reach any view in the window.
        return a.getWindow().getDecorView();
    }

    /** Waits for the toast and returns its text. */
    private static String toastContaining(String expected) throws Exception {
        // String.valueOf turns a missing toast (null) into "null", so the wait does not throw
        // before any toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(expected));
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The next screen started (the list is app-wide), skipping permission requests; null if none. */
    private static Intent started(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    /** Taps "get code" and reads the code from the reply's message, as the person would. */
    private static String getCode(View root) throws Exception {
        // Clearing old toasts first keeps an earlier message from satisfying the wait.
        ShadowToast.reset();
        click(root, R.id.tv_get);
        String t = toastContaining("验证码");
        // The code is taken as the last six characters, so the reply must end with it.
        return t.substring(t.length() - 6);
    }

    /** Asks for a code, types it and taps next (register, reset and password-check screens). */
    private static void verify(Activity a) throws Exception {
        type(root(a), R.id.et_validation, getCode(root(a)));
        click(root(a), R.id.tv_next);
    }

    /** Types the new password twice and confirms. */
    private static void newPassword(Activity a, String pw) {
        type(root(a), R.id.et_password, pw);
        type(root(a), R.id.et_password_again, pw);
        click(root(a), R.id.tv_sure);
    }

    /** The page of the login pager that holds the given view. */
    private static View page(LoginActivity a, int id) {
        ViewGroup vp = a.findViewById(R.id.vp_login);
        // Both login pages hold fields with the same ids, so lookups must go through the page that
        // owns the field.
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).findViewById(id) != null) return vp.getChildAt(i);
        throw new AssertionError("no page with " + id);
    }

    private static void tryLogin(LoginActivity a, String phone, String password) {
        // The password page is the one holding et_password, while the login button sits outside
        // the pager and is clicked from the window root.
        View p = page(a, R.id.et_password);
        type(p, R.id.et_phone, phone);
        type(p, R.id.et_password, password);
        click(root(a), R.id.tv_login);
    }

    private static void passwordLogin(LoginActivity a, String phone, String password) throws Exception {
        tryLogin(a, phone, password);
        next(a, MainActivity.class);
    }

    /** The alias kept by the push stand-in; it is then reset to the given value. */
    private static String alias(String reset) throws Exception {
        // Reads and then overwrites the static alias field by reflection, so each call returns
        // what was written since the previous call.
        java.lang.reflect.Field f = JPushInterface.class.getDeclaredField("alias");
        f.setAccessible(true);
        String v = (String) f.get(null);
        f.set(null, reset);
        return v;
    }

    /** Settings, then a tap on the given row, then the dialog's positive button if one shows. */
    private static Activity fromSettings(int row) {
        SettingActivity s = start(SettingActivity.class, new Intent());
        // Clearing dialogs first means getLatestDialog reports only a dialog opened by this tap.
        ShadowDialog.reset();
        click(root(s), row);
        // A row that opens a dialog is confirmed; other rows go straight to their screen.
        if (ShadowDialog.getLatestDialog() != null) confirm();
        return s;
    }

    // ---- jobs ----

    @Test
    public void passwordLoginSavesUserSetsAliasAndOpensMain() throws Exception {
        // Clearing the alias first means the later read reflects only this login.
        alias(null);
        LoginActivity a = start(LoginActivity.class, new Intent());
        tryLogin(a, DEMO_PHONE, "wrong1");
        toastContaining("密码错误");
        // A refused login starts no screen and stores no user.
        assertNull(started(a));
        assertFalse(UserInfo.hasLogin());

        passwordLogin(a, DEMO_PHONE, DEMO_PASSWORD);
        toastContaining("登录成功");
        assertEquals(server.user(DEMO_PHONE).token, UserInfo.currentToken());
        // alias(null) returns the alias set by this login and clears it again.
        assertEquals(server.user(DEMO_PHONE).id, alias(null));
        waitFor(a::isFinishing);
    }

    @Test
    public void codeLoginWithTheCodeFromTheReply() throws Exception {
        LoginActivity a = start(LoginActivity.class, new Intent());
        ((TabLayout) a.findViewById(R.id.tl_login)).getTabAt(1).select();
        View p = page(a, R.id.et_validation);
        type(p, R.id.et_phone, DEMO_PHONE);
        type(p, R.id.et_validation, "123456");
        click(root(a), R.id.tv_login);
        toastContaining("请重新获取");                       // no code asked for yet

        String code = getCode(p);
        assertEquals(code, server.smsCode(DEMO_PHONE));
        // After a request, the get-code button's text contains 30.
        assertTrue(((TextView) p.findViewById(R.id.tv_get)).getText().toString().contains("30"));
        // Picks a code certain to differ from the real one: 111111 when the real code is 000000,
        // else 000000.
        type(p, R.id.et_validation, code.equals("000000") ? "111111" : "000000");
        click(root(a), R.id.tv_login);
        toastContaining("验证码错误");
        assertNull(started(a));

        type(p, R.id.et_validation, code);
        click(root(a), R.id.tv_login);
        next(a, MainActivity.class);
        assertEquals(server.user(DEMO_PHONE).token, UserInfo.currentToken());
    }

    @Test
    public void registerNewPhoneThenLogInWithIt_registeredPhoneRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(root(login), R.id.tv_to_register);
        RegisterActivity r = next(login, RegisterActivity.class);
        type(root(r), R.id.et_phone, "13912345678");
        verify(r);
        SetPasswordActivity s = next(r, SetPasswordActivity.class);
        newPassword(s, "abc12345");
        toastContaining("注册成功");
        passwordLogin(next(s, LoginActivity.class), "13912345678", "abc12345");
        assertEquals(server.user("13912345678").token, UserInfo.currentToken());

        // Opens the register screen directly with key_type 0 and repeats the flow for the demo
        // phone, which must be refused.
        r = start(RegisterActivity.class, new Intent().putExtra("key_type", 0));
        type(root(r), R.id.et_phone, DEMO_PHONE);
        verify(r);
        s = next(r, SetPasswordActivity.class);
        newPassword(s, "abc12345");
        toastContaining("已注册");
        // After the refusal no new screen is started.
        assertNull(started(s));
    }

    @Test
    public void forgottenPasswordIsReset_wrongCodeStops_oldPasswordRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The forget link lives on a pager page, so it is found through that page.
        click(page(login, R.id.tv_forget), R.id.tv_forget);
        RegisterActivity r = next(login, RegisterActivity.class);
        type(root(r), R.id.et_phone, DEMO_PHONE);
        String code = getCode(root(r));
        // Same choice of a certainly wrong code as in the code login test.
        type(root(r), R.id.et_validation, code.equals("000000") ? "111111" : "000000");
        click(root(r), R.id.tv_next);
        toastContaining("验证码错误");
        assertNull(started(r));

        type(root(r), R.id.et_validation, code);
        click(root(r), R.id.tv_next);
        SetPasswordActivity s = next(r, SetPasswordActivity.class);
        newPassword(s, "newpass99");
        toastContaining("密码设置成功");
        login = next(s, LoginActivity.class);
        // The old password must now be refused.
        tryLogin(login, DEMO_PHONE, DEMO_PASSWORD);
        toastContaining("密码错误");
        passwordLogin(login, DEMO_PHONE, "newpass99");
    }

    @Test
    public void logoutOpensLoginWhichClearsTheStoredUser() throws Exception {
        login();
        // fromSettings accepts the dialog if the logout row shows one.
        Activity s = fromSettings(R.id.tv_login_out);
        next(s, LoginActivity.class);
        assertFalse(UserInfo.hasLogin());
        // After logout the stored phone reads as an empty string.
        assertEquals("", UserInfo.currentPhone());
    }

    @Test
    public void changeLoginPasswordAfterSmsCheck() throws Exception {
        login();
        PasswordSettingActivity ps = next(fromSettings(R.id.ll_password), PasswordSettingActivity.class);
        click(root(ps), R.id.ll_login_password);
        PasswordSettingCheckActivity c = next(ps, PasswordSettingCheckActivity.class);
        // The check screen shows the logged-in phone before any code is sent.
        assertEquals(DEMO_PHONE, ((TextView) c.findViewById(R.id.tv_phone)).getText().toString());
        verify(c);
        LoginPasswordSettingActivity l = next(c, LoginPasswordSettingActivity.class);
        newPassword(l, "changed77");
        toastContaining("修改成功，请重新登录");
        passwordLogin(next(l, LoginActivity.class), DEMO_PHONE, "changed77");
    }

    @Test
    public void setPayPasswordFromSettingsThenUseItForPasswordFreePayment() throws Exception {
        server.user(DEMO_PHONE).payPassword = "";   // the demo user without a pay password
        login();
        String token = UserInfo.currentToken();
        PasswordSettingCheckActivity c = next(fromSettings(R.id.ll_non_secret_pay), PasswordSettingCheckActivity.class);
        verify(c);
        PayPasswordSettingActivity p = next(c, PayPasswordSettingActivity.class);
        type(root(p), R.id.pass, "246810");
        click(root(p), R.id.tv_sure);
        toastContaining("支付密码设置成功");
        SettingActivity s = next(p, SettingActivity.class);
        assertTrue(UserInfo.isSetPayPassword());
        // Setting a pay password keeps the same login token.
        assertEquals(token, UserInfo.currentToken());

        click(root(s), R.id.ll_non_secret_pay);
        NonSecretPaymentActivity n = next(s, NonSecretPaymentActivity.class);
        assertEquals("开通免密支付", ((TextView) n.findViewById(R.id.tv_sure)).getText().toString());
        assertFalse(n.findViewById(R.id.tv_sure).isClickable());   // until six digits are typed
        type(root(n), R.id.pass, "246810");
        click(root(n), R.id.tv_sure);
        toastContaining("免密支付已开启");
        next(n, MainActivity.class);
        assertTrue(UserInfo.isNonSecretPayment());
        // The server records payState 1 once password-free payment is on; the test that turns it
        // off expects 2.
        assertEquals("1", server.user(DEMO_PHONE).payState);
    }

    @Test
    public void payPasswordSetFromOrderPayReturnsToThatOrdersScreen() throws Exception {
        server.user(DEMO_PHONE).payPassword = "";
        login();
        // A one-slot array lets the anonymous callback write the id back to the test.
        String[] id = new String[1];
        // Creates an order through the network layer so the pay screen gets a real id, taken from
        // the reply's data object.
        NetTool.sendRequestGoToOrder(new Gson().fromJson("{items:'1',sendmoblie:'13800000000',sendrealname:'甲',addlat:'41.80',addlng:'123.43',"
                + "address:'A',senddetail:'',recivemoblie:'13900000009',reciverealname:'乙',recivelat:'41.81',recivelng:'123.44',reciveaddress:'B',"
                + "recivedetail:'',tools:'0',goodweight:'3',bountymoney:'0',message:''}", Order.class), new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException { id[0] = data.getJSONObject("data").getString("id"); }
        });
        waitFor(() -> id[0] != null);
        OrderPayActivity o = start(OrderPayActivity.class, new Intent().putExtra("key_id", id[0]));
        ShadowDialog.reset();
        // With no pay password set, paying and confirming the dialog leads to the SMS check
        // screen.
        click(root(o), R.id.tv_pay);
        confirm();
        PasswordSettingCheckActivity c = next(o, PasswordSettingCheckActivity.class);
        verify(c);
        PayPasswordSettingActivity p = next(c, PayPasswordSettingActivity.class);
        type(root(p), R.id.pass, "135790");
        click(root(p), R.id.tv_sure);
        toastContaining("支付密码设置成功");
        Intent[] back = new Intent[1];
        // Polls until the password screen starts a screen that has a component.
        waitFor(() -> (back[0] = started(p)) != null);
        assertEquals(OrderPayActivity.class.getName(), back[0].getComponent().getClassName());
        // The flags must be exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back[0].getFlags());   // back to the open order's screen
        assertTrue(UserInfo.isSetPayPassword());
    }

    @Test
    public void passwordFreePaymentTurnedOffAfterConfirm_wrongPayPasswordRefused() throws Exception {
        // Password-free payment starts out on at the server.
        server.user(DEMO_PHONE).payState = "1";
        login();
        NonSecretPaymentActivity n = next(fromSettings(R.id.ll_non_secret_pay), NonSecretPaymentActivity.class);
        assertEquals("取消免密支付", ((TextView) n.findViewById(R.id.tv_sure)).getText().toString());
        type(root(n), R.id.pass, "111111");
        click(root(n), R.id.tv_sure);
        toastContaining("支付密码错误");
        assertEquals("1", server.user(DEMO_PHONE).payState);

        // The demo password is the accepted pay password in this test.
        type(root(n), R.id.pass, DEMO_PASSWORD);
        click(root(n), R.id.tv_sure);
        toastContaining("免密支付已关闭");
        next(n, MainActivity.class);
        assertFalse(UserInfo.isNonSecretPayment());
        assertEquals("2", server.user(DEMO_PHONE).payState);
    }

    @Test
    public void refusedTokenOpensLogin() throws Exception {
        login();
        // Replacing the stored token makes the server refuse the next request.
        SharedPreferencesUtil.setCurrentUserInfo("token", "stale");
        NonSecretPaymentActivity n = start(NonSecretPaymentActivity.class, new Intent());
        type(root(n), R.id.pass, DEMO_PASSWORD);
        click(root(n), R.id.tv_sure);
        toastContaining("登录失效");
        next(n, LoginActivity.class);
        // The refused request must not have turned password-free payment on.
        assertNotEquals("1", server.user(DEMO_PHONE).payState);
    }
}
