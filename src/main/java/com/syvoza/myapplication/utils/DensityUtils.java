/*
 * Converts sp to pixels with the application context's display metrics, which include the font
 * scale, and truncates any fraction.
 */
package com.syvoza.myapplication.utils;

import android.util.TypedValue;

import com.syvoza.myapplication.config.Config;

public class DensityUtils {

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Config.getInstance().getApplicationContext().getResources().getDisplayMetrics());
    }
}
