/*
 * Feeds a fixed list of fragments to a view pager and labels each page from one of two title
 * arrays, chosen by the send-page flag given at construction.
 */
package com.syvoza.myapplication.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvoza.myapplication.ui.base.BaseEnterLoadFragment;

import java.util.List;

public class CommonAndNearAdapter extends FragmentPagerAdapter{
    private List<BaseEnterLoadFragment> mFragments;
    private static final String[] TITLES_SEND = {"附近地址","常用地址"};
    private static final String[] TITLES_RECEIVE = {"常用地址"};
    private boolean mIsSendPage;

    public CommonAndNearAdapter(FragmentManager fm,List<BaseEnterLoadFragment> fragments,boolean isSendPage) {
        super(fm);
        mFragments = fragments;
        mIsSendPage = isSendPage;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by position, so the fragment list must fit the chosen array: two
        // pages on the send page (nearby, then common), one otherwise. An extra fragment would
        // throw ArrayIndexOutOfBoundsException here.
        return mIsSendPage?TITLES_SEND[position]:TITLES_RECEIVE[position];
    }
}
