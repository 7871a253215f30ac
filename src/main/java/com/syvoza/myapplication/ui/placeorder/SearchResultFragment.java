/*
 * Runs a keyword place search and lets the user pick a result as a send or receive address.
 * onAttach reads the type and keyword from the arguments, then initViews builds the list and
 * adapter and starts the first search through AmapUtil.keywordPoiSearch. The search callback turns
 * each PoiItem into a NearAddress, adds it to the list that backs the RecyclerView, and switches
 * between the progress bar, the result list and the advice layout. A tap on a result wraps its
 * address and coordinates in a send or receive address object and opens PerfectInfoActivity with
 * it.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.NearAddressAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.NearAddress;
import com.syvoza.myapplication.ui.base.BaseFragment;
import com.syvoza.myapplication.utils.AmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Exactly one of the progress bar, result list and advice layout is visible at any time, because
 * showPb, showRv and showLl each set one to VISIBLE and the other two to GONE.
 */
public class SearchResultFragment extends BaseFragment implements NearAddressAdapter.OnItemClickListener{

    /**
     * Bundle keys that newInstance writes and onAttach reads back.
     */
    private static final String KEYWORD = "keyword";

    private static final String TYPE = "type";

    private NearAddressAdapter mNearAddressAdapter;
    /**
     * The adapter is given this same list instance, so the list is cleared and refilled in place
     * and then announced with notifyDataSetChanged, never replaced.
     */
    private List<NearAddress> mNearAddressList;
    private String mKeyword;
    /**
     * Stays 0 when there are no arguments; onItemClick compares it with Constant.TYPE_SEND to
     * choose the address kind.
     */
    private int mType;

    private RecyclerView mRvSearchResult;
    private ProgressBar mProgressBar;
    private LinearLayout mLlAdvice;

    /**
     * Keeps type and keyword in the arguments bundle, which the system restores when it recreates
     * the fragment, instead of passing them through a constructor.
     */
    public static SearchResultFragment newInstance(int type,String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD,keyword);
        bundle.putInt(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null when the fragment was created without newInstance; the keyword then stays null and
        // the type stays 0.
        Bundle bundle = getArguments();
        if(bundle != null){
            mKeyword = bundle.getString(KEYWORD);
            mType = bundle.getInt(TYPE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initViews(View view) {
        mRvSearchResult = view.findViewById(R.id.rv_search_result);
        mRvSearchResult.setLayoutManager(new LinearLayoutManager(mBaseActivity));
        // The list and adapter must exist before the search starts below, because its callback
        // writes into them.
        mNearAddressList = new ArrayList<>();
        mNearAddressAdapter = new NearAddressAdapter(mBaseActivity,mNearAddressList);
        mNearAddressAdapter.setOnItemClickListener(this);
        mRvSearchResult.setAdapter(mNearAddressAdapter);

        mProgressBar = view.findViewById(R.id.pb);
        mLlAdvice = view.findViewById(R.id.ll_advice);

        // Starts the first search with the keyword read in onAttach.
        changeKeyword(mKeyword);
    }

    /**
     * Can be called again later with a new keyword, but only after initViews. Clearing first keeps
     * the old results from showing while the new search loads. Results from an earlier search that
     * arrive late are dropped.
     */
    public void changeKeyword(final String keyword){
        mKeyword = keyword;
        showPb();
        mNearAddressList.clear();
        mNearAddressAdapter.notifyDataSetChanged();
        // Returns at once; the listener is called later with the result and a status code.
        AmapUtil.keywordPoiSearch(mBaseActivity, mKeyword, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // mKeyword holds the latest call's own string, so a search it replaced is dropped.
                if (keyword != mKeyword) {
                    return;
                }
                // A null result leaves poiItems null, and both status branches then show the
                // advice layout.
                List<PoiItem> poiItems = poiResult != null ? poiResult.getPois() : null;
                // 1000 is the AMap success code
                if(i == 1000){
                    // A successful search with no items shows the advice layout instead of an
                    // empty list.
                    if(poiItems != null && poiItems.size() > 0){
                        for(PoiItem poiItem : poiItems){
                            NearAddress nearAddress = new NearAddress();
                            nearAddress.setTitle(poiItem.getTitle());
                            nearAddress.setShortAddress(poiItem.getSnippet());
                            // Joins province, city, ad name and snippet with no separators; for
                            // example parts A, B, C and D give ABCD.
                            nearAddress.setLongAddress(poiItem.getProvinceName() + poiItem.getCityName()
                                    + poiItem.getAdName() + poiItem.getSnippet());
                            nearAddress.setShortAddress(poiItem.getSnippet());
                            nearAddress.setDistance(poiItem.getDistance());
                            nearAddress.setLatitude(poiItem.getLatLonPoint().getLatitude());
                            nearAddress.setLongitude(poiItem.getLatLonPoint().getLongitude());
                            // Appends to the list that changeKeyword cleared, so only this
                            // search's items are shown.
                            mNearAddressList.add(nearAddress);
                        }
                        // Refreshes the adapter once after the whole batch, not once per item.
                        mNearAddressAdapter.notifyDataSetChanged();
                        showRv();
                    }else{
                        showLl();
                    }
                }else{
                    showLl();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }

    private void showRv(){
        mProgressBar.setVisibility(View.GONE);
        mRvSearchResult.setVisibility(View.VISIBLE);
        mLlAdvice.setVisibility(View.GONE);
    }

    private void showPb(){
        mProgressBar.setVisibility(View.VISIBLE);
        mRvSearchResult.setVisibility(View.GONE);
        mLlAdvice.setVisibility(View.GONE);
    }

    /**
     * Used both for empty results and for failed searches, so the user sees the same layout in
     * both cases.
     */
    private void showLl(){
        mProgressBar.setVisibility(View.GONE);
        mRvSearchResult.setVisibility(View.GONE);
        mLlAdvice.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes mNearAddressList directly, so this relies on the adapter showing items
        // in list order.
        NearAddress nearAddress = mNearAddressList.get(position);
        // Both address constructors take latitude and longitude as strings.
        String latitude = String.valueOf(nearAddress.getLatitude());
        String longitude = String.valueOf(nearAddress.getLongitude());
        // 10000 marks a send address, anything else a receive address
        if(mType == Constant.TYPE_SEND){
            // Both branches pass the long address first and the title second; only the address
            // class differs, and that picks which PerfectInfoActivity overload runs.
            CommonSendAddress sendAddress = new CommonSendAddress(nearAddress.getLongAddress(),
                    nearAddress.getTitle(),latitude,longitude);
            PerfectInfoActivity.startPerfectInfoActivity(mBaseActivity,sendAddress);
        }else{
            CommonReceiveAddress receiveAddress = new CommonReceiveAddress(nearAddress.getLongAddress(),
                    nearAddress.getTitle(),latitude,longitude);
            PerfectInfoActivity.startPerfectInfoActivity(mBaseActivity,receiveAddress);
        }
    }
}
