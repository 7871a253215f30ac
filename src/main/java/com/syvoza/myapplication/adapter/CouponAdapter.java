/*
 * Lists coupons in a RecyclerView, filling each row's amount, expiry and spending limit through
 * formatted string resources. Only the use button in each row is clickable, and its taps reach the
 * listener registered with setOnItemClickListener as the row's layout position.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.Coupon;

import java.util.List;

/**
 * 优惠劵Adapter
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    private List<Coupon> mCouponList;
    private Context mContext;
    /**
     * Null until set; taps on the use button do nothing while it is null.
     */
    private OnItemClickListener mListener;

    public CouponAdapter(Context context, List<Coupon> couponList){
        mContext = context;
        mCouponList = couponList;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_coupon,parent,false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        Coupon coupon = mCouponList.get(position);
        //使用带格式参数的资源字符串
        holder.tvMoney.setText(mContext.getString(R.string.coupon_money,coupon.getMoney()));
        // The end time and limit are passed as format arguments too, so the resource strings
        // decide their wording around the raw values.
        holder.tvEndTime.setText(mContext.getString(R.string.coupon_end_time,coupon.getEndtime()));
        holder.tvLimit.setText(mContext.getString(R.string.coupon_limit,coupon.getLimit()));
    }

    @Override
    public int getItemCount() {
        // A null coupon list yields zero rows.
        return mCouponList == null?0:mCouponList.size();
    }



    class CouponViewHolder extends RecyclerView.ViewHolder{
        TextView tvMoney;
        TextView tvEndTime;
        TextView tvUse;
        TextView tvLimit;
        public CouponViewHolder(View itemView) {
            super(itemView);
            tvMoney = itemView.findViewById(R.id.tv_money);
            tvEndTime = itemView.findViewById(R.id.tv_end_time);
            tvUse = itemView.findViewById(R.id.tv_use);
            tvLimit = itemView.findViewById(R.id.tv_limit);
            // Only tvUse gets a click listener; taps elsewhere in the row are not reported.
            tvUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        mListener.onUseClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onUseClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
}
