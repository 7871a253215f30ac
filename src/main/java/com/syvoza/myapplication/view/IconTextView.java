/*
 * Text view that swaps in the typeface returned by IconFontTypeFace.getTypeface, applied in every
 * constructor so instances built from XML and from code render alike.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syvoza.myapplication.icon.IconFontTypeFace;

public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
        initTypeface();
    }

    /**
     * Each constructor calls its matching super instead of chaining, so each keeps the
     * superclass's own default style handling and still sets the typeface afterward.
     */
    public IconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    /**
     * Runs after super, so it overrides any typeface that attributes or styles applied.
     */
    private void initTypeface() {
        Typeface typeface = IconFontTypeFace.getTypeface();
        setTypeface(typeface);
    }
}
