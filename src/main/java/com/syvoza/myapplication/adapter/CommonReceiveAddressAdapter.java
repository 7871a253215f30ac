/*
 * Shows common receive addresses in a RecyclerView, one row per entry, using the shared
 * common-address row layout. Binding puts the entry's detail text in the title and its short
 * address below it. A tap on any row is passed as the row's layout position to the listener set
 * through setOnItemClickListener.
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
import com.syvoza.myapplication.model.CommonReceiveAddress;

import java.util.List;

public class CommonReceiveAddressAdapter extends RecyclerView.Adapter<CommonReceiveAddressAdapter.CommonAddressViewHolder>{
    /**
     * Kept by reference to the caller's list, so changes made to it later must be followed by a
     * notify call on this adapter; it may be null.
     */
    private List<CommonReceiveAddress> mCommonReceiveAddressList;
    private Context mContext;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public CommonReceiveAddressAdapter(Context context,List<CommonReceiveAddress> commonReceiveAddressList){
        mContext = context;
        mCommonReceiveAddressList = commonReceiveAddressList;
    }


    @Override
    public CommonAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonAddressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_common_adress,parent,false));
    }

    @Override
    public void onBindViewHolder(CommonAddressViewHolder holder, int position) {
        CommonReceiveAddress commonReceiveAddress = mCommonReceiveAddressList.get(position);
        String detail = commonReceiveAddress.getRecivedetail();
        // A null or empty detail shows the placeholder text so the title line is never blank.
        if (TextUtils.isEmpty(detail)){
            holder.tvTitle.setText("无");
        }else {
            holder.tvTitle.setText(detail);
        }
        holder.tvAddress.setText(commonReceiveAddress.getShortReceiveAddress());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which keeps onBindViewHolder from ever indexing into it.
        return mCommonReceiveAddressList == null?0:mCommonReceiveAddressList.size();
    }
    class CommonAddressViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvAddress;
        public CommonAddressViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAddress = itemView.findViewById(R.id.tv_address);
            // The listener is attached once when the holder is created and reads mListener only at
            // tap time, so a listener registered after rows exist still gets taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        // The layout position is the row's place in the current layout, which can
                        // differ from the adapter position while changes are still pending.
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
