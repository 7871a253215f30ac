package com.syvoza.myapplication.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

public class TabLayoutUtil {

    /**
     * Gives each tab view left and right margins in dp, which narrows the indicator under it. Call
     * after the tabs exist, e.g. after setupWithViewPager.
     */
    public static void setIndicator(TabLayout tabLayout, int leftDip, int rightDip) {
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        int left = Util.dp2px(leftDip);
        int right = Util.dp2px(rightDip);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tabView.setLayoutParams(params);
        }
    }
}
