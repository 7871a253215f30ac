/*
 * Adapts a caller-built list of views to a ViewPager with tab titles. Pages are not created here;
 * each one is taken from the list, added when shown and removed when dropped.
 */
package com.syvoza.myapplication.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given views; titles[i] is the tab title of page i.
 */
public class LoginAdapter extends PagerAdapter {
    private String[] mTitles;
    private List<View> mViews;

    public LoginAdapter(String[] titles, List<View> views) {
        mTitles = titles;
        mViews = views;
    }

    @Override
    public int getCount() {
        // The page count follows the views list, so titles needs at least as many entries, or
        // getPageTitle throws ArrayIndexOutOfBoundsException.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // The view is added as it is. A view can have only one parent, so it must not be attached
        // anywhere else when the pager asks for it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
