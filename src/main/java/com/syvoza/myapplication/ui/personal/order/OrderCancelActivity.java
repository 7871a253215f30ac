/*
 * Lets the user pick any of six cancellation reasons, add free text, and submit an order
 * cancellation. Each reason has an icon view and a label view; clicking either one toggles one
 * slot of mIsSelect and redraws the icon. On confirm, checkCancelOrder joins the chosen reasons
 * and the note into one string. If that string is non-empty, cancelOrder sends it with the order
 * id taken from the launching intent. The network callbacks hide the loading view, then show a
 * message, go to login, or open the order list.
 */
package com.syvoza.myapplication.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  取消订单界面
 */
public class OrderCancelActivity extends BaseTitleActivity implements View.OnClickListener {

    // 选择原因图标
    private IconTextView mTvReason1Icon;
    private IconTextView mTvReason2Icon;
    private IconTextView mTvReason3Icon;
    private IconTextView mTvReason4Icon;
    private IconTextView mTvReason5Icon;
    private IconTextView mTvReason6Icon;

    // 取消订单的原因
    private TextView mTvReason1;        
    private TextView mTvReason2;
    private TextView mTvReason3;
    private TextView mTvReason4;
    private TextView mTvReason5;
    private TextView mTvReason6;

    private EditText mEtExplain;                            // 补充说明

    private TextView mTvCancel;                             // 取消订单
    private TextView mTvTemporarily;                        // 暂不取消

    /**
     * Read once from Constant.KEY_ORDER_ID in initData. It is null if the launcher put no such
     * extra, and it is sent as is.
     */
    private String mOrderId;                        // 订单id
    /**
     * Slot i tracks reason i+1's views and the text Constant.CANCEL_REASON[i]. All slots start
     * false, to match the unselected icons set in initViews.
     */
    private boolean[] mIsSelect = new boolean[6];   // 是否选中
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_cancel;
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
    }

    private void initData(){
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra(Constant.KEY_ORDER_ID);
    }

    private void initViews(){
        mTitle.setText("取消订单");
        mTvReason1Icon = findViewById(R.id.tv_reason_1_icon);
        mTvReason1Icon.setOnClickListener(this);
        mTvReason1 = findViewById(R.id.tv_reason_1);
        mTvReason1.setOnClickListener(this);
        mTvReason2Icon = findViewById(R.id.tv_reason_2_icon);
        mTvReason2Icon.setOnClickListener(this);
        mTvReason2 = findViewById(R.id.tv_reason_2);
        mTvReason2.setOnClickListener(this);
        mTvReason3Icon = findViewById(R.id.tv_reason_3_icon);
        mTvReason3Icon.setOnClickListener(this);
        mTvReason3 = findViewById(R.id.tv_reason_3);
        mTvReason3.setOnClickListener(this);
        mTvReason4Icon = findViewById(R.id.tv_reason_4_icon);
        mTvReason4Icon.setOnClickListener(this);
        mTvReason4 = findViewById(R.id.tv_reason_4);
        mTvReason4.setOnClickListener(this);
        mTvReason5Icon = findViewById(R.id.tv_reason_5_icon);
        mTvReason5Icon.setOnClickListener(this);
        mTvReason5 = findViewById(R.id.tv_reason_5);
        mTvReason5.setOnClickListener(this);
        mTvReason6Icon = findViewById(R.id.tv_reason_6_icon);
        mTvReason6Icon.setOnClickListener(this);
        mTvReason6 = findViewById(R.id.tv_reason_6);
        mTvReason6.setOnClickListener(this);

        // Every icon starts as the unselected glyph, matching the all-false mIsSelect. Label n
        // takes Constant.CANCEL_REASON[n-1], the same index used later when building the reason
        // string.
        mTvReason1Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason1.setText(Constant.CANCEL_REASON[0]);

        mTvReason2Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason2.setText(Constant.CANCEL_REASON[1]);

        mTvReason3Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason3.setText(Constant.CANCEL_REASON[2]);

        mTvReason4Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason4.setText(Constant.CANCEL_REASON[3]);

        mTvReason5Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason5.setText(Constant.CANCEL_REASON[4]);

        mTvReason6Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvReason6.setText(Constant.CANCEL_REASON[5]);

        mEtExplain = findViewById(R.id.et_explain);

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
        mTvTemporarily = findViewById(R.id.tv_temporarily);
        mTvTemporarily.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Icon and label share a case, so a tap on either one toggles the same slot.
            case R.id.tv_reason_1_icon:
            case R.id.tv_reason_1:
                setSelect(mTvReason1Icon,0);
                break;
            case R.id.tv_reason_2_icon:
            case R.id.tv_reason_2:
                setSelect(mTvReason2Icon,1);
                break;
            case R.id.tv_reason_3_icon:
            case R.id.tv_reason_3:
                setSelect(mTvReason3Icon,2);
                break;
            case R.id.tv_reason_4_icon:
            case R.id.tv_reason_4:
                setSelect(mTvReason4Icon,3);
                break;
            case R.id.tv_reason_5_icon:
            case R.id.tv_reason_5:
                setSelect(mTvReason5Icon,4);
                break;
            case R.id.tv_reason_6_icon:
            case R.id.tv_reason_6:
                setSelect(mTvReason6Icon,5);
                break;
            case R.id.tv_cancel:        // 确认取消
                checkCancelOrder();
                break;
            case R.id.tv_temporarily:   // 暂不取消
                // Leaves without sending anything, and the selections are discarded.
                finish();
                break;
        }
    }

    /**
     *  设置选中
     * @param iconTextView  图标控件
     * @param position      选项
     */
    private void setSelect(IconTextView iconTextView,int position){
        // Flips the flag and the icon together, so the glyph and colour always reflect
        // mIsSelect[position]. A second tap on the same reason deselects it.
        if (!mIsSelect[position]){
            mIsSelect[position] = true;
            iconTextView.setText(R.string.order_cancel_reason_select_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_select_color));
        }else {
            mIsSelect[position] = false;
            iconTextView.setText(R.string.order_cancel_reason_unselect_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_unselect_color));
        }
    }

    /**
     *  检查是否可以取消订单
     */
    private void checkCancelOrder(){
        // Builds the reason text. With slots 0 and 2 selected and a note X, it becomes
        // CANCEL_REASON[0]，CANCEL_REASON[2]，X. With only the note, it is just X.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mIsSelect.length; i++) {
            if (mIsSelect[i]){
                // 以逗号分割多个取消订单原因
                if (TextUtils.isEmpty(stringBuilder)){
                    stringBuilder.append(Constant.CANCEL_REASON[i]);
                }else {
                    stringBuilder.append("，").append(Constant.CANCEL_REASON[i]);
                }
            }
        }
        String explain = mEtExplain.getText().toString();
        // The note is not trimmed, so a note of only spaces counts as a reason and passes the
        // check below.
        if (!TextUtils.isEmpty(explain)){
            if (TextUtils.isEmpty(stringBuilder)){
                stringBuilder.append(explain);
            }else {
                stringBuilder.append("，").append(explain);
            }
        }
        // 原因为空，提示用户选择取消原因
        if (TextUtils.isEmpty(stringBuilder)){
            // Nothing is selected and there is no note, so no request is sent.
            ToastUtils.showShortToast("请您选择取消订单的原因");
        }else {    // 取消订单原因，取消订单
            cancelOrder(stringBuilder.toString());
        }
    }

    /**
     *  取消订单
     * @param reason    取消订单原因
     */
    private void cancelOrder(String reason){
        // Each callback below calls hideLoading, so the loading view is dismissed on every
        // outcome.
        showLoading();
        NetTool.sendCancelOrder(mOrderId, reason, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // getString throws JSONException when the response has no mag key. success
                // declares that exception instead of catching it, and in that case the toast and
                // navigation after it are skipped.
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                // Opens the order list without a page index, so it shows the default
                // Constant.PAGE_ALL page.
                OrderActivity.startOrderActivity(OrderCancelActivity.this);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // On an expired token, the server message is shown and the login screen is opened.
                LoginActivity.startLoginActivity(OrderCancelActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                // Only the loading view is dismissed; no message is shown from here.
                hideLoading();
            }
        });
    }

    /**
     * id becomes mOrderId and is sent unchanged with the cancellation request.
     */
    public static void startCancelOrderActivity(BaseActivity baseActivity,String id){
        Intent intent = new Intent(baseActivity,OrderCancelActivity.class);
        intent.putExtra(Constant.KEY_ORDER_ID,id);
        baseActivity.startActivity(intent);
    }
    
}
