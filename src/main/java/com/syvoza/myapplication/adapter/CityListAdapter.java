package com.syvoza.myapplication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.City;

import java.util.List;

/**
 * Shows each City's name in an item_city row and reports taps to one listener, set after
 * construction, as a position. The list is held by reference, so changes the caller makes to it
 * appear only after the adapter is notified.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    private List<City> mCityList;
    private Context mContext;
    private OnItemClickListener mListener;

    public CityListAdapter(Context context, List<City> cityList) {
        mContext = context;
        mCityList = cityList;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.tvName.setText(mCityList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return mCityList == null ? 0 : mCityList.size();
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public CityViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            // Set once per holder rather than on each bind. The position is read at click time, so
            // a recycled row reports the item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setOnItemClickListener is called, or after it is given
                    // null, are ignored.
                    if (mListener != null) {
                        // This is the position in the current layout, which can differ from the
                        // adapter position while changes are pending.
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
