/*
 * Shows the account's total, frozen and available funds plus today's income and spending. onCreate
 * finds the views first and then requests the figures once. The callback parses the "data" object,
 * falls back to 0 when a string amount will not parse, and writes each value through the
 * fine_balance_money format on the UI thread. The title's right button opens the income and
 * expense records, the recharge text opens recharging, and the frozen-funds title toggles a
 * TopPopupWindow while switching its icon glyph.
 */
package com.syvoza.myapplication.ui.personal.recharge;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.view.TopPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class FineBalanceActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView mTvTotal;
    private TextView mTvFreezeTitle;
    private TextView mTvFreeze;
    private TextView mTvExpendableFund;
    private TextView mTvIncome;
    private TextView mTvExpenses;
    private TextView mTvToRecharge;

    private TopPopupWindow mPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fine_balance;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because the balance callback writes into the TextViews it
        // looks up.
        initViews();
        sendBalance();
    }

    private void initViews() {

        Typeface icon = IconFontTypeFace.getTypeface();

        mTitle.setText("余额明细");
        mRightBtn.setText("收支记录");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        mRightBtn.setOnClickListener(this);

        mTvTotal = findViewById(R.id.tv_total);

        mTvFreezeTitle = findViewById(R.id.tv_freeze_title);
        // The label is joined with a glyph from the icon font, and the typeface set below lets
        // that glyph render. This closed-state text is restored whenever the popup is dismissed.
        mTvFreezeTitle.setText(getString(R.string.fine_balance_freeze) + getString(R.string.fine_balance_retract));
        mTvFreezeTitle.setTypeface(icon);
        mTvFreezeTitle.setOnClickListener(this);

        mTvFreeze = findViewById(R.id.tv_freeze);
        mTvExpendableFund = findViewById(R.id.tv_expendable_fund);
        mTvIncome = findViewById(R.id.tv_income);
        mTvExpenses = findViewById(R.id.tv_expenses);
        mTvToRecharge = findViewById(R.id.tv_to_recharge);
        mTvToRecharge.setOnClickListener(this);
    }

    private void sendBalance() {
        // Every callback branch calls hideLoading, so the loading state ends whatever the outcome.
        showLoading();
        NetTool.sendBalance(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                JSONObject jsonObject = data.getJSONObject("data");
                // 总额
                double totalMoney = jsonObject.getDouble("total_money");

                // 冻结金额
                String money = jsonObject.getString("money");
                // "money" arrives as a string and is parsed here. A value that will not parse
                // shows 0 instead of failing the whole response, unlike the getDouble fields,
                // which throw JSONException.
                double frozenFund;
                try {
                    frozenFund  = Double.parseDouble(money);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    frozenFund = 0;
                }

                // 可用资金
                String overplus = jsonObject.getString("overplus");
                double available;
                try {
                    available  = Double.parseDouble(overplus);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    available = 0;
                }

                // 当日收入
                double dayRevenue = jsonObject.getDouble("day_revenue");

                // 当日支出
                double daySpending = jsonObject.getDouble("day_spending");

                // The argument order matters: the frozen amount goes in as money and the available
                // amount as overplus.
                setMoney(totalMoney, frozenFund, available, dayRevenue, daySpending);

            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(FineBalanceActivity.this);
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

    private void setMoney(final double totalMoney, final double money, final double overplus, final double dayRevenue,
                          final double daySpending) {
        // Posted with runOnUiThread so the TextViews are only changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTotal.setText(getString(R.string.fine_balance_money, totalMoney));
                mTvFreeze.setText(getString(R.string.fine_balance_money, money));
                mTvExpendableFund.setText(getString(R.string.fine_balance_money, overplus));
                mTvIncome.setText(getString(R.string.fine_balance_money, dayRevenue));
                mTvExpenses.setText(getString(R.string.fine_balance_money, daySpending));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                IncomeExpensesRecordActivity.startIncomeExpensesRecordActivity(this);
                break;
            case R.id.tv_freeze_title:

                // The popup is created on the first tap, together with a dismiss listener that
                // puts back the closed title. Later taps just show the popup or dismiss it.
                if (mPopupWindow == null) {
                    mPopupWindow = new TopPopupWindow(this, true);
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mTvFreezeTitle.setText(getString(R.string.fine_balance_freeze) + getString(R.string.fine_balance_retract));
                        }
                    });
                    // Changes the title to the expanded glyph while the popup is open; the dismiss
                    // listener reverses this.
                    mTvFreezeTitle.setText(getString(R.string.fine_balance_freeze) + " " + getString(R.string.fine_balance_expand));
                    mPopupWindow.showWindow(mTvFreezeTitle);
                } else {

                    if (!mPopupWindow.isShowing()) {
                        mTvFreezeTitle.setText(getString(R.string.fine_balance_freeze) + " " + getString(R.string.fine_balance_expand));
                        mPopupWindow.showWindow(mTvFreezeTitle);
                    } else {
                        mPopupWindow.dismiss();
                    }
                }
                break;
            case R.id.tv_to_recharge:
                RechargeActivity.startRechargeActivity(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing an open popup here keeps it from outliving the activity's window.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Starts this screen from any BaseActivity; it takes no extras.
     */
    public static void startFineBalanceActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, FineBalanceActivity.class);
        baseActivity.startActivity(intent);
    }
}
