/*
 * Base for screens with a top bar. After the base setup it looks up the title, left and right
 * views, and when canBack returns true it shows a back icon in the left view that finishes the
 * screen.
 */
package com.syvoza.myapplication.ui.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;

public abstract class BaseTitleActivity extends BaseActivity {
    /**
     * mTitle and mRightBtn are only looked up here and are left for subclasses to fill in.
     */
    protected TextView mTitle;
    protected TextView mLeftBtn;
    protected TextView mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader();
    }

    public void setHeader() {
        mTitle = findViewById(R.id.nav_title);
        mLeftBtn = findViewById(R.id.nav_left);
        mRightBtn = findViewById(R.id.nav_right);
        // When canBack is true the layout must have a nav_left view, or setTypeface fails on null.
        if(canBack()) {
            Typeface icon = IconFontTypeFace.getTypeface();
            mLeftBtn.setTypeface(icon);
            mLeftBtn.setText(R.string.title_icon_back);
            mLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected abstract boolean canBack();
}
