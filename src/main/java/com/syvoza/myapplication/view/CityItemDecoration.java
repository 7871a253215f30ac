/*
 * Reserves a fixed 28 dp gap above each city whose first value differs from the previous city's,
 * and paints a grey band with that value into the gap. getItemOffsets and onDraw share hasHeader,
 * so the space reserved and the band drawn follow the same rule.
 */
package com.syvoza.myapplication.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvoza.myapplication.model.City;
import com.syvoza.myapplication.utils.DensityUtils;
import com.syvoza.myapplication.utils.Util;

import java.util.List;

/**
 * Draws a letter header above the first city of each City.getFirst() group. The list is read at
 * draw time, so it must be the same list the adapter shows.
 */
public class CityItemDecoration extends RecyclerView.ItemDecoration {
    private List<City> mCities;
    private int mHeaderHeight;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;

    public CityItemDecoration(List<City> cities) {
        mCities = cities;
        mHeaderHeight = Util.dp2px(28);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xFFF2F2F2);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextSize(DensityUtils.spToPx(14));
    }

    private boolean hasHeader(int position) {
        // Positions outside the list get no header, including NO_POSITION (-1) for a view being
        // removed.
        if (position < 0 || position >= mCities.size()) {
            return false;
        }
        // equals is called on getFirst, so it must not be null; for firsts A, A, B, positions 0
        // and 2 get headers.
        return position == 0 || !mCities.get(position).getFirst().equals(mCities.get(position - 1).getFirst());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, hasHeader(parent.getChildAdapterPosition(view)) ? mHeaderHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (hasHeader(position)) {
                // The band ends just above the child's top margin and fills the gap made by
                // getItemOffsets.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                int top = bottom - mHeaderHeight;
                c.drawRect(left, top, right, bottom, mBackgroundPaint);
                // FontMetrics top is negative, so this centres the text: with a 56 px band, top
                // -26 and bottom 7, the baseline is top + (56 - 7 + 26) / 2 = top + 37.5.
                float baseline = top + (mHeaderHeight - metrics.bottom - metrics.top) / 2;
                c.drawText(mCities.get(position).getFirst(), left + Util.dp2px(15), baseline, mTextPaint);
            }
        }
    }
}
