/*
 * Supplies a ViewPager with a caller-owned list of order fragments, returning them by position and
 * labelling each page from a fixed five-entry title table.
 */
package com.syvoza.myapplication.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvoza.myapplication.ui.personal.order.OrderFragment;

import java.util.List;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    private List<OrderFragment> mOrderFragments;
    /**
     * Titles are indexed by the same position as the fragments, so the list must hold at most five
     * fragments or getPageTitle goes out of bounds.
     */
    private final static String[] TITLES = {"全部订单", "待支付", "待接单", "待发货", "待收货"};

    public OrderPagerAdapter(FragmentManager fm, List<OrderFragment> fragments) {
        super(fm);
        mOrderFragments = fragments;
    }
    @Override
    public Fragment getItem(int position) {
        return mOrderFragments.get(position);
    }

    @Override
    public int getCount() {
        return mOrderFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
