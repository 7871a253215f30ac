/*
 * Lists orders in a RecyclerView, each row showing creation time, a status text and icon colored
 * per status, the send and receive addresses with their details, and the sender's phone. The
 * status string picks one of five Constant cases. The finished case clears the status views and
 * shows a finish area whose comment prompt depends on the evaluation flag. Row taps report the
 * layout position to the listener set via setOnItemClickListener.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.IconTextView;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private List<Order> mOrderList;
    private Context mContext;
    /**
     * Null until setOnItemClickListener is called; row taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public OrderAdapter(Context context,List<Order> orderList){
        mContext = context;
        mOrderList = orderList;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order,parent,false));
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Order order =mOrderList.get(position);
        // The creation time is formatted by Util.formatTime and then placed into a format string
        // resource.
        String time = Util.formatTime(order.getCreatetime());
        holder.tvTime.setText(mContext.getString(R.string.order_item_time,time));
        String status = order.getStatus();
        // A status matching no case falls to default and changes nothing, so a recycled row keeps
        // the status views of the order it last showed; a null status throws NullPointerException
        // when the switch runs.
        switch (status){
            case Constant.ORDER_TO_PAY://待支付
                // The four unfinished states each hide rlFinish explicitly, since a recycled
                // holder may still show it from a finished order; the text and icon color pair
                // differs per state.
                holder.rlFinish.setVisibility(View.INVISIBLE);
                holder.tvStatus.setText(R.string.order_item_to_pay);
                holder.tvStatus.setTextColor(Util.getResColor(R.color.order_item_to_pay_color));
                holder.tvIconStatus.setText(R.string.order_item_to_pay_icon);
                holder.tvIconStatus.setTextColor(Util.getResColor(R.color.order_item_to_pay_color));
                break;
            case Constant.ORDER_TO_TAKE://待接单
                holder.rlFinish.setVisibility(View.INVISIBLE);
                holder.tvStatus.setText(R.string.order_item_to_take);
                holder.tvStatus.setTextColor(Util.getResColor(R.color.order_item_to_take_color));
                holder.tvIconStatus.setText(R.string.order_item_to_take_icon);
                holder.tvIconStatus.setTextColor(Util.getResColor(R.color.order_item_to_take_color));
                break;
            case Constant.ORDER_DELIVER://配送中
                holder.rlFinish.setVisibility(View.INVISIBLE);
                holder.tvStatus.setText(R.string.order_item_deliver);
                holder.tvStatus.setTextColor(Util.getResColor(R.color.order_item_deliver_color));
                holder.tvIconStatus.setText(R.string.order_item_deliver_icon);
                holder.tvIconStatus.setTextColor(Util.getResColor(R.color.order_item_deliver_color));
                break;
            case Constant.ORDER_RECEIVE://已取件
                holder.rlFinish.setVisibility(View.INVISIBLE);
                holder.tvStatus.setText(R.string.order_item_receive);
                holder.tvStatus.setTextColor(Util.getResColor(R.color.order_item_receive_color));
                holder.tvIconStatus.setText(R.string.order_item_receive_icon);
                holder.tvIconStatus.setTextColor(Util.getResColor(R.color.order_item_receive_color));
                break;
            case Constant.ORDER_FINISH://订单完成
                // The status text and icon are emptied rather than hidden, so they keep their
                // space while the finish area is shown.
                holder.tvStatus.setText("");
                holder.tvIconStatus.setText("");
                holder.rlFinish.setVisibility(View.VISIBLE);
                // Only the exact string "0" counts as not yet evaluated; null or any other value
                // hides the comment prompt and its icon.
                if ("0".equals(order.getEvaluation())){
                    //未评价,需要提示评论
                    holder.tvComment.setVisibility(View.VISIBLE);
                    holder.tvCommentIcon.setVisibility(View.VISIBLE);
                }else {
                    //已评价
                    holder.tvComment.setVisibility(View.INVISIBLE);
                    holder.tvCommentIcon.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

        // The address, detail and phone lines are filled for every status, after the switch.
        holder.tvDeliverAddress.setText(order.getAddress());
        String sendDetail = order.getSenddetail();
        // A null or empty send detail shows the placeholder text; the receive detail below follows
        // the same rule.
        if (TextUtils.isEmpty(sendDetail)){
            holder.tvDeliverAddressDetail.setText("无");
        }else {
            holder.tvDeliverAddressDetail.setText(sendDetail);
        }



        holder.tvReceiveAddress.setText(order.getReciveaddress());
        String receiveDetail = order.getRecivedetail();
        if (TextUtils.isEmpty(receiveDetail)){
            holder.tvReceiveAddressDetail.setText("无");
        }else {
            holder.tvReceiveAddressDetail.setText(receiveDetail);
        }
        // The phone icon string resource is joined directly in front of the sender's mobile
        // number, making one text for the IconTextView.
        holder.tvPhone.setText(mContext.getString(R.string.order_item_icon_phone)+order.getSendmoblie());
    }

    @Override
    public int getItemCount() {
        // size() is called directly, so the order list must be non-null by the time the
        // RecyclerView asks for the count.
        return mOrderList.size();
    }


    class OrderViewHolder extends RecyclerView.ViewHolder{
        TextView tv188;
        TextView tvTime;
        TextView tvStatus;
        IconTextView tvIconStatus;
        TextView tvDeliverAddress;
        TextView tvDeliverAddressDetail;
        TextView tvReceiveAddress;
        TextView tvReceiveAddressDetail;
        IconTextView tvPhone;
        RelativeLayout rlFinish;
        TextView tvComment;
        IconTextView tvCommentIcon;
        public OrderViewHolder(View itemView) {
            super(itemView);
            // The font is loaded from assets each time a holder is created and applied only to
            // tv188; a missing asset makes createFromAsset throw.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"font/typeface.ttf");
            tv188 = itemView.findViewById(R.id.tv_188);
            tv188.setTypeface(typeface);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvStatus =itemView.findViewById(R.id.tv_status);
            tvIconStatus = itemView.findViewById(R.id.tv_status_icon);
            tvDeliverAddress = itemView.findViewById(R.id.tv_deliver_address);
            tvDeliverAddressDetail =itemView.findViewById(R.id.tv_deliver_address_detail);
            tvReceiveAddress = itemView.findViewById(R.id.tv_receive_address);
            tvReceiveAddressDetail =itemView.findViewById(R.id.tv_receive_address_detail);
            tvPhone = itemView.findViewById(R.id.tv_phone);
            rlFinish = itemView.findViewById(R.id.rl_finish);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvCommentIcon = itemView.findViewById(R.id.tv_comment_icon);
            // The whole row is clickable, and mListener is read at tap time, so a listener set
            // later still reaches existing rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

}
