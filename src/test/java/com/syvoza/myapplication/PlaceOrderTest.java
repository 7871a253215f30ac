/*
 * Robolectric tests that drive the order form and the screens around it, then check what the test
 * server reached through `server` recorded. The `form` helper opens the order form, waits until
 * its six item types are in the list, and keeps the controller in the `form` field. `party` reads
 * that field: it goes through the details screen, and the address picker when a place is given. It
 * then hands each screen's outgoing intent back with `newIntent`, so every step lands on the same
 * running activity. Tests assert on labels, toasts, started intents and the stored `Store.Order`
 * fields.
 */
package com.syvoza.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.placeorder.AddressActivity;
import com.syvoza.myapplication.ui.placeorder.MapAddressActivity;
import com.syvoza.myapplication.ui.placeorder.PerfectInfoActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Jobs 17-20: the order form, sender and receiver details, address picking, order again. */
public class PlaceOrderTest extends AppTest {
    /**
     * Controller of the order form the current test works on. It is set only by `form(Intent)`, so
     * a test must open a form before calling `party`. Returns from the details screen reach it
     * through `newIntent`.
     */
    private ActivityController<PlaceOrderActivity> form;

    /** Taps the left or right half of one of the form's option rows (tools, payment, weight, reward). */
    private static void option(Activity a, int row, int side, int times) {
        // Each tap is a separate click on the chosen half, so `times` 0 does nothing. For example,
        // `option(f, R.id.weight, R.id.right, 2)` taps the weight row's right half twice.
        for (int i = 0; i < times; i++) a.findViewById(row).findViewById(side).performClick();
    }

    /**
     * Scrolls first so the adapter position gets a view holder, then waits, because the holder
     * exists only after the list's next layout pass. The result is the view of that one row.
     */
    private static View row(RecyclerView list, int pos) throws Exception {
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The list once its fragment is added and its rows are laid out. */
    private static RecyclerView list(Activity a, int id) throws Exception {
        // Both conditions are needed: the list view appears once its fragment is added, and
        // children appear once rows are laid out. Callers rely on this and take `getChildAt(0)`
        // right away.
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() > 0);
        return a.findViewById(id);
    }

    /**
     * `setup()` takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Waits for exactly six adapter items and at least one drawn row, because the item types
     * arrive after the screen is shown. Storing the controller in `form` is what later `party` and
     * `newIntent` calls depend on.
     */
    private PlaceOrderActivity form(Intent i) throws Exception {
        form = open(PlaceOrderActivity.class, i);
        RecyclerView items = form.get().findViewById(R.id.recycler_view);
        waitFor(() -> items.getAdapter().getItemCount() == 6 && items.getChildCount() > 0);
        return form.get();
    }

    private PlaceOrderActivity blankForm() throws Exception {
        // A form started with only its own component and no extras, so no sender, receiver or
        // earlier order is filled in.
        return form(new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class));
    }

    /** Sender or receiver through the details screen; a place, when given, is picked by keyword search. */
    private void party(boolean send, String place, String name, String phone) throws Exception {
        // Tapping the send or receive row makes the form start the details screen, and that
        // started intent opens it.
        PlaceOrderActivity f = form.get();
        click(f, send ? R.id.ll_send_address : R.id.ll_receive_address);
        ActivityController<PerfectInfoActivity> info = open(PerfectInfoActivity.class, started(f, PerfectInfoActivity.class));
        if (place != null) {
            // A details screen without an address opens the picker on its own, as the receiver
            // test checks. One that already shows an address needs its address field tapped before
            // the picker is started.
            if (((EditText) info.get().findViewById(R.id.et_address)).length() > 0) click(info.get(), R.id.et_address);
            AddressActivity picker = open(AddressActivity.class, started(info.get(), AddressActivity.class)).get();
            ((EditText) picker.findViewById(R.id.et_address)).setText(place);
            // The first search hit is picked. The picker then starts a details screen carrying the
            // choice, and that intent is delivered to the open details screen rather than creating
            // a new one.
            list(picker, R.id.rv_search_result).getChildAt(0).performClick();
            info.newIntent(started(picker, PerfectInfoActivity.class));
        }
        ((EditText) info.get().findViewById(R.id.et_name)).setText(name);
        ((EditText) info.get().findViewById(R.id.et_phone)).setText(phone);
        // Saving starts the form with the entered details. Delivering that intent to the existing
        // form keeps the options already chosen on it.
        click(info.get(), R.id.tv_save);
        form.newIntent(started(info.get(), PlaceOrderActivity.class));
    }

    /** Job 13 into 17: from the map's "help me send" with the map centre as sender, pay online: status 5, priced by the server. */
    @Test
    public void onlineOrderFromMapOpensPayWithServerPrice() throws Exception {
        // The fix must be in place before the main screen starts, so the map centre can be
        // resolved into an address.
        StartTest.giveLocationFix();
        login();
        MainActivity main = start(MainActivity.class, new Intent());
        // Waits until the centre's address text is filled; "help me send" uses it as the sender.
        waitFor(() -> text(main, R.id.tv_address).length() > 0);
        click(main, R.id.tv_help);
        PlaceOrderActivity f = form(started(main, PlaceOrderActivity.class));
        RecyclerView items = f.findViewById(R.id.recycler_view);
        // Before any row is tapped, the form shows the first item type, "食物".
        assertEquals("食物", text(f, R.id.tv_item_type));
        ImageView icon = row(items, 0).findViewById(R.id.item_image);
        // The row icon loads after the row is drawn, so the test waits for a drawable before
        // tapping.
        waitFor(() -> icon.getDrawable() != null);
        // Adapter position 3 is the valuables item. Its label gets the app's valuables icon string
        // appended after a space.
        row(items, 3).performClick();
        assertEquals("贵重物品 " + f.getString(R.string.place_order_valuables_icon), text(f, R.id.tv_item_type));
        // One right tap on tools, two on weight and one on reward. These show up as tools 1,
        // goodweight 5 and bountymoney 1 in the stored order.
        option(f, R.id.tools, R.id.right, 1);
        option(f, R.id.weight, R.id.right, 2);
        option(f, R.id.reward, R.id.right, 1);
        ((EditText) f.findViewById(R.id.remarks_editText)).setText("轻放");
        // Place is null, so the sender keeps the map-centre address and only name and phone are
        // typed.
        party(true, null, "张三", "13800000000");
        party(false, "沈阳站", "李四", "13900000000");
        assertEquals("张三 13800000000", text(f, R.id.tv_send_name_phone));
        assertEquals("李四 13900000000", text(f, R.id.tv_receive_name_phone));
        click(f, R.id.place_button);
        // Paying online opens the pay screen, and its `key_id` extra is the new order's server id.
        String id = started(f, OrderPayActivity.class).getStringExtra("key_id");
        Store.Order o = server.order(id);
        // Fields joined by spaces: status 5, moneyway 0 (no payment tap), items 4, tools 1,
        // goodweight 5, bountymoney 1, and the remark.
        assertEquals("5 0 4 1 5 1 轻放", String.join(" ", o.status, o.moneyway, o.items, o.tools, o.goodweight, o.bountymoney, o.message));
        // The sender latitude and longitude are the map centre's, and the receiver detail is the
        // searched place.
        assertEquals("41.8057 123.4315 沈阳站", o.addlat + " " + o.addlng + " " + o.recivedetail);
        assertEquals("23.00", o.total); // 8 base + 2 for 3.3 km + 10 car + 1 tip + 2 valuables
    }

    /** A contact picker answering with one contact that has a spaced phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true lets the provider be registered and queried.
         */
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts/7")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[]{7, "王五", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("contact_id = 7".equals(sel)) c.addRow(new Object[]{"139 1234 5678"});
            return c;
        }

        /**
         * Only `query` is exercised. The remaining operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Job 18: the details are checked in turn, a contact fills name and phone, and the receiver goes back to the open form. */
    @Test
    public void receiverDetailsWithContactGoBackToForm() throws Exception {
        login();
        blankForm();
        // Registered under the contacts authority, so the details screen's resolver queries reach
        // `Contacts` instead of a real address book.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(form.get(), R.id.ll_receive_address);
        Intent i = started(form.get(), PerfectInfoActivity.class);
        // 10001 marks the receiver side. The title check and the picker's extra confirm it is
        // passed along.
        assertEquals(10001, i.getIntExtra("key_info_key", 0));
        ActivityController<PerfectInfoActivity> c = open(PerfectInfoActivity.class, i);
        PerfectInfoActivity info = c.get();
        assertEquals("收货人信息", text(info, R.id.tv_title));
        // The details screen starts the address picker on its own when it opens without an
        // address.
        assertEquals(10001, started(info, AddressActivity.class).getIntExtra("key_info_key", 0));
        click(info, R.id.tv_save);
        // Saving is checked step by step: first the address, then the name, then the phone.
        toast("请选择地址");
        // Delivers a picked receiver address the way the picker's return would.
        c.newIntent(new Intent().putExtra("key_address", new CommonReceiveAddress("辽宁省沈阳市和平区胜利南街2号", "3号门", "41.7946", "123.3948")));
        // Only the street part is shown: "辽宁省沈阳市和平区胜利南街2号" becomes "胜利南街2号".
        assertEquals("胜利南街2号", text(info, R.id.et_address));
        click(info, R.id.tv_save);
        toast("请输入姓名");
        ((EditText) info.findViewById(R.id.et_name)).setText("李四");
        click(info, R.id.tv_save);
        toast("请输入手机号");
        ((EditText) info.findViewById(R.id.et_phone)).setText("1391234");
        click(info, R.id.tv_save);
        toast("请输入正确的手机号");
        // The permission is granted first, so tapping the contact button starts the pick intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(info, R.id.tv_contact);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result points at contact 7, which `Contacts` answers with name and number.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("王五", text(info, R.id.et_name));
        // The spaces in "139 1234 5678" are removed before the number is shown.
        assertEquals("13912345678", text(info, R.id.et_phone));
        click(info, R.id.tv_save);
        form.newIntent(started(info, PlaceOrderActivity.class));
        // The form's receiver line is the street part followed by the door detail.
        assertEquals("胜利南街2号 3号门", text(form.get(), R.id.tv_receive_address));
        assertEquals("王五 13912345678", text(form.get(), R.id.tv_receive_name_phone));

        // The static starter is called with a receiver address only, and the intent it starts
        // opens a new details screen.
        PerfectInfoActivity.startPerfectInfoActivity(info, new CommonReceiveAddress("辽宁省沈阳市和平区胜利南街2号", "3号门", "41.7946", "123.3948"));
        Intent again = started(info, PerfectInfoActivity.class);
        while (shadowOf(info).getNextStartedActivity() != null) ;
        PerfectInfoActivity fresh = open(PerfectInfoActivity.class, again).get();
        assertEquals("胜利南街2号", text(fresh, R.id.et_address));   // a bare receiver address fills a new screen too
        // A details screen opened with an address starts no picker of its own.
        assertNull(shadowOf(fresh).getNextStartedActivity());
    }

    /** A search that a newer keyword replaced adds nothing; a recreated picker keeps one list and one search. */
    @Test
    public void searchKeepsTheLatestKeywordAndSurvivesRecreate() throws Exception {
        login();
        // A receiver picker started directly with the receiver key.
        ActivityController<AddressActivity> c = open(AddressActivity.class, new Intent().putExtra("key_info_key", 10001));
        EditText box = c.get().findViewById(R.id.et_address);
        box.setText("故宫");
        // Hit count for the first "故宫" search, used as the reference.
        int hits = list(c.get(), R.id.rv_search_result).getAdapter().getItemCount();
        // Typing another keyword and then the first one again leaves one earlier search
        // superseded.
        box.setText("中街");
        box.setText("故宫");
        // Runs the main looper's pending tasks, so any late result from the replaced search would
        // land before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Same count as the first search, so results from the replaced keyword were not added.
        assertEquals(hits, ((RecyclerView) c.get().findViewById(R.id.rv_search_result)).getAdapter().getItemCount());
        c.recreate();
        // Two fragments after recreation, so restoring the picker did not add its fragments a
        // second time.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        // The search text survives recreation, so the results stay shown and the pager stays
        // hidden.
        assertFalse(c.get().findViewById(R.id.vp_address).isShown());
        assertEquals(hits, list(c.get(), R.id.rv_search_result).getAdapter().getItemCount());
    }

    private String cashOrder(String json) throws Exception {
        // Parses the JSON into an `Order` and places it with `place(true, …)`. Tests use the
        // returned string as the order's server id.
        return place(true, new Gson().fromJson(json, Order.class));
    }

    /**
     * A finished-order template: item 5, tools 1, weight 7 kg, reward 2, with sender and receiver
     * addresses and coordinates. Placing it fills the address history and gives "order again"
     * something to copy.
     */
    private static final String EARLIER = "{\"items\":\"5\",\"tools\":\"1\",\"goodweight\":\"7\",\"bountymoney\":\"2\",\"message\":\"轻放\","
            + "\"address\":\"辽宁省沈阳市沈河区中街路128号\",\"senddetail\":\"中街步行街\",\"sendrealname\":\"张三\",\"sendmoblie\":\"13800000000\","
            + "\"addlat\":\"41.7985\",\"addlng\":\"123.4625\",\"reciveaddress\":\"辽宁省沈阳市皇姑区泰山路12号\",\"recivedetail\":\"北陵公园\","
            + "\"reciverealname\":\"李四\",\"recivemoblie\":\"13900000000\",\"recivelat\":\"41.8378\",\"recivelng\":\"123.4255\"}";

    @SuppressWarnings("unchecked")
    private static <T> T picked(Intent i) { return (T) i.getSerializableExtra("key_address"); }

    /** Job 19: nearby places round the last fix, earlier send and receive addresses, search and back, the map and its search box. */
    @Test
    public void pickAddressNearbyHistorySearchAndMap() throws Exception {
        login();
        // Placing one order first gives both history lists an entry.
        cashOrder(EARLIER);
        // The stored last fix is the centre of the nearby-place list.
        SharedPreferencesUtil.setLat(41.7946);
        SharedPreferencesUtil.setLong(123.3948);
        // 10000 opens the sender side, titled "发货地址".
        AddressActivity send = open(AddressActivity.class, new Intent().putExtra("key_info_key", 10000)).get();
        assertEquals("发货地址", text(send, R.id.nav_title));
        RecyclerView near = list(send, R.id.rv_near_address);
        assertEquals("沈阳站", ((TextView) near.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        near.getChildAt(0).performClick();
        CommonSendAddress a = picked(started(send, PerfectInfoActivity.class));
        // The nearby pick carries the full address, the place name as detail, and the stored fix's
        // coordinates.
        assertEquals("辽宁省沈阳市和平区胜利南街2号 沈阳站 41.7946 123.3948", a.getAddress() + " " + a.getSenddetail() + " " + a.getAddlat() + " " + a.getAddlng());
        ((ViewPager) send.findViewById(R.id.vp_address)).setCurrentItem(1);
        RecyclerView sent = list(send, R.id.rv_common_address);
        assertEquals("中街步行街", ((TextView) sent.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        sent.getChildAt(0).performClick();
        // The history entry carries the earlier order's sender latitude.
        assertEquals("41.7985", PlaceOrderTest.<CommonSendAddress>picked(started(send, PerfectInfoActivity.class)).getAddlat());

        AddressActivity receive = open(AddressActivity.class, new Intent().putExtra("key_info_key", 10001)).get();
        // A receiver picker lists the earlier order's receiver address in the same kind of list.
        list(receive, R.id.rv_common_address).getChildAt(0).performClick();
        CommonReceiveAddress r = picked(started(receive, PerfectInfoActivity.class));
        assertEquals("北陵公园 41.8378", r.getRecivedetail() + " " + r.getRecivelat());
        ((EditText) receive.findViewById(R.id.et_address)).setText("故宫");
        RecyclerView hits = list(receive, R.id.rv_search_result);
        // Search results replace the pager while they are shown.
        assertFalse(receive.findViewById(R.id.vp_address).isShown());
        hits.getChildAt(0).performClick();
        assertEquals("沈阳故宫", PlaceOrderTest.<CommonReceiveAddress>picked(started(receive, PerfectInfoActivity.class)).getRecivedetail());
        // The first cancel only clears the keyword and brings the pager back; the picker stays
        // open.
        click(receive, R.id.tv_cancel);
        assertEquals("", text(receive, R.id.et_address));
        waitFor(() -> receive.findViewById(R.id.vp_address).isShown());
        assertFalse(receive.isFinishing());
        click(receive, R.id.tv_map);
        Intent m = started(receive, MapAddressActivity.class);
        assertEquals(10001, m.getIntExtra("key_info_key", 0));
        // The map screen needs a fresh fix to list the places around it.
        StartTest.giveLocationFix();
        MapAddressActivity map = open(MapAddressActivity.class, m).get();
        RecyclerView round = list(map, R.id.rv);
        // The first place round the fix, with the same latitude as the map centre in the first
        // test.
        assertEquals("市府广场", ((TextView) round.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        round.getChildAt(0).performClick();
        assertEquals("41.8057", PlaceOrderTest.<CommonReceiveAddress>picked(started(map, PerfectInfoActivity.class)).getRecivelat());
        click(map, R.id.ll_search);
        // The map's search box opens the picker again with the receiver key unchanged.
        assertEquals(10001, started(map, AddressActivity.class).getIntExtra("key_info_key", 0));
        // A cancel with an empty keyword closes the picker.
        click(receive, R.id.tv_cancel);
        assertTrue(receive.isFinishing());
    }

    /** Job 20 and cash on delivery: the finished order's "order again" fills the form; placed again it opens main, orders and the new detail. */
    @Test
    public void orderAgainFillsFormAndPlacesCashOnDelivery() throws Exception {
        login();
        String done = cashOrder(EARLIER);
        // The order must go through take, deliver and finish before its detail offers "order
        // again".
        server.take(done);
        server.deliver(done);
        server.finish(done);
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("key_id", done));
        waitFor(() -> detail.findViewById(R.id.tv_order_again).isShown());
        click(detail, R.id.tv_order_again);
        PlaceOrderActivity f = form(started(detail, PlaceOrderActivity.class));
        // Item 5 shows as "鲜花".
        assertEquals("鲜花", text(f, R.id.tv_item_type));
        assertEquals("中街路128号 中街步行街", text(f, R.id.tv_send_address));
        assertEquals("张三 13800000000", text(f, R.id.tv_send_name_phone));
        assertEquals("泰山路12号 北陵公园", text(f, R.id.tv_receive_address));
        assertEquals("李四 13900000000", text(f, R.id.tv_receive_name_phone));
        // Right-hand choices are restored for tools and for payment, the cash side, which the new
        // order's moneyway 1 confirms.
        assertEquals(View.VISIBLE, f.findViewById(R.id.tools).findViewById(R.id.right_choice).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.payment).findViewById(R.id.right_choice).getVisibility());
        // Weight and reward are restored as shown values with their units.
        assertEquals("7kg", ((TextView) f.findViewById(R.id.weight).findViewById(R.id.value_text)).getText().toString());
        assertEquals("2元", ((TextView) f.findViewById(R.id.reward).findViewById(R.id.value_text)).getText().toString());
        assertEquals("轻放", ((EditText) f.findViewById(R.id.remarks_editText)).getText().toString());
        // Weather is set only before the repeat order, so only the new order carries it.
        server.setWeather("小雨");
        click(f, R.id.place_button);
        // Cash on delivery skips the pay screen; the form starts the order detail, the order list
        // and the main screen.
        String id = started(f, OrderDetailActivity.class).getStringExtra("key_id");
        started(f, OrderActivity.class);
        started(f, MainActivity.class);
        assertNotEquals(done, id);
        Store.Order a = server.order(done), b = server.order(id);
        // Status 0 and moneyway 1 for the cash order.
        assertEquals("0 1", b.status + " " + b.moneyway);
        // The two totals differ by 3.00, the light-rain surcharge, because the route and options
        // are the same.
        assertEquals("26.00 29.00 小雨", a.total + " " + b.total + " " + b.stateweather); // 8 + 6 for 5.3 km + 10 car + 2 tip, + 3 light rain
        // Compares each copied public field by reflection, with the field name as the failure
        // message.
        for (String k : new String[]{"items", "tools", "goodweight", "bountymoney", "message", "address", "senddetail", "addlat", "addlng",
                "sendrealname", "sendmoblie", "reciveaddress", "recivedetail", "recivelat", "recivelng", "reciverealname", "recivemoblie"})
            assertEquals(k, Store.Order.class.getField(k).get(a), Store.Order.class.getField(k).get(b));
    }

    /** The form's checks: a missing party, the same pickup and drop-off, weight held to 3-30 kg; nothing reaches the server until they pass. */
    @Test
    public void formChecksPartiesPlacesAndWeight() throws Exception {
        login();
        PlaceOrderActivity f = blankForm();
        // Each check blocks placing with a toast, in order: sender, receiver, then matching
        // places.
        click(f, R.id.place_button);
        toast("请完善发货人信息");
        party(true, "中街", "张三", "13800000000");
        click(f, R.id.place_button);
        toast("请完善收货人信息");
        // The receiver is picked with the same keyword as the sender, so both resolve to one
        // place.
        party(false, "中街", "李四", "13900000000");
        click(f, R.id.place_button);
        toast("收货地和发货地一致，请重新选择");
        TextView weight = f.findViewById(R.id.weight).findViewById(R.id.value_text);
        // One left tap shows 3kg, the lower bound.
        option(f, R.id.weight, R.id.left, 1);
        assertEquals("3kg", weight.getText().toString());
        // Thirty right taps stop at 30kg, the upper bound.
        option(f, R.id.weight, R.id.right, 30);
        assertEquals("30kg", weight.getText().toString());
        // The server holds no order under id "1", so none of the failed attempts sent anything.
        assertNull(server.order("1"));
        // Picking the receiver again replaces the duplicate place, after which the order goes
        // through.
        party(false, "北陵", "李四", "13900000000");
        click(f, R.id.place_button);
        assertEquals("30", server.order(started(f, OrderPayActivity.class).getStringExtra("key_id")).goodweight);
    }

    /** Valuables (id 4) marks the label and toggles its notice popup; leaving the form asks "end order?". */
    @Test
    public void valuablesPopupAndLeavingAsks() throws Exception {
        login();
        PlaceOrderActivity f = blankForm();
        RecyclerView items = f.findViewById(R.id.recycler_view);
        // Tapping the label before valuables is chosen shows no popup.
        click(f, R.id.tv_item_type);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        row(items, 3).performClick();
        assertEquals("贵重物品 " + f.getString(R.string.place_order_valuables_icon), text(f, R.id.tv_item_type));
        // With valuables chosen, each tap on the label toggles the notice popup: the first shows
        // it, the second hides it.
        click(f, R.id.tv_item_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("贵重物品须知", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());
        click(f, R.id.tv_item_type);
        assertFalse(popup.isShowing());
        // Back and the title bar's left button both ask first. "Continue" keeps the form and "end"
        // finishes it.
        f.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_continue).performClick();
        assertFalse(d.isShowing());
        assertFalse(f.isFinishing());
        click(f, R.id.nav_left);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_end).performClick();
        assertTrue(f.isFinishing());
    }
}
