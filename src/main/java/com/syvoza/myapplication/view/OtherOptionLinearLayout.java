/*
 * A counter row with minus and plus panels that steps an integer by one within optional bounds and
 * shows it followed by a unit. createOtherOptionLinearLayout sets the starting value, bounds, unit
 * and titles, and should be called first. Until then max and min are 0, which means no upper limit
 * and a floor of 0, and the unit is empty. getValue returns the count as a string.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;

public class OtherOptionLinearLayout extends LinearLayout {

    RelativeLayout left,right;
    private int max,min,value;
    private String unit;
    //View
    private TextView title;
    private TextView subtitle;
    private TextView valueTextView;


    public OtherOptionLinearLayout(Context context) {
        this(context, null);
    }

    public OtherOptionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtherOptionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_other_option, this);

        init();
    }

    private void init(){

        value=0;
        unit=new String();
        //view
        title=findViewById(R.id.title_textView);
        subtitle=findViewById(R.id.subtitle_textView);
        valueTextView=findViewById(R.id.value_text);

        //click
        left=findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value never steps below 0, and with min above 0 it also stops at min.
                // Example: with min 2 and value 2, temp is 1, which is below min, so value stays
                // 2. With min 0 or less, only the 0 floor applies.
                int value_temp = (value - 1 >= 0) ? (value - 1) : value;
                if(min>0)
                    value = (value_temp >= min) ? (value_temp) : (value);
                else
                    value = value_temp;
                valueTextView.setText(String.valueOf(value)+unit);
            }
        });
        right=findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int value_temp = value + 1;

                // A max of 0 or less means no upper limit. With max 5 and value 5, temp is 6, so
                // value stays 5.
                if(max>0)
                    value = (value_temp <= max) ? (value_temp) : (value);
                else
                    value = value_temp;
                valueTextView.setText(String.valueOf(value)+unit);
            }
        });

    }

    //layout
    public void createOtherOptionLinearLayout(int value,int max,int min,String unit,String titleStr,String subtitleStr){

        this.value=value;
        this.max=max;
        this.min=min;
        this.unit=unit;

        valueTextView.setText(String.valueOf(this.value)+this.unit);
        title.setText(titleStr);
        subtitle.setText(subtitleStr);
    }

    //value
    public String getValue(){return String.valueOf(this.value);}
    /**
     * Sets and shows the value as given; min and max are checked only when the buttons step it.
     */
    public void setValue(int newValue){
        this.value=newValue;
        valueTextView.setText(String.valueOf(this.value)+this.unit);
    }

}
