/*
 * Lists nearby addresses in a RecyclerView, each row with a title, a short address and a distance
 * in meters. The distance view is hidden for entries whose distance is -1. Whole-row taps go to
 * the registered listener as the row's layout position.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.NearAddress;

import java.util.List;

public class NearAddressAdapter extends RecyclerView.Adapter<NearAddressAdapter.NearAddressViewHolder>{
    /**
     * Held by reference; null is allowed and means no rows.
     */
    private List<NearAddress> mNearAddressList;
    private Context mContext;
    /**
     * Null until setOnItemClickListener is called; taps are ignored meanwhile.
     */
    private OnItemClickListener mListener;

    public NearAddressAdapter(Context context,List<NearAddress> nearAddressList){
        mContext = context;
        mNearAddressList = nearAddressList;
    }


    @Override
    public NearAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NearAddressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_near_address,parent,false));
    }

    @Override
    public void onBindViewHolder(NearAddressViewHolder holder, int position) {
        NearAddress nearAddress = mNearAddressList.get(position);

        holder.tvTitle.setText(nearAddress.getTitle());
        holder.tvAddress.setText(nearAddress.getShortAddress());
        // The distance is shown with the meter suffix, e.g. 350 becomes "350米"; -1 marks an
        // unknown distance.
        long distance = nearAddress.getDistance();
        holder.tvDistance.setText(distance+"米");
        // INVISIBLE hides the text but keeps its space, so rows with and without a distance line
        // up the same way.
        if (distance==-1){
            holder.tvDistance.setVisibility(View.INVISIBLE);
        }else {
            // Visibility is set on both branches because a recycled holder may have been hidden by
            // an earlier row with distance -1.
            holder.tvDistance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mNearAddressList == null?0:mNearAddressList.size();
    }
    class NearAddressViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvAddress;
        TextView tvDistance;
        public NearAddressViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDistance = itemView.findViewById(R.id.tv_distance);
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
