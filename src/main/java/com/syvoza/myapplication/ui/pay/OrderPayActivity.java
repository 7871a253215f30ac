/*
 * Shows an order fetched by its id and lets the user pay it from account balance, zhifubao or
 * weixin. onCreate reads the id, binds the views, requests the order and selects balance payment;
 * the order arrives asynchronously into mOrder, which setData renders and which the coupon
 * screen's result can replace. Clicks route through onClick, where three setters keep one payment
 * choice marked in mPayIndex, and the pay button dispatches on that choice through toPay. Each
 * accepted payment request records the total, pay way, id and order number through
 * SharedPreferencesUtil, then opens the result screen or hands the server reply to PayUtil.
 */
package com.syvoza.myapplication.ui.pay;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.recharge.PayResultActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargeActivity;
import com.syvoza.myapplication.ui.personal.setting.PasswordSettingCheckActivity;
import com.syvoza.myapplication.utils.AliPayTask;
import com.syvoza.myapplication.utils.PayUtil;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.AccountPayDialog;
import com.syvoza.myapplication.view.OrderPayDetailWindow;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付的界面
 */

public class OrderPayActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Request code for the coupon screen; onActivityResult matches on it to know the returned
     * intent carries an updated order.
     */
    private static final int COUPON_REQUEST_CODE = 1365;

    private ImageView mIvBanner;
    private TextView mTvSum;
    private TextView mTvLook;
    private LinearLayout mLlCoupon;
    private TextView mTvCouponMoney;
    private LinearLayout mLlAccountPay;
    private TextView mTvAccountPaySelectIcon;
    private LinearLayout mLlMorePay;
    private TextView mTvMorePay;
    private LinearLayout mLlZhifubaoPay;
    private TextView mTvZhifubaoSelectIcon;
    private LinearLayout mLlWeixinPay;
    private TextView mTvWeixinSelectIcon;
    private TextView mTvPay;

    /**
     * Null until the detail request succeeds, so every payment path that reads the total or order
     * number checks it first. A coupon result later replaces it wholesale.
     */
    private Order mOrder;

    /**
     * Created lazily on the first tap of the look button and reused after that, so its showing
     * state can be toggled.
     */
    private OrderPayDetailWindow mOrderPayDetailWindow;

    /**
     * Starts empty but is overwritten in initData with the intent extra, which is null when the
     * screen was opened without an id.
     */
    private String mId = "";

    /**
     * Holds one of the Constant.INDEX_PAY_* values. It is 0 until setDefaultPay runs, and the
     * setters compare against it to skip repainting when the choice is unchanged.
     */
    private int mPayIndex;


    @Override
    protected int getLayoutId() {

        return R.layout.activity_order_pay;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Order matters: the id must be read before the detail request uses it, and setDefaultPay
        // paints views, so it must follow initViews. The detail request is asynchronous, so
        // setDefaultPay runs before the order arrives.
        initData();
        initViews();
        sendOrderDetail();
        setDefaultPay();
    }

    private void initData() {

        mId = getIntent().getStringExtra(Constant.KEY_ID);
    }

    private void initViews() {

        mTitle.setText("支付订单");

        mIvBanner = findViewById(R.id.iv_banner);
        mIvBanner.setOnClickListener(this);

        mTvSum = findViewById(R.id.tv_sum);

        mTvLook = findViewById(R.id.tv_look);
        mTvLook.setOnClickListener(this);

        mLlCoupon = findViewById(R.id.ll_coupon);
        mLlCoupon.setOnClickListener(this);
        mTvCouponMoney = findViewById(R.id.tv_coupon_money);

        mLlAccountPay = findViewById(R.id.ll_account_pay);
        mLlAccountPay.setOnClickListener(this);
        mTvAccountPaySelectIcon = findViewById(R.id.tv_account_select_icon);

        mLlMorePay = findViewById(R.id.ll_more_pay);
        mTvMorePay = findViewById(R.id.tv_more_pay);
        mTvMorePay.setOnClickListener(this);

        mLlZhifubaoPay = findViewById(R.id.ll_zhifubao_pay);
        mLlZhifubaoPay.setOnClickListener(this);
        mTvZhifubaoSelectIcon = findViewById(R.id.tv_zhifubao_select_icon);

        mLlWeixinPay = findViewById(R.id.ll_weixin_pay);
        mLlWeixinPay.setOnClickListener(this);
        mTvWeixinSelectIcon = findViewById(R.id.tv_weixin_select_icon);

        mTvPay = findViewById(R.id.tv_pay);
        mTvPay.setOnClickListener(this);
    }

    private void sendOrderDetail() {

        showLoading();

        NetTool.sendOrderDetail(mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {

                hideLoading();

                // Only the "data" object is mapped onto Order; a missing key throws JSONException
                // out of this callback.
                JSONObject returnJson = jsonObject.getJSONObject("data");

                Gson gson = new Gson();
                mOrder = gson.fromJson(returnJson.toString(), Order.class);

                // setData writes to views, so it is posted to the UI thread whatever thread the
                // callback runs on; mOrder is assigned first so setData sees the new order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        setData();
                    }
                });
            }

            @Override
            public void tokenInvalid(String msg) {

                hideLoading();

                // An expired token shows the server message and sends the user to login, leaving
                // this screen underneath.
                showNetToastUtil(msg);

                LoginActivity.startLoginActivity(OrderPayActivity.this);
            }

            @Override
            public void error(String msg) {

                hideLoading();

                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {

                // No network only clears the spinner; no message is shown and the order stays
                // unloaded.
                hideLoading();
            }
        });
    }

    /**
     * Renders the total on both the sum label and the pay button, and shows the discount only when
     * it is positive. Example: total "12.5" and preferential "3" show 12.5 twice and a 3 discount;
     * preferential "0" or "abc" leaves couponPrice at 0 and hides the label.
     */
    private void setData() {

        String priceStr = mOrder.getTotal();

        // Falls back to 0 when the total is not a number, so the screen still formats a price
        // instead of failing.
        float price = 0;
        try {
            price = Float.parseFloat(priceStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mTvSum.setText(getString(R.string.order_detail_price_suffix, price));

        mTvPay.setText(getString(R.string.order_pay_sure_pay, price));

        String couponPriceStr = mOrder.getPreferential();

        float couponPrice = 0;
        try {
            couponPrice = Float.parseFloat(couponPriceStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (couponPrice > 0) {

            mTvCouponMoney.setText(getString(R.string.order_detail_price_sub_suffix, couponPrice));

            mTvCouponMoney.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE rather than GONE keeps the label's space, so the coupon row does not
            // change size between states.
            mTvCouponMoney.setVisibility(View.INVISIBLE);
        }
    }


    private void setDefaultPay() {

        setAccountPay();
    }

    private void setAccountPay() {

        // Acts only on a change; since mPayIndex starts at 0, the default call from onCreate
        // paints the views provided Constant.INDEX_PAY_ACCOUNT is not 0.
        if (mPayIndex != Constant.INDEX_PAY_ACCOUNT) {

            mPayIndex = Constant.INDEX_PAY_ACCOUNT;

            // Each of the three setters marks its own icon as selected and the other two as
            // unselected, so only one option looks chosen; the pay button background follows the
            // choice.
            mTvAccountPaySelectIcon.setText(R.string.order_pay_select_icon);
            mTvAccountPaySelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_select_color));

            mTvZhifubaoSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvWeixinSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvPay.setBackgroundResource(R.drawable.order_pay_account_bg);
        }
    }

    private void setZhifubaoPay() {

        if (mPayIndex != Constant.INDEX_PAY_ZHIFUBAO) {

            mPayIndex = Constant.INDEX_PAY_ZHIFUBAO;

            mTvAccountPaySelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvAccountPaySelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvZhifubaoSelectIcon.setText(R.string.order_pay_select_icon);
            mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_select_color));

            mTvWeixinSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvPay.setBackgroundResource(R.drawable.recharge_pay_to_pay_zhifubao_bg);
        }
    }

    private void setWeixinPay() {

        if (mPayIndex != Constant.INDEX_PAY_WEIXIIN) {

            mPayIndex = Constant.INDEX_PAY_WEIXIIN;

            mTvAccountPaySelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvAccountPaySelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvZhifubaoSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvWeixinSelectIcon.setText(R.string.order_pay_select_icon);
            mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_select_color));

            mTvPay.setBackgroundResource(R.drawable.recharge_pay_to_pay_weixin_bg);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_banner:

                RechargeActivity.startRechargeActivity(OrderPayActivity.this);
                break;
            case R.id.tv_look:

                // Toggles the detail window: first tap creates and shows it, later taps show it if
                // hidden and dismiss it if showing. It is passed mOrder as it stands, which may
                // still be null before the detail request finishes.
                if (mOrderPayDetailWindow == null) {

                    mOrderPayDetailWindow = new OrderPayDetailWindow(this);

                    mOrderPayDetailWindow.showWindow(mTvLook, mOrder);

                } else if (!mOrderPayDetailWindow.isShowing()) {

                    mOrderPayDetailWindow.showWindow(mTvLook, mOrder);
                } else {

                    mOrderPayDetailWindow.dismiss();
                }

                break;
            case R.id.ll_coupon:

                // The result comes back in onActivityResult under COUPON_REQUEST_CODE.
                CouponActivity.startCouponActivityForResult(OrderPayActivity.this, mId, COUPON_REQUEST_CODE);

                break;
            case R.id.ll_account_pay:

                setAccountPay();

                break;
            case R.id.tv_more_pay:

                // One-way reveal: the zhifubao and weixin rows appear and the more row is hidden,
                // with no path back to the collapsed state.
                mLlZhifubaoPay.setVisibility(View.VISIBLE);
                mLlWeixinPay.setVisibility(View.VISIBLE);
                mLlMorePay.setVisibility(View.GONE);

                break;
            case R.id.ll_zhifubao_pay:

                setZhifubaoPay();

                break;
            case R.id.ll_weixin_pay:

                setWeixinPay();

                break;
            case R.id.tv_pay:

                toPay();
        }

    }

    private void toPay() {

        // A value other than 100, 200 or 300 starts no payment. Nothing is paid before the order
        // has loaded, since each paid path stores its total and number.
        if (mPayIndex == Constant.INDEX_PAY_ACCOUNT) {

            toAccountPay();
        } else if (mPayIndex == Constant.INDEX_PAY_ZHIFUBAO && mOrder != null) {

            toAliPayWithPermission();
        } else if (mPayIndex == Constant.INDEX_PAY_WEIXIIN && mOrder != null) {

            toWeixinPayWithPermission();
        }
    }

    /**
     * 余额支付
     */
    private void toAccountPay() {

        // A pay password must exist before balance payment; without one the user is only offered
        // the password setting screen and nothing is paid.
        boolean isSetPayPassword = UserInfo.isSetPayPassword();

        if (!isSetPayPassword) {

            new AlertDialog.Builder(this).setTitle("提示").setMessage("您未设置支付密码，是否前往设置？").setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    PasswordSettingCheckActivity.startPasswordSettingCheckActivity(OrderPayActivity.this, Constant.PASSWORD_PAY, Constant.FROM_PAY);
                }
            }).setNegativeButton("取消", null).show();
        } else if (mOrder != null) {

            // With non-secret payment on, the balance is charged without asking; otherwise
            // AccountPayDialog collects the password and its sure click sends it.
            boolean isNonSecretPayment = UserInfo.isNonSecretPayment();

            if (isNonSecretPayment) {

                sendAccountPay();
            } else {

                new AccountPayDialog(this).setOnSureClickListener(new AccountPayDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick(String pass) {

                        sendAccountPayWithPass(pass);
                    }
                }).beginValuablesDialog();
            }
        }
    }

    private void sendAccountPay() {

        showLoading();

        NetTool.sendOrderPayAccountBalance(mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {

                hideLoading();

                // The four values are stored only after the server accepts the payment, just
                // before the success screen opens; the response body itself is not read.
                SharedPreferencesUtil.setPayMoney(mOrder.getTotal());
                SharedPreferencesUtil.setPayWay(Constant.PAY_ORDER);
                SharedPreferencesUtil.setId(mId);
                SharedPreferencesUtil.setOrderId(mOrder.getOrderid());

                PayResultActivity.startPayResultActivity(OrderPayActivity.this, Constant.PAY_SUCCESS);
            }

            @Override
            public void tokenInvalid(String msg) {

                hideLoading();

                showNetToastUtil(msg);

                LoginActivity.startLoginActivity(OrderPayActivity.this);
            }

            @Override
            public void error(String msg) {

                hideLoading();

                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {

                hideLoading();
            }
        });
    }

    private void sendAccountPayWithPass(String pass) {

        showLoading();

        // Same flow as sendAccountPay, but the request carries the password typed into
        // AccountPayDialog; a wrong password reaches error and only shows the server message.
        NetTool.sendOrderPayAccountBalanceWithPass(mId, pass, new NetworkCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {

                hideLoading();

                SharedPreferencesUtil.setPayMoney(mOrder.getTotal());
                SharedPreferencesUtil.setPayWay(Constant.PAY_ORDER);
                SharedPreferencesUtil.setId(mId);
                SharedPreferencesUtil.setOrderId(mOrder.getOrderid());

                PayResultActivity.startPayResultActivity(OrderPayActivity.this, Constant.PAY_SUCCESS);
            }

            @Override
            public void tokenInvalid(String msg) {

                hideLoading();

                showNetToastUtil(msg);

                LoginActivity.startLoginActivity(OrderPayActivity.this);
            }

            @Override
            public void error(String msg) {

                hideLoading();

                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {

                hideLoading();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void toAliPayWithPermission() {

        // Both permissions must be granted before any request is sent; if either is denied,
        // onDenied shows a toast and the order is not paid.
        String[] permissionList = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };


        requestRuntimePermission(permissionList, new PermissionListener() {
            @Override
            public void onGranted() {

                toAliPay();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {

                ToastUtils.showShortToast("权限被拒绝，无法完成支付");
            }
        });
    }

    private void toAliPay() {

        showLoading();

        // The server prepares the payment first; its "data" string is then handed to
        // PayUtil.aliPay, which reports the outcome through the three listener methods.
        NetTool.sendOrderPayZhifubao(mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {

                hideLoading();

                // These values are stored as soon as the server prepares the payment, before the
                // user finishes paying, so they are also written when the payment is later
                // cancelled or fails.
                SharedPreferencesUtil.setPayMoney(mOrder.getTotal());
                SharedPreferencesUtil.setPayWay(Constant.PAY_ORDER);
                SharedPreferencesUtil.setId(mId);
                SharedPreferencesUtil.setOrderId(mOrder.getOrderid());

                String data = jsonObject.getString("data");

                // Each outcome opens the result screen with its own status: success, cancel or
                // fail.
                PayUtil.aliPay(OrderPayActivity.this, data, new AliPayTask.AlPayResultListener() {
                    @Override
                    public void onPaySuccess() {

                        PayResultActivity.startPayResultActivity(OrderPayActivity.this, Constant.PAY_SUCCESS);
                    }

                    @Override
                    public void onPayCancel() {

                        PayResultActivity.startPayResultActivity(OrderPayActivity.this, Constant.PAY_CANCEL);
                    }

                    @Override
                    public void onPayFail() {

                        PayResultActivity.startPayResultActivity(OrderPayActivity.this, Constant.PAY_FAIL);
                    }
                });
            }

            @Override
            public void tokenInvalid(String msg) {

                hideLoading();

                showNetToastUtil(msg);

                LoginActivity.startLoginActivity(OrderPayActivity.this);
            }

            @Override
            public void error(String msg) {

                hideLoading();

                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {

                hideLoading();
            }
        });
    }

    private void toWeixinPayWithPermission() {

        String[] permissionList = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };


        // Same permission gate as the zhifubao path, leading to toWeixinPay only when granted.
        requestRuntimePermission(permissionList, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {

                toWeixinPay();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {

                ToastUtils.showShortToast("权限被拒绝，无法完成支付");
            }
        });
    }

    /**
     * 微信支付
     */
    private void toWeixinPay() {

        showLoading();

        NetTool.sendOrderPayWeixin(mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {

                hideLoading();

                // As with zhifubao, the pay details are stored before the payment outcome is
                // known.
                SharedPreferencesUtil.setPayMoney(mOrder.getTotal());
                SharedPreferencesUtil.setPayWay(Constant.PAY_ORDER);
                SharedPreferencesUtil.setId(mId);
                SharedPreferencesUtil.setOrderId(mOrder.getOrderid());

                // The whole server reply goes to PayUtil.weixinPay; no result screen is opened
                // from this method.
                PayUtil.weixinPay(OrderPayActivity.this, jsonObject);
            }

            @Override
            public void tokenInvalid(String msg) {

                hideLoading();

                showNetToastUtil(msg);

                LoginActivity.startLoginActivity(OrderPayActivity.this);
            }

            @Override
            public void error(String msg) {

                hideLoading();

                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {

                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case COUPON_REQUEST_CODE:

                // A cancelled coupon screen or a missing intent keeps the current order; otherwise
                // the order returned as JSON under KEY_ORDER replaces mOrder and the prices are
                // redrawn.
                if (resultCode == RESULT_OK) {

                    if (data != null) {

                        String orderJson = data.getStringExtra(Constant.KEY_ORDER);

                        Gson gson = new Gson();

                        mOrder = gson.fromJson(orderJson, Order.class);

                        setData();

                    }
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismisses a detail window still on screen so it does not outlive the activity.
        if (mOrderPayDetailWindow != null && mOrderPayDetailWindow.isShowing()) {

            mOrderPayDetailWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        setResult(RESULT_CANCELED);
    }

    public static void startOrderPayActivity(BaseActivity baseActivity) {

        Intent intent = new Intent(baseActivity, OrderPayActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing pay screen in the task to the front and
        // closes the activities above it, rather than stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        baseActivity.startActivity(intent);
    }

    /**
     * Opening an order needs an overload that passes an id, because initData reads mId from the
     * "key_id" extra; the one without brings back the pay screen already open, which keeps its id.
     */
    public static void startOrderPayActivity(BaseActivity baseActivity, String id) {

        Intent intent = new Intent(baseActivity, OrderPayActivity.class);

        intent.putExtra(Constant.KEY_ID, id);

        baseActivity.startActivity(intent);
    }

    /**
     * Like the id overload, but the caller receives this screen's result under its own
     * requestCode.
     */
    public static void startOrderPayActivityForResult(BaseActivity baseActivity, String id, int requestCode) {

        Intent intent = new Intent(baseActivity, OrderPayActivity.class);

        intent.putExtra(Constant.KEY_ID, id);

        baseActivity.startActivityForResult(intent, requestCode);
    }
}
