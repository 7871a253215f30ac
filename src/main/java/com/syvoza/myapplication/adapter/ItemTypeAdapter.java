/*
 * Shows item categories in a RecyclerView where one row, mCurrentIndex, is highlighted. Binding
 * gives the highlighted row the tagged image and the check color, and every other row the plain
 * image and the primary color. setCurrentIndex moves the highlight and rebinds only the old and
 * new rows. Taps on a row's inner linear layout report the row's layout position to the listener.
 */
package com.syvoza.myapplication.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.ItemType;
import com.syvoza.myapplication.utils.Util;

import java.util.List;

/**
 * 物品类型Adapter
 */

public class ItemTypeAdapter extends RecyclerView.Adapter<ItemTypeAdapter.ViewHolder>{
    private List<ItemType> itemTypes;
    private OnItemClickListener mListener;
    /**
     * Index of the highlighted row; starting at 0 means the first category shows as selected
     * before any call to setCurrentIndex.
     */
    private int mCurrentIndex = 0;

    // 构造函数
    public ItemTypeAdapter(List<ItemType> itemType){
        itemTypes = itemType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemType itemType = itemTypes.get(position);
        // An exception here is caught and nothing is done, so the row keeps whatever image, color
        // or text the recycled holder last showed.
        try {
            // Example: with mCurrentIndex 2, row 2 loads getImg_url_tag in the check color, while
            // rows 0, 1 and 3 load getImg_url in the primary color.
            if (position != mCurrentIndex){
                Glide.with(holder.itemView.getContext())
                        .load(itemType.getImg_url()).into(holder.itemImage);
                holder.itemText.setTextColor(Util.getResColor(R.color.colorPrimary));
                holder.itemText.setText(itemType.getItems_class());
            }else {
                Glide.with(holder.itemView.getContext())
                        .load(itemType.getImg_url_tag()).into(holder.itemImage);
                holder.itemText.setTextColor(Util.getResColor(R.color.item_type_check_color));
                holder.itemText.setText(itemType.getItems_class());
            }
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // A null category list gives zero rows.
        return itemTypes == null?0:itemTypes.size();
    }

    /**
     * 内部类，通过ViewHolder来管理item
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView itemImage;
        TextView itemText;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_image);
            itemText = itemView.findViewById(R.id.item_text);
            linearLayout = itemView.findViewById(R.id.item_linearLayout);
            // The listener is on the inner linear layout rather than itemView, so only taps
            // landing inside that layout are reported.
            linearLayout.setOnClickListener(new View.OnClickListener() {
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
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public void setCurrentIndex(int currentIndex){
        // Setting the same index does nothing. Example: moving from 0 to 3 stores 3 first, then
        // notifies rows 0 and 3, so their rebinds read the new index and swap highlight.
        if (currentIndex!=mCurrentIndex){
            int lastIndex = mCurrentIndex;
            mCurrentIndex = currentIndex;
            notifyItemChanged(lastIndex);
            notifyItemChanged(currentIndex);
        }
    }


}
