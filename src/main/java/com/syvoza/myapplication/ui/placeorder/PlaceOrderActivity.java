/*
 * Order-entry screen: it loads item types from the server, lets the user pick one, fill in sender
 * and receiver details through PerfectInfoActivity, set tools, payment, weight, reward and
 * remarks, and then validates and submits. onCreate reads the launch mode from the intent, builds
 * the views, and then requests the item types. setData runs only after that list arrives, so an
 * "order again" form can map its stored item id onto the list. Sender and receiver details come
 * back through onNewIntent and are held in mSendInfo and mReceiveInfo, which toPlaceOrder
 * requires. The payment value picks one of two submit calls, leading to the pay screen or to the
 * order detail.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.ItemTypeAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.ItemType;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.model.ReceiveInfo;
import com.syvoza.myapplication.model.SendInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.view.EndPlaceOrderDialog;
import com.syvoza.myapplication.view.IconTextView;
import com.syvoza.myapplication.view.OtherLinearLayout;
import com.syvoza.myapplication.view.OtherOptionLinearLayout;
import com.syvoza.myapplication.view.RemarksLinearLayout;
import com.syvoza.myapplication.view.TopPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the title's left button, the item-type label, both address rows and
 * the submit button, and onClick dispatches on the view id.
 */
public class PlaceOrderActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * 完善信息页面 request code
     */
    private static final int PERFECT_INFO_REQUEST_CODE = 456;

    /**
     * Launch mode read in initData. setData acts only when it equals PLACE_ORDER_FROM_AGAIN.
     */
    private int mFrom;

    /**
     * Saved send address passed in from the main screen. It is used only as a starting point for
     * the sender page while mSendInfo is still null.
     */
    private CommonSendAddress mCommonSendAddress;

    /**
     * Created on the first tap of the item-type label while the valuables type is chosen, then
     * reused and toggled.
     */
    private TopPopupWindow mPopupWindow;

    /**
     * Earlier order whose fields setData copies into the form.
     */
    private Order mOrder;

    private IconTextView mTvItemType;
    private RecyclerView mRecyclerView;
    private ItemTypeAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it is filled in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<ItemType> mItemTypeList;
    private LinearLayout mLlSendAddress;
    private TextView mTvSendAddress;
    private TextView mTvSendNamePhone;
    private LinearLayout mLlReceiveAddress;
    private TextView mTvReceiveAddress;
    private TextView mTvReceiveNamePhone;
    private OtherLinearLayout mToolOption;
    private OtherLinearLayout mPaymentOption;
    private OtherOptionLinearLayout mWeightOption;
    private OtherOptionLinearLayout mRewardOption;
    private RemarksLinearLayout mLlRemarks;
    private Button mBtnPlaceOrder;

    /**
     * Id of the chosen item type, passed as the first Order argument. It stays 1 until a tap or
     * setData changes it, and setData also reads it as a one-based list position.
     */
    private int mItemId = 1;

    /**
     * Both stay null until setData or onNewIntent sets them. toPlaceOrder refuses to submit while
     * either is null.
     */
    private SendInfo mSendInfo;
    private ReceiveInfo mReceiveInfo;

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        // Runs after initViews because its callback writes into mItemTypeList and mAdapter, which
        // initViews creates.
        requestDistributionRet();
    }

    private void initData() {
        Intent intent = getIntent();
        // Launch modes: from the main screen with a saved send address, "order again" from an
        // earlier order, and, also the default, a blank form. Only the first two read extra data.
        mFrom = intent.getIntExtra(Constant.KEY_PLACE_ORDER_FROM, Constant.PLACE_ORDER_FROM_COUPON);
        if (mFrom == Constant.PLACE_ORDER_FROM_MAIN) {
            mCommonSendAddress = (CommonSendAddress) intent.getSerializableExtra(Constant.KEY_ADDRESS);
        } else if (mFrom == Constant.PLACE_ORDER_FROM_AGAIN) {
            mOrder = intent.getParcelableExtra(Constant.KEY_ORDER);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mTitle.setText("填写订单");
        mLeftBtn.setOnClickListener(this);

        mTvItemType = findViewById(R.id.tv_item_type);
        mTvItemType.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mItemTypeList = new ArrayList<>();
        mAdapter = new ItemTypeAdapter(mItemTypeList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Highlights the tapped entry and takes its id, not its position, as mItemId.
                mAdapter.setCurrentIndex(position);

                mItemId = mItemTypeList.get(position).getId();
                String itemsClass = mItemTypeList.get(position).getItems_class();
                // The valuables type gets an extra icon string after its name, and only then does
                // a tap on the label open the valuables popup (see onClick).
                if (mItemId != Constant.ITEM_VALUABLES_ID) {
                    mTvItemType.setText(itemsClass);
                } else {
                    mTvItemType.setText(itemsClass + " " + getString(R.string.place_order_valuables_icon));
                }
            }
        });

        mLlSendAddress = findViewById(R.id.ll_send_address);
        mLlSendAddress.setOnClickListener(this);
        mTvSendAddress = findViewById(R.id.tv_send_address);
        mTvSendNamePhone = findViewById(R.id.tv_send_name_phone);

        mLlReceiveAddress = findViewById(R.id.ll_receive_address);
        mLlReceiveAddress.setOnClickListener(this);
        mTvReceiveAddress = findViewById(R.id.tv_receive_address);
        mTvReceiveNamePhone = findViewById(R.id.tv_receive_name_phone);

        mToolOption = findViewById(R.id.tools);
        mToolOption.createOtherLinear(OtherLinearLayout.Tools);
        mPaymentOption = findViewById(R.id.payment);
        mPaymentOption.createOtherLinear(OtherLinearLayout.Payment);
        mWeightOption = findViewById(R.id.weight);
        mWeightOption.createOtherOptionLinearLayout(3, 30, 3, "kg", "物品重量", "");
        mRewardOption = findViewById(R.id.reward);
        mRewardOption.createOtherOptionLinearLayout(0, 0, 0, "元", "打赏", "打赏送的更快");

        mLlRemarks = findViewById(R.id.remarks_linearLayout);

        mBtnPlaceOrder = findViewById(R.id.place_button);
        mBtnPlaceOrder.setOnClickListener(this);

    }

    private void setData() {
        // Fills the form only for "order again". In the other modes it does nothing.
        if (mFrom == Constant.PLACE_ORDER_FROM_AGAIN && mOrder != null) {
            try {
                // items is a string. If it does not parse, mItemId keeps its current value, which
                // is 1 unless the user has already tapped a type.
                mItemId = Integer.parseInt(mOrder.getItems());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Item id n is taken as list position n-1, so items "3" selects position 2.
            int position = mItemId - 1;
            mAdapter.setCurrentIndex(position);

            String itemsClass = " ";
            // Guards the lookup: for an id beyond the loaded list, or for zero or below, the label
            // falls back to a single space.
            if (mItemTypeList != null && position >= 0 && position < mItemTypeList.size()) {
                itemsClass = mItemTypeList.get(position).getItems_class();
            }
            if (mItemId != Constant.ITEM_VALUABLES_ID) {
                mTvItemType.setText(itemsClass);
            } else {
                mTvItemType.setText(itemsClass + " " + getString(R.string.place_order_valuables_icon));
            }

            // Rebuilds the sender and receiver objects from the order, so they pass the null
            // checks in toPlaceOrder and the address rows reopen with these details.
            CommonSendAddress csa = new CommonSendAddress(mOrder.getAddress(), mOrder.getSenddetail(), mOrder.getAddlat(), mOrder.getAddlng());
            mSendInfo = new SendInfo(csa, mOrder.getSendrealname(), mOrder.getSendmoblie());
            mTvSendAddress.setText(csa.getShortSendAddress() + " " + csa.getSenddetail());
            mTvSendNamePhone.setText(mSendInfo.getSendName() + " " + mSendInfo.getSendPhone());
            mTvSendNamePhone.setVisibility(View.VISIBLE);

            CommonReceiveAddress cra = new CommonReceiveAddress(mOrder.getReciveaddress(), mOrder.getRecivedetail(), mOrder.getRecivelat(), mOrder.getRecivelng());
            mReceiveInfo = new ReceiveInfo(cra, mOrder.getReciverealname(), mOrder.getRecivemoblie());
            mTvReceiveAddress.setText(cra.getShortReceiveAddress() + " " + cra.getRecivedetail());
            mTvReceiveNamePhone.setText(mReceiveInfo.getReceiveName() + " " + mReceiveInfo.getReceivePhone());
            mTvReceiveNamePhone.setVisibility(View.VISIBLE);

            mToolOption.setValue(mOrder.getTools());
            mPaymentOption.setValue(mOrder.getMoneyway());
            // Weight and reward share one try, so if the weight does not parse, the reward is not
            // set either, and both keep the values set up in initViews.
            try {
                mWeightOption.setValue(Integer.parseInt(mOrder.getGoodweight()));
                mRewardOption.setValue(Integer.parseInt(mOrder.getBountymoney()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mLlRemarks.setRemark(mOrder.getMessage());
        }
    }

    /**
     * 获取服务设置详情数据
     */
    public void requestDistributionRet() {
        showLoading();
        NetTool.sendDistributionRet(new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();

                // The response must carry a "data" array; a missing key throws JSONException out
                // of success.
                JSONArray dataJSONArray = data.getJSONArray("data");

                Gson gson = new Gson();
                List<ItemType> items = gson.fromJson(dataJSONArray.toString(), new TypeToken<List<ItemType>>() {}.getType());

                // Clearing and then adding keeps the same list object that the adapter holds.
                mItemTypeList.clear();
                mItemTypeList.addAll(items);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Labels the first type by default, matching the starting mItemId. For an
                        // order-again launch, setData then overrides it.
                        if (!mItemTypeList.isEmpty()) {
                            mTvItemType.setText(mItemTypeList.get(0).getItems_class());
                        }
                        mAdapter.notifyDataSetChanged();

                        // Called here rather than in onCreate because setData needs the item list
                        // to turn the stored item id into a name.
                        setData();
                    }
                });
            }

            // Each callback hides the loading view. Only tokenInvalid also opens the login screen,
            // and networkUnavailable shows no message.
            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PlaceOrderActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    /**
     * 提交订单 (未支付)
     */
    public void sendRequestGoToOrder(Order model) {
        showLoading();
        NetTool.sendRequestGoToOrder(model, new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // The created order is read from "data", and its id, not orderid, is what the pay
                // screen receives.
                JSONObject d = data.getJSONObject("data");

                Gson gson = new Gson();
                Order order = gson.fromJson(d.toString(), Order.class);
                Log.e("chqi", "下单 = " + order.getOrderid());

                // Unpaid-order path: the user continues to payment for this order id.
                OrderPayActivity.startOrderPayActivity(PlaceOrderActivity.this, order.getId());
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PlaceOrderActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    /**
     * 提交订单 (货到付款)
     */
    public void sendRequestCashOnDelivery(Order model) {
        showLoading();
        NetTool.sendRequestCashOnDelivery(model, new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                JSONObject d = data.getJSONObject("data");

                Gson gson = new Gson();
                Order order = gson.fromJson(d.toString(), Order.class);
                Log.e("chqi", "货到付款 = " + order.getOrderid());

                // startActivities stacks the main screen, the order list and the order detail in
                // that order, so the detail shows first and Back goes to the list, then to main.
                Intent mainIntent = new Intent(PlaceOrderActivity.this, MainActivity.class);
                Intent orderIntent = new Intent(PlaceOrderActivity.this, OrderActivity.class);
                Intent orderDetailIntent = new Intent(PlaceOrderActivity.this, OrderDetailActivity.class);
                orderDetailIntent.putExtra(Constant.KEY_ID, order.getId());
                startActivities(new Intent[]{mainIntent, orderIntent, orderDetailIntent});
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PlaceOrderActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left:
                showEndDialog();
                break;

            case R.id.tv_item_type:
                // The label reacts only while the valuables type is selected; for other types the
                // tap does nothing.
                if (mItemId == Constant.ITEM_VALUABLES_ID) {
                    // Built once; each later tap shows it if hidden and dismisses it if showing.
                    if (mPopupWindow == null) {
                        mPopupWindow = new TopPopupWindow(this, false);
                        mPopupWindow.setText(R.string.place_order_valuables_title, R.string.place_order_valuables_content);
                        mPopupWindow.showWindow(mTvItemType);
                    } else {
                        if (!mPopupWindow.isShowing()) {
                            mPopupWindow.showWindow(mTvItemType);
                        } else {
                            mPopupWindow.dismiss();
                        }
                    }
                }
                break;

            case R.id.ll_send_address:
                // Prefers details already entered, then the saved address from the main screen,
                // then an empty sender page.
                if (mSendInfo != null) {
                    PerfectInfoActivity.startPerfectInfoActivity(this, mSendInfo);
                } else if (mCommonSendAddress != null) {
                    PerfectInfoActivity.startPerfectInfoActivity(this, mCommonSendAddress);
                } else {
                    PerfectInfoActivity.startPerfectInfoActivity(this, Constant.TYPE_SEND);
                }
                break;

            case R.id.ll_receive_address:
                // The receiver has no saved-address fallback, so it opens with the entered details
                // or empty.
                if (mReceiveInfo != null) {
                    PerfectInfoActivity.startPerfectInfoActivity(this, mReceiveInfo);
                } else {
                    PerfectInfoActivity.startPerfectInfoActivity(this, Constant.TYPE_RECEIVE);
                }
                break;

            case R.id.place_button:
                toPlaceOrder();
                break;
        }
    }

    /**
     * 提交订单验证
     */
    private void toPlaceOrder() {
        // Checks run in order and stop at the first failure, each showing its own toast.
        if (mSendInfo == null) {
            ToastUtils.showShortToast("请完善发货人信息");
        } else if (mReceiveInfo == null) {
            ToastUtils.showLongToast("请完善收货人信息");
        } else if ("0".equals(mSendInfo.getCommonSendAddress().getAddlat()) || "0".equals(mSendInfo.getCommonSendAddress().getAddlng())) {
            ToastUtils.showLongToast("请重新选择发货人地址");
        } else if ("0".equals(mReceiveInfo.getCommonReceiveAddress().getRecivelat()) || "0".equals(mReceiveInfo.getCommonReceiveAddress().getRecivelng())) {
            ToastUtils.showLongToast("请重新选择收货人地址");
        } else if (mSendInfo.getCommonSendAddress().getAddlat().equals(mReceiveInfo.getCommonReceiveAddress().getRecivelat())
                && mSendInfo.getCommonSendAddress().getAddlng().equals(mReceiveInfo.getCommonReceiveAddress().getRecivelng())) {
            // Reached when both coordinate pairs match as strings, e.g. "30.5" and "30.5"; "30.5"
            // against "30.50" would not count as the same place.
            ToastUtils.showLongToast("收货地和发货地一致，请重新选择");
        } else {
            // Defaults of 0 stay for any coordinate not parsed. The try stops at the first bad
            // value, so a bad addLng also leaves both receiver values at 0.
            double addLat = 0, addLng = 0, receiveLat = 0, receiveLng = 0;
            try {
                addLat = Double.parseDouble(mSendInfo.getCommonSendAddress().getAddlat());
                addLng = Double.parseDouble(mSendInfo.getCommonSendAddress().getAddlng());
                receiveLat = Double.parseDouble(mReceiveInfo.getCommonReceiveAddress().getRecivelat());
                receiveLng = Double.parseDouble(mReceiveInfo.getCommonReceiveAddress().getRecivelng());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The payment option is not part of the model; it only selects which request below is
            // sent.
            Order model = new Order(mItemId, mSendInfo.getSendPhone(), mSendInfo.getSendName(), addLat, addLng,
                    mSendInfo.getCommonSendAddress().getAddress(), mSendInfo.getCommonSendAddress().getSenddetail(),
                    mReceiveInfo.getReceivePhone(), mReceiveInfo.getReceiveName(), receiveLat, receiveLng,
                    mReceiveInfo.getCommonReceiveAddress().getReciveaddress(), mReceiveInfo.getCommonReceiveAddress().getRecivedetail(),
                    mToolOption.getValue(), mWeightOption.getValue(), mRewardOption.getValue(), mLlRemarks.getRemark());

            // Payment value "0" submits an unpaid order and goes to the pay screen. Any other
            // value submits cash on delivery.
            if ("0".equals(mPaymentOption.getValue())) {
                sendRequestGoToOrder(model);
            } else {
                sendRequestCashOnDelivery(model);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the title's left button both go through the confirm dialog instead of
        // closing at once.
        showEndDialog();
    }

    /**
     * 退出时的弹窗
     */
    private void showEndDialog() {
        EndPlaceOrderDialog dialog = new EndPlaceOrderDialog(this);
        dialog.setOnSureClickListener(new EndPlaceOrderDialog.OnEndClickListener() {
            @Override
            public void onEndClick() {
                // finish runs only from the dialog's sure listener.
                PlaceOrderActivity.this.finish();
            }
        }).beginEndDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents built by the SendInfo and ReceiveInfo overloads of
        // startPlaceOrderActivity when they are delivered to this existing instance. A missing
        // type extra is read as TYPE_SEND.
        int type = intent.getIntExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
        if (type == Constant.TYPE_SEND) {
            mSendInfo = (SendInfo) intent.getSerializableExtra(Constant.KEY_INFO);
            // Expects the KEY_INFO extra to be present and of the type that matches KEY_INFO_TYPE.
            String address = mSendInfo.getCommonSendAddress().getShortSendAddress();
            String detail = mSendInfo.getCommonSendAddress().getSenddetail();
            mTvSendAddress.setText(address + " " + detail);
            mTvSendNamePhone.setText(mSendInfo.getSendName() + " " + mSendInfo.getSendPhone());
            mTvSendNamePhone.setVisibility(View.VISIBLE);
        } else {
            mReceiveInfo = (ReceiveInfo) intent.getSerializableExtra(Constant.KEY_INFO);
            String address = mReceiveInfo.getCommonReceiveAddress().getShortReceiveAddress();
            String detail = mReceiveInfo.getCommonReceiveAddress().getRecivedetail();
            mTvReceiveAddress.setText(address + " " + detail);
            mTvReceiveNamePhone.setText(mReceiveInfo.getReceiveName() + " " + mReceiveInfo.getReceivePhone());
            mTvReceiveNamePhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the popup does not stay attached to the window of a destroyed activity.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 下单
     */
    public static void startPlaceOrderActivity(BaseActivity baseActivity) {
        // Blank form: mode PLACE_ORDER_FROM_COUPON, the same as the default in initData.
        Intent intent = new Intent(baseActivity, PlaceOrderActivity.class);
        intent.putExtra(Constant.KEY_PLACE_ORDER_FROM, Constant.PLACE_ORDER_FROM_COUPON);
        baseActivity.startActivity(intent);
    }

    /**
     * 再下一单
     *
     * @param baseActivity 启动的activity
     * @param address      data
     */
    public static void startPlaceOrderActivity(BaseActivity baseActivity, CommonSendAddress address) {
        // Used from the main screen. Only the send address is carried over, and the rest of the form
        // starts blank.
        Intent intent = new Intent(baseActivity, PlaceOrderActivity.class);
        intent.putExtra(Constant.KEY_ADDRESS, address);
        intent.putExtra(Constant.KEY_PLACE_ORDER_FROM, Constant.PLACE_ORDER_FROM_MAIN);
        baseActivity.startActivity(intent);
    }

    /**
     * 修改订单
     *
     * @param baseActivity 启动的activity
     * @param order        data
     */
    public static void startPlaceOrderActivity(BaseActivity baseActivity, Order order) {
        // Order-again launch. The order is read back with getParcelableExtra in initData and
        // applied by setData once the item types load.
        Intent intent = new Intent(baseActivity, PlaceOrderActivity.class);
        intent.putExtra(Constant.KEY_ORDER, order);
        intent.putExtra(Constant.KEY_PLACE_ORDER_FROM, Constant.PLACE_ORDER_FROM_AGAIN);
        baseActivity.startActivity(intent);
    }

    /**
     * 修改发货人信息
     *
     * @param baseActivity 启动的activity
     * @param sendInfo     发货人信息
     */
    public static void startPlaceOrderActivity(BaseActivity baseActivity, SendInfo sendInfo) {
        // Carries sender details under KEY_INFO with TYPE_SEND, and onNewIntent reads them into
        // mSendInfo.
        Intent intent = new Intent(baseActivity, PlaceOrderActivity.class);
        intent.putExtra(Constant.KEY_INFO, sendInfo);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
        baseActivity.startActivity(intent);
    }

    /**
     * 修改收货人信息
     *
     * @param baseActivity 启动的activity
     * @param receiveInfo  收货人信息
     */
    public static void startPlaceOrderActivity(BaseActivity baseActivity, ReceiveInfo receiveInfo) {
        // Carries receiver details under KEY_INFO with TYPE_RECEIVE, and onNewIntent reads them
        // into mReceiveInfo.
        Intent intent = new Intent(baseActivity, PlaceOrderActivity.class);
        intent.putExtra(Constant.KEY_INFO, receiveInfo);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_RECEIVE);
        baseActivity.startActivity(intent);
    }
}
