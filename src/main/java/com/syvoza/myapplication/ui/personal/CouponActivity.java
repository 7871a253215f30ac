/*
 * Lists the user's coupons in a pull-to-refresh RecyclerView. It works in two modes chosen by the
 * order id in the launching intent. Without an order id it loads all coupons, and tapping use
 * opens the order placing page. With an order id it loads only that order's coupons, and tapping
 * one applies it to the order, returns the updated order as the activity result and finishes.
 * Every refresh clears the shared list, fetches it again, then replaces the list contents on the
 * UI thread.
 */
package com.syvoza.myapplication.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.CouponAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.model.Coupon;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe：优惠券页面
 */
public class CouponActivity extends BaseTitleActivity implements View.OnClickListener, CouponAdapter.OnItemClickListener {

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRvCoupon;
    /**
     * The adapter is constructed with this same list, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old one.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    private CouponAdapter mCouponAdapter;
    /**
     * Set only by startCouponActivityForResult; null from the other two start helpers, and empty
     * or null selects the general mode everywhere it is checked.
     */
    private String mOrderId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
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
        // autoRefresh fires the refresh listener, which performs the first fetch, so onCreate
        // needs no direct call to sendCoupon.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initData() {
        mOrderId = getIntent().getStringExtra(Constant.KEY_ORDER_ID);
    }

    //初始化View
    private void initViews() {
        mTitle.setText("优惠券");
        mRightBtn.setText("使用说明");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightBtn.setOnClickListener(this);
        mSmartRefreshLayout = findViewById(R.id.refresh_layout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Cleared before fetching, so the list is empty while reloading and stays empty if
                // the request fails.
                clearRecyclerView();
                sendCoupon();
            }
        });
        mRvCoupon = findViewById(R.id.rv_coupon);
        mRvCoupon.setLayoutManager(new LinearLayoutManager(this));
        mCouponAdapter = new CouponAdapter(this, mCouponList);
        mCouponAdapter.setOnItemClickListener(this);
        mRvCoupon.setAdapter(mCouponAdapter);
    }

    //获取优惠券
    private void sendCoupon() {
        // No order id means the full coupon list; otherwise only the coupons for mOrderId are
        // requested.
        if (TextUtils.isEmpty(mOrderId)) {
            NetTool.sendCoupon(new NetworkCallBack() {
                @Override
                public void success(JSONObject data) throws JSONException {
                    // finishRefresh is called in all four branches so the refresh header never
                    // stays stuck.
                    mSmartRefreshLayout.finishRefresh();
                    JSONArray jsonArray = data.getJSONArray("data");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<Coupon> type for
                    // Gson, which a plain List.class could not express.
                    List<Coupon> coupons = gson.fromJson(jsonArray.toString(), new TypeToken<List<Coupon>>() {
                    }.getType());
                    setRecyclerData(coupons);
                }

                @Override
                public void tokenInvalid(String mag) {
                    mSmartRefreshLayout.finishRefresh();
                    showNetToastUtil(mag);
                    LoginActivity.startLoginActivity(CouponActivity.this);
                }

                @Override
                public void error(String mag) {
                    mSmartRefreshLayout.finishRefresh();
                    showNetToastUtil(mag);
                }

                @Override
                public void networkUnavailable() {
                    mSmartRefreshLayout.finishRefresh();
                }
            });
        } else {
            // Same handling as the general branch; only the request differs, taking the order id.
            NetTool.sendOrderCoupon(mOrderId, new NetworkCallBack() {
                @Override
                public void success(JSONObject data) throws JSONException {
                    mSmartRefreshLayout.finishRefresh();
                    JSONArray jsonArray = data.getJSONArray("data");
                    Gson gson = new Gson();
                    List<Coupon> coupons = gson.fromJson(jsonArray.toString(), new TypeToken<List<Coupon>>() {
                    }.getType());
                    setRecyclerData(coupons);
                }

                @Override
                public void tokenInvalid(String mag) {
                    mSmartRefreshLayout.finishRefresh();
                    showNetToastUtil(mag);
                    LoginActivity.startLoginActivity(CouponActivity.this);
                }

                @Override
                public void error(String mag) {
                    mSmartRefreshLayout.finishRefresh();
                    showNetToastUtil(mag);
                }

                @Override
                public void networkUnavailable() {
                    mSmartRefreshLayout.finishRefresh();
                }
            });
        }
    }

    //处理优惠券数据
    private void setRecyclerData(final List<Coupon> coupons) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and replaces the contents rather than appending, so
                // repeated refreshes never duplicate coupons.
                mCouponList.clear();
                mCouponList.addAll(coupons);
                mCouponAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onUseClick(int position) {
        // Uses the same empty check as sendCoupon, so the tap action always matches the list that
        // was loaded.
        if (TextUtils.isEmpty(mOrderId)) {
            //去使用
            PlaceOrderActivity.startPlaceOrderActivity(CouponActivity.this);
        } else {
            //选择优惠券
            sendUseCoupon(position);
        }
    }

    //使用优惠券
    private void sendUseCoupon(int position) {
        showLoading();
        // position indexes the current mCouponList, the list the adapter displays.
        int couponId = mCouponList.get(position).getId();
        NetTool.sendUseCoupon(mOrderId, couponId, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                JSONObject dataJsonObject = data.getJSONObject("data");
                Intent intent = new Intent();
                // The updated order goes back as a JSON string under KEY_ORDER, for the caller to
                // read in its result for the requestCode it passed.
                intent.putExtra(Constant.KEY_ORDER, dataJsonObject.toString());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(CouponActivity.this);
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

    //清除RecyclerView
    private void clearRecyclerView() {
        // Also notifies the adapter so rows disappear immediately, not only after the next data
        // set.
        mCouponList.clear();
        mCouponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                WebActivity.startWebActivity(this, WebPageConstant.COUPONS);
                break;
            default:
                break;
        }
    }

    public static void startCouponActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, CouponActivity.class);
        baseActivity.startActivity(intent);
    }

    public static void startCouponActivityFromPush(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        // NEW_TASK is required when starting an activity from a Context that may not be an
        // Activity, such as a push receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startCouponActivityForResult(BaseActivity baseActivity, String orderId, int requestCode) {
        Intent intent = new Intent(baseActivity, CouponActivity.class);
        intent.putExtra(Constant.KEY_ORDER_ID, orderId);
        baseActivity.startActivityForResult(intent, requestCode);
    }
}
