/*
 * Wraps a full-screen, non-cancelable dialog that plays a frame animation while work is in
 * progress. The dialog is built lazily on the first showLoading and reused afterward. dismiss
 * stops the animation and hides the dialog, and does nothing when showLoading never ran.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.utils.Util;

/**
 * 加载中的对话框
 */
public class LoadingDialog {

    private AppCompatDialog mDialog;
    private Context mContext;
    private AnimationDrawable mAnimationDrawable;

    public LoadingDialog(Context context) {
        mContext = context;
    }

    public void showLoading() {
        // Built only once. Later calls skip straight to restarting the animation and showing the
        // same dialog.
        if (mDialog == null) {
            mDialog = new AppCompatDialog(mContext, R.style.dialog);
            mDialog.setContentView(R.layout.layout_loading);
            mDialog.setCancelable(false);
            ImageView ivLoading = mDialog.findViewById(R.id.iv_loading);
            if (ivLoading != null) {
                ivLoading.setBackgroundResource(R.drawable.loading_animation);
                // The cast requires loading_animation to be a frame animation drawable; the view's
                // background is that drawable once set.
                mAnimationDrawable = (AnimationDrawable) ivLoading.getBackground();
            }

            int deviceWidth = Util.getScreenWidth();
            int deviceHeight = Util.getScreenHeight();
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // Sizes the window to the screen width and height reported by Util, centered.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = deviceWidth;
                lp.height = deviceHeight;
                lp.gravity = Gravity.CENTER;
            }
        }

        mAnimationDrawable.start();
        mDialog.show();
    }

    public void dismiss() {
        // Stopped before dismissing so the animation does not keep running while hidden. A later
        // showLoading starts it again.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
