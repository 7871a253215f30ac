/*
 * Lists common send addresses in a RecyclerView with the same row layout as the receive list. Each
 * row shows the entry's send detail as its title and its short send address underneath. Whole-row
 * taps are reported as layout positions to the listener given to setOnItemClickListener.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.CommonSendAddress;

import java.util.List;

public class CommonSendAddressAdapter extends RecyclerView.Adapter<CommonSendAddressAdapter.CommonAddressViewHolder>{
    /**
     * Same list object the caller passed in; null is allowed and shows as an empty list.
     */
    private List<CommonSendAddress> mCommonSendAddressList;
    private Context mContext;
    /**
     * Stays null until a listener is registered, and taps made before that are dropped.
     */
    private OnItemClickListener mListener;

    public CommonSendAddressAdapter(Context context, List<CommonSendAddress> commonSendAddressList){
        mContext = context;
        mCommonSendAddressList = commonSendAddressList;
    }


    @Override
    public CommonAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonAddressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_common_adress,parent,false));
    }

    @Override
    public void onBindViewHolder(CommonAddressViewHolder holder, int position) {
        CommonSendAddress commonSendAddress = mCommonSendAddressList.get(position);
        String detail = commonSendAddress.getSenddetail();
        // Null or empty detail falls back to the placeholder text instead of leaving an empty
        // title.
        if (TextUtils.isEmpty(detail)){
            holder.tvTitle.setText("无");
        }else {
            holder.tvTitle.setText(detail);
        }
        holder.tvAddress.setText(commonSendAddress.getShortSendAddress());
    }

    @Override
    public int getItemCount() {
        // Null-safe count: zero rows when no list was supplied.
        return mCommonSendAddressList == null?0:mCommonSendAddressList.size();
    }


    class CommonAddressViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvAddress;
        public CommonAddressViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAddress = itemView.findViewById(R.id.tv_address);
            // Registered per holder at creation; mListener is looked up on each tap, so replacing
            // the listener later takes effect for existing rows.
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
