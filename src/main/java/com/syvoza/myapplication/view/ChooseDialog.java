/*
 * Shows a panel anchored to the bottom of the screen with two labeled action buttons and a cancel
 * button, and reports which action was tapped. The labels come from mTitles, which setTitles can
 * replace, but only before showChooseDialog reads them; later changes do not relabel the buttons.
 * Unlike the other dialogs in this package it stays cancelable, so back or an outside tap also
 * closes it without calling the listener.
 */
package com.syvoza.myapplication.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.ui.base.BaseActivity;

/**
 * 自定义底部选择面板Dialog
 */
public class ChooseDialog implements View.OnClickListener {

    private AlertDialog mDialog;
    /**
     * Index 0 labels the top button and index 1 labels the bottom one. Any array passed in must
     * hold at least two entries, or showChooseDialog throws ArrayIndexOutOfBoundsException.
     */
    private String[] mTitles = {"顶部按钮", "底部按钮"};
    private OnItemClickListener mListener;

    public ChooseDialog(BaseActivity baseActivity) {
        mDialog = new AlertDialog.Builder(baseActivity).show();
    }

    public final void showChooseDialog() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_panel);

            // Bottom gravity plus full width gives an edge-to-edge panel, and the animation style
            // plays as the window appears and leaves.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);

            AppCompatButton topBtn = window.findViewById(R.id.choose_dialog_top_btn);
            topBtn.setText(mTitles[0]);
            topBtn.setOnClickListener(this);

            AppCompatButton bottomBtn = window.findViewById(R.id.choose_dialog_bottom_btn);
            bottomBtn.setText(mTitles[1]);
            bottomBtn.setOnClickListener(this);

            window.findViewById(R.id.choose_dialog_cancel_btn).setOnClickListener(this);
        }
    }

    /**
     * Stores the caller's array reference, not a copy, so edits the caller makes to that array
     * before showChooseDialog still change the labels.
     */
    public ChooseDialog setTitles(String[] titles) {
        mTitles = titles;
        return this;
    }

    public ChooseDialog setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every button closes the dialog. The two action buttons call the listener first, and if
        // no listener is set they only close it.
        if (id == R.id.choose_dialog_cancel_btn) {
            mDialog.cancel();

        } else if (id == R.id.choose_dialog_top_btn) {
            if (mListener != null) {
                mListener.onTopClick();
            }

            mDialog.cancel();

        } else if (id == R.id.choose_dialog_bottom_btn) {
            if (mListener != null) {
                mListener.onBottomClick();
            }

            mDialog.cancel();
        }
    }

    /**
     * 对外提供的条目点击监听接口
     */
    public interface OnItemClickListener {
        // 顶部按钮点击监听
        void onTopClick();

        // 底部按钮点击监听
        void onBottomClick();
    }
}
