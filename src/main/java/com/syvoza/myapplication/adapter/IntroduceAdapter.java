/*
 * Builds the intro pages in code as full-page TextViews. Each page takes its text and background
 * colour by position from two parallel arrays whose lengths must match, and getCount follows
 * TEXTS.
 */
package com.syvoza.myapplication.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Three full-screen intro pages built in code.
 */
public class IntroduceAdapter extends PagerAdapter {
    private static final String[] TEXTS = {"全城配送", "1小时送达", "送货上门\n\n左滑进入"};
    private static final int[] COLORS = {0xFF3F8CF0, 0xFF2DB87D, 0xFFF29B38};

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(COLORS[position]);
        page.setTextColor(0xFFFFFFFF);
        page.setTextSize(30);
        page.setText(TEXTS[position]);
        // The new page is both added and returned, so isViewFromObject can match it by identity
        // and destroyItem can remove it when the pager drops it.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
