/*
 * Shows a non-cancelable, centered dialog for entering a payment password and hands the entered
 * text to a callback. The constructor shows the dialog at once, and beginValuablesDialog then
 * swaps in the custom layout and wires both buttons, so it must run before any click can reach
 * onClick. The listener can be set before or after that call, as long as it is set before the
 * confirm button is tapped.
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
import com.syvoza.myapplication.utils.ToastUtils;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 账户支付的Dialog
 */
public class AccountPayDialog implements View.OnClickListener {

    /**
     * Shown in the constructor. setCancelable(false) stops the back key and outside taps from
     * closing it, so only the two buttons close it.
     */
    private AlertDialog mDialog;
    private BaseActivity mBaseActivity;
    private GridPasswordView mGridPasswordView;
    private OnSureClickListener mListener;

    public AccountPayDialog(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mDialog = new AlertDialog.Builder(mBaseActivity).setCancelable(false).show();
    }

    public void beginValuablesDialog() {
        Window window = mDialog.getWindow();
        if (window != null) {
            // The constructor has already shown the dialog, so this replaces the builder's layout
            // with the custom one.
            window.setContentView(R.layout.dialog_account_pay);
            window.setGravity(Gravity.CENTER);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // With FLAG_DIM_BEHIND, a value of 0.5 darkens the screen behind the dialog by half.
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            // Stays null if the window was null. In that case the confirm button does nothing and
            // the dialog stays open.
            mGridPasswordView = window.findViewById(R.id.pass);

            window.findViewById(R.id.dialog_cancel).setOnClickListener(this);
            window.findViewById(R.id.dialog_sure).setOnClickListener(this);

        }
    }

    public AccountPayDialog setOnSureClickListener(OnSureClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                mDialog.cancel();
                break;

            case R.id.dialog_sure:
                if (mGridPasswordView != null) {
                    String pass = mGridPasswordView.getPassWord();
                    // Entries shorter than six characters, for example four digits, show a toast
                    // and return with the dialog still open, so the user can finish typing.
                    if (pass.length() < 6) {
                        ToastUtils.showShortToast("请输入6位支付密码");
                        return;
                    }
                    if (mListener != null) {
                        // The listener runs before the dialog closes. With no listener the dialog
                        // still closes and the password goes nowhere.
                        mListener.onSureClick(pass);
                    }

                    mDialog.cancel();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 点击确定按钮的监听回调接口
     */
    public interface OnSureClickListener {
        void onSureClick(String pass);
    }
}
