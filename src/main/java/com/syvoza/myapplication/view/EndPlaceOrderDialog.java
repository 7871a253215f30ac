/*
 * Asks whether to end placing an order, in a non-cancelable centered dialog with an end choice and
 * a continue choice. beginEndDialog installs the layout and returns the same instance, so the
 * listener can be chained after it. Only the end choice reaches the listener; continue just closes
 * the dialog.
 */
package com.syvoza.myapplication.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.ui.base.BaseActivity;

/**
 * 是否结束下单的Dialog
 */
public class EndPlaceOrderDialog implements View.OnClickListener {

    private AlertDialog mDialog;
    private BaseActivity mBaseActivity;
    private OnEndClickListener mListener;

    public EndPlaceOrderDialog(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mDialog = new AlertDialog.Builder(mBaseActivity).setCancelable(false).show();
    }

    /**
     * Must be called once after construction. Until it runs, no click on the end or continue views
     * reaches onClick.
     */
    public EndPlaceOrderDialog beginEndDialog() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_end_place_order);
            window.setGravity(Gravity.CENTER);

            window.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            window.findViewById(R.id.tv_end).setOnClickListener(this);
            window.findViewById(R.id.tv_continue).setOnClickListener(this);
        }

        return this;
    }

    /**
     * Sets the callback fired by the end choice. Passing null leaves the end choice only closing
     * the dialog.
     */
    public EndPlaceOrderDialog setOnSureClickListener(OnEndClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The callback runs before cancel, so it fires while the dialog is still on screen.
            case R.id.tv_end:
                if (mListener != null) {
                    mListener.onEndClick();
                }

                mDialog.cancel();
                break;

            case R.id.tv_continue:
                mDialog.cancel();
                break;

            default:
                break;
        }
    }

    public interface OnEndClickListener {
        void onEndClick();
    }
}
