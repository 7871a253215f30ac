/*
 * Compound view that pairs an image with a text label, built by inflating a fixed layout into this
 * RelativeLayout. The two setters pass their values straight to the child views found right after
 * inflation.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;

/**
 * 图片与文字的UI按钮
 */
public class GraphicButton extends RelativeLayout {

    /**
     * Assigned only in initButton. If the layout lacks either id the field stays null, and the
     * matching setter then throws.
     */
    ImageView button_image;
    TextView button_text;

    public GraphicButton(Context context) {
        this(context, null);
    }

    /**
     * The shorter constructors chain down to the three-argument one, so inflation happens exactly
     * once per instance.
     */
    public GraphicButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the children here, which is why initButton can
        // find them straight afterward.
        LayoutInflater.from(context).inflate(R.layout.layout_graphic_button, this);
        initButton();
    }

    private void initButton() {
        button_image = findViewById(R.id.graphic_image);
        button_text = findViewById(R.id.graphic_text);
    }

    public void setButtonText(String text) {
        button_text.setText(text);
    }

    public void setImageResource(@DrawableRes int resId) {
        button_image.setImageResource(resId);
    }
}
