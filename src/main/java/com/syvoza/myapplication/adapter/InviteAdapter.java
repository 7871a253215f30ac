/*
 * Shows invite records in a RecyclerView. Each row loads the invitee's head image through Glide,
 * cropped to a circle with a default portrait on failure, and shows the name, the formatted invite
 * time and the money amount inside a suffix string resource. Rows have no click handling.
 */
package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.Invite;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.Util;

import java.util.List;

/**
 * 邀请纪录Adapter
 */
public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder> {
    private Context mContext;
    private List<Invite> mList;

    public InviteAdapter(Context context,List<Invite> list){
        mContext = context;
        mList = list;
        // Logs the size passed in, counting a null list as zero instead of calling size() on it.
        Log.d("InviteAdapter","list size = "+(mList == null?0:mList.size()));
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_record,parent,false));
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        Invite invite = mList.get(position);
        // Glide loads the image asynchronously into the recycled ImageView; the error drawable is
        // shown when the load fails.
        Glide.with(mContext)
                .load(invite.getHeadImageUrl())
                .transform(new GlideCircleTransform(mContext))
                .error(R.drawable.portrait)
                .into(holder.ivPortrait);
        String name = invite.getName();
        holder.tvName.setText(name);
        // Time goes through Util.formatTime before display, and the money value is a format
        // argument of the suffix resource.
        holder.tvTime.setText(Util.formatTime(invite.getTime()));
        holder.tvMoney.setText(mContext.getString(R.string.invite_record_money_suffix,invite.getMoney()));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList == null?0:mList.size();
    }

    class InviteViewHolder extends RecyclerView.ViewHolder{
        ImageView ivPortrait;
        TextView tvName;
        TextView tvTime;
        TextView tvMoney;
        public InviteViewHolder(View itemView) {
            super(itemView);
            ivPortrait = itemView.findViewById(R.id.iv_portrait);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvMoney = itemView.findViewById(R.id.tv_money);
        }
    }
}
