/*
 * Base class for screens. Subclasses supply only a layout id, which onCreate sets as the content
 * view, so their own setup goes after super.onCreate. The class also owns one lazily created
 * loading dialog and posts toasts and dialog dismissal to the UI thread. It wraps runtime
 * permission requests so that a single listener hears granted or denied. Only one request is
 * tracked at a time, since each call replaces the listener and all calls share the same request
 * code.
 */
package com.syvoza.myapplication.ui.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.view.LoadingDialog;
import com.syvoza.myapplication.view.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared by every permission request from this activity. Results that arrive with any other
     * code are passed over.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    private LoadingDialog loadingDialog;
    /**
     * Replaced by each requestRuntimePermission call and kept after the result arrives.
     */
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    /**
     * One dialog is created on first use and then reused; calling hideLoading before any
     * showLoading does nothing.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading();
    }

    /**
     * Network callbacks call this from a background thread, so the dismiss is posted to the UI
     * thread.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showNetToastUtil(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(msg);
            }
        });
    }

    /**
     * onGranted runs at once when every permission is already granted; otherwise the system asks
     * and onRequestPermissionsResult answers the listener.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        mPermissionListener = listener;
        List<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are asked for. For example, given CAMERA and
            // ACCESS_FINE_LOCATION with CAMERA already granted, only ACCESS_FINE_LOCATION reaches
            // the system dialog.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }
        if (requestList.isEmpty()) {
            listener.onGranted();
        } else {
            // The system answers later through onRequestPermissionsResult with this same code.
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_CODE || mPermissionListener == null) {
            return;
        }
        List<String> deniedList = new ArrayList<>();
        // permissions and grantResults are parallel arrays, so index i in one matches index i in
        // the other.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        // An interrupted request comes back with no results and counts as denied.
        if (grantResults.length > 0 && deniedList.isEmpty()) {
            mPermissionListener.onGranted();
        } else {
            // Receives only the refused names; when the result is empty, this is an empty list.
            mPermissionListener.onDenied(deniedList);
        }
    }

    public void showEmptyImage(RecyclerViewEmptySupport recyclerView) {
        // Delegates entirely to checkIfEmpty on the given view.
        recyclerView.checkIfEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its window. Clearing
        // the field makes a later hideLoading do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermissionList);
    }
}
