/*
 * A compound row with a title, a tip line, a number field, a unit, and minus and plus buttons,
 * holding an int value within a configured range. setType or setConfig has to run first to set the
 * range and texts; until then min and max stay 0. Every text change, whether typed or set by code,
 * re-parses the field into value and notifies the listener. The buttons step value within the
 * range, while typed input is only clamped when the field loses focus.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;

public class WeightOrTipLayout extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * value follows the field's text as it changes, so while the user types it can lie outside
     * minValue..maxValue until focus leaves the field.
     */
    private int value, minValue, maxValue;
    private TextView titleText;
    private TextView subtitleText;
    private LinearLayout valueLayout;
    private EditText valueEdit;
    private TextView unitText;
    private TextView minusButton;
    private TextView plusButton;
    private OnValueChangeListener valueChangeListener;

    public WeightOrTipLayout(Context context) {
        this(context, null);
    }

    public WeightOrTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightOrTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_other_option, this);
        initViews();
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        valueLayout = findViewById(R.id.ll_value);
        valueLayout.setOnClickListener(this);
        valueEdit = findViewById(R.id.et_value);
        valueEdit.addTextChangedListener(this);
        valueEdit.setOnFocusChangeListener(this);
        unitText = findViewById(R.id.tv_unit);
        minusButton = findViewById(R.id.tv_sub);
        plusButton = findViewById(R.id.tv_plus);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
    }


    /**
     * @param type 0是重量，1是打赏
     */
    public void setType(int type) {
        // Type 0 starts at 3 within 3..30; type 1 starts at 0 with Integer.MAX_VALUE as its
        // maximum; any other type changes nothing.
        if (type == 0) {
            setConfig(3, 3, 30, "kg", "物品重量", "");
        } else if (type == 1) {
            setConfig(0, 0, Integer.MAX_VALUE, "元", "打赏", "打赏送的更快");
        }
    }

    public void setConfig(int value, int minValue, int maxValue, String unit, String title, String tip) {
        this.value = value;
        // setText fires onTextChanged, which re-parses the text and notifies the listener before
        // the new range below is stored; the selection puts the cursor at the end.
        valueEdit.setText(String.valueOf(this.value));
        valueEdit.setSelection(String.valueOf(this.value).length());
        this.minValue = minValue;
        this.maxValue = maxValue;
        unitText.setText(unit);
        titleText.setText(title);
        subtitleText.setText(tip);
    }


    public String getValue() {
        String text = valueEdit.getText().toString();
        // Normalizes the field as a side effect before returning value. A value of 0 is shown as
        // "0", and text with a leading zero is rewritten, so typed "007" (value 7) becomes "7"; no
        // clamping happens here.
        if (value == 0) {
            valueEdit.setText(String.valueOf(0));
            valueEdit.setSelection(String.valueOf(0).length());
        } else if (text.startsWith("0")) {
            valueEdit.setText(String.valueOf(value));
            valueEdit.setSelection(String.valueOf(value).length());
        }
        return String.valueOf(value);
    }

    public int getIntValue() {
        return value;
    }

    public void setValue(int value) {
        // No range check: the value is stored as given, and rewriting the field notifies the
        // listener.
        this.value = value;
        valueEdit.setText(String.valueOf(this.value));
        valueEdit.setSelection(String.valueOf(this.value).length());
    }

    public int getMax() {
        return maxValue;
    }

    public int getMin() {
        return minValue;
    }

    public void hideTexts() {
        titleText.setVisibility(GONE);
        subtitleText.setVisibility(GONE);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_value:
                // Tapping the value area moves focus into the field and opens the soft keyboard on
                // it.
                valueEdit.setFocusable(true);
                valueEdit.setFocusableInTouchMode(true);
                valueEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(valueEdit, 0);
                break;

            case R.id.tv_sub:
                // Steps down but never below minValue: with min 3 and value 3 it stays 3. Setting
                // the text notifies the listener through onTextChanged.
                value = value <= minValue ? minValue : value - 1;
                valueEdit.setText(String.valueOf(value));
                valueEdit.setSelection(String.valueOf(value).length());
                break;

            case R.id.tv_plus:
                // The >= check also keeps value + 1 from overflowing when maxValue is
                // Integer.MAX_VALUE.
                value = value >= maxValue ? maxValue : value + 1;
                valueEdit.setText(String.valueOf(value));
                valueEdit.setSelection(String.valueOf(value).length());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text counts as 0, even when minValue is higher. parseInt throws
        // NumberFormatException for text that is not an int, such as more than ten digits.
        if (TextUtils.isEmpty(charSequence)) {
            value = 0;
        } else {
            value = Integer.parseInt(charSequence.toString());
        }
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(value);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On losing focus, empty text becomes minValue and other text is clamped into range: with
        // max 30, a typed 45 becomes 30. The setText call goes back through onTextChanged and
        // notifies the listener again.
        if (!hasFocus) {
            EditText editText = (EditText) view;
            String s = editText.getText().toString();
            if (TextUtils.isEmpty(s)) {
                value = minValue;
                editText.setText(String.valueOf(minValue));
                editText.setSelection(String.valueOf(minValue).length());
            } else {
                int v = Integer.parseInt(s);
                if (v > maxValue) {
                    v = maxValue;
                } else if (v < minValue) {
                    v = minValue;
                }
                value = v;
                editText.setText(String.valueOf(value));
                editText.setSelection(String.valueOf(value).length());
            }
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
