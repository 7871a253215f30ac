package com.syvoza.myapplication.icon;

import android.graphics.Typeface;

import com.syvoza.myapplication.config.Config;

/**
 * Loads the icon font from assets on the first call and returns that same Typeface afterwards. The
 * method is synchronized, so concurrent first calls load it only once.
 */
public class IconFontTypeFace {

    private static Typeface sTypeface;

    public static synchronized Typeface getTypeface() {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(Config.getInstance().getApplicationContext().getAssets(), "font/typeface.ttf");
        }
        return sTypeface;
    }
}
