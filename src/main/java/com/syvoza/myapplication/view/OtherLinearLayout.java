/*
 * A two-option picker in which tapping the left or right panel shows that side's check marker,
 * hides the other, and records "0" or "1" in value. createOtherLinear switches the title and
 * option labels between the delivery-tool mode and the payment mode. The selection logic is the
 * same in both modes, so callers read value as "left or right" under the current mode. setValue
 * lets a caller restore a selection into the markers and value together.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;

public class OtherLinearLayout extends LinearLayout {
    /**
     * Mode constants passed to createOtherLinear.
     */
    public static final int Tools=0;
    public static final int Payment=1;

    TextView title;
    RelativeLayout left, right;
    TextView left_text, right_text;
    RelativeLayout left_choice, right_choice;

    private int type;
    /**
     * "0" means the left option is chosen and "1" the right; it starts at "0" to match the left
     * marker that init shows.
     */
    String value;

    public OtherLinearLayout(Context context) {
        this(context, null);
    }

    public OtherLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_other, this);
        init();
    }

    private void init() {
        type=Tools;
        value="0";

        title=findViewById(R.id.title_textView);
        title.setText("配送方式");

        left=findViewById(R.id.left);
        // The listeners use left_choice and right_choice, which are looked up a few lines later;
        // this works because clicks can only arrive after init returns.
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //电动车
                left_choice.setVisibility(VISIBLE);
                right_choice.setVisibility(INVISIBLE);
                value="0";
            }
        });
        right=findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //汽车
                left_choice.setVisibility(INVISIBLE);
                right_choice.setVisibility(VISIBLE);
                value="1";
            }
        });
        left_choice=findViewById(R.id.left_choice);
        left_choice.setVisibility(VISIBLE);
        right_choice=findViewById(R.id.right_choice);
        right_choice.setVisibility(INVISIBLE);

        // The icon font is applied to both labels once here and stays on after createOtherLinear
        // switches to payment mode, so the plain payment labels use it as well.
        Typeface iconfont = IconFontTypeFace.getTypeface();

        left_text=findViewById(R.id.left_text);
        left_text.setTypeface(iconfont);
        left_text.setText(R.string.distribution_tools_electric);
        right_text=findViewById(R.id.right_text);
        right_text.setTypeface(iconfont);
        right_text.setText(R.string.distribution_tools_automobile);

    }

    public void createOtherLinear(int type){
        this.type=type;

        if(this.type==Tools){
            title.setText("配送方式");
            // setTextSize with a bare number uses sp, so the tool glyphs get 25sp and the payment
            // words 15sp.
            left_text.setTextSize(25);
            right_text.setTextSize(25);
            left_text.setText(R.string.distribution_tools_electric);
            right_text.setText(R.string.distribution_tools_automobile);
        }else if(this.type==Payment){
            title.setText("支付方式");
            left_text.setTextSize(15);
            right_text.setTextSize(15);
            left_text.setText("线上");
            right_text.setText("到付");
        }
    }


    //get value
    public String getValue(){ return value;}
    public void setValue(String newValue){
        // Any number below 1 selects the left side, so "0" and "-3" both give "0", while "1" and
        // "7" both give "1". A null or non-numeric string throws NumberFormatException.
        if(Integer.parseInt(newValue)<1){
            left_choice.setVisibility(VISIBLE);
            right_choice.setVisibility(INVISIBLE);
            value="0";
        }else{
            left_choice.setVisibility(INVISIBLE);
            right_choice.setVisibility(VISIBLE);
            value="1";
        }
    }


}
