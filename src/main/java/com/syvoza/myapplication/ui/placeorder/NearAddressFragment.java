/*
 * Shows POIs near the last stored coordinates. loadData clears the list, reads latitude and
 * longitude from SharedPreferencesUtil and starts a nearby POI search. That search's callback
 * fills the list and swaps the spinner for the rows. Tapping a row builds a send address and opens
 * PerfectInfoActivity with it.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.NearAddressAdapter;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.NearAddress;
import com.syvoza.myapplication.ui.base.BaseEnterLoadFragment;
import com.syvoza.myapplication.utils.AmapUtil;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NearAddressFragment extends BaseEnterLoadFragment implements NearAddressAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    private NearAddressAdapter mNearAddressAdapter;
    /**
     * Handed to the adapter by reference; changes appear only after notifyDataSetChanged.
     */
    private List<NearAddress> mNearAddressList;
    private ProgressBar mProgressBar;

    public static NearAddressFragment newInstance() {
        return new NearAddressFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_near_address;
    }

    @Override
    protected void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.rv_near_address);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
        mNearAddressList = new ArrayList<>();
        mNearAddressAdapter = new NearAddressAdapter(mBaseActivity, mNearAddressList);
        mNearAddressAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mNearAddressAdapter);
        // loadData relies on these views and the list being set.
        mProgressBar = view.findViewById(R.id.pb);
    }

    @Override
    protected void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // The callback only adds rows, so clearing here is what keeps a reload from appending new
        // POIs after the old ones.
        mNearAddressList.clear();
        mNearAddressAdapter.notifyDataSetChanged();
        // The search centre comes from stored coordinates rather than a live fix, so it reflects
        // whatever position was last saved.
        double latitude = SharedPreferencesUtil.getLat();
        double longitude = SharedPreferencesUtil.getLong();
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        AmapUtil.nearPoiSearch(mBaseActivity, latLonPoint, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // On failure only a short toast is shown and the list stays empty.
                if (i == AMapException.CODE_AMAP_SUCCESS) {
                    List<PoiItem> pois = poiResult.getPois();
                    for (PoiItem poiItem : pois) {
                        NearAddress nearAddress = new NearAddress();
                        nearAddress.setTitle(poiItem.getTitle());
                        nearAddress.setShortAddress(poiItem.getSnippet());
                        nearAddress.setLongAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
                        nearAddress.setDistance(poiItem.getDistance());
                        nearAddress.setLatitude(poiItem.getLatLonPoint().getLatitude());
                        nearAddress.setLongitude(poiItem.getLatLonPoint().getLongitude());
                        mNearAddressList.add(nearAddress);
                    }
                    mNearAddressAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast("无法获取附近地址信息");
                }
                // Reached on both outcomes, so the spinner always gives way to the list once a
                // reply arrives.
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // There is no type check here: every pick becomes a CommonSendAddress, with the long
        // address, title and string coordinates in that order.
        NearAddress nearAddress = mNearAddressList.get(position);
        String latitude = String.valueOf(nearAddress.getLatitude());
        String longitude = String.valueOf(nearAddress.getLongitude());
        CommonSendAddress commonSendAddress = new CommonSendAddress(nearAddress.getLongAddress(), nearAddress.getTitle(), latitude, longitude);
        PerfectInfoActivity.startPerfectInfoActivity(mBaseActivity, commonSendAddress);
    }
}
