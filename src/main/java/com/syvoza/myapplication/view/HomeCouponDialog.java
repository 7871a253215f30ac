/*
 * Shows a non-cancelable coupon popup: a headline with the given amount, three coupon cards, and
 * buttons to view coupons, use one or exit. Callers configure it through chained setters and then
 * call show, which builds the window from the stored amount and items, so setters called after
 * show do not change what is on screen. Clicks from the view-coupons text, any card's use button
 * and the exit icon all land in onClick, which fires the matching callback and closes the popup.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.HomeCouponItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页优惠券弹窗
 */
public class HomeCouponDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;
    /**
     * Formatted into the headline string. It stays 0 if setGivePrice is never called.
     */
    private int mGivePrice;
    /**
     * Owned list: setItemData clears it and copies the entries in, so later additions or removals
     * in the caller's list do not reach it.
     */
    private List<HomeCouponItemBean> mItemData;

    private OnCouponClickListener mOnCouponClickListener;
    private OnUseClickListener mOnUseClickListener;

    public HomeCouponDialog(Context context) {
        mContext = context;
        // The dialog appears at construction, before show configures it; show only fills in its
        // window.
        mDialog = new AlertDialog.Builder(context).setCancelable(false).show();
        mItemData = new ArrayList<>();
    }

    public HomeCouponDialog setGivePrice(int givePrice) {
        mGivePrice = givePrice;
        return this;
    }

    public HomeCouponDialog setItemData(List<HomeCouponItemBean> itemData) {
        mItemData.clear();
        mItemData.addAll(itemData);
        return this;
    }

    public HomeCouponDialog setOnCouponClickListener(OnCouponClickListener onCouponClickListener) {
        mOnCouponClickListener = onCouponClickListener;
        return this;
    }

    public HomeCouponDialog setOnUseClickListener(OnUseClickListener onUseClickListener) {
        mOnUseClickListener = onUseClickListener;
        return this;
    }

    public void show() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_home_coupon);
            window.setGravity(Gravity.CENTER);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Dims the screen behind more heavily than the other dialogs in this package (0.7
            // against 0.5).
            params.dimAmount = 0.7f;
            window.setAttributes(params);

            TextView tvGiveCoupon = window.findViewById(R.id.tv_give_coupon);
            TextView tvGotoCoupon = window.findViewById(R.id.tv_go_to_coupon);
            tvGotoCoupon.setOnClickListener(this);
            String givePrice = mContext.getString(R.string.home_coupon_give_coupon, mGivePrice);
            SpannableString ss = new SpannableString(givePrice);
            // The enlarged span runs from the first space up to the last space, so the formatted
            // string needs a space on each side of the amount. For text such as "a 50 b" the
            // indices are 1 and 4, so " 50" is drawn at 1.33 times size. With no space both
            // indices are -1 and setSpan throws.
            int startIndex = givePrice.indexOf(" ");
            int endIndex = givePrice.lastIndexOf(" ");
            ss.setSpan(new RelativeSizeSpan(1.33f), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvGiveCoupon.setText(ss);

            HomeCouponItem homeCouponItem1 = window.findViewById(R.id.vg_item1);
            // All three cards share this listener, so their use buttons report the same id and the
            // single use callback cannot tell which card was tapped.
            homeCouponItem1.setUseClickListener(this);
            HomeCouponItem homeCouponItem2 = window.findViewById(R.id.vg_item2);
            homeCouponItem2.setUseClickListener(this);
            HomeCouponItem homeCouponItem3 = window.findViewById(R.id.vg_item3);
            homeCouponItem3.setUseClickListener(this);
            // Cards are filled only when at least three items are stored. With fewer, each card
            // keeps its layout defaults; items past the third are ignored.
            if (mItemData != null && mItemData.size() >= 3) {
                homeCouponItem1.setData(mItemData.get(0));
                homeCouponItem2.setData(mItemData.get(1));
                homeCouponItem3.setData(mItemData.get(2));
            }

            ImageView ivExit = window.findViewById(R.id.iv_exit);
            ivExit.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_to_coupon:
                if (mOnCouponClickListener != null) {
                    mOnCouponClickListener.onCouponClick();
                }

                mDialog.cancel();
                break;
            // This id belongs to the use button inside each HomeCouponItem, and it reaches here
            // because setUseClickListener passed this object to them.
            case R.id.tv_use:
                if (mOnUseClickListener != null) {
                    mOnUseClickListener.onUseClick();
                }

                mDialog.cancel();
                break;
            case R.id.iv_exit:
                mDialog.cancel();
                break;
            default:
                break;
        }
    }

    public interface OnCouponClickListener {
        void onCouponClick();
    }

    public interface OnUseClickListener {
        void onUseClick();
    }
}
