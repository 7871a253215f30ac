/*
 * Shows an order's fee breakdown in a full-width popup anchored below a given view. The
 * constructor inflates the layout, configures the popup and caches the nine TextViews. showWindow
 * then fills them from an Order through setData and drops the popup under the anchor. Each amount
 * arrives as a string and is parsed to a float, with 0 as the fallback, then written through a
 * string-resource format, so a bad value shows as zero instead of crashing.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.Order;

public class OrderPayDetailWindow extends PopupWindow{
    private TextView mTvDistance;
    private TextView mTvBasePrice;
    private TextView mTvMorePrice;
    private TextView mTvToolsPrice;
    private TextView mTvTip;
    private TextView mTvValuables;
    private TextView mTvWeather;
    private TextView mTvCoupon;
    private TextView mTvTotal;

    /**
     * Kept for the getString calls in setData, which format every row.
     */
    private Context mContext;

    public OrderPayDetailWindow(Context context) {
        mContext = context;
        // Inflated with no parent, so the root's own layout params are dropped; the popup size
        // comes from the setWidth and setHeight calls below.
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_order_pay_detail, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background lets the layout's own look show through, and together
        // with focusable and outside-touchable lets a tap outside the popup close it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        initViews(mView);
    }

    private void initViews(View mView) {
        mTvDistance = mView.findViewById(R.id.tv_distance);
        mTvBasePrice = mView.findViewById(R.id.tv_base_price);
        mTvMorePrice = mView.findViewById(R.id.tv_more_price);
        mTvToolsPrice = mView.findViewById(R.id.tv_tools_price);
        mTvTip = mView.findViewById(R.id.tv_tip);
        mTvValuables = mView.findViewById(R.id.tv_valuables);
        mTvWeather = mView.findViewById(R.id.tv_weather);
        mTvCoupon = mView.findViewById(R.id.tv_coupon);
        mTvTotal = mView.findViewById(R.id.tv_total);
    }

    /**
     * A null order returns early, so the rows keep whatever text the previous call left in them.
     */
    private void setData(Order order) {
        if (order == null) {
            return;
        }

        String distanceStr = order.getDistance();
        float distance = 0;
        try {
            // Float.parseFloat throws NullPointerException on null and NumberFormatException on
            // text such as "abc"; both are caught, so the row shows 0. The blocks below follow the
            // same pattern.
            distance = Float.parseFloat(distanceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvDistance.setText(mContext.getString(R.string.order_detail_distance_suffix, distance));

        String basePriceStr = order.getBase_fee();
        float basePrice = 0;
        try {
            basePrice = Float.parseFloat(basePriceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvBasePrice.setText(mContext.getString(R.string.order_detail_price_suffix, basePrice));

        String morePriceStr = order.getKmmoney();
        float morePrice = 0;
        try {
            morePrice = Float.parseFloat(morePriceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The add-on rows use the plus-suffix format, the coupon uses the sub-suffix format, and
        // distance, base price and total use their own formats.
        mTvMorePrice.setText(mContext.getString(R.string.order_detail_price_plus_suffix, morePrice));

        String toolsPriceStr = order.getCarmoney();
        float toolsPrice = 0;
        try {
            toolsPrice = Float.parseFloat(toolsPriceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvToolsPrice.setText(mContext.getString(R.string.order_detail_price_plus_suffix, toolsPrice));

        String tipStr = order.getBountymoney();
        float tip = 0;
        try {
            tip = Float.parseFloat(tipStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvTip.setText(mContext.getString(R.string.order_detail_price_plus_suffix, tip));

        String items = order.getItems();
        // This is an exact string match: only "4" shows 2.0, while null or any other value,
        // including "04", shows 0.
        if ("4".equals(items)) {
            mTvValuables.setText(mContext.getString(R.string.order_detail_price_plus_suffix, 2.0f));
        } else {
            mTvValuables.setText(mContext.getString(R.string.order_detail_price_plus_suffix, 0f));
        }

        String weatherStr = order.getBadweather();
        float weather = 0;
        try {
            weather = Float.parseFloat(weatherStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvWeather.setText(mContext.getString(R.string.order_detail_price_plus_suffix, weather));

        String couponStr = order.getPreferential();
        float coupon = 0;
        try {
            coupon = Float.parseFloat(couponStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvCoupon.setText(mContext.getString(R.string.order_detail_price_sub_suffix, coupon));

        // The total is taken as given from the order and is not summed from the rows above, so
        // changing how a row is shown here does not change the total.
        String totalStr = order.getTotal();
        float total = 0;
        try {
            total = Float.parseFloat(totalStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvTotal.setText(mContext.getString(R.string.order_detail_price_suffix, total));
    }

    public void showWindow(View parent, Order order) {
        // Data is set before showAsDropDown so the rows are already filled when the popup first
        // lays out. With a null order the popup still shows, keeping the earlier text.
        setData(order);
        showAsDropDown(parent);
    }
}
