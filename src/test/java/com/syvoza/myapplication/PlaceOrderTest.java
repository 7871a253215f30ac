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
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.placeorder.AddressActivity;
import com.syvoza.myapplication.ui.placeorder.MapAddressActivity;
import com.syvoza.myapplication.ui.placeorder.PerfectInfoActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Jobs 17-20: the order form, sender and receiver details, address picking, order again. */
public class PlaceOrderTest extends AppTest {
    private ActivityController<PlaceOrderActivity> form;

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void click(Activity a, int... ids) { for (int id : ids) a.findViewById(id).performClick(); }

    /** Taps the left or right half of one of the form's option rows (tools, payment, weight, reward). */
    private static void option(Activity a, int row, int side, int times) {
        for (int i = 0; i < times; i++) a.findViewById(row).findViewById(side).performClick();
    }

    private static Intent next(Activity a, Class<?> type) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void toast(String text) throws Exception { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    private static View row(RecyclerView list, int pos) throws Exception {
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The list once its fragment is added and its rows are laid out. */
    private static RecyclerView list(Activity a, int id) throws Exception {
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getChildCount() > 0);
        return a.findViewById(id);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i).setup();
    }

    private PlaceOrderActivity form(Intent i) throws Exception {
        form = open(PlaceOrderActivity.class, i);
        RecyclerView items = form.get().findViewById(R.id.recycler_view);
        waitFor(() -> items.getAdapter().getItemCount() == 6 && items.getChildCount() > 0);
        return form.get();
    }

    private PlaceOrderActivity blankForm() throws Exception {
        return form(new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class));
    }

    /** Sender (send) or receiver: the form opens the details screen, which opens the picker; a searched place is taken. */
    private void party(boolean send, String place, String name, String phone) throws Exception {
        PlaceOrderActivity f = form.get();
        click(f, send ? R.id.ll_send_address : R.id.ll_receive_address);
        ActivityController<PerfectInfoActivity> info = open(PerfectInfoActivity.class, next(f, PerfectInfoActivity.class));
        if (((EditText) info.get().findViewById(R.id.et_address)).length() == 0) {
            AddressActivity picker = open(AddressActivity.class, next(info.get(), AddressActivity.class)).get();
            ((EditText) picker.findViewById(R.id.et_address)).setText(place);
            list(picker, R.id.rv_search_result).getChildAt(0).performClick();
            info.newIntent(next(picker, PerfectInfoActivity.class));
        }
        ((EditText) info.get().findViewById(R.id.et_name)).setText(name);
        ((EditText) info.get().findViewById(R.id.et_phone)).setText(phone);
        click(info.get(), R.id.tv_save);
        form.newIntent(next(info.get(), PlaceOrderActivity.class));
    }

    /** Job 13 into 17: from the map's "help me send" with the map centre as sender, pay online: status 5, priced by the server. */
    @Test
    public void onlineOrderFromMapOpensPayWithServerPrice() throws Exception {
        StartTest.giveLocationFix();
        login();
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> text(main, R.id.tv_address).length() > 0);
        click(main, R.id.tv_help);
        PlaceOrderActivity f = form(next(main, PlaceOrderActivity.class));
        RecyclerView items = f.findViewById(R.id.recycler_view);
        assertEquals("食物", text(f, R.id.tv_item_type));
        ImageView icon = row(items, 0).findViewById(R.id.item_image);
        waitFor(() -> icon.getDrawable() != null);
        row(items, 1).performClick();
        assertEquals("文件", text(f, R.id.tv_item_type));
        option(f, R.id.tools, R.id.right, 1);
        option(f, R.id.weight, R.id.right, 2);
        option(f, R.id.reward, R.id.right, 1);
        ((EditText) f.findViewById(R.id.remarks_editText)).setText("轻放");
        party(true, null, "张三", "13800000000");
        party(false, "沈阳站", "李四", "13900000000");
        assertEquals("张三 13800000000", text(f, R.id.tv_send_name_phone));
        assertEquals("李四 13900000000", text(f, R.id.tv_receive_name_phone));
        click(f, R.id.place_button);
        String id = next(f, OrderPayActivity.class).getStringExtra("key_id");
        Store.Order o = server.order(id);
        assertEquals("5 0 2 1 5 1 轻放", String.join(" ", o.status, o.moneyway, o.items, o.tools, o.goodweight, o.bountymoney, o.message));
        assertEquals("沈阳站", o.recivedetail);
        assertEquals("21.00", o.total);
    }
}
