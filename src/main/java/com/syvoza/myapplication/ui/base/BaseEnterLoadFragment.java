package com.syvoza.myapplication.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Calls loadData once the page's view exists and the page is shown to the user. In a ViewPager the
 * hint may come before or after the view is created; a view created again loads again.
 */
public abstract class BaseEnterLoadFragment extends BaseFragment {

    private boolean mViewCreated;
    private boolean mLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mLoaded = false;
    }

    private void loadIfVisible() {
        if (mViewCreated && !mLoaded && getUserVisibleHint()) {
            mLoaded = true;
            loadData();
        }
    }

    protected abstract void loadData();
}
