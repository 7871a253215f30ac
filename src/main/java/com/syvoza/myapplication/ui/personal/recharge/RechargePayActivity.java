/*
 * Screen that takes a recharge amount from its launching Intent, asks the server for two figures
 * to display, lets the user pick one of two payment rows, and starts the chosen payment. onCreate
 * reads mMoney, binds the views with the zhifubao row preselected, then requests the display
 * figures; the reply reaches mTvMoney through setMoney on the UI thread. Row clicks change
 * mCurrentIndex, the select icons and the pay-button background together. The pay button routes on
 * that index to a permission request and then to the matching server request, and both payment
 * paths save the amount and Constant.PAY_RECHARGE in shared preferences before handing the reply
 * to PayUtil.
 */
package com.syvoza.myapplication.ui.personal.recharge;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.AliPayTask;
import com.syvoza.myapplication.utils.PayUtil;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Values for mCurrentIndex; only these two are ever assigned, and toPay does nothing for any
     * other value.
     */
    private static final int INDEX_ZHIFUBAO = 0;
    private static final int INDEX_WEIXIN = 1;

    /**
     * Starts on zhifubao, which matches the selected icon and pay-button background that initViews
     * sets; changing this default without changing initViews would make the screen show a
     * different choice from the one toPay uses.
     */
    private int mCurrentIndex = INDEX_ZHIFUBAO;

    private ImageView mIvBanner;
    private LinearLayout mLlZhifubao;
    private LinearLayout mLlWeixin;
    private TextView mTvIconZhifubao;
    private TextView mTvIconWeixin;
    private TextView mTvZhifubaoSelectIcon;
    private TextView mTvWeixinSelectIcon;
    private TextView mTvToPay;
    private TextView mTvMoney;

    /**
     * Amount passed in by startRechargePayActivity; it is sent unchanged to the display request
     * and to both payment requests, and saved as a string when a payment request succeeds.
     */
    private int mMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_pay;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    /**
     * initData must run before sendRechargeCustomMoney, which sends mMoney, and initViews must run
     * before the reply can arrive because setMoney writes to mTvMoney.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        initViews();

        sendRechargeCustomMoney();
    }

    private void initData() {
        // Falls back to 0 when the extra is absent, and that 0 is then sent to the server as the
        // amount.
        mMoney = getIntent().getIntExtra(Constant.KEY_RECHARGE_MONEY, 0);
    }

    private void initViews() {
        mTitle.setText("充值支付");

        Typeface icon = IconFontTypeFace.getTypeface();

        mIvBanner = findViewById(R.id.iv_banner);
        mIvBanner.setOnClickListener(this);

        mTvMoney = findViewById(R.id.tv_money);

        mLlZhifubao = findViewById(R.id.ll_zhifubao);
        mLlZhifubao.setOnClickListener(this);

        mTvIconZhifubao = findViewById(R.id.tv_icon_zhifubao);
        mTvIconZhifubao.setTypeface(icon);

        mTvZhifubaoSelectIcon = findViewById(R.id.tv_zhifubao_select_icon);
        mTvZhifubaoSelectIcon.setTypeface(icon);
        mTvZhifubaoSelectIcon.setText(R.string.recharge_pay_select_icon);
        mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_select_color));

        mLlWeixin = findViewById(R.id.ll_weixin);
        mLlWeixin.setOnClickListener(this);

        mTvIconWeixin = findViewById(R.id.tv_icon_weixin);
        mTvIconWeixin.setTypeface(icon);

        mTvWeixinSelectIcon = findViewById(R.id.tv_weixin_select_icon);
        mTvWeixinSelectIcon.setTypeface(icon);
        mTvWeixinSelectIcon.setText(R.string.recharge_pay_unselect_icon);
        mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_unselect_color));

        mTvToPay = findViewById(R.id.tv_to_pay);
        mTvToPay.setOnClickListener(this);
        mTvToPay.setBackgroundResource(R.drawable.recharge_pay_to_pay_zhifubao_bg);
    }

    /**
     * Shows the loading indicator and sends mMoney to the server; every callback branch hides the
     * indicator again. Success expects a data object with money and moneys fields; a missing field
     * makes getJSONObject or getString throw JSONException out of success, after hideLoading has
     * already run.
     */
    private void sendRechargeCustomMoney() {
        showLoading();
        NetTool.sendRechargeCustomMoney(mMoney, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();

                JSONObject dataJsonObject = data.getJSONObject("data");
                String money = dataJsonObject.getString("money");
                String moneys = dataJsonObject.getString("moneys");

                RechargePayActivity.this.setMoney(money, moneys);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();

                showNetToastUtil(mag);

                LoginActivity.startLoginActivity(RechargePayActivity.this);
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
     * Wrapped in runOnUiThread so the TextView update runs on the UI thread, whatever thread the
     * callback arrives on.
     */
    private void setMoney(final String money, final String moneys) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both figures default to 0 and keep that value if parsing fails. Because money is
                // parsed first, a bad moneys still leaves the parsed money in place. The second
                // figure is a difference: money "100" and moneys "120" pass 100.0f and 20.0f to
                // the recharge_pay_money format.
                float floatMoney = 0;
                float floatMoneys = 0;
                try {
                    floatMoney = Float.parseFloat(money);
                    floatMoneys = Float.parseFloat(moneys) - floatMoney;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTvMoney.setText(RechargePayActivity.this.getString(R.string.recharge_pay_money,
                        floatMoney, floatMoneys));
            }
        });
    }

    /**
     * Entry point for other screens; the int becomes mMoney through Constant.KEY_RECHARGE_MONEY.
     */
    public static void startRechargePayActivity(BaseActivity baseActivity, int money) {
        Intent intent = new Intent(baseActivity, RechargePayActivity.class);
        intent.putExtra(Constant.KEY_RECHARGE_MONEY, money);
        baseActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner opens RechargeActivity; this screen is not finished.
            case R.id.iv_banner:
                RechargeActivity.startRechargeActivity(this);
                break;
            case R.id.ll_weixin:
                // Tapping the row that is already selected does nothing. Otherwise the index, the
                // pay-button background and both select icons change together, so the screen
                // always shows the choice toPay will use.
                if (mCurrentIndex != INDEX_WEIXIN) {
                    mCurrentIndex = INDEX_WEIXIN;

                    mTvToPay.setBackgroundResource(R.drawable.recharge_pay_to_pay_weixin_bg);

                    mTvWeixinSelectIcon.setText(R.string.recharge_pay_select_icon);
                    mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_select_color));

                    mTvZhifubaoSelectIcon.setText(R.string.recharge_pay_unselect_icon);
                    mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_unselect_color));
                }
                break;
            case R.id.ll_zhifubao:
                if (mCurrentIndex != INDEX_ZHIFUBAO) {
                    mCurrentIndex = INDEX_ZHIFUBAO;

                    mTvToPay.setBackgroundResource(R.drawable.recharge_pay_to_pay_zhifubao_bg);

                    mTvZhifubaoSelectIcon.setText(R.string.recharge_pay_select_icon);
                    mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_select_color));

                    mTvWeixinSelectIcon.setText(R.string.recharge_pay_unselect_icon);
                    mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.recharge_pay_icon_unselect_color));
                }
                break;
            case R.id.tv_to_pay:
                toPay();
                break;
        }
    }

    /**
     * Routes on the current selection; both routes request the same two permissions before any
     * network call.
     */
    private void toPay() {
        if (mCurrentIndex == INDEX_ZHIFUBAO) {
            toAliPayWithPermission();
        } else if (mCurrentIndex == INDEX_WEIXIN) {
            toWeixinPayWithPermission();
        }
    }

    private void toWeixinPayWithPermission() {
        // The server request starts only from onGranted; a denial shows a toast and leaves the
        // screen as it is.
        requestRuntimePermission(new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, new BaseActivity.PermissionListener() {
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
     * Matches toAliPay up to the server reply, but it hands the whole reply object to
     * PayUtil.weixinPay and passes no result listener, so this class opens no result page on this
     * path.
     */
    private void toWeixinPay() {
        showLoading();

        NetTool.sendRechargeWeixin(mMoney, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();

                // The amount and Constant.PAY_RECHARGE are saved before the payment call, so they
                // are already stored when PayUtil takes over.
                SharedPreferencesUtil.setPayMoney(String.valueOf(mMoney));
                SharedPreferencesUtil.setPayWay(Constant.PAY_RECHARGE);

                PayUtil.weixinPay(RechargePayActivity.this, data);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();

                showNetToastUtil(mag);

                LoginActivity.startLoginActivity(RechargePayActivity.this);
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

    private void toAliPayWithPermission() {
        requestRuntimePermission(new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, new BaseActivity.PermissionListener() {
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

        NetTool.sendRechargeZhifubao(mMoney, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();

                SharedPreferencesUtil.setPayMoney(String.valueOf(mMoney));
                SharedPreferencesUtil.setPayWay(Constant.PAY_RECHARGE);

                // Only the data string of the reply goes to PayUtil.aliPay; the weixin path passes
                // the whole object instead.
                String body = data.getString("data");
                // Each payment outcome opens PayResultActivity with the matching Constant code:
                // PAY_SUCCESS, PAY_CANCEL or PAY_FAIL.
                PayUtil.aliPay(RechargePayActivity.this, body, new AliPayTask.AlPayResultListener() {
                    @Override
                    public void onPaySuccess() {
                        PayResultActivity.startPayResultActivity(RechargePayActivity.this,
                                Constant.PAY_SUCCESS);
                    }

                    @Override
                    public void onPayCancel() {
                        PayResultActivity.startPayResultActivity(RechargePayActivity.this,
                                Constant.PAY_CANCEL);
                    }

                    @Override
                    public void onPayFail() {
                        PayResultActivity.startPayResultActivity(RechargePayActivity.this,
                                Constant.PAY_FAIL);
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();

                showNetToastUtil(mag);

                LoginActivity.startLoginActivity(RechargePayActivity.this);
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
}
