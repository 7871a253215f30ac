/*
 * Builds the membership-level pager pages entirely in code. Each page is one rounded TextView card
 * drawn from the parallel NAMES and COLORS arrays, so the two arrays must keep the same length,
 * and getCount follows NAMES.
 */
package com.syvoza.myapplication.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoza.myapplication.utils.Util;

/**
 * One card for each paid level: silver, gold and black. The card at the given position (0, 1 or
 * 2) is marked as the current level; -1 marks none.
 */
public class AssociatorAdapter extends PagerAdapter {
    private static final String[] NAMES = {"银卡会员", "金卡会员", "黑卡会员"};
    private static final int[] COLORS = {0xFFA9B2BF, 0xFFD6A94A, 0xFF333333};
    /**
     * Index of the card that gets the extra current-level line. Any value outside 0 to 2, such as
     * -1, matches no position, so no card is marked.
     */
    private int mPosition;

    public AssociatorAdapter(int position) {
        mPosition = position;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TextView card = new TextView(container.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setColor(COLORS[position]);
        // The value 8 goes through Util.dp2px before it is used as the corner radius.
        background.setCornerRadius(Util.dp2px(8));
        card.setBackground(background);
        card.setGravity(Gravity.CENTER);
        card.setTextColor(0xFFFFFFFF);
        card.setTextSize(20);
        // For mPosition 1, the gold card shows its name, a line break and the current-level label,
        // while the other two cards show only their names.
        card.setText(position == mPosition ? NAMES[position] + "\n当前等级" : NAMES[position]);
        // The card fills the page and is returned as the page key, which isViewFromObject compares
        // by identity and destroyItem removes.
        container.addView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
