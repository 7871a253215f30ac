/*
 * A remarks input with a title and a live character counter capped at 200. The watcher updates the
 * counter on every text change and cuts longer text back to its first 200 characters. Because
 * setText also fires the watcher, text set through setRemark is cut and counted the same way as
 * typed text.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;

public class RemarksLinearLayout extends LinearLayout {

    private EditText remarkEditText;
    private TextView titleTextView;
    private TextView numTextView;

    public RemarksLinearLayout(Context context) {
        this(context, null);
    }

    public RemarksLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemarksLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_remarks, this);
        init();
    }

    private void init() {
        titleTextView = findViewById(R.id.remarks_title);
        remarkEditText = findViewById(R.id.remarks_editText);
        numTextView = findViewById(R.id.remarks_num_textView);


        remarkEditText.addTextChangedListener(remarkWatcher);
    }

    private TextWatcher remarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText's length rather than s, which holds the same text at this point.
            int num = remarkEditText.getText().length();
            if (num > 200) {
                // Setting text inside the watcher calls onTextChanged again with length 200, which
                // takes the else branch. The cursor is then moved to the end, since setText would
                // otherwise leave it at the start. Example: pasting 250 characters keeps the first
                // 200 and shows "200/200".
                remarkEditText.setText(remarkEditText.getText().subSequence(0, 200));
                remarkEditText.setSelection(remarkEditText.getText().length());
                numTextView.setText("200/200");
            } else {
                numTextView.setText(num + "/200");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    //value
    public String getRemark() {
        return remarkEditText.getText().toString();
    }

    public void setRemark(String newValue) {
        remarkEditText.setText(newValue);
    }
}
