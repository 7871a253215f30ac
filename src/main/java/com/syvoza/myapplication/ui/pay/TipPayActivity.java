/*
 * Lets the user pick a tip amount in whole yuan for the id this screen was started with, choose
 * one of three payment channels, and submit it. onCreate reads the id, binds the views, then
 * applies the defaults. The chosen channel is kept in mPayIndex and the amount in mTipMoney, and
 * toPay reads both when the pay button is tapped. Account balance payments go to the server
 * directly or through a password dialog and close the screen with RESULT_OK on success. Alipay and
 * WeChat first request runtime permissions, then fetch a server payload and hand it to PayUtil.
 */
package com.syvoza.myapplication.ui.pay;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargeActivity;
import com.syvoza.myapplication.utils.AliPayTask;
import com.syvoza.myapplication.utils.PayUtil;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.AccountPayDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TipPayActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Read from the launching Intent in initData, which replaces this empty default with null if
     * the extra is absent. It is sent with every pay request and is passed to the order detail
     * screen after an Alipay attempt.
     */
    private String mId = "";
    /**
     * Tip in whole yuan. It starts at 0, which toPay refuses, and the minus button never takes it
     * below 0.
     */
    private int mTipMoney;
    /**
     * Holds one of the Constant.INDEX_PAY_* values. The three set*Pay methods compare against it
     * to skip redundant restyling, and toPay dispatches on it.
     */
    private int mPayIndex;

    private ImageView mIvBanner;
    private TextView mTvSub;
    private TextView mTvPlus;
    private TextView mTvTipMoney;
    private LinearLayout mLlAccountPay;
    private TextView mTvAccountPaySelectIcon;
    private LinearLayout mLlMorePay;
    private TextView mTvMorePay;
    private LinearLayout mLlZhifubaoPay;
    private TextView mTvZhifubaoSelectIcon;
    private LinearLayout mLlWeixinPay;
    private TextView mTvWeixinSelectIcon;
    private TextView mTvPay;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tip_pay;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        initViews();
        // Must follow initViews, because setDefault writes to the views found there.
        setDefault();
    }

    private void initData() {
        mId = getIntent().getStringExtra(Constant.KEY_ID);
    }

    private void initViews() {
        mTitle.setText("支付打赏");
        mIvBanner = findViewById(R.id.iv_banner);
        mIvBanner.setOnClickListener(this);
        mTvSub = findViewById(R.id.tv_sub);
        mTvSub.setOnClickListener(this);
        mTvPlus = findViewById(R.id.tv_plus);
        mTvPlus.setOnClickListener(this);
        mTvTipMoney = findViewById(R.id.tv_tip_money);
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

    private void setDefault() {
        setAccountPay();

        mTipMoney = 0;
        setTipMoneyText();
    }

    /**
     * Marks account balance as the channel. Its icon gets the selected glyph and color, the other
     * two get the unselected ones, and the pay button takes the account background. The guard
     * skips all of this when account balance is already selected.
     */
    private void setAccountPay() {
        if (mPayIndex != Constant.INDEX_PAY_ACCOUNT) {
            mPayIndex = Constant.INDEX_PAY_ACCOUNT;

            mTvAccountPaySelectIcon.setText(R.string.order_pay_select_icon);
            mTvAccountPaySelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_select_color));

            mTvZhifubaoSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvZhifubaoSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvWeixinSelectIcon.setText(R.string.order_pay_unselect_icon);
            mTvWeixinSelectIcon.setTextColor(Util.getResColor(R.color.order_pay_icon_unselect_color));

            mTvPay.setBackgroundResource(R.drawable.order_pay_account_bg);
        }
    }

    /**
     * Mirror of setAccountPay for Alipay: only the Alipay icon shows as selected, and the pay
     * button takes the Alipay background.
     */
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

    /**
     * Mirror of setAccountPay for WeChat: only the WeChat icon shows as selected, and the pay
     * button takes the WeChat background.
     */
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
    public void onClick(View v) {
        // Dispatches by view id. The select icons and the amount label get no listener in
        // initViews, so only the banner, the buttons and the rows reach this switch.
        switch (v.getId()) {
            case R.id.iv_banner:
                // Opens the recharge screen on top of this one without finishing it.
                RechargeActivity.startRechargeActivity(this);
                break;
            case R.id.tv_sub:
                // Minus stops at 0. For example, 1 becomes 0, and a further tap leaves 0 and skips
                // the redraw.
                if (mTipMoney > 0) {
                    mTipMoney--;
                    setTipMoneyText();
                }
                break;
            case R.id.tv_plus:
                // Plus has no upper limit; each tap adds one yuan and redraws.
                mTipMoney++;
                setTipMoneyText();
                break;
            case R.id.ll_account_pay:
                setAccountPay();
                break;
            case R.id.tv_more_pay:
                // Shows the Alipay and WeChat rows and hides the row holding this link, so it can
                // only be used once. The selected channel does not change.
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
                break;
        }
    }

    /**
     * Writes the amount to both the label and the pay button, each followed by the yuan sign; for
     * example, 3 shows as 3元 on both. Call it after every change to mTipMoney.
     */
    private void setTipMoneyText() {
        mTvTipMoney.setText(mTipMoney + "元");
        mTvPay.setText("确认支付￥：" + mTipMoney + "元");
    }

    private void toPay() {
        // A zero amount, which is the starting value, is refused with a toast before any channel
        // is tried.
        if (mTipMoney <= 0) {
            ToastUtils.showShortToast("请输入打赏金额");
            return;
        }

        // A channel value matching none of the three branches does nothing.
        if (mPayIndex == Constant.INDEX_PAY_ACCOUNT) {
            toAccountPay();
        } else if (mPayIndex == Constant.INDEX_PAY_ZHIFUBAO) {
            toAliPayWithPermission();
        } else if (mPayIndex == Constant.INDEX_PAY_WEIXIIN) {
            toWeixinPayWithPermission();
        }
    }

    private void toAccountPay() {
        // With non-secret payment enabled in UserInfo, the request goes out without a password.
        // Otherwise the password is sent from the dialog's confirm callback, and nothing is sent
        // if the dialog is dismissed.
        if (UserInfo.isNonSecretPayment()) {
            sendAccountPay();
        } else {
            new AccountPayDialog(this)
                    .setOnSureClickListener(new AccountPayDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick(String pass) {
                            sendAccountPayWithPass(pass);
                        }
                    })
                    .beginValuablesDialog();
        }
    }

    /**
     * Charges the tip to the account balance without a password. On success it shows the server's
     * mag text, sets RESULT_OK for the caller and closes. An invalid token opens the login screen
     * while keeping this one, an error only shows a toast, and no network only hides the spinner.
     */
    private void sendAccountPay() {
        showLoading();
        NetTool.sendTipPayAccountBalance(mId, mTipMoney, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // getString throws JSONException if mag is missing, which the success signature
                // declares, so the spinner is already hidden by that point.
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(TipPayActivity.this);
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
     * Same flow and callbacks as sendAccountPay, but sends the password entered in
     * AccountPayDialog.
     */
    private void sendAccountPayWithPass(String pass) {
        showLoading();
        NetTool.sendTipPayAccountBalanceWithPass(mId, mTipMoney, pass, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(TipPayActivity.this);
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
     * Requests phone-state and external-storage permissions first. Payment starts only in
     * onGranted; any denied permission ends with a toast and no request.
     */
    private void toAliPayWithPermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestRuntimePermission(permissions, new PermissionListener() {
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

    /**
     * Asks the server for an Alipay order string for this tip, taken from the response's data
     * field, and passes it to PayUtil.aliPay.
     */
    private void toAliPay() {
        showLoading();
        NetTool.sendTipPayZhifubao(mTipMoney, mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // Stores the amount as a string before launching Alipay; for example, 5 is saved
                // as "5".
                SharedPreferencesUtil.setPayMoney(String.valueOf(mTipMoney));
                final String body = data.getString("data");
                // Success, cancel and failure each show their own toast and then open the order
                // detail screen for mId. This screen neither sets a result nor finishes here.
                PayUtil.aliPay(TipPayActivity.this, body, new AliPayTask.AlPayResultListener() {
                    @Override
                    public void onPaySuccess() {
                        ToastUtils.showShortToast("打赏支付成功");
                        OrderDetailActivity.startOrderDetailActivity(TipPayActivity.this, mId);
                    }

                    @Override
                    public void onPayCancel() {
                        ToastUtils.showShortToast("打赏支付取消");
                        OrderDetailActivity.startOrderDetailActivity(TipPayActivity.this, mId);
                    }

                    @Override
                    public void onPayFail() {
                        ToastUtils.showShortToast("打赏支付失败");
                        OrderDetailActivity.startOrderDetailActivity(TipPayActivity.this, mId);
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(TipPayActivity.this);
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
     * Same permission gate as the Alipay path; payment starts only when every requested permission
     * is granted.
     */
    private void toWeixinPayWithPermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestRuntimePermission(permissions, new PermissionListener() {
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
     * Requests a WeChat payment payload for this tip and passes the whole response object to
     * PayUtil.weixinPay.
     */
    private void toWeixinPay() {
        showLoading();
        NetTool.sendTipPayWeixin(mTipMoney, mId, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // PayUtil.weixinPay gets no listener here, so nothing in this class sees the
                // outcome. The id and Constant.PAY_TIP are stored in preferences before the
                // launch.
                SharedPreferencesUtil.setId(mId);
                SharedPreferencesUtil.setPayWay(Constant.PAY_TIP);
                PayUtil.weixinPay(TipPayActivity.this, data);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(TipPayActivity.this);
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
     * Puts the id under Constant.KEY_ID for initData to read. The caller's onActivityResult gets
     * RESULT_OK only from the two account balance success paths.
     */
    public static void startTipPayActivityForResult(BaseActivity baseActivity, String id, int requestCode) {
        Intent intent = new Intent(baseActivity, TipPayActivity.class);
        intent.putExtra(Constant.KEY_ID, id);
        baseActivity.startActivityForResult(intent, requestCode);
    }
}
