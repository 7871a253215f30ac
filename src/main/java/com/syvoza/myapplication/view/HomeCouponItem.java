/*
 * One coupon card: it inflates its layout into this LinearLayout, fills the price, limit,
 * explanation and validity text from a HomeCouponItemBean, and passes clicks on its use button to
 * an outside listener. HomeCouponDialog holds three of these and routes their use clicks into its
 * own onClick.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.HomeCouponItemBean;

public class HomeCouponItem extends LinearLayout {

    private TextView mTvPrice;
    private TextView mTvLimit;
    private TextView mTvExplain;
    private TextView mTvUse;
    private TextView mTvTime;

    public HomeCouponItem(Context context) {
        this(context, null);
    }

    public HomeCouponItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCouponItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_home_coupon_item, this);
        // Runs after inflation so the lookups in initViews find the children just attached.
        initViews();
    }

    private void initViews() {
        mTvPrice = findViewById(R.id.tv_price);
        mTvLimit = findViewById(R.id.tv_limit);
        mTvExplain = findViewById(R.id.tv_explain);
        mTvUse = findViewById(R.id.tv_use);
        mTvTime = findViewById(R.id.tv_time);
    }

    public void setData(HomeCouponItemBean item) {
        String price = getContext().getString(R.string.home_coupon_price, item.getPrice());
        SpannableString ss = new SpannableString(price);
        // Every character after the first is drawn three times larger. For a price string such as
        // "x20", the first character stays normal size and "20" (indices 1 to 3) is enlarged.
        ss.setSpan(new RelativeSizeSpan(3.0f), 1, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvPrice.setText(ss);

        mTvLimit.setText(item.getLimit());
        mTvExplain.setText(item.getExplain());
        mTvTime.setText(getContext().getString(R.string.home_coupon_time, item.getTime()));
    }

    /**
     * Only the use text view gets the outside listener; the card itself has no click handling.
     */
    public void setUseClickListener(View.OnClickListener listener) {
        mTvUse.setOnClickListener(listener);
    }
}
