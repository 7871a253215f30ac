package com.syvoza.myapplication.ui.base;

import com.syvoza.myapplication.view.LoadingDialog;

public abstract class BaseLoadingDialogActivity extends BaseTitleActivity {

    private LoadingDialog loadingDialog;

    /**
     * One dialog is created on first use and then reused; calling hideLoading before any
     * showLoading does nothing.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showDialog();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog = null;
        }
    }
}
