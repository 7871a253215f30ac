/*
 * Draws a vertical strip of index letters, one per equal-height row, and reports which letter the
 * finger is over. The letters start as A to Z and are replaced by setCityList with the distinct
 * first letters of a city list. requestLayout then makes onMeasure recompute letterCount and the
 * row height, which both onDraw and onTouchEvent rely on. Down and move events report a letter
 * through the listener; up, cancel and any other event clear the dark background and report the
 * release.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvoza.myapplication.model.City;
import com.syvoza.myapplication.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends View {
    private Paint paint;
    private float viewWidth, itemHeight;
    private int letterCount;
    private float letterX, baseline;
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private OnIndexPressedListener listener;

    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(DensityUtils.spToPx(14));
        // Offset from a row's centre to the text baseline: ascent is negative, so -(descent +
        // ascent) / 2 moves the text down to centre it vertically; the cast drops the fraction.
        baseline = (int) -((paint.descent() + paint.ascent()) / 2);
    }

    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        letterCount = letters.length;
        if (letterCount == 0) return;
        // The operands are ints, so the division truncates: 530 px, no padding and 26 letters give
        // rows of 20 px. Bottom padding is not subtracted, and with no letters the early return
        // keeps the previous row height.
        itemHeight = (getMeasuredHeight() - getPaddingTop()) / letterCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        letterCount = letters.length;
        for (int i = 0; i < letterCount; i++) {
            String s = letters[i];
            // Each letter is centred horizontally by its own measured width.
            letterX = (viewWidth - paint.measureText(s)) / 2F;
            canvas.drawText(s, letterX, itemHeight * (i + 0.5f) + baseline + getPaddingTop(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a press falls through to the move case, so touching down already
                // selects a letter.
                setBackgroundColor(0x88000000);
            case MotionEvent.ACTION_MOVE:
                // Maps y back to a row by the same height used for drawing; with itemHeight 20 and
                // y 45 the index is 2, the third letter. Points above or below the strip are
                // clamped to the first or last letter.
                index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (index < 0) {
                    index = 0;
                } else if (index > (letterCount - 1)) {
                    index = letterCount - 1;
                }
                // no letters to select when the list is empty
                if (listener != null && letterCount > 0) {
                    listener.onLetterSelected(index, letters[index]);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                setBackgroundColor(Color.TRANSPARENT);
                if (listener != null) {
                    listener.onTouchReleased();
                }
                break;
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    /**
     * Keeps each first letter once, in the order the cities first show it, without sorting; first
     * letters [B, A, B] give the strip B, A.
     */
    public void setCityList(List<City> cityList) {
        List<String> list = new ArrayList<>();
        for (City city : cityList) {
            if (!list.contains(city.getFirst())) {
                list.add(city.getFirst());
            }
        }
        letters = list.toArray(new String[list.size()]);
        // requestLayout reruns onMeasure so letterCount and row height fit the new letters;
        // invalidate redraws them.
        requestLayout();
        invalidate();
    }

    public void setOnIndexPressedListener(OnIndexPressedListener listener) {
        this.listener = listener;
    }

    public interface OnIndexPressedListener {
        void onLetterSelected(int index, String letter);

        void onTouchReleased();
    }

}
