/*
 * Base for fragments whose subclass picks the layout: onCreateView inflates it, hands the view to
 * initViews before returning it, and network toasts go to the hosting activity captured in
 * onAttach.
 */
package com.syvoza.myapplication.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mBaseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity, and
        // showNetToastUtil relies on this field, so it works only after onAttach.
        mBaseActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    public void showNetToastUtil(String msg) {
        mBaseActivity.showNetToastUtil(msg);
    }
}
