/*
 * A full-width popup dropped below an anchor view that shows a title and a message from string
 * resources; it closes from its close icon or a tap outside. The caller picks the height at
 * construction: 260dp when hasFine is true, 160dp otherwise. setText should run before showWindow
 * so the texts are in place when the popup appears.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.utils.Util;

public class TopPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvClose;

    public TopPopupWindow(Context context, boolean hasFine) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_top_popup_window, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        if (hasFine) {
            // Fixed heights are converted with Util.dp2px, so the content does not resize the
            // popup.
            setHeight(Util.dp2px(260));
        } else {
            setHeight(Util.dp2px(160));
        }
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        initViews();
    }

    private void initViews() {
        mTvTitle = mView.findViewById(R.id.tv_title);
        mTvContent = mView.findViewById(R.id.tv_content);
        mTvClose = mView.findViewById(R.id.tv_close_icon);
        // The window is its own click listener, and onClick acts only on the close icon's id.
        mTvClose.setOnClickListener(this);
    }

    public void setText(@StringRes int titleRes, @StringRes int content) {
        mTvTitle.setText(titleRes);
        mTvContent.setText(content);
    }

    public void showWindow(View parent) {
        showAsDropDown(parent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close_icon:
                dismiss();
                break;
        }
    }
}
